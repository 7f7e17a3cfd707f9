/*
 * Manages a logic entity's properties together with their relations. getPropIndexList hands out
 * the lowest free indexes, which ExtTemplateUtils then polls when adding template rows.
 * savePropAndPropRel deletes stored properties missing from the rows and all of the entity's
 * relations, then writes each row as a property with one new relation.
 * getPropInfoMapByLogicEntityId groups stored properties by entity and then by id.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 属性领域服务：属性与属性关系一起保存
 */
public class PropDomainServiceImpl implements IPropDomainService {

    private final IBaseEntityService propService = CommonEntityServiceFactory.getEntityService(EntityConstants.PROP);

    private final IBaseEntityService propRelService = CommonEntityServiceFactory.getEntityService(EntityConstants.PROP_REL);

    @Override
    public LinkedList<Integer> getPropIndexList(Long logicEntityId, int count) {
        // A null logicEntityId means the entity has no stored properties yet, so no index counts
        // as used.
        Set<Integer> usedIndexes = logicEntityId == null ? Set.of()
            : Arrays.stream(propService.query("index", new QFilter("logicentity", "=", logicEntityId).toArray()))
                .map(prop -> prop.getInt("index")).collect(Collectors.toSet());
        LinkedList<Integer> indexList = new LinkedList<>();
        // Counts up from 1, skipping used indexes, until count indexes are collected. For example,
        // used {1,2,4} with count 3 gives 3, 5, 6; a count of 0 or less gives an empty list.
        for (int index = 1; indexList.size() < count; index++) {
            if (!usedIndexes.contains(index)) {
                indexList.add(index);
            }
        }
        return indexList;
    }

    @Override
    public void savePropAndPropRel(DynamicObjectCollection propRows, long logicEntityId, String numberPrefix) {
        QFilter[] entityFilters = new QFilter("logicentity", "=", logicEntityId).toArray();
        // Stored properties whose id does not appear in any row are the ones deleted next.
        Set<Long> rowIds = propRows.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        List<Long> removedIds = Arrays.stream(propService.query("id", entityFilters)).map(prop -> prop.getLong("id"))
            .filter(id -> !rowIds.contains(id)).collect(Collectors.toList());
        propService.deleteByFilter(new QFilter("id", "in", removedIds).toArray());
        // 关系随属性重写，保存前读出的其他关系由 saveCopyProRel 复制回来
        propRelService.deleteByFilter(entityFilters);
        // Each row is written as a new object carrying the row's id, so the property's fields come
        // only from the row. The number is prefix_propkey; for example, prefix emp and key age
        // give emp_age.
        for (DynamicObject row : propRows) {
            String propKey = row.getString("epropkey");
            DynamicObject prop = new DynamicObject();
            prop.set("id", row.getLong("id"));
            prop.set("logicentity", logicEntityId);
            prop.set("propkey", propKey);
            prop.set("number", numberPrefix + "_" + propKey);
            prop.set("name", row.getString("name"));
            prop.set("fieldtype", row.getString("fieldtype"));
            prop.set("extend", row.getBoolean("extend"));
            prop.set("index", row.getInt("index"));
            propService.save(prop);
            DynamicObject propRel = new DynamicObject();
            propRel.set("logicentity", logicEntityId);
            propRel.set("prop", prop.getLong("id"));
            propRel.set("propkey", propKey);
            // Relations written here set no reltype.
            propRelService.save(propRel);
        }
    }

    @Override
    public Map<Long, Map<Long, DynamicObject>> getPropInfoMapByLogicEntityId(Set<Long> logicEntityIds) {
        // The outer key is logicentity and the inner key is property id. A repeated id would make
        // toMap throw IllegalStateException. Entities with no properties are absent from the map
        // rather than mapped to an empty map.
        return Arrays.stream(propService.query("id,logicentity,propkey",
                new QFilter("logicentity", "in", logicEntityIds).toArray()))
            .collect(Collectors.groupingBy(prop -> prop.getLong("logicentity"),
                Collectors.toMap(prop -> prop.getLong("id"), prop -> prop)));
    }
}
