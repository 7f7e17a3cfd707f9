/*
 * Reads a logic entity's property relations of one type. After the properties are rewritten, it
 * re-saves those earlier relations against the current property ids, matched by property key.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 属性关系领域服务
 */
public class PropRelPropDomainServiceImpl implements IPropRelPropDomainService {

    private final IBaseEntityService propRelService = CommonEntityServiceFactory.getEntityService(EntityConstants.PROP_REL);

    @Override
    public List<DynamicObject> getProRelByEntityIdAndRelType(long logicEntityId, String relType) {
        // Both filters must match. Arrays.asList gives a fixed-size list backed by the query
        // array.
        return Arrays.asList(propRelService.query("id,prop,propkey,reltype",
            new QFilter[] {new QFilter("logicentity", "=", logicEntityId), new QFilter("reltype", "=", relType)}));
    }

    @Override
    public void saveCopyProRel(DynamicObjectCollection propRows, List<DynamicObject> oldRelList) {
        // Maps epropkey to row id. When two rows share a key, the merge function keeps the first
        // row's id.
        Map<String, Long> propIdMap = propRows.stream()
            .collect(Collectors.toMap(row -> row.getString("epropkey"), row -> row.getLong("id"), (a, b) -> a));
        for (DynamicObject propRel : oldRelList) {
            // For example, an old relation with propkey age, where the rows hold age with id 42,
            // is pointed at prop 42 and saved.
            Long propId = propIdMap.get(propRel.getString("propkey"));
            // 已移除的属性不再保留关系
            if (propId != null) {
                propRel.set("prop", propId);
                // Apart from prop, the relation is saved exactly as it was read, so its id and
                // reltype go with it.
                propRelService.save(propRel);
            }
        }
    }
}
