package kd.hdtc.hrbm.common.constant.swc;

/**
 * 薪酬基础常量
 */
public interface SWCBaseConstants {
}
