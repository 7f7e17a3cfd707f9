// 平台替身：苍穹平台的动态实体 DynamicObject，按属性名存取值，带点的属性名沿引用对象逐级读取。
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends LinkedHashMap<String, Object> {

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            return super.get(name);
        }
        DynamicObject ref = getDynamicObject(name.substring(0, dot));
        return ref == null ? null : ref.get(name.substring(dot + 1));
    }

    public void set(String name, Object value) {
        // This stub stores any name it is given, whereas the platform's DynamicObject is bound to
        // an entity type and throws for a property that type does not define.
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null
            : value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        return value instanceof Number ? ((Number) value).longValue()
            : value == null || "".equals(value) ? 0L : Long.parseLong(String.valueOf(value));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "true".equals(value) || "1".equals(value);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** 未设置的集合读作空集合并留在对象上；空集合用多选基础资料集合，两种集合属性都可读 */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new MulBasedataDynamicObjectCollection();
            put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(getString(name));
    }

    /** 深拷贝：引用对象与集合行都复制，供数据存储保留自己的副本 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        for (Map.Entry<String, Object> entry : entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = value instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            }
            copy.put(entry.getKey(), value);
        }
        return copy;
    }
}
