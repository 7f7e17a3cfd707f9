// 平台替身：苍穹平台的日志工厂。
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type);
    }
}
