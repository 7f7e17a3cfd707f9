/*
 * Exercises the save plugins that record an extension-scenario management row and put it into
 * effect, each run through the host operation from OperationTestBase against the in-memory store,
 * which is cleared before every test. Each test saves one or more data packages, then reads the
 * management rows back and compares their JSON case rule, effect status, model or source with
 * expected values, while refused saves are checked by their message. The scenario id reaches the
 * file-view, batch-menu and salary plugins through the logicentity_extCaseKey option variable; the
 * personal-info and cadre-report saves run with an empty option.
 */
package kd.hdtc.hrbm.opplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson2.JSON;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.common.constant.ExtCaseConstants;
import kd.hdtc.hrbm.opplugin.web.ext.ExtCaseManageEffectOp;
import kd.hdtc.hrbm.opplugin.web.ext.PersonInfoSaveOp;
import kd.hdtc.hrbm.opplugin.web.personfile.op.BatchMenuSaveEffectOp;
import kd.hdtc.hrbm.opplugin.web.personfile.op.ManageFileViewSaveEffectOp;
import kd.hdtc.hrbm.opplugin.web.personfile.op.PersonFileViewSaveEffectOp;
import kd.hdtc.hrbm.opplugin.web.sihc.ModCadreReportSaveEffectOp;
import kd.hdtc.hrbm.opplugin.web.swc.op.SWCRelExtPropSaveOp;

/**
 * 保存时记录扩展场景并生效的插件
 */
class ExtCaseSaveEffectOpTest extends OperationTestBase {

    /**
     * Business model with id 10 shared by the tests; the file-view and batch-menu rules expect
     * this id back as "bizmodel": 10.
     */
    private static final DynamicObject PERSON = dy("id", 10L, "number", "hrpi_person");

    /**
     * Returns every management row in the store; the tests index the array by position, so they
     * rely on rows coming back in the order they were saved.
     */
    private static DynamicObject[] extCaseManages() {
        return MemoryStore.query(EntityConstants.EXT_CASE_MANAGE);
    }

    /**
     * Pairs alternating name and value strings, so option("a", "1", "b", "2") sets a to 1 and b to
     * 2; an odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
     */
    private static OperateOption option(String... keyValues) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < keyValues.length; i += 2) {
            option.setVariableValue(keyValues[i], keyValues[i + 1]);
        }
        return option;
    }

    @Test
    void personInfoSave() {
        // Grants user 1 the permission item and makes 1 the current user through kd.user, so the
        // first saves pass the permission check that user 2 fails below.
        PermissionServiceHelper.grant(1L, "hrbm/hrbm_bmmanagement/41QGJU59=547");
        System.setProperty("kd.user", "1");
        // The show columns are given out of index order (name has index 2, gender 1), so the
        // expected rule "gender,name" shows the keys are joined by index, not by row order.
        DynamicObject config = dy("obj", PERSON, "ismul", "1", "showtype", "card", "showcols",
            refs(dy("id", 21L, "propkey", "name", "index", 2), dy("id", 22L, "propkey", "gender", "index", 1)));
        // Saving the same config twice must still leave exactly one management row, so a repeat
        // save reuses the record for scenario EIGHT instead of adding another.
        assertTrue(run(PersonInfoSaveOp.class, "hrbm_personinfo", "save", option(), config).isSuccess());
        assertTrue(run(PersonInfoSaveOp.class, "hrbm_personinfo", "save", option(), config).isSuccess());
        DynamicObject[] rows = extCaseManages();
        assertEquals(1, rows.length);
        assertEquals(ExtCaseConstants.ExtCasePreData.EIGHT, rows[0].getLong("extcase"));
        assertEquals("1", rows[0].getString("effectstatus"));
        // In the stored rule obj is reduced to the model number and showcols to the comma-joined
        // property keys.
        assertEquals(Map.of("obj", "hrpi_person", "showtype", "card", "ismul", "1", "showcols", "gender,name"),
            JSON.parseObject(rows[0].getString("caserule")));

        // With ismul empty the save is refused on the display type; with a display type but no
        // columns it is refused on the display fields.
        assertEquals("请选择展示类型。", run(PersonInfoSaveOp.class, "hrbm_personinfo", "save", option(),
            dy("obj", PERSON, "ismul", "")).getMessage());
        assertEquals("请选择页面展示字段。", run(PersonInfoSaveOp.class, "hrbm_personinfo", "save", option(),
            dy("obj", PERSON, "ismul", "1", "showtype", "card")).getMessage());

        // After switching to user 2, who holds no grant, the refusal must be a fatal validation
        // error and nothing may be written to any table.
        System.setProperty("kd.user", "2");
        MemoryStore.reset();
        OperationResult result = run(PersonInfoSaveOp.class, "hrbm_personinfo", "save", option(), config);
        assertEquals("fatal", result.getValidateResult().getValidateErrors().get(0).level());
        assertEquals("无“添加入职人员信息”权限，请联系管理员。", result.getMessage());
        assertTrue(MemoryStore.tables().isEmpty());
    }

    @Test
    void fileViewSaveEffect() {
        // The view list arrives as a JSON array string in the option and is stored as a real list
        // next to the model id.
        assertTrue(run(PersonFileViewSaveEffectOp.class, "hrbm_psfileview", "save",
            option("logicentity_extCaseKey", "2001", "psfileviews", "[\"basic\",\"job\"]"), dy("bizmodel", PERSON))
            .isSuccess());
        assertTrue(run(ManageFileViewSaveEffectOp.class, "hrbm_mgfileview", "save",
            option("logicentity_extCaseKey", "2002", "mgfileviews", "[\"post\"]"), dy("bizmodel", PERSON)).isSuccess());
        DynamicObject[] rows = extCaseManages();
        assertEquals(Map.of("psfileviews", List.of("basic", "job"), "bizmodel", 10),
            JSON.parseObject(rows[0].getString("caserule")));
        assertEquals(Map.of("mgfileviews", List.of("post"), "bizmodel", 10),
            JSON.parseObject(rows[1].getString("caserule")));
        assertEquals("1", rows[1].getString("effectstatus"));

        // Without logicentity_extCaseKey no scenario matches, so the save fails.
        OperationResult result = run(PersonFileViewSaveEffectOp.class, "hrbm_psfileview", "save",
            option("psfileviews", "[]"), dy("bizmodel", PERSON));
        assertFalse(result.isSuccess());
        assertEquals("无法匹配到扩展场景，请联系管理员。", result.getMessage());
    }

    @Test
    void batchMenuAndCadreReportSaveEffect() {
        assertTrue(run(BatchMenuSaveEffectOp.class, "hrbm_batchmenu", "save",
            option("logicentity_extCaseKey", "2003"), dy("bizmodel", PERSON, "isbatchmenu", true)).isSuccess());
        // The report is passed with an empty option, yet a management row is still written for it.
        DynamicObject report = dy("bizmodel", dy("id", 60L));
        assertTrue(run(ModCadreReportSaveEffectOp.class, "hrbm_cadrereport", "save", option(), report).isSuccess());
        DynamicObject[] rows = extCaseManages();
        assertEquals(Map.of("isbatchmenu", true, "bizmodel", 10), JSON.parseObject(rows[0].getString("caserule")));
        // The report's id is read only after the save, so the expected source id is the one the
        // save assigned to the package.
        assertEquals(report.getLong("id"), rows[1].getLong("sourceid"));
        assertEquals("1", rows[1].getString("effectstatus"));
    }

    @Test
    void swcRelExtPropSave() {
        DynamicObject scene = dy("id", 51L, "name", "定薪");
        // Two entry rows with different properties in the same scene are accepted.
        DynamicObject config = dy("logicentity", dy("id", 30L), "entryentity", rows(
            dy("prop", refs(dy("id", 41L, "name", "基本工资")), "extappcase", refs(scene)),
            dy("prop", refs(dy("id", 42L, "name", "岗位工资")), "extappcase", refs(scene))));
        assertTrue(run(SWCRelExtPropSaveOp.class, "hrbm_swcrelextprop", "save",
            option("logicentity_extCaseKey", "3001"), config).isSuccess());
        // Every entry of the stored config must have datastatus "1" after the save.
        stored("hrbm_swcrelextprop", config.getLong("id")).getDynamicObjectCollection("entryentity")
            .forEach(entry -> assertEquals("1", entry.getString("datastatus")));
        DynamicObject row = extCaseManages()[0];
        // The management row's model is the logic entity id 30 taken from the config.
        assertEquals(30L, row.getLong("bizmodel"));
        assertEquals("1", row.getString("effectstatus"));

        // A third row repeats property 41 in scene 51, so the second save is refused with a
        // message naming both the property and the scene.
        config.getDynamicObjectCollection("entryentity").add(
            dy("prop", refs(dy("id", 41L, "name", "基本工资")), "extappcase", refs(scene)));
        assertEquals("属性【基本工资】在应用场景【定薪】下已存在设置，请修改。", run(SWCRelExtPropSaveOp.class,
            "hrbm_swcrelextprop", "save", option("logicentity_extCaseKey", "3001"), config).getMessage());
    }

    @Test
    void extCaseManageEffectRuns() {
        // Runs the effect operation on id 5 while the store holds no row; only success is
        // asserted.
        assertTrue(run(ExtCaseManageEffectOp.class, EntityConstants.EXT_CASE_MANAGE, "effect", option(),
            dy("id", 5L)).isSuccess());
    }
}
