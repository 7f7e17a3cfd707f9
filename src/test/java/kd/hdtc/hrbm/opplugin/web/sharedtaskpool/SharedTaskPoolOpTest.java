/*
 * Tests the shared task pool plugins: save generates query schemes and lists numbered from the
 * source bill and writes a mirror row in the task query list pool, while enable, disable and
 * delete change or remove the pool row and the mirror row with the same id together.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationPlugIn;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.opplugin.web.OperationTestBase;

class SharedTaskPoolOpTest extends OperationTestBase {

    private static final String POOL = EntityConstants.SHARED_TASK_POOL;

    private static final String MIRROR = EntityConstants.TASK_QUERY_LIST_POOL;

    /**
     * Runs a plugin on the pool entity with an empty option.
     */
    private static OperationResult run(Class<? extends OperationPlugIn> plugIn, String op, DynamicObject pool) {
        return run(plugIn, POOL, op, OperateOption.create(), pool);
    }

    private static DynamicObject newPool() {
        // New pool for the onboard bill, whose id and number are both hstc_onboardbill.
        return dy("sourcebill", dy("id", "hstc_onboardbill", "number", "hstc_onboardbill", "name", "入职单"), "enable", "1");
    }

    @Test
    void saveGeneratesNumberedQueriesAndMirror() {
        // The source bill must be registered for queries to be generated; after the reset below
        // the same save fails.
        MemoryStore.registerEntity("hstc_onboardbill", List.of("id", "billno"));
        DynamicObject first = newPool();
        assertTrue(run(ShareTaskPoolSaveOp.class, "save", first).isSuccess());
        // The first pool gets sequence s01, and its finish query list ends in _qhl.
        assertEquals("hstc_onboardbill_s01_qhl", stored(MIRROR, first.getLong("id")).getString("finishquerylist"));
        assertNotNull(MemoryStore.getEntityFields("hstc_onboardbill_s01_q"));
        DynamicObject second = newPool();
        assertTrue(run(ShareTaskPoolSaveOp.class, "save", second).isSuccess());
        // A second pool on the same bill gets s02; the process query list ends in _ql.
        assertEquals("hstc_onboardbill_s02_ql", stored(POOL, second.getLong("id")).getString("processquerylist"));
        System.setProperty("kd.isv", "kdtest");
        DynamicObject isvPool = newPool();
        assertTrue(run(ShareTaskPoolSaveOp.class, "save", isvPool).isSuccess());
        // Under the kdtest prefix the bill number is cut to hstc_onboar and the sequence restarts
        // at s01; the finish query scheme ends in _qh.
        assertEquals("kdtest_hstc_onboar_s01_qh", isvPool.getString("finishqueryconf"));
        // 已有任务池再次保存：重新生成查询，编码不变
        assertTrue(run(ShareTaskPoolSaveOp.class, "save", first).isSuccess());
        // Saving an existing pool again keeps its s01 number; the process query scheme ends in _q.
        assertEquals("hstc_onboardbill_s01_q", stored(POOL, first.getLong("id")).getString("processqueryconf"));

        // Holding the key "hrbm" plus the bill number makes a save on that bill fail as busy;
        // try-with-resources releases the key afterwards.
        try (DLock lock = DLock.create("hrbmhstc_onboardbill")) {
            lock.tryLock();
            assertEquals("源单据“入职单”正在被其他用户操作，请稍后重试。", run(ShareTaskPoolSaveOp.class, "save", newPool()).getMessage());
        }
        // A package without a source bill is refused.
        assertEquals("源单据不能为空。", run(ShareTaskPoolSaveOp.class, "save", dy()).getMessage());
        MemoryStore.reset();
        assertEquals("生成查询方案或查询列表失败，请检查源单据。", run(ShareTaskPoolSaveOp.class, "save", newPool()).getMessage());
        // A failed generation must leave every table empty.
        assertTrue(MemoryStore.tables().isEmpty());
    }

    @Test
    void disableThenEnable() {
        // Pool 7 and its mirror start enabled.
        DynamicObject pool = dy("id", 7L, "enable", "1");
        MemoryStore.save(POOL, pool);
        MemoryStore.save(MIRROR, dy("id", 7L, "enable", "1"));
        assertTrue(run(ShareTaskEnableOp.class, "disable", pool).isSuccess());
        assertEquals("0|0", stored(POOL, 7L).getString("enable") + "|" + stored(MIRROR, 7L).getString("enable"));
        // Enable is run on the stored pool, and both rows must go back to "1".
        assertTrue(run(ShareTaskEnableOp.class, "enable", stored(POOL, 7L)).isSuccess());
        assertEquals("1|1", stored(POOL, 7L).getString("enable") + "|" + stored(MIRROR, 7L).getString("enable"));
    }

    @Test
    void deleteRemovesPoolAndMirror() {
        MemoryStore.save(POOL, dy("id", 7L));
        MemoryStore.save(MIRROR, dy("id", 7L));
        MemoryStore.save(POOL, dy("id", 9L));
        MemoryStore.save(MIRROR, dy("id", 9L));
        // Pool 8 is saved without a mirror row.
        MemoryStore.save(POOL, dy("id", 8L));
        // 列表中多选删除：每个事件池都随之删除
        assertTrue(run(ShareTaskPoolDeleteOp.class, POOL, "delete", OperateOption.create(), dy("id", 7L), dy("id", 9L)).isSuccess());
        assertNull(stored(MIRROR, 7L));
        assertNull(stored(MIRROR, 9L));
        // 事件池已被他人删除时照常删除
        assertTrue(run(ShareTaskPoolDeleteOp.class, "delete", dy("id", 8L)).isSuccess());
        // After both deletes every table must be empty, including pool 8 which had no mirror.
        assertTrue(MemoryStore.tables().values().stream().allMatch(rows -> rows.isEmpty()));
    }
}
