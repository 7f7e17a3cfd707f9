/*
 * Appends an extension property row for each field of a platform template that the property rows
 * lack and that is not excluded. Each new row takes its index from a prepared queue.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.LinkedList;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;

/**
 * 扩展模板工具
 */
public class ExtTemplateUtils {

    /**
     * 按平台模板的字段补扩展属性行
     *
     * @param isUpdate 是否修改状态（新增时为 false）
     * @param excludeColumns 不生成的字段
     * @param templateId 平台模板
     * @param propRows 属性行
     * @param propIndexList 依次取用的属性索引
     */
    public static void handleExtTemplateField(Boolean isUpdate, Set<String> excludeColumns, String templateId,
        DynamicObjectCollection propRows, LinkedList<Integer> propIndexList) {
        // The set is seeded with the existing epropkey values, so add returns false for a field
        // already present. A field the template lists twice is therefore added once.
        Set<String> propKeys = propRows.stream().map(row -> row.getString("epropkey")).collect(Collectors.toSet());
        for (String field : MetadataUtils.getFieldNumberList(templateId)) {
            // excludeColumns is checked first, so an excluded field is neither added nor recorded
            // in propKeys.
            if (!excludeColumns.contains(field) && propKeys.add(field)) {
                DynamicObject row = new DynamicObject();
                row.set("epropkey", field);
                row.set("name", field);
                row.set("extend", true);
                // poll takes the head of the queue and gives null once the queue is empty, so the
                // queue needs at least as many indexes as rows added.
                row.set("index", propIndexList.poll());
                propRows.add(row);
            }
        }
    }
}
