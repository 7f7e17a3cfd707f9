package kd.hdtc.hrbm.common.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑实体保存的扩展场景业务处理参数
 */
public record LogicEntitySaveBizHandleBoParam(String extCaseId, DynamicObject logicEntity) {
}
