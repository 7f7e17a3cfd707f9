// 平台替身：苍穹平台校验器基类，宿主操作交给它数据包、操作标识与选项。
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * Validator base whose initialize stores what validate later reads.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String operateKey;

    private OperateOption option;

    private ValidateResultCollection validateResult;

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, OperateOption option,
        ValidateResultCollection validateResult) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.option = option;
        this.validateResult = validateResult;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        // Drops dataEntity, unlike the platform, which ties each message to its entity.
        validateResult.add("error", message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.add("fatal", message);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.add("warning", message);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        validateResult.add("info", message);
    }
}
