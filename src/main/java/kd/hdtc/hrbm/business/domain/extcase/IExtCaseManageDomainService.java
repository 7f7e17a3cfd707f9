package kd.hdtc.hrbm.business.domain.extcase;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 扩展场景管理领域服务
 */
public interface IExtCaseManageDomainService {

    /**
     * 保存业务模型在扩展场景下的管理记录（未生效）
     *
     * @param bizModel 业务模型
     * @param extCaseId 扩展场景
     * @param sourceId 来源数据
     * @param caseRule 场景规则，可为空
     * @return 管理记录 id
     */
    Long saveExtCaseManage(DynamicObject bizModel, long extCaseId, long sourceId, Map<String, Object> caseRule);

    /**
     * 生效管理记录
     *
     * @param extCaseManageId 管理记录 id
     */
    void effect(Long extCaseManageId);
}
