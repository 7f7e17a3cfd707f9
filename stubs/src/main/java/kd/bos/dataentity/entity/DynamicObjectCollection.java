// 平台替身：苍穹平台的动态实体集合（分录行）。
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
