package kd.hdtc.hrbm.business.domain.task;

/**
 * 任务记录领域服务
 */
public interface ITaskRecordDomainService {

    /**
     * 重试任务记录
     */
    void retry(long id);
}
