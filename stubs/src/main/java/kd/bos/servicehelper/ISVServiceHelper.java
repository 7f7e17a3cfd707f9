// 平台替身：苍穹平台的开发商服务，本环境的开发商标识取系统属性 kd.isv（默认平台厂商 kingdee）。
package kd.bos.servicehelper;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("kd.isv", "kingdee"));
    }

    public static class ISVInfo {

        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
