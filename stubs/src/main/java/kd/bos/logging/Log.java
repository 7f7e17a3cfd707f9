// 平台替身：苍穹平台的日志，写到 java.util.logging。
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(Class<?> type) {
        logger = Logger.getLogger(type.getName());
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message, Throwable throwable) {
        logger.log(Level.WARNING, message, throwable);
    }
}
