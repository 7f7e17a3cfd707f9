// 平台替身：HR 开发平台基础层的格式校验工具。
package kd.hdtc.hrdbs.common.util;

public class PatternUtil {

    /** 仅字母、数字、下划线 */
    public static boolean validateNumber(String number) {
        return number != null && number.matches("[A-Za-z0-9_]+");
    }
}
