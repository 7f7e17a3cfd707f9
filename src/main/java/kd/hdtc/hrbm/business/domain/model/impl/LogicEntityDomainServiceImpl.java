/*
 * Answers logic-entity questions by reading the logic entity, business object, app and extension
 * case data, each through its own entity service. It covers lookups by id or number, a same-name
 * check among siblings, resolving the app whose number goes into a new code, and whether an
 * extension case checks codes for a developer type. None of its methods write data.
 */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 逻辑实体领域服务
 */
public class LogicEntityDomainServiceImpl implements ILogicEntityDomainService {

    private final IBaseEntityService logicEntityService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.LOGIC_ENTITY);

    private final IBaseEntityService bizObjService = CommonEntityServiceFactory.getEntityService(EntityConstants.BIZ_OBJ);

    private final IBaseEntityService appService = CommonEntityServiceFactory.getEntityService(EntityConstants.APP);

    private final IBaseEntityService extCaseService = CommonEntityServiceFactory.getEntityService(EntityConstants.EXT_CASE);

    @Override
    public DynamicObject getLogicEntityInfoById(long id) {
        return logicEntityService.loadSingle(id);
    }

    @Override
    public DynamicObject[] getLogicEntityInfoByNumber(String number) {
        return logicEntityService.query("id,number", new QFilter("number", "=", number).toArray());
    }

    @Override
    public boolean existsLogicEntityByPidAndName(long pid, String name, long id, long bizObjId) {
        // The query matches only by name; the other conditions are checked in memory. For example,
        // saving entity 5 named A while entity 7 named A has the same pid and bizobj returns true,
        // but entity 5 never counts against itself.
        return Arrays.stream(logicEntityService.query("id,pid,bizobj", new QFilter("name", "=", name).toArray()))
            .anyMatch(logicEntity -> logicEntity.getLong("id") != id && logicEntity.getLong("pid.id") == pid
                && logicEntity.getLong("bizobj.id") == bizObjId);
    }

    @Override
    public String getLogicEntityAppId(long pid, String pageType, long id) {
        long appId = id;
        // For bdmode, id is already the app id. Otherwise id is a business object id, and when it
        // is 0 the parent entity's business object is used. Any record missing along the way sets
        // the next id to 0.
        if (!HRStringUtils.equals(pageType, "bdmode")) {
            long bizObjId = id;
            // 未选业务对象时取父逻辑实体的业务对象
            if (bizObjId == 0L) {
                DynamicObject parent = logicEntityService.loadSingle(pid);
                bizObjId = parent == null ? 0L : parent.getLong("bizobj.id");
            }
            DynamicObject bizObj = bizObjService.loadSingle(bizObjId);
            appId = bizObj == null ? 0L : bizObj.getLong("app.id");
        }
        DynamicObject app = appService.loadSingle(appId);
        // Returns the app's number field, or the empty string when no app is loaded.
        return app == null ? "" : app.getString("number");
    }

    @Override
    public boolean checkNumberIsEnable(String extCaseId, String isvType) {
        // Wrapping both sides in commas makes the match whole-item: with checkisvtype "a,bc",
        // isvType "bc" matches but "b" does not. A case that does not load gives false.
        DynamicObject extCase = extCaseService.loadSingle(ConvertUtils.toLong(extCaseId));
        // checkisvtype：校验编码的开发商类型，逗号分隔
        return extCase != null && ("," + extCase.getString("checkisvtype") + ",").contains("," + isvType + ",");
    }
}
