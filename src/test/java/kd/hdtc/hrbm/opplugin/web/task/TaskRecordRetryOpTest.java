/*
 * Tests the retry operation on task records: retrying a record whose management row exists puts
 * the row into effect and marks the record success, a record pointing at a missing row stays
 * failed with a message stored on it, and an unknown record id fails the operation itself.
 */
package kd.hdtc.hrbm.opplugin.web.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.opplugin.web.OperationTestBase;

class TaskRecordRetryOpTest extends OperationTestBase {

    private static String retry(long id) {
        return run(TaskRecordRetryOp.class, EntityConstants.TASK_RECORD, "retry", OperateOption.create(), dy("id", id))
            .getMessage();
    }

    @Test
    void retryEffectsTheRowOrRecordsTheFailure() {
        // Record 9 points at management row 5, which is stored; record 10 points at row 6, which
        // is not.
        MemoryStore.save(EntityConstants.EXT_CASE_MANAGE, dy("id", 5L, "effectstatus", "0"));
        MemoryStore.save(EntityConstants.TASK_RECORD, dy("id", 9L, "extcasemanage", 5L, "result", "fail"));
        MemoryStore.save(EntityConstants.TASK_RECORD, dy("id", 10L, "extcasemanage", 6L, "result", "fail"));
        // A null message means the operation succeeded.
        assertEquals(null, retry(9L));
        assertEquals("1", stored(EntityConstants.EXT_CASE_MANAGE, 5L).getString("effectstatus"));
        assertEquals("success", stored(EntityConstants.TASK_RECORD, 9L).getString("result"));

        // The operation still succeeds for record 10; the failure is written onto the record
        // rather than returned.
        assertEquals(null, retry(10L));
        assertEquals("fail", stored(EntityConstants.TASK_RECORD, 10L).getString("result"));
        assertEquals("扩展场景管理记录不存在，请刷新后重试。", stored(EntityConstants.TASK_RECORD, 10L).getString("message"));

        // Record 11 does not exist, so the operation returns the not-found message.
        assertTrue(retry(11L).startsWith("任务记录不存在"));
    }
}
