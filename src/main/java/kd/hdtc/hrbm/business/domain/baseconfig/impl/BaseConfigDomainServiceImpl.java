/*
 * Reads all base configuration records and merges their comma-separated property blacklists into
 * one set.
 */
package kd.hdtc.hrbm.business.domain.baseconfig.impl;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 基础配置领域服务
 */
public class BaseConfigDomainServiceImpl implements IBaseConfigDomainService {

    private final IBaseEntityService baseConfigService =
        CommonEntityServiceFactory.getEntityService(EntityConstants.BASE_CONFIG);

    /**
     * 各基础配置的属性黑名单（propblacklist，逗号分隔）之并
     */
    @Override
    public Set<String> getPropBlackList() {
        // A null blacklist is treated as an empty string. Splitting and trimming "a, b," gives a
        // and b. An empty or null value adds the empty string to the set, and duplicates across
        // records collapse.
        return Arrays.stream(baseConfigService.query("propblacklist", new QFilter[0]))
            .flatMap(config -> Arrays.stream(Objects.toString(config.getString("propblacklist"), "").split(",")))
            .map(String::trim).collect(Collectors.toSet());
    }
}
