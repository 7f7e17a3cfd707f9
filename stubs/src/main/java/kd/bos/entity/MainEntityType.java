// 平台替身：苍穹平台的主实体元数据，这里只有字段标识。
package kd.bos.entity;

import java.util.List;

public class MainEntityType {

    private final List<String> properties;

    public MainEntityType(List<String> properties) {
        this.properties = properties;
    }

    public List<String> getProperties() {
        return properties;
    }
}
