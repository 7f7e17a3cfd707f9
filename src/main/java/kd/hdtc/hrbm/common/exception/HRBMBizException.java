/*
 * Unchecked business exception that carries only a message.
 */
package kd.hdtc.hrbm.common.exception;

/**
 * 业务模型业务异常，宿主把它的信息作为操作结果的提示
 */
public class HRBMBizException extends RuntimeException {

    public HRBMBizException(String message) {
        super(message);
    }
}
