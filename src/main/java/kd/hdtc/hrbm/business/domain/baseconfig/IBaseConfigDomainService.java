package kd.hdtc.hrbm.business.domain.baseconfig;

import java.util.Set;

/**
 * 基础配置领域服务
 */
public interface IBaseConfigDomainService {

    /**
     * 属性黑名单
     */
    Set<String> getPropBlackList();
}
