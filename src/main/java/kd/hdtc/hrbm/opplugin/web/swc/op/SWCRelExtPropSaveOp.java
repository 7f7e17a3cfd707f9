/*
 * Saves an extension property configuration. It loads the entry rows with their prop and
 * extappcase fields and runs the uniqueness validator. Inside the transaction it sets every entry
 * row's data status to 1. Afterwards it registers and activates an extension case for the logic
 * entity. The case id comes from an operation variable rather than from the record.
 */
package kd.hdtc.hrbm.opplugin.web.swc.op;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.opplugin.web.swc.validator.SWCRelExtPropSaveValidator;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * @Description: 扩展属性配置保存操作
 */
public class SWCRelExtPropSaveOp extends HDTCDataBaseOp implements SWCBaseConstants, SWCRelExtPropRuleConstants {
    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

    /**
     * Adds the entry collection and its two multi-value fields to the loaded fields, so the
     * validator can read props and cases and the transaction step can set each row's status.
     */
    public void onPreparePropertys(PreparePropertysEventArgs preparePropertysEventArgs) {
        List<String> fieldKeys = preparePropertysEventArgs.getFieldKeys();
        fieldKeys.add("entryentity");
        fieldKeys.add("entryentity.prop");
        fieldKeys.add("entryentity.extappcase");
    }

    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new SWCRelExtPropSaveValidator());
    }

    /**
     * Runs inside the transaction, so the status written on each entry row is saved with the
     * record itself.
     */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject dy : e.getDataEntities()) {
            DynamicObjectCollection entryentitys = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryentitys) {
                entry.set("datastatus", "1");
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject dy = e.getDataEntities()[0];
        // A value that converts to 0 means no extension case was matched, and the operation fails
        // with a business exception instead of registering anything.
        long extCaseId = ConvertUtils.toLong(this.getOption().getVariableValue("logicentity_extCaseKey"));
        if (extCaseId == 0L) {
            throw new HRBMBizException(ResManager.loadKDString("无法匹配到扩展场景，请联系管理员。", "LogicEntitySaveOp_0", "hdtc-hrbm-opplugin", new Object[0]));
        } else {
            // Only the first data entity is registered, against its logic entity and with no rule
            // map, and the returned manage id is then made effective.
            Long extCaseManageId = this.extCaseManageDomainService.saveExtCaseManage(dy.getDynamicObject("logicentity"), extCaseId, dy.getLong("id"), null);
            this.extCaseManageDomainService.effect(extCaseManageId);
        }
    }
}
