// 平台替身：HR 开发平台基础层的服务工厂。
package kd.hdtc.hrdbs.business.common;

import java.util.Map;

import kd.hdtc.hrdbs.business.application.impl.metadata.DynamicQueryApplicationServiceImpl;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES =
        Map.of(IDynamicQueryApplicationService.class, new DynamicQueryApplicationServiceImpl());

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
