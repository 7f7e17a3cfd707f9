/*
 * Retries a task record by making its extension case management record effective again and storing
 * the outcome on the task record. A missing task record throws. A business failure during effect
 * is stored as result fail with its message instead of being thrown.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.task.ITaskRecordDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 任务记录领域服务：重试即再次生效记录所指的扩展场景管理记录
 */
public class TaskRecordDomainServiceImpl implements ITaskRecordDomainService {

    private final IBaseEntityService taskRecordService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.TASK_RECORD);

    private final IExtCaseManageDomainService extCaseManageDomainService =
        ServiceFactory.getService(IExtCaseManageDomainService.class);

    @Override
    public void retry(long id) {
        DynamicObject taskRecord = taskRecordService.loadSingle(id);
        if (taskRecord == null) {
            throw new HRBMBizException(ResManager.loadKDString("任务记录不存在，请刷新后重试。",
                "TaskRecordDomainServiceImpl_0", "hdtc-hrbm-business"));
        }
        try {
            extCaseManageDomainService.effect(taskRecord.getLong("extcasemanage"));
            taskRecord.set("result", "success");
            // Clearing message removes the text left by an earlier failed attempt.
            taskRecord.set("message", null);
        } catch (HRBMBizException e) {
            // Only HRBMBizException is caught; any other runtime exception propagates and the
            // record is not saved.
            taskRecord.set("result", "fail");
            taskRecord.set("message", e.getMessage());
        }
        // The record is saved in both outcomes, after result and message are set.
        taskRecordService.save(taskRecord);
    }
}
