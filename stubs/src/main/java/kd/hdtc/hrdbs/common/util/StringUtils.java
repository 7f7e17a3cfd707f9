// 平台替身：HR 开发平台基础层的字符串工具。
package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson2.JSON;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isValidJson(String s) {
        return JSON.isValid(s);
    }
}
