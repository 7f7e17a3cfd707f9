// 平台替身：苍穹平台的数据库与元数据，内存中按实体编码存放数据行，并登记实体的字段标识。
package kd.bos.orm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final AtomicLong ID = new AtomicLong(100000L);

    private static final Map<String, List<String>> METADATA = new HashMap<>();

    private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();

    /** 数据及其分录行 id 为 0 的分配新主键 */
    public static void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", ID.incrementAndGet());
        }
        obj.values().stream().filter(DynamicObjectCollection.class::isInstance)
            .flatMap(rows -> ((DynamicObjectCollection) rows).stream()).filter(row -> row.getLong("id") == 0L)
            .forEach(row -> row.set("id", ID.incrementAndGet()));
    }

    /** 保存：存储保留自己的副本，已有行按所给属性更新 */
    public static DynamicObject save(String entity, DynamicObject obj) {
        assignIds(obj);
        tables.computeIfAbsent(entity, k -> new LinkedHashMap<>()).merge(obj.getLong("id"), obj.copy(), (old, row) -> {
            old.forEach((key, value) -> {
                if (!row.containsKey(key)) {
                    row.put(key, value);
                }
            });
            return row;
        });
        return obj;
    }

    public static DynamicObject load(String entity, long id) {
        DynamicObject row = rows(entity).get(id);
        return row == null ? null : row.copy();
    }

    public static DynamicObject[] query(String entity, QFilter... filters) {
        return rows(entity).values().stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
            .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static boolean delete(String entity, long id) {
        return rows(entity).remove(id) != null;
    }

    public static Map<String, Map<Long, DynamicObject>> tables() {
        return tables;
    }

    /** 事务开始时的快照，失败时据此回滚 */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> snapshot = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> snapshot.put(entity, new LinkedHashMap<>(rows)));
        return snapshot;
    }

    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static void reset() {
        tables = new LinkedHashMap<>();
        METADATA.clear();
    }

    public static void registerEntity(String number, List<String> fieldKeys) {
        METADATA.put(number, fieldKeys);
    }

    /** 实体的字段标识，未登记时为 null */
    public static List<String> getEntityFields(String number) {
        return METADATA.get(number);
    }

    private static Map<Long, DynamicObject> rows(String entity) {
        return tables.getOrDefault(entity, new LinkedHashMap<>());
    }
}
