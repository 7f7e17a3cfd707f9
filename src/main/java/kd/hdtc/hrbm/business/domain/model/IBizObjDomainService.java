package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 业务对象领域服务
 */
public interface IBizObjDomainService {

    /**
     * 为基础资料模式新增的逻辑实体在应用下新建业务对象
     */
    DynamicObject addBizObjByBDLogicEntity(LocaleString name, String number, long appId);
}
