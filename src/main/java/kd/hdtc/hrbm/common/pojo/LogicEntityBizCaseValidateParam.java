package kd.hdtc.hrbm.common.pojo;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/**
 * 逻辑实体保存的扩展场景校验参数
 */
public record LogicEntityBizCaseValidateParam(OperateOption option, ExtendedDataEntity[] dataEntities,
    String extCaseId) {
}
