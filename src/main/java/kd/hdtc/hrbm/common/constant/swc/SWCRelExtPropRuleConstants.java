package kd.hdtc.hrbm.common.constant.swc;

/**
 * 薪酬扩展属性配置常量
 */
public interface SWCRelExtPropRuleConstants {
}
