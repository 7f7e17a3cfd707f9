/*
 * Declares read-only lookups on logic entities: by id or number, a duplicate-name check among
 * siblings, the app number used in a new code, and whether an extension case validates codes.
 */
package kd.hdtc.hrbm.business.domain.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 逻辑实体领域服务
 */
public interface ILogicEntityDomainService {

    DynamicObject getLogicEntityInfoById(long id);

    /**
     * Returns an array because the number filter may match no entity or several.
     */
    DynamicObject[] getLogicEntityInfoByNumber(String number);

    /**
     * 同一父实体、同一业务对象下，其他逻辑实体是否已用该名称
     */
    boolean existsLogicEntityByPidAndName(long pid, String name, long id, long bizObjId);

    /**
     * 新编码中开发商标识之后的应用编码，找不到时为空
     *
     * @param pageType 为 bdmode 时 id 是应用的，否则是业务对象的
     */
    String getLogicEntityAppId(long pid, String pageType, long id);

    /**
     * 扩展场景是否对该开发商类型的实体校验编码
     */
    boolean checkNumberIsEnable(String extCaseId, String isvType);
}
