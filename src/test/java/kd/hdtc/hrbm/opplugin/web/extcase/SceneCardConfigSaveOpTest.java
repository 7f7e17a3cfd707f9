/*
 * Checks the scene-card save plugin: a valid single-scene card is stored, while cards breaking the
 * multi-scene, jump-type or action-level rules are refused with their messages and nothing is
 * written.
 */
package kd.hdtc.hrbm.opplugin.web.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.opplugin.web.OperationTestBase;
import kd.hdtc.hrbm.opplugin.web.extcase.op.SceneCardConfigSaveOp;

class SceneCardConfigSaveOpTest extends OperationTestBase {

    private static OperationResult save(DynamicObject card) {
        return run(SceneCardConfigSaveOp.class, "hrbm_scenecard", "save", OperateOption.create(), card);
    }

    @Test
    void validSingleSceneCardIsStored() {
        // Card type "1020" with no entries is enough for a save that succeeds.
        DynamicObject card = dy("number", "card01", "cardtype", "1020");
        assertTrue(save(card).isSuccess());
        assertNotNull(stored("hrbm_scenecard", card.getLong("id")));
    }

    @Test
    void multiSceneCardRules() {
        // Card type "1010", the multi-scene case, is refused when it has no operation entries.
        OperationResult result = save(dy("cardtype", "1010"));
        assertFalse(result.isSuccess());
        assertEquals("卡片类型为多场景时，关联操作配置不能为空。", result.getMessage());

        // paramrule "{a" is not valid JSON, so the entry is refused with its function name in the
        // message.
        result = save(dy("cardtype", "1010",
            "opentryentity", rows(dy("functiontype", "1020", "pageid", "p1", "functionname", "查看", "paramrule", "{a"))));
        assertEquals("关联操作查看配置的参数格式不正确，仅允许输入JSON格式。", result.getMessage());

        // Function type "1010" on an entry requires a linked extension scenario.
        result = save(dy("cardtype", "1010", "opentryentity", rows(dy("functiontype", "1010"))));
        assertEquals("“关联功能类型”是场景类时，“关联扩展场景”必填。", result.getMessage());
        // None of the refused saves may leave any table behind.
        assertTrue(MemoryStore.tables().isEmpty());
    }

    @Test
    void jumpAndActLevelRules() {
        // This card breaks two rules at once; the expected message joins both with a newline in
        // this order, so all errors are reported together rather than stopping at the first.
        OperationResult result = save(dy("cardjumptype", "1010",
            "bdentryentity", rows(dy("bizmodeltype", "hrbm_bizobj", "cardactlevel", "app"))));
        assertEquals("“卡片跳转类型”是跳转至扩展场景时，“关联扩展场景”必填\n"
            + "当“业务模型类型”是业务对象时，卡片作用层级仅允许选择业务对象。", result.getMessage());
    }
}
