// 平台替身：HR 开发平台基础层的 JSON 工具。
package kd.hdtc.hrdbs.common.util;

import com.alibaba.fastjson2.JSON;

public class JsonUtils {

    public static <T> T castType(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
