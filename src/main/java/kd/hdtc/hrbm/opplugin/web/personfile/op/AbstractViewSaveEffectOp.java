/*
 * After the save transaction, builds a case rule from the first saved entity and saves an
 * extension-case management record, which is then made effective. Subclasses supply only the
 * variable key. That key names both the operation variable holding the view list and the rule
 * entry it is stored under.
 */
package kd.hdtc.hrbm.opplugin.web.personfile.op;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.JsonUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * 人员视图和管理视图-扩展实体保存并生效
 *
 */
public abstract class AbstractViewSaveEffectOp extends HDTCDataBaseOp {

  private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);

  /**
   * Used twice per save: once to read the operation variable and once as the key in the case-rule
   * map.
   */
  protected abstract String variableKey();

  @Override
  public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    DynamicObject dy = e.getDataEntities()[0];
    long extCaseId = ConvertUtils.toLong(getOption().getVariableValue("logicentity_extCaseKey"));
    // A zero id means no extension case matched, so the operation fails with a localized message.
    if (extCaseId == 0) {
      throw new HRBMBizException(ResManager.loadKDString("无法匹配到扩展场景，请联系管理员。", "LogicEntitySaveOp_0", "hdtc-hrbm-opplugin", new Object[0]));
    }

    // Only the first data entity is used. The id returned by the save is passed straight to
    // effect, so these two calls must run in this order.
    Long extCaseManageId = this.extCaseManageDomainService.saveExtCaseManage(dy.getDynamicObject("bizmodel"), extCaseId, 0L, getCaseRule(dy));
    this.extCaseManageDomainService.effect(extCaseManageId);
  }

  private Map<String, Object> getCaseRule(DynamicObject dy) {
    Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(4);

    String listStr = operateOption.getVariableValue(variableKey());
    // The variable is expected to hold a JSON array string, which is cast to a List for the rule.
    caseRuleMap.put(variableKey(), JsonUtils.castType(listStr, List.class));
    caseRuleMap.put("bizmodel", dy.getLong("bizmodel.id"));
    return caseRuleMap;
  }
}
