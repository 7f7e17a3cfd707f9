// 平台替身：HR 开发平台基础层生成查询方案的参数：源实体、查询方案编码、列表编码。
package kd.hdtc.hrdbs.common.pojo.query;

public record QueryGenParam(String sourceEntity, String queryConfNumber, String queryListNumber) {
}
