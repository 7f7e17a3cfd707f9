// 平台替身：HR 开发平台基础层的实体数据服务工厂。
package kd.hdtc.hrdbs.business.entity;

public class CommonEntityServiceFactory {

    public static IBaseEntityService getEntityService(String entityNumber) {
        return () -> entityNumber;
    }
}
