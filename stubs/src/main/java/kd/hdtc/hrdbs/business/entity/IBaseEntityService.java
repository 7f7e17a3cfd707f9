// 平台替身：HR 开发平台基础层的实体数据服务，读写平台的内存数据存储。
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {

    String getEntityNumber();

    /** 查询满足条件的整行数据 */
    default DynamicObject[] query(String selectFields, QFilter[] filters) {
        return MemoryStore.query(getEntityNumber(), filters);
    }

    default DynamicObject loadSingle(long id) {
        return MemoryStore.load(getEntityNumber(), id);
    }

    /** 保存，新数据得到主键 */
    default DynamicObject save(DynamicObject dynamicObject) {
        return MemoryStore.save(getEntityNumber(), dynamicObject);
    }

    default void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : query("id", filters)) {
            MemoryStore.delete(getEntityNumber(), row.getLong("id"));
        }
    }
}
