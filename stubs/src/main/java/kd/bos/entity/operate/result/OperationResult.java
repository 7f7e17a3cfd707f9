// 平台替身：苍穹平台的操作结果。
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final boolean success;

    private final String message;

    private final ValidateResultCollection validateResult;

    public OperationResult(boolean success, String message, ValidateResultCollection validateResult) {
        this.success = success;
        this.message = message;
        this.validateResult = validateResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
