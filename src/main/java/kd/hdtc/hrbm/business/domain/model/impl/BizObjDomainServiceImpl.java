/*
 * Creates and saves a business object under an app from a multilingual name and a number, and
 * returns the saved object.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务对象领域服务
 */
public class BizObjDomainServiceImpl implements IBizObjDomainService {

    private final IBaseEntityService bizObjService = CommonEntityServiceFactory.getEntityService(EntityConstants.BIZ_OBJ);

    private final IBaseEntityService appService = CommonEntityServiceFactory.getEntityService(EntityConstants.APP);

    @Override
    public DynamicObject addBizObjByBDLogicEntity(LocaleString name, String number, long appId) {
        DynamicObject bizObj = new DynamicObject();
        // app is set to the loaded app object, not to the bare id.
        bizObj.set("app", appService.loadSingle(appId));
        bizObj.set("number", number);
        // getLocaleValue reduces the LocaleString to a single string, so only that one value of
        // the name is stored.
        bizObj.set("name", name.getLocaleValue());
        return bizObjService.save(bizObj);
    }
}
