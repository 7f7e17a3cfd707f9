// 平台替身：HR 开发平台基础层的动态查询应用服务，在平台元数据中按源实体的字段生成查询方案与列表。
package kd.hdtc.hrdbs.business.application.impl.metadata;

import java.util.List;

import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class DynamicQueryApplicationServiceImpl implements IDynamicQueryApplicationService {

    @Override
    public QueryGenResult generatePlatformQuery(QueryGenParam param) {
        List<String> fields = MemoryStore.getEntityFields(param.sourceEntity());
        if (fields == null || StringUtils.isEmpty(param.queryConfNumber())
            || StringUtils.isEmpty(param.queryListNumber())) {
            return new QueryGenResult(false);
        }
        MemoryStore.registerEntity(param.queryConfNumber(), fields);
        MemoryStore.registerEntity(param.queryListNumber(), fields);
        return new QueryGenResult(true);
    }
}
