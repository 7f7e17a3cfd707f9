/*
 * Saves person-info display settings and turns each one into an effective extension case. Before
 * the save, the operation registers PersonInfoSaveValidator. After the save transaction, each
 * saved entity is handled in turn: its fields are packed into a rule map, the map is saved through
 * the extension-case domain service with preset EIGHT and 0L, and the returned id is made
 * effective at once.
 */
package kd.hdtc.hrbm.opplugin.web.ext;

import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.opplugin.web.ext.validate.PersonInfoSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

public class PersonInfoSaveOp extends HDTCDataBaseOp {

    private final IExtCaseManageDomainService extCaseManageDomainService =
        ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new PersonInfoSaveValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs args) {
        for (final DynamicObject dynamicObject : args.getDataEntities()) {
            // The id returned by the save is the only link to the new case, so effect must follow
            // the save for the same entity.
            Long id = extCaseManageDomainService.saveExtCaseManage(dynamicObject.getDynamicObject("obj"),
                ExtCaseConstants.ExtCasePreData.EIGHT, 0L, getCaseRule(dynamicObject));
            extCaseManageDomainService.effect(id);
        }
    }

    /**
     * Builds the rule map from the entity's fields, with a null showtype stored as an empty
     * string. For example, showcols rows with index 2/"b" and index 1/"a" sort to "a,b,", and the
     * trailing comma is then cut to give "a,b".
     */
    private Map<String, Object> getCaseRule(DynamicObject dy) {
        Map<String, Object> caseRuleMap = Maps.newHashMapWithExpectedSize(16);
        String showType = dy.getString("showtype");
        showType = showType == null ? "" : showType;
        caseRuleMap.put("obj", dy.getString("obj.number"));
        caseRuleMap.put("showtype", showType);
        caseRuleMap.put("ismul", dy.getString("ismul"));
        StringBuilder sb = new StringBuilder();
        dy.getDynamicObjectCollection("showcols").stream()
            .sorted(Comparator.comparingInt(item -> item.getInt("fbasedataid.index")))
            .forEach(item -> sb.append(item.getString("fbasedataid.propkey")).append(","));
        // With no showcols rows the builder stays empty, so the map gets no showcols key at all,
        // not an empty value.
        if (sb.length() > 0) {
            caseRuleMap.put("showcols", sb.substring(0, sb.length() - 1));
        }
        return caseRuleMap;
    }

}
