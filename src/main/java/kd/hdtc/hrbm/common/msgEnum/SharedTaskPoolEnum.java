/*
 * Localized messages for shared task pool operations. Each constant pairs default Chinese text
 * with a resource id.
 */
package kd.hdtc.hrbm.common.msgEnum;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享任务池提示信息
 */
public enum SharedTaskPoolEnum {

    ENABLE_FAIL("启用任务查询列表事件池失败。", "SharedTaskPoolEnum_0"),
    DISABLE_FAIL("禁用任务查询列表事件池失败。", "SharedTaskPoolEnum_1"),
    DELETE_FAIL("删除任务查询列表事件池失败。", "SharedTaskPoolEnum_2"),
    /** 平台删除不存在的数据时的提示 */
    DATA_NOT_EXISTS_PLEASE_REFRESH("数据不存在，请刷新后重试。", "SharedTaskPoolEnum_3"),
    SOURCE_BILL_NOT_EMPTY("源单据不能为空。", "SharedTaskPoolEnum_4"),
    /**
     * get returns the %s unfilled; the caller supplies the source bill name.
     */
    CONCURRENT_TIP("源单据“%s”正在被其他用户操作，请稍后重试。", "SharedTaskPoolEnum_5"),
    SAVE_SUCCESS_AND_SYNC_FAIL("保存成功，同步任务查询列表事件池失败。", "SharedTaskPoolEnum_6"),
    CREATE_QUERY_CONF_FAIL_TIP("生成查询方案或查询列表失败，请检查源单据。", "SharedTaskPoolEnum_7");

    private final String text;

    private final String resId;

    SharedTaskPoolEnum(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    public String get() {
        // Each call looks the text up by resId in the hdtc-hrbm-common resource group, so renaming
        // a resId detaches it from its existing translations.
        return ResManager.loadKDString(text, resId, "hdtc-hrbm-common");
    }
}
