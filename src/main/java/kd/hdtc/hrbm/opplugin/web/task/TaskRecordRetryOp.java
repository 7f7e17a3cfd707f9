/*
 * Retries one task record once the retry operation's transaction has finished. It takes the id of
 * the first selected entity and passes it to the task record domain service, which is created once
 * and shared through a static field.
 */
package kd.hdtc.hrbm.opplugin.web.task;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/**
 * @Description: 重试
 */
public class TaskRecordRetryOp extends HDTCDataBaseOp {

    private static ITaskRecordDomainService taskRecordDomainService = ServiceFactory.getService(ITaskRecordDomainService.class);
    private static final Log LOG = LogFactory.getLog(TaskRecordRetryOp.class);


    /**
     * 对首条任务记录执行重试
     *
     * @param operationArgs 操作参数
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs operationArgs) {
        // When the entity array is null, the id falls back to 0 and retry is still called with
        // that value.
        long id = Optional.ofNullable(operationArgs.getDataEntities())
                .map(it -> it[0])
                .map(it -> it.getLong("id"))
                .orElseGet(() -> 0L);
        taskRecordDomainService.retry(id);
    }
}
