// 平台替身：HR 开发平台基础层的类型转换工具。
package kd.hdtc.hrdbs.common.util;

public class ConvertUtils {

    /** null 或空白为 0 */
    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).isBlank() ? 0L : Long.parseLong(String.valueOf(value).trim());
    }

    public static String toString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
