/*
 * Marks a logic entity's extension case management record effective. It looks up the record by the
 * entity's id as business model plus the case id, then passes the record to the extension case
 * domain service.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 业务模型管理领域服务
 */
public class BizModelManageDomainServiceImpl implements IBizModelManageDomainService {

    private final IBaseEntityService extCaseManageService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.EXT_CASE_MANAGE);

    /**
     * Obtained through ServiceFactory, so this is the same shared instance that
     * TaskRecordDomainServiceImpl uses.
     */
    private final IExtCaseManageDomainService extCaseManageDomainService =
        ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public boolean effect(DynamicObject logicEntity, long extCaseId) {
        // Unlike saveExtCaseManage, this lookup does not filter by sourceid, so when several
        // sources exist the first record returned is the one made effective.
        DynamicObject[] extCaseManages = extCaseManageService.query("id", new QFilter[] {
            new QFilter("bizmodel", "=", logicEntity.getLong("id")), new QFilter("extcase", "=", extCaseId)});
        if (extCaseManages.length == 0) {
            // false tells the caller that no record exists yet, for example when saveExtCaseManage
            // was never called for this pair.
            return false;
        }
        extCaseManageDomainService.effect(extCaseManages[0].getLong("id"));
        return true;
    }
}
