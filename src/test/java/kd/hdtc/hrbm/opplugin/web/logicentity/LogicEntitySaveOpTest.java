/*
 * Tests the logic-entity save plugin under the kdtest prefix: setUp seeds an app, a business
 * object, an enabled scenario 4001 and a base config whose property blacklist is "creator", and
 * puts the scenario id into the option. Each test saves an entity through the host operation and
 * reads back the stored entity, its properties, its property relations and the management row by
 * entity id. The save helper returns only the message, which is null on success, so refusals are
 * checked by their text.
 */
package kd.hdtc.hrbm.opplugin.web.logicentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.common.constant.EntityConstants;
import kd.hdtc.hrbm.opplugin.web.OperationTestBase;

class LogicEntitySaveOpTest extends OperationTestBase {

    private OperateOption option;

    @BeforeEach
    void setUp() {
        // With kd.isv set to kdtest and the app numbered hrpi, entity numbers must start with
        // kdtest_hrpi_, as the refusal for kdtest_A shows.
        System.setProperty("kd.isv", "kdtest");
        MemoryStore.save(EntityConstants.APP, dy("id", 1L, "number", "hrpi"));
        MemoryStore.save(EntityConstants.BIZ_OBJ, dy("id", 10L, "app", dy("id", 1L), "number", "hrpi_person"));
        MemoryStore.save(EntityConstants.EXT_CASE, dy("id", 4001L, "name", "实体扩展", "enable", "1", "checkisvtype", "1"));
        MemoryStore.save(EntityConstants.BASE_CONFIG, dy("id", 1L, "propblacklist", "creator"));
        option = OperateOption.create();
        option.setVariableValue("logicentity_extCaseKey", "4001");
    }

    /**
     * Builds an entity under business object 10 with one entry per key, using the key both as
     * epropkey and as name; every entity built here shares the same name.
     */
    private static DynamicObject logicEntity(String number, String... propKeys) {
        return dy("number", number, "name", "扩展实体", "bizobj", dy("id", 10L), "isvtype", "1", "entryentity",
            rows(Arrays.stream(propKeys).map(key -> dy("epropkey", key, "name", key)).toArray(DynamicObject[]::new)));
    }

    private String save(String op, DynamicObject logicEntity) {
        return run(LogicEntitySaveOp.class, EntityConstants.LOGIC_ENTITY, op, option, logicEntity).getMessage();
    }

    /**
     * Collects one field from every row linked to the entity, in store order.
     */
    private static List<String> stored(String entity, String field, long logicEntityId) {
        return Arrays.stream(MemoryStore.query(entity, new QFilter("logicentity", "=", logicEntityId)))
            .map(row -> row.getString(field)).collect(Collectors.toList());
    }

    @Test
    void saveStoresEntityWithPropsAndKeepsTypedRelations() {
        DynamicObject entity = logicEntity("kdtest_hrpi_Xyz", "age", "level");
        assertEquals(null, save("save", entity));
        long id = entity.getLong("id");
        DynamicObject stored = stored(EntityConstants.LOGIC_ENTITY, id);
        // The number is lower-cased, so kdtest_hrpi_Xyz becomes kdtest_hrpi_xyz, with status C and
        // enable 1.
        assertEquals("kdtest_hrpi_xyz|C|1", String.join("|", stored.getString("number"), stored.getString("status"),
            stored.getString("enable")));
        // Each property number is the entity number, an underscore and the key, e.g.
        // kdtest_hrpi_xyz plus age gives kdtest_hrpi_xyz_age.
        assertEquals(List.of("kdtest_hrpi_xyz_age", "kdtest_hrpi_xyz_level"), stored(EntityConstants.PROP, "number", id));
        assertEquals(List.of("age", "level"), stored(EntityConstants.PROP_REL, "propkey", id));
        DynamicObject extCaseManage = MemoryStore.query(EntityConstants.EXT_CASE_MANAGE)[0];
        // A plain save leaves the management row not in effect ("0"), with the entity id as
        // source.
        assertEquals("0", extCaseManage.getString("effectstatus"));
        assertEquals(id, extCaseManage.getLong("sourceid"));

        // 再次保存：移除 level，age 的 B1 关系保留一份
        MemoryStore.save(EntityConstants.PROP_REL, dy("logicentity", id, "propkey", "age", "reltype", "B1"));
        MemoryStore.save(EntityConstants.PROP_REL, dy("logicentity", id, "propkey", "level", "reltype", "B1"));
        // Drops the level entry before saving again.
        entity.getDynamicObjectCollection("entryentity").remove(1);
        assertEquals(null, save("save", entity));
        assertEquals(List.of("age"), stored(EntityConstants.PROP, "propkey", id));
        // Two age relations remain: the regular one and the seeded B1 one, while both relations
        // for level disappear with the property.
        assertEquals(List.of("age", "age"), stored(EntityConstants.PROP_REL, "propkey", id));
        // Saving again does not add a second management row.
        assertEquals(1, MemoryStore.query(EntityConstants.EXT_CASE_MANAGE).length);
    }

    @Test
    void saveAndEffectPutsRowIntoEffect() {
        // The saveandeffect operation puts the row into effect in the same run.
        assertEquals(null, save("saveandeffect", logicEntity("kdtest_hrpi_Xyz", "age")));
        assertEquals("1", MemoryStore.query(EntityConstants.EXT_CASE_MANAGE)[0].getString("effectstatus"));
        assertEquals(null, option.getVariableValue("operateResult"));
    }

    @Test
    void bdModeAddsBizObjOfTheApp() {
        // In bdmode with node 1 and no business object set, the save must create one in app 1,
        // numbered with the lower-cased entity number.
        option.setVariableValue("pagetype", "bdmode");
        option.setVariableValue("curnodeid", "1");
        DynamicObject entity = logicEntity("kdtest_hrpi_Bd", "age");
        entity.remove("bizobj");
        assertEquals(null, save("save", entity));
        DynamicObject bizObj = stored(EntityConstants.LOGIC_ENTITY, entity.getLong("id")).getDynamicObject("bizobj");
        assertEquals("kdtest_hrpi_bd", stored(EntityConstants.BIZ_OBJ, bizObj.getLong("id")).getString("number"));
        assertEquals(1L, bizObj.getLong("app.id"));
    }

    @Test
    void addNewRegeneratesExtensionRowsFromTemplate() {
        // For a new entity from a template, the template fields are number, creator and age, and
        // an old extension row oldext is added.
        option.setVariableValue("pageStatus", "ADDNEW");
        option.setVariableValue("template", "bos_templatebase");
        MemoryStore.registerEntity("bos_templatebase", List.of("number", "creator", "age"));
        DynamicObject entity = logicEntity("kdtest_hrpi_Tpl", "level");
        entity.getDynamicObjectCollection("entryentity").add(dy("epropkey", "oldext", "extend", true));
        assertEquals(null, save("save", entity));
        // The result keeps level, drops oldext and adds the template fields except creator, which
        // is on the blacklist, giving level, number, age.
        assertEquals(List.of("level", "number", "age"), stored(EntityConstants.PROP, "propkey", entity.getLong("id")));
        // 模板字段不能作为非扩展属性
        assertTrue(save("save", logicEntity("kdtest_hrpi_T2", "age")).endsWith("属性标识为“age”的属性，不允许重复添加。请修改。"));
    }

    @Test
    void refusals() {
        // The same key twice in one entity is refused.
        assertEquals("元数据中已存在属性标识为“age”的属性，不允许重复添加。请修改。", save("save", logicEntity("kdtest_hrpi_A", "age", "age")));
        // A hyphen is outside letters, digits and underscores.
        assertEquals("le-vel:属性标识仅支持字母、数字、下划线“_”，请检查。", save("save", logicEntity("kdtest_hrpi_A", "le-vel")));
        assertEquals("二开实体元数据标识必须以“kdtest_hrpi_“开头，且最后添加至少1个字符，请检查。", save("save", logicEntity("kdtest_A")));
        // Registering metadata under the number makes it taken on the development platform.
        MemoryStore.registerEntity("kdtest_hrpi_meta", List.of("id"));
        assertTrue(save("save", logicEntity("kdtest_hrpi_meta")).startsWith("开发平台已存在编码为“kdtest_hrpi_meta“的元数据"));
        // A stored entity already uses the name every built entity shares, so the next save is
        // refused on the name.
        MemoryStore.save(EntityConstants.LOGIC_ENTITY, logicEntity("kdtest_hrpi_old"));
        assertEquals("名称“扩展实体”已存在，请修改。", save("save", logicEntity("kdtest_hrpi_new")));
        // Resetting and rerunning setUp drops the stored entity, then scenario 4001 is saved again
        // as disabled.
        MemoryStore.reset();
        setUp();
        MemoryStore.save(EntityConstants.EXT_CASE, dy("id", 4001L, "name", "实体扩展", "enable", "0"));
        assertEquals("扩展场景“实体扩展”已禁用，不能保存。", save("save", logicEntity("kdtest_hrpi_A")));
        // A fresh option has no scenario key, so no scenario matches.
        option = OperateOption.create();
        assertEquals("无法匹配到扩展场景，请联系管理员", save("save", logicEntity("kdtest_hrpi_A")));
        // No refused save may have stored an entity.
        assertEquals(0, MemoryStore.query(EntityConstants.LOGIC_ENTITY).length);
    }
}
