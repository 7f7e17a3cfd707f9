// 平台替身：苍穹平台的查询条件，内存数据存储按它筛选数据行，支持 = 与 in，属性名可带点。
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        String actual = row.getString(property);
        // Any operator but "in" acts as "=" here, unlike the platform's QFilter.
        Collection<?> values = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return values.stream().anyMatch(v -> String.valueOf(v).equals(actual));
    }
}
