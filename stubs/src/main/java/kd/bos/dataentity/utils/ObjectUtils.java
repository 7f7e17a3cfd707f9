// 平台替身：苍穹平台的对象工具。
package kd.bos.dataentity.utils;

public class ObjectUtils {

    /** null 或空数组 */
    public static boolean isEmpty(Object obj) {
        return obj == null || obj instanceof Object[] && ((Object[]) obj).length == 0;
    }
}
