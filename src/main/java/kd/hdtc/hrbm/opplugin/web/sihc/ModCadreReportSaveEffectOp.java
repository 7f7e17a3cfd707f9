/*
 * After the save transaction, registers the first saved record as an extension case for its
 * bizmodel under a fixed case id, then makes that case effective at once.
 */
package kd.hdtc.hrbm.opplugin.web.sihc;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * @Description:启用配置场景
 */
public class ModCadreReportSaveEffectOp extends HDTCDataBaseOp {
    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject dy = e.getDataEntities()[0];
        // Only the first data entity is used. Its bizmodel, its id and a rule map keyed by
        // bizmodel go to saveExtCaseManage, and the returned manage id is what effect needs next.
        Long extCaseManageId = extCaseManageDomainService.saveExtCaseManage(dy.getDynamicObject("bizmodel"), 2005171933980698624L, dy.getLong("id"), getCaseRule(dy));
        extCaseManageDomainService.effect(extCaseManageId);
    }

    /**
     * Builds the rule map with a single entry, the bizmodel id read through the bizmodel
     * reference.
     */
    private Map<String, Object> getCaseRule(DynamicObject dy){
        Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(4);
        caseRuleMap.put("bizmodel", dy.getLong("bizmodel.id"));
        return caseRuleMap;
    }
}
