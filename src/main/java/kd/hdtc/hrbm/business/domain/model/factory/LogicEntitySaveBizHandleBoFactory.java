/*
 * Wraps the save parameters in a handler whose handle method writes the extension case id,
 * converted to long, onto the logic entity being saved.
 */
package kd.hdtc.hrbm.business.domain.model.factory;

import kd.hdtc.hrbm.common.pojo.LogicEntitySaveBizHandleBoParam;
import kd.hdtc.hrdbs.common.util.ConvertUtils;

/**
 * 逻辑实体保存的扩展场景业务处理工厂
 */
public class LogicEntitySaveBizHandleBoFactory {

    public static LogicEntitySaveBizHandleBo generate(LogicEntitySaveBizHandleBoParam param) {
        return new LogicEntitySaveBizHandleBo(param);
    }

    /**
     * 扩展场景的保存处理：逻辑实体记下保存所在的扩展场景
     */
    public record LogicEntitySaveBizHandleBo(LogicEntitySaveBizHandleBoParam param) {

        public void handle() {
            // This overwrites any extcase already set, so the entity carries the case of its
            // latest save.
            param.logicEntity().set("extcase", ConvertUtils.toLong(param.extCaseId()));
        }
    }
}
