// 平台替身：HR 开发平台基础层的日志工具。
package kd.hdtc.hrdbs.common.util;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class LogUtils {

    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    /** 执行并记下耗时 */
    public static <T> T printTimeCostLog(String title, Supplier<T> supplier) {
        long start = System.currentTimeMillis();
        T result = supplier.get();
        LOG.info(title + " cost " + (System.currentTimeMillis() - start) + "ms");
        return result;
    }
}
