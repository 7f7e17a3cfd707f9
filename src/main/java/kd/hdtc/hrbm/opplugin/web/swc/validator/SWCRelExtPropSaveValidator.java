/*
 * Rejects a save when the same property is set more than once under the same application case
 * anywhere in one record's entry rows. Each entry pairs every one of its cases with every one of
 * its properties. Each case and property id key is checked against a set shared by all entries of
 * that record, so a clash between two rows is caught as well.
 */
package kd.hdtc.hrbm.opplugin.web.swc.validator;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hdtc.hrbm.common.constant.swc.SWCBaseConstants;
import kd.hdtc.hrbm.common.constant.swc.SWCRelExtPropRuleConstants;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;

/**
 * @Description: 扩展属性配置保存校验
 */
public class SWCRelExtPropSaveValidator extends HDTCDataBaseValidator implements SWCBaseConstants, SWCRelExtPropRuleConstants {

    @Override
    public void validate() {
        validateUnique();
    }


    private void validateUnique(){
        for(ExtendedDataEntity dataEntity : dataEntities){
            validateUniqueOne(dataEntity);
        }
    }

    private void validateUniqueOne(ExtendedDataEntity dataEntity){
        DynamicObject dynamicObject = dataEntity.getDataEntity();
        // The template takes the property name as {0} and the case name as {1}.
        String message = ResManager.loadKDString("属性【{0}】在应用场景【{1}】下已存在设置，请修改。", "PersonInfoSaveValidator_0", "hdtc-hrbm-opplugin", new Object[0]);
        DynamicObjectCollection entryentitys = dynamicObject.getDynamicObjectCollection("entryentity");
        // uniqueSet holds case_prop id keys for the current record only, while addMsg holds
        // property and case names joined so that each clashing pair is reported once.
        Set<String> uniqueSet = new HashSet<>(16);
        Set<String> addMsg = new HashSet<>(16);

        for (DynamicObject entry : entryentitys) {
            DynamicObjectCollection extappcases = entry.getDynamicObjectCollection("extappcase");
            DynamicObjectCollection props = entry.getDynamicObjectCollection("prop");

            for (DynamicObject extappcase : extappcases) {
                Long caseId = extappcase.getLong("fbasedataid_id");

                for (DynamicObject prop : props) {
                    Long propId = prop.getLong("fbasedataid_id");
                    // Example: entry A has case 5 and props 7 and 8, and entry B has case 5 and
                    // prop 7. Keys 5_7 and 5_8 are added, then 5_7 fails to add, so one error is
                    // raised for that property and case.
                    if (!uniqueSet.add(String.valueOf(caseId) + "_" + propId)) {
                        String propName = prop.getDynamicObject("fbasedataid").getString("name");
                        String caseName = extappcase.getDynamicObject("fbasedataid").getString("name");
                        // A third or later occurrence of the same pair adds no new message, and
                        // the two names are joined with no separator.
                        if (addMsg.add(propName + caseName)) {
                            this.addFatalErrorMessage(dataEntity, MessageFormat.format(message, propName, caseName));
                        }
                    }
                }
            }
        }

    }
}
