/*
 * Supports shared task pools. It collects the query scheme and list numbers that every pool
 * already uses, builds query-generation parameters for a pool's in-progress or finished view, and
 * copies a pool into the task application's query-list pool under the same id. The four
 * NUMBER_KEYS names drive both the select list and the copy, so adding a key extends both.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;

/**
 * 共享任务池领域服务
 */
public class SharedTaskPoolDomainService {

    /** 在途查询方案、在途列表、已完成查询方案、已完成列表 */
    private static final List<String> NUMBER_KEYS =
        List.of("processqueryconf", "processquerylist", "finishqueryconf", "finishquerylist");

    private final IBaseEntityService sharedTaskPoolService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.SHARED_TASK_POOL);

    private final IBaseEntityService taskQueryListPoolService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.TASK_QUERY_LIST_POOL);

    /**
     * 所有任务池已用的查询方案与列表编码
     */
    public List<String> getAllShareTaskNumbers() {
        // The select list is the four keys joined by commas. Each pool contributes up to four
        // numbers and unset ones are dropped. For example, two pools with all four set give eight
        // entries, with duplicates kept.
        return Arrays.stream(sharedTaskPoolService.query(String.join(",", NUMBER_KEYS), new QFilter[0]))
            .flatMap(pool -> NUMBER_KEYS.stream().map(pool::getString)).filter(Objects::nonNull)
            .collect(Collectors.toList());
    }

    public QueryGenParam buildGenParamForProcess(DynamicObject taskPool) {
        // The arguments are the source bill number, then the query scheme, then the list. The
        // dotted name reads number from the referenced sourcebill object.
        return new QueryGenParam(taskPool.getString("sourcebill.number"), taskPool.getString("processqueryconf"),
            taskPool.getString("processquerylist"));
    }

    public QueryGenParam buildGenParamForFinish(DynamicObject taskPool) {
        return new QueryGenParam(taskPool.getString("sourcebill.number"), taskPool.getString("finishqueryconf"),
            taskPool.getString("finishquerylist"));
    }

    /**
     * 把任务池同步到任务应用的任务查询列表事件池（同一 id）
     *
     * @return 是否已存入
     */
    public boolean syncCustomTaskPool(DynamicObject taskPool) {
        DynamicObject queryListPool = new DynamicObject();
        // The pool's id is reused so the check after the save can find the copy by that same id.
        queryListPool.set("id", taskPool.getLong("id"));
        queryListPool.set("sourcebill", taskPool.getDynamicObject("sourcebill"));
        NUMBER_KEYS.forEach(key -> queryListPool.set(key, taskPool.getString(key)));
        queryListPool.set("enable", taskPool.getString("enable"));
        taskQueryListPoolService.save(queryListPool);
        // Success is judged by reading the record back, not by what save returns. false means no
        // record with the pool's id was found.
        return taskQueryListPoolService.loadSingle(taskPool.getLong("id")) != null;
    }
}
