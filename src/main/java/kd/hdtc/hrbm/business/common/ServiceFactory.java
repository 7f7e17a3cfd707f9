/*
 * Maps domain-service interfaces to implementation classes and hands out their instances.
 * getService keeps one shared instance per requested type in SERVICE_MAP and creates it on the
 * first request through createInstance. createInstance builds a new object by reflection on every
 * call. A type with no entry in IMPL_MAP is treated as its own implementation, so concrete classes
 * such as SharedTaskPoolDomainService can be requested directly.
 */
package kd.hdtc.hrbm.business.common;

import java.util.HashMap;
import java.util.Map;

import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.baseconfig.impl.BaseConfigDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.extcase.impl.ExtCaseManageDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.model.impl.BizModelManageDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.impl.BizObjDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.impl.LogicEntityDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.impl.PropDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.model.impl.PropRelPropDomainServiceImpl;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrbm.business.domain.task.impl.TaskRecordDomainServiceImpl;

/**
 * 服务工厂：领域服务接口到实现
 */
public class ServiceFactory {

    /**
     * Map.of gives an immutable map and rejects duplicate keys when the class loads, so each
     * interface is bound to exactly one implementation. This overload form accepts at most ten
     * pairs; more would need Map.ofEntries.
     */
    private static final Map<Class<?>, Class<?>> IMPL_MAP = Map.of(
        IExtCaseManageDomainService.class, ExtCaseManageDomainServiceImpl.class,
        ILogicEntityDomainService.class, LogicEntityDomainServiceImpl.class,
        IPropDomainService.class, PropDomainServiceImpl.class,
        IPropRelPropDomainService.class, PropRelPropDomainServiceImpl.class,
        IBizObjDomainService.class, BizObjDomainServiceImpl.class,
        IBizModelManageDomainService.class, BizModelManageDomainServiceImpl.class,
        IBaseConfigDomainService.class, BaseConfigDomainServiceImpl.class,
        ITaskRecordDomainService.class, TaskRecordDomainServiceImpl.class);

    /**
     * This is a plain HashMap, so every read and write must go through the synchronized getService
     * to keep the check-then-put atomic.
     */
    private static final Map<Class<?>, Object> SERVICE_MAP = new HashMap<>();

    /**
     * 共享实例
     */
    public static synchronized <T> T getService(Class<T> type) {
        // Implementations such as BizModelManageDomainServiceImpl call getService from their field
        // initializers, so getService can be entered again on the same thread while this lock is
        // held. Java monitors are reentrant, which allows this.
        Object service = SERVICE_MAP.get(type);
        if (service == null) {
            service = createInstance(type);
            SERVICE_MAP.put(type, service);
        }
        // type.cast reports a wrong mapping as a ClassCastException here instead of at the caller.
        return type.cast(service);
    }

    /**
     * 新实例；未登记实现的类本身即实现
     */
    public static <T> T createInstance(Class<T> type) {
        try {
            // For example, IPropDomainService.class maps to PropDomainServiceImpl, whose no-arg
            // constructor is invoked. An interface with no entry maps to itself, has no
            // constructor and ends in IllegalStateException.
            return type.cast(IMPL_MAP.getOrDefault(type, type).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
