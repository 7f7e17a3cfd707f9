// 平台替身：苍穹平台的权限服务，只有授予该用户的权限才通过。
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {

    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();

    /** 授权，permission 形如 应用/实体/权限项 */
    public static void grant(long userId, String permission) {
        GRANTS.add(userId + "/" + permission);
    }

    public static boolean checkPermission(long userId, String app, String entity, String permItem) {
        return GRANTS.contains(userId + "/" + app + "/" + entity + "/" + permItem);
    }
}
