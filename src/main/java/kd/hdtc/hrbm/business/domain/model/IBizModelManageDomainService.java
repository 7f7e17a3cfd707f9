package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务模型管理领域服务
 */
public interface IBizModelManageDomainService {

    /**
     * 生效逻辑实体在扩展场景下保存的管理记录，没有记录时为 false
     */
    boolean effect(DynamicObject logicEntity, long extCaseId);
}
