/*
 * Declares reading a logic entity's property relations of one relation type and re-saving them
 * against the properties present after a save.
 */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 属性关系领域服务
 */
public interface IPropRelPropDomainService {

    List<DynamicObject> getProRelByEntityIdAndRelType(long logicEntityId, String relType);

    /**
     * 按属性标识把保存前的关系复制到仍在行中的属性上
     */
    void saveCopyProRel(DynamicObjectCollection propRows, List<DynamicObject> oldRelList);
}
