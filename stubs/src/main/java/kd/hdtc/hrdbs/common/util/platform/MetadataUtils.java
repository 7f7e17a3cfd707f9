// 平台替身：HR 开发平台基础层的元数据工具，读平台元数据登记（MemoryStore）。
package kd.hdtc.hrdbs.common.util.platform;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;

public class MetadataUtils {

    public static MainEntityType getMainEntityType(String number) {
        return new MainEntityType(MemoryStore.getEntityFields(number));
    }

    public static boolean isExist(String number) {
        return MemoryStore.getEntityFields(number) != null;
    }

    public static List<String> getFieldNumberList(String number) {
        return MemoryStore.getEntityFields(number);
    }
}
