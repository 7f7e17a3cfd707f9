/*
 * Validates scene card settings on save with three checks run in a fixed order: the jump target,
 * the related operations, and the card scope level. Each check walks all data entities and adds
 * non-fatal errors without stopping. A failure in one check does not skip the others, so one
 * entity can collect several messages, including several from the same check, one per failing
 * entry row.
 */
package kd.hdtc.hrbm.opplugin.web.extcase.validate;

import java.util.Arrays;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/*******************************************
 * 描述：场景卡片保存校验器
 *******************************************/
public class SceneCardConfigSaveValidator extends HDTCDataBaseValidator {

    /**
     * The messages are loaded once when the validator is built. PARAM_RULE_ERROR_MESSAGE keeps a
     * %s placeholder that is filled with the operation name later.
     */
    private final String FUNCTION_EMPTY_ERROR_MESSAGE = ResManager
        .loadKDString("卡片类型为多场景时，关联操作配置不能为空。", "SceneCardConfigSaveValidator_6", "hdtc-hrbm-opplugin", new Object[0]);

    private final String FUNCTION_EXT_CASE_ERROR_MESSAGE = ResManager
        .loadKDString("“关联功能类型”是场景类时，“关联扩展场景”必填。", "SceneCardConfigSaveValidator_1",
            "hdtc-hrbm-opplugin", new Object[0]);
    private final String PAGE_ERROR_MESSAGE = ResManager
        .loadKDString("“关联功能类型”是视图类或者页面类时，“关联页面”必填。", "SceneCardConfigSaveValidator_2",
            "hdtc-hrbm-opplugin", new Object[0]);
    private final String MODEL_ERROR_MESSAGE = ResManager
        .loadKDString("“关联功能类型”是模型类时，“关联模型卡片”必填", "SceneCardConfigSaveValidator_7",
            "hdtc-hrbm-opplugin", new Object[0]);
    private final String PARAM_RULE_ERROR_MESSAGE =
        ResManager.loadKDString("关联操作%s配置的参数格式不正确，仅允许输入JSON格式。", "SceneCardConfigSaveValidator_5",
            "hdtc-hrbm-opplugin", new Object[0]);
    private final String MUST_ERROR_MESSAGE = ResManager
        .loadKDString("“卡片跳转类型”是跳转至扩展场景时，“关联扩展场景”必填", "SceneCardConfigSaveValidator_8",
            "hdtc-hrbm-opplugin", new Object[0]);

    @Override
    public void validate() {
        checkCardConfig();
        checkRelOperation();
        checkCardActLevel();
    }

    /**
     * 
    * @description  校验卡片跳转类型=跳转至扩展场景时，关联扩展场景不可为空
    */
    private void checkCardConfig() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            // Only jump type "1010" needs a target. Other jump types, including null, pass without
            // any check on containcase.
            String cardJumpType = dataEntity.getString("cardjumptype");
            // 1010：跳转至扩展场景
            if ("1010".equals(cardJumpType)) {
                DynamicObjectCollection containCaseCollection = dataEntity.getDynamicObjectCollection("containcase");
                if (CollectionUtils.isEmpty(containCaseCollection)) {
                    addErrorMessage(dy, MUST_ERROR_MESSAGE);
                }
            }
        });
    }

    /**
     * 
    * @description 校验卡片作用层级
    *               当业务模型类型是业务对象时，卡片作用层级只能选择业务对象
    */
    private void checkCardActLevel() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            // Each bdentryentity row is checked on its own, so every bad row adds its own copy of
            // the message.
            DynamicObjectCollection bdCollection = dataEntity.getDynamicObjectCollection("bdentryentity");
            bdCollection.forEach(bdEntry -> {
                String bizModelType = bdEntry.getString("bizmodeltype");
                String cardActLevel = bdEntry.getString("cardactlevel");
                // For an app model, only the "cloud" level is rejected; any other level, even an
                // empty one, passes this rule.
                if ("hrbm_app".equals(bizModelType) && "cloud".equals(cardActLevel)) {
                    addErrorMessage(dy, ResManager
                        .loadKDString("当“业务模型类型”是应用时，卡片作用层级仅允许选择应用、业务对象。", "SceneCardConfigSaveValidator_3",
                            "hdtc-hrbm-opplugin", new Object[0]));
                }
                // For a business-object model, any level other than "bizobj" fails, and a null
                // level fails too because "bizobj".equals(null) is false.
                if ("hrbm_bizobj".equals(bizModelType) && !"bizobj".equals(cardActLevel)) {
                    addErrorMessage(dy, ResManager
                        .loadKDString("当“业务模型类型”是业务对象时，卡片作用层级仅允许选择业务对象。",
                            "SceneCardConfigSaveValidator_4", "hdtc-hrbm-opplugin", new Object[0]));
                }
            });
        });
    }

    /**
     * 
    * @description 校验关联功能
    */
    private void checkRelOperation() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        Arrays.stream(dataEntities).forEach(dy -> {
            DynamicObject dataEntity = dy.getDataEntity();
            String cardType = dataEntity.getString("cardtype");
            // 1010：多场景卡片
            if (!"1010".equals(cardType)) {
                return;
            }
            DynamicObjectCollection opCollection = dataEntity.getDynamicObjectCollection("opentryentity");
            if (CollectionUtils.isEmpty(opCollection)) {
                addErrorMessage(dy, FUNCTION_EMPTY_ERROR_MESSAGE);
                // When the list is empty there are no rows to check, so one message covers the
                // entity.
                return;
            }
            opCollection.forEach(opEntry -> {
                String functionType = opEntry.getString("functiontype");
                // 1010：场景类，1020：视图类，1030：页面类，1040：模型类
                if ("1010".equals(functionType)) {
                    DynamicObject functionExtCase = opEntry.getDynamicObject("functionextcase");
                    if (functionExtCase == null) {
                        addErrorMessage(dy, FUNCTION_EXT_CASE_ERROR_MESSAGE);
                    }
                } else if ("1020".equals(functionType)
                    || "1030".equals(functionType)) {
                    String pageId = opEntry.getString("pageid");
                    if (StringUtils.isEmpty(pageId)) {
                        addErrorMessage(dy, PAGE_ERROR_MESSAGE);
                    }
                } else if ("1040".equals(functionType)) {
                    DynamicObjectCollection relModelCardCollection =
                        opEntry.getDynamicObjectCollection("relmodelcard");
                    if (CollectionUtils.isEmpty(relModelCardCollection)) {
                        addErrorMessage(dy, MODEL_ERROR_MESSAGE);
                    }
                }
                // This check runs for every row whatever its type. An empty paramrule is allowed.
                // For example, functionname "Open" with paramrule "abc" gives the message with
                // "Open" put in place of %s, formatted with Locale.ROOT.
                String paramRule = opEntry.getString("paramrule");
                String functionName = opEntry.getString("functionname");
                if (StringUtils.isNotEmpty(paramRule) && !StringUtils.isValidJson(paramRule)) {
                    addErrorMessage(dy, String.format(Locale.ROOT, PARAM_RULE_ERROR_MESSAGE, functionName));
                }
            });
        });
    }

}
