// 平台替身：HR 开发平台基础层生成查询方案的结果。
package kd.hdtc.hrdbs.common.pojo.query;

public class QueryGenResult {

    private final boolean success;

    public QueryGenResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
