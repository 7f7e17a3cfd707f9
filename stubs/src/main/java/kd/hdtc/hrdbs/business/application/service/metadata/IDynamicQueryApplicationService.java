// 平台替身：HR 开发平台基础层的动态查询应用服务。
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.query.QueryGenParam;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;

public interface IDynamicQueryApplicationService {

    QueryGenResult generatePlatformQuery(QueryGenParam param);
}
