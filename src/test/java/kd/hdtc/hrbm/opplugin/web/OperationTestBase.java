/*
 * Base for the plugin tests: before each test it empties the in-memory store and clears the kd.isv
 * property, it runs a plugin by binding it to an entity and operation and then executing that
 * operation, and it builds data packages, entry rows and multi-select references used as input.
 */
package kd.hdtc.hrbm.opplugin.web;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationPlugIn;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 操作插件测试基类：每个测试前清空存储，经宿主操作执行插件
 */
public abstract class OperationTestBase {

    @BeforeEach
    void resetStore() {
        MemoryStore.reset();
        // kd.isv is cleared so that a prefix set by one test, such as kdtest in
        // LogicEntitySaveOpTest, cannot change the numbers generated in the next.
        System.clearProperty("kd.isv");
    }

    protected static OperationResult run(Class<? extends OperationPlugIn> plugIn, String entity, String op,
        OperateOption option, DynamicObject... data) {
        // The binding must come first so that executing the operation on this entity invokes this
        // plugin.
        OperationServiceHelper.bind(entity, op, plugIn);
        return OperationServiceHelper.executeOperate(op, entity, data, option);
    }

    /** 按 键, 值, 键, 值… 建数据包 */
    protected static DynamicObject dy(Object... keyValues) {
        DynamicObject dynamicObject = new DynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys are cast to String, so a non-string key throws ClassCastException and an odd
            // argument count throws ArrayIndexOutOfBoundsException.
            dynamicObject.set((String) keyValues[i], keyValues[i + 1]);
        }
        return dynamicObject;
    }

    protected static DynamicObjectCollection rows(DynamicObject... rows) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /** 多选基础资料集合，每行引用一个对象 */
    protected static MulBasedataDynamicObjectCollection refs(DynamicObject... refs) {
        MulBasedataDynamicObjectCollection collection = new MulBasedataDynamicObjectCollection();
        for (DynamicObject ref : refs) {
            // Each row carries both the referenced object and its id, so every ref passed in needs
            // an id.
            collection.add(dy("fbasedataid", ref, "fbasedataid_id", ref.getLong("id")));
        }
        return collection;
    }

    protected static DynamicObject stored(String entity, long id) {
        // Returns whatever the store holds for the id; the delete tests expect null once a row is
        // gone.
        return MemoryStore.load(entity, id);
    }
}
