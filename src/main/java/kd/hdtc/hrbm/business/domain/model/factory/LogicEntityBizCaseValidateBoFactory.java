/*
 * Builds the validation object for saving logic entities under an extension case. validate loads
 * that case and, when it is disabled, attaches one error message to every data entity in the save.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.common.pojo.LogicEntityBizCaseValidateParam;
import kd.hdtc.hrbm.common.pojo.LogicEntityValidatorResult;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.common.util.ConvertUtils;

/**
 * 逻辑实体保存的扩展场景校验工厂
 */
public class LogicEntityBizCaseValidateBoFactory {

    public static LogicEntityBizCaseValidateBo generate(LogicEntityBizCaseValidateParam param) {
        return new LogicEntityBizCaseValidateBo(param);
    }

    /**
     * 扩展场景的保存规则：已禁用的扩展场景下不能保存
     */
    public record LogicEntityBizCaseValidateBo(LogicEntityBizCaseValidateParam param) {

        public LogicEntityValidatorResult validate() {
            LogicEntityValidatorResult result = new LogicEntityValidatorResult();
            DynamicObject extCase = CommonEntityServiceFactory.getEntityService(EntityConstants.EXT_CASE)
                .loadSingle(ConvertUtils.toLong(param.extCaseId()));
            // Only enable equal to "0" blocks the save. A case id that loads nothing, or any other
            // enable value, leaves the result empty.
            if (extCase != null && "0".equals(extCase.getString("enable"))) {
                // %s is filled with the case name.
                String message = ResManager.loadKDString("扩展场景“%s”已禁用，不能保存。",
                    "LogicEntityBizCaseValidateBoFactory_0", "hdtc-hrbm-business", extCase.getString("name"));
                for (ExtendedDataEntity dataEntity : param.dataEntities()) {
                    // Messages are keyed by data package in a LinkedHashMap, so they keep the
                    // order of param.dataEntities().
                    result.getErrorMsgResultMap().put(dataEntity, message);
                }
            }
            return result;
        }
    }
}
