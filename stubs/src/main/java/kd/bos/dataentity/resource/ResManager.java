// 平台替身：苍穹平台的多语言资源，返回原文，有参数时按参数格式化。
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * resId and project are ignored, unlike the platform, which looks text up by resId.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
