// 平台替身：苍穹平台的请求上下文，当前用户取系统属性 kd.user。
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        // This stub reads the user from the kd.user system property and defaults to 0; the
        // platform takes the user from the current request.
        return Long.getLong("kd.user", 0L);
    }
}
