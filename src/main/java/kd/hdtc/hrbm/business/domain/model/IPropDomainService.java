package kd.hdtc.hrbm.business.domain.model;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 属性领域服务
 */
public interface IPropDomainService {

    /**
     * 逻辑实体尚未占用的属性索引，从 1 起升序
     */
    LinkedList<Integer> getPropIndexList(Long logicEntityId, int count);

    /**
     * 保存属性行及其与逻辑实体的关系，移除不在行中的属性
     */
    void savePropAndPropRel(DynamicObjectCollection propRows, long logicEntityId, String numberPrefix);

    /**
     * 逻辑实体 id 到（属性 id 到属性）
     */
    Map<Long, Map<Long, DynamicObject>> getPropInfoMapByLogicEntityId(Set<Long> logicEntityIds);
}
