package kd.hdtc.hrbm.common.constant;

/**
 * 扩展场景常量
 */
public interface ExtCaseConstants {

    /**
     * 预置扩展场景
     */
    interface ExtCasePreData {

        /** 添加入职人员信息 */
        long EIGHT = 1008L;
    }
}
