/*
 * Checks logic entity records before they are saved, adding error, warning and info messages to
 * each data entity rather than stopping at the first failure. validate runs the checks in a fixed
 * order: name uniqueness (skipped on the bdmode page), property key duplicates, property key
 * format, entity number rules, and then the business case rules. The checks read operation option
 * variables such as pagetype, curnodeid, pageStatus, template and logicentity_extCaseKey. They
 * share the two domain services, which are fetched from ServiceFactory when the validator is
 * created.
 */
package kd.hdtc.hrbm.opplugin.web.logicentity;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntityBizCaseValidateBoFactory;
import kd.hdtc.hrbm.common.pojo.LogicEntityBizCaseValidateParam;
import kd.hdtc.hrbm.common.pojo.LogicEntityValidatorResult;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.PatternUtil;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 实体元数据保存校验器
 */
public class LogicEntitySaveValidator extends HDTCDataBaseValidator {

    /**
     * Supplies the name lookup, the app id used in the number prefix, the lookup of logic entities
     * by number, and the switch that decides whether number format rules apply.
     */
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);

    /**
     * The format template takes one %s for the duplicated property key. Three separate duplicate
     * checks in checkPropKeyUnique share it.
     */
    private final String PROP_REPEAT_ERROR_MESSAGE = ResManager.loadKDString("元数据中已存在属性标识为“%s”的属性，不允许重复添加。请修改。", "LogicEntitySaveValidator_1", "hdtc-hrbm-opplugin", new Object[0]);

    /**
     * This text has no %s, so the String.format call that passes ePropKey returns the message
     * unchanged.
     */
    private final String PROP_KEY_ERROR_MESSAGE = ResManager.loadKDString("“attachmentpanelap_std”为附件面板固定标识，请修改属性类型或属性标识。", "LogicEntitySaveValidator_3", "hdtc-hrbm-opplugin", new Object[0]);

    /**
     * Returns the stored properties of saved entities, keyed by logic entity id and then by
     * property id.
     */
    private final IPropDomainService propDomainService=ServiceFactory.getService(IPropDomainService.class);



    @Override
    public void validate() {
        // When the option has no pagetype variable, openType is null and not equal to bdmode, so
        // the name check still runs.
        String openType = getOption().getVariableValue("pagetype");
        if(!HRStringUtils.equals(openType,"bdmode")){
            checkName();
        }
        // Each check adds its own messages, so one entity can collect errors from several checks
        // in one save.
        checkPropKeyUnique();
        numberLegalityValidate();
        checkNumber();
        doBizCaseValidate();
    }

    private void checkNumber() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            String number = dataEntity.getString("number");
            // The prefix is computed for every entity, including those that the enable and
            // cusstatus gates below skip.
            String numberPreFix = getNumberPreFix(dataEntity);

            // The uniqueness check runs before the gates, so a duplicate number is reported even
            // when the format rules are off.
            checkLogicNumberUnique(dy);

            // 未启用编码校验时跳过
            String extCaseKeyStr = getOption().getVariableValue("logicentity_extCaseKey", "0");

            if (!logicEntityDomainService.checkNumberIsEnable(extCaseKeyStr, dataEntity.getString("isvtype"))) {
                return;
            }
            // cusstatus为1时不做编码校验
            if (HRStringUtils.equals("1", dataEntity.getString("cusstatus"))) {
                return;
            }

            // For example, with prefix "abc_hr_", "abc_hr_" is rejected because it equals the
            // prefix, "abc_hr_x" passes, and "xyz" is rejected because it lacks the prefix.
            if (!number.startsWith(numberPreFix) || number.equals(numberPreFix)) {
                addErrorMessage(dy, String.format(Locale.ROOT, ResManager.loadKDString("二开实体元数据标识必须以“%s“开头，且最后添加至少1个字符，请检查。", "LogicEntitySaveOp_3", "hdtc-hrbm-opplugin", new Object[0]), numberPreFix));
            }

            // The three rules are checked independently, so one number can produce up to three
            // errors.
            if (number.length() > 20) {
                addErrorMessage(dy, ResManager.loadKDString("实体编码最多可输入20字符，请检查。", "LogicEntitySaveOp_4", "hdtc-hrbm-opplugin", new Object[0]));
            }

            if (!PatternUtil.validateNumber(number)) {
                addErrorMessage(dy, ResManager.loadKDString("编码仅支持字母、数字、下划线“_”，请检查。", "LogicEntitySaveOp_2", "hdtc-hrbm-opplugin", new Object[0]));
            }

        });
    }

    /**
     * Builds the required number prefix from the ISV id and, when one is found, the app id, each
     * followed by an underscore.
     */
    private String getNumberPreFix(DynamicObject dataEntity) {
        StringBuilder sb = new StringBuilder();
        String isvId = ISVServiceHelper.getISVInfo().getId();
        long pid = dataEntity.getLong("pid.id");
        long bizObjId = dataEntity.getLong("bizobj.id");

        Map<String, String> variableMap = getOption().getVariables();
        String pageType = variableMap.get("pagetype");
        // On the bdmode page, the curnodeid option variable replaces the bizobj id before the app
        // id lookup.
        if (HRStringUtils.equals(pageType, "bdmode")) {
            String nodeId = variableMap.get("curnodeid");
            bizObjId = ConvertUtils.toLong(nodeId);
        }
        String appId = logicEntityDomainService.getLogicEntityAppId(pid, pageType, bizObjId);

        // For example, with ISV id "abc" and an empty app id, the result is "abc_". With app id
        // "hr", it is "abc_hr_".
        if (StringUtils.isEmpty(appId)) {
            return sb.append(isvId).append("_").toString();
        }

        sb.append(isvId).append("_").append(appId).append("_");
        return sb.toString();

    }

    /**
     * 执行业务规则
     */
    private void doBizCaseValidate() {

        String extCaseKeyStr = getOption().getVariableValue("logicentity_extCaseKey", "0");

        // Every data entity is validated in one call, using the same option and extCaseKey as the
        // number check. The result's error, warning and info maps are then passed entry by entry
        // to the matching add method.
        LogicEntityValidatorResult validateResult = LogicEntityBizCaseValidateBoFactory.generate(new LogicEntityBizCaseValidateParam(getOption(), this.getDataEntities(), ConvertUtils.toString(extCaseKeyStr))).validate();
        // 校验错误信息
        validateResult.getErrorMsgResultMap().entrySet().forEach(x -> addErrorMessage(x.getKey(), x.getValue()));
        // 校验警告信息
        validateResult.getWarningMsgResultMap().entrySet().forEach(x -> addWarningMessage(x.getKey(), x.getValue()));
        // 校验提示信息
        validateResult.getInfoMsgResultMap().entrySet().forEach(x -> addMessage(x.getKey(), x.getValue()));
    }

    private void checkLogicNumberUnique(ExtendedDataEntity dy) {
        DynamicObject dataEntity = dy.getDataEntity();
        String number = dataEntity.getString("number");
        // The lookup is by number only. The checks below interpret an empty result and a non-empty
        // result differently.
        DynamicObject[] logicEntityArr = logicEntityDomainService.getLogicEntityInfoByNumber(number);
        // No logic entity record uses the number, but platform metadata with that number exists.
        // The message then depends on whether the page is bdmode.
        if (ArrayUtils.isEmpty(logicEntityArr) && MetadataUtils.isExist(number)) {
            Map<String, String> variableMap = getOption().getVariables();
            String pageType = variableMap.get("pagetype");
            if (HRStringUtils.equals(pageType, "bdmode")) {
                addErrorMessage(dy, String.format(Locale.ROOT, ResManager.loadKDString("开发平台已存在编码为“%s”的基础资料，请检查。", "LogicEntitySaveOp_7", "hdtc-hrbm-opplugin", new Object[]{number})));
            } else {
                addErrorMessage(dy, String.format(Locale.ROOT, ResManager.loadKDString("开发平台已存在编码为“%s“的元数据，如需引入业务模型，请在“实体列表”页面点击【添加实体元数据】即可引入该实体。", "LogicEntitySaveOp_6", "hdtc-hrbm-opplugin", new Object[]{number})));
            }
        }

        // Only the first returned record is compared, so the error fires when this entity's id
        // differs from the id of the record holding the number.
        if (ArrayUtils.isNotEmpty(logicEntityArr) && dataEntity.getLong("id") != logicEntityArr[0].getLong("id")) {
            addErrorMessage(dy, String.format(Locale.ROOT, ResManager.loadKDString("已存在编码为“%s“的元数据，请检查。", "LogicEntitySaveOp_5", "hdtc-hrbm-opplugin", new Object[]{number})));
        }
    }

    private void checkPropKeyUnique() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Only ids above zero, which are entities already saved, are collected, so the stored
        // properties are fetched in one batch call.
        Set<Long> logicEntityIdSet = Sets.newLinkedHashSetWithExpectedSize(dataEntities.length);
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            long logicEntityId = dataEntity.getLong("id");
            if (logicEntityId > 0L) {
                logicEntityIdSet.add(logicEntityId);
            }
        });

        Map<Long, Map<Long, DynamicObject>> logicEntityIdPropInfoMap = this.propDomainService.getPropInfoMapByLogicEntityId(logicEntityIdSet);
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            long logicEntityId = dataEntity.getLong("id");
            DynamicObjectCollection propCollection = dataEntity.getDynamicObjectCollection("entryentity");
            if (logicEntityId > 0L) {
                // The map is empty or absent for a saved entity without stored properties, and the
                // stored-key check is then skipped.
                Map<Long, DynamicObject> propIdAndPropMap = logicEntityIdPropInfoMap.get(logicEntityId);
                if (CollectionUtils.isNotEmpty(propIdAndPropMap)) {
                    Set<String> propKeyDbSet = Sets.newHashSetWithExpectedSize(propIdAndPropMap.size());
                    propIdAndPropMap.forEach((propId, prop) -> propKeyDbSet.add(prop.getString("propkey")));

                    propCollection.forEach(propRow -> {
                        long propId = propRow.getLong("id");
                        String ePropKey = propRow.getString("epropkey");
                        DynamicObject propDb = propIdAndPropMap.get(propId);
                        // A row whose id matches no stored property is treated as new. It is
                        // flagged when its key matches a stored key, except for the person
                        // attachment panel row, which may reuse the reserved key.
                        if (propDb == null && propKeyDbSet.contains(ePropKey) && !isPersonInfoAttachProp(dataEntity, propRow)) {
                            addErrorMessage(dy, String.format(Locale.ROOT, PROP_REPEAT_ERROR_MESSAGE, ePropKey));
                        }

                    });
                }
            }

            OperateOption option = getOption();
            // The template check applies only on the add-new page when the template id names
            // existing platform metadata. Rows marked extend are ignored.
            String pageStatus = option.getVariableValue("pageStatus", "");
            String platTemplateId = option.getVariableValue("template", "");
            if (OperationStatus.ADDNEW.name().equals(pageStatus) && MetadataUtils.isExist(platTemplateId)) {
                List<String> fieldNumberList = MetadataUtils.getFieldNumberList(platTemplateId);
                propCollection.forEach(propRow -> {
                    String ePropKey = propRow.getString("epropkey");
                    boolean extend = propRow.getBoolean("extend");
                    if (!extend && fieldNumberList.contains(ePropKey)) {
                        addErrorMessage(dy, String.format(Locale.ROOT, PROP_REPEAT_ERROR_MESSAGE, ePropKey));
                    }
                });
            }

            // Keys are added only after they are checked, so for keys a, b, a only the second "a"
            // is flagged. A key repeated three times gives two errors.
            Set<String> propKeySet = Sets.newHashSetWithExpectedSize(propCollection.size());
            propCollection.forEach(propRow -> {
                String ePropKey = propRow.getString("epropkey");
                if (propKeySet.contains(ePropKey)) {
                    addErrorMessage(dy, String.format(Locale.ROOT, PROP_REPEAT_ERROR_MESSAGE, ePropKey));
                }

                // On the person business object, the reserved attachment panel key is rejected for
                // any field type other than AttachmentPanelAp.
                if (this.isPersonInfoNoAttachProp(dataEntity, propRow)) {
                    addErrorMessage(dy, String.format(Locale.ROOT, PROP_KEY_ERROR_MESSAGE, ePropKey));
                }
                propKeySet.add(ePropKey);
            });
        });
    }

    /**
     * Returns true only for an hrpi_person bizobj, epropkey attachmentpanelap_std and a fieldtype
     * other than AttachmentPanelAp. A null bizobj gives false.
     */
    private boolean isPersonInfoNoAttachProp(DynamicObject dataEntity, DynamicObject propRow) {
        boolean result = false;
        DynamicObject bizObj = dataEntity.getDynamicObject("bizobj");
        String ePropKey = propRow.getString("epropkey");
        String fieldType = propRow.getString("fieldtype");
        if (bizObj != null && "hrpi_person".equals(bizObj.getString("number")) && !"AttachmentPanelAp".equals(fieldType) && "attachmentpanelap_std".equals(ePropKey)) {
            result = true;
        }

        return result;
    }

    /**
     * Mirrors the method above but requires fieldtype AttachmentPanelAp. Rows matching it are
     * exempt from the stored-key duplicate check.
     */
    private boolean isPersonInfoAttachProp(DynamicObject dataEntity, DynamicObject propRow) {
        boolean result = false;
        DynamicObject bizObj = dataEntity.getDynamicObject("bizobj");
        String ePropKey = propRow.getString("epropkey");
        String fieldType = propRow.getString("fieldtype");
        if (bizObj != null && "hrpi_person".equals(bizObj.getString("number")) && "AttachmentPanelAp".equals(fieldType) && "attachmentpanelap_std".equals(ePropKey)) {
            result = true;
        }

        return result;
    }

    /**
     * 属性编码合法性校验
     */
    private void numberLegalityValidate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            DynamicObjectCollection propCollection = dataEntity.getDynamicObjectCollection("entryentity");
            propCollection.forEach(propRow -> {
                // Rows marked extend skip the format rule. Every other row's epropkey must pass
                // PatternUtil.validateNumber.
                if (!propRow.getBoolean("extend")) {
                    String ePropKey = propRow.getString("epropkey");
                    if (!PatternUtil.validateNumber(ePropKey)) {
                        String message = String.format(Locale.ROOT, ResManager.loadKDString("%s:属性标识仅支持字母、数字、下划线“_”，请检查。", "LogicEntitySaveValidator_4", "hdtc-hrbm-opplugin", new Object[0]), ePropKey);
                        this.addErrorMessage(dy, message);
                    }
                }
            });
        });
    }

    /**
     * Checks every data entity, but validate calls this only when pagetype is not bdmode.
     */
    private void checkName() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            long pid = dataEntity.getLong("pid.id");
            String name = dataEntity.getString("name");
            long logicEntityId = dataEntity.getLong("id");
            long bizObjId = dataEntity.getLong("bizobj.id");
            // The entity's own id and its bizobj id are passed along with pid and name, so the
            // service decides what counts as a clash.
            boolean existsName = logicEntityDomainService.existsLogicEntityByPidAndName(pid, name, logicEntityId, bizObjId);
            if (existsName) {
                addErrorMessage(dy, String.format(Locale.ROOT, ResManager.loadKDString("名称“%s”已存在，请修改。", "LogicEntitySaveValidator_0", "hdtc-hrbm-opplugin", new Object[0]), name));
            }
        });
    }
}
