// 平台替身：苍穹平台的多选基础资料集合，行含 fbasedataid（引用对象）与 fbasedataid_id。
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
