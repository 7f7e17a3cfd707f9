/*
 * Collects validation messages per data package at three levels: error, warning and info.
 * Validators fill them through the live maps the getters return.
 */
package kd.hdtc.hrbm.common.pojo;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

/**
 * 逻辑实体扩展场景校验结果：数据包到错误、警告、提示信息
 */
public class LogicEntityValidatorResult {

    /**
     * LinkedHashMap keeps insertion order and holds one message per package at each level, so a
     * second put for the same package replaces the first.
     */
    private final Map<ExtendedDataEntity, String> errorMsgResultMap = new LinkedHashMap<>();

    private final Map<ExtendedDataEntity, String> warningMsgResultMap = new LinkedHashMap<>();

    private final Map<ExtendedDataEntity, String> infoMsgResultMap = new LinkedHashMap<>();

    public Map<ExtendedDataEntity, String> getErrorMsgResultMap() {
        return errorMsgResultMap;
    }

    public Map<ExtendedDataEntity, String> getWarningMsgResultMap() {
        return warningMsgResultMap;
    }

    public Map<ExtendedDataEntity, String> getInfoMsgResultMap() {
        return infoMsgResultMap;
    }
}
