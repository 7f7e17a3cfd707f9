// 平台替身：HR 开发平台基础层的校验器基类，基类本身不加规则。
package kd.hdtc.hrdbs.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HDTCDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
