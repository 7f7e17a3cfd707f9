/*
 * Keeps one management record per business model, extension case and source id. saveExtCaseManage
 * creates or reuses that record and always resets it to not effective. effect later marks a record
 * effective and stamps the time. Callers therefore save first and pass the returned id to effect.
 */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import com.alibaba.fastjson2.JSON;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 扩展场景管理领域服务：每个（业务模型, 扩展场景, 来源数据）一条管理记录
 */
public class ExtCaseManageDomainServiceImpl implements IExtCaseManageDomainService {

    private final IBaseEntityService extCaseManageService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.EXT_CASE_MANAGE);

    @Override
    public Long saveExtCaseManage(DynamicObject bizModel, long extCaseId, long sourceId, Map<String, Object> caseRule) {
        long bizModelId = bizModel.getLong("id");
        // All three filters must match. Only id is selected, and if several records match, the
        // first one is reused.
        DynamicObject[] extCaseManages = extCaseManageService.query("id", new QFilter[] {
            new QFilter("bizmodel", "=", bizModelId), new QFilter("extcase", "=", extCaseId),
            new QFilter("sourceid", "=", sourceId)});
        DynamicObject extCaseManage = extCaseManages.length > 0 ? extCaseManages[0] : new DynamicObject();
        extCaseManage.set("bizmodel", bizModelId);
        extCaseManage.set("extcase", extCaseId);
        extCaseManage.set("sourceid", sourceId);
        // A null caseRule skips the field instead of writing JSON null. Otherwise the map is
        // stored as a JSON string.
        if (caseRule != null) {
            extCaseManage.set("caserule", JSON.toJSONString(caseRule));
        }
        // 0：未生效，1：已生效
        extCaseManage.set("effectstatus", "0");
        return extCaseManageService.save(extCaseManage).getLong("id");
    }

    @Override
    public void effect(Long extCaseManageId) {
        // A missing record raises HRBMBizException, which TaskRecordDomainServiceImpl.retry
        // catches and records as a failed attempt.
        DynamicObject extCaseManage = extCaseManageService.loadSingle(extCaseManageId);
        if (extCaseManage == null) {
            throw new HRBMBizException(ResManager.loadKDString("扩展场景管理记录不存在，请刷新后重试。",
                "ExtCaseManageDomainServiceImpl_0", "hdtc-hrbm-business"));
        }
        extCaseManage.set("effectstatus", "1");
        // The time is taken when effect runs, so calling effect again overwrites it.
        extCaseManage.set("effecttime", new Date());
        extCaseManageService.save(extCaseManage);
    }
}
