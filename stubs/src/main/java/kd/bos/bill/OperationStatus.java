// 平台替身：苍穹平台的页面状态。
package kd.bos.bill;

public enum OperationStatus {
    /**
     * This stub defines only ADDNEW, while the platform enum also has other page states such as
     * EDIT and VIEW.
     */
    ADDNEW
}
