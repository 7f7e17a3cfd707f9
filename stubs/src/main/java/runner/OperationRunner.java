// 平台替身的启动器：代替苍穹平台用户在表单上执行一个操作。读一个 JSON 文件，准备替身（存储、元数据、用户、权限、开发商），
// 把插件绑定到（实体, 操作），经 OperationServiceHelper.executeOperate 执行，打印结果与存储中的数据。
package runner;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONWriter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationPlugIn;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class OperationRunner {

    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(Files.readString(Path.of(args[0])));
        String entity = input.getString("entity");
        String operation = input.getString("operation");
        System.setProperty("kd.user", String.valueOf(input.getLongValue("user")));
        if (input.containsKey("isv")) {
            System.setProperty("kd.isv", input.getString("isv"));
        }
        section(input, "permissions", new JSONArray())
            .forEach(p -> PermissionServiceHelper.grant(input.getLongValue("user"), (String) p));
        section(input, "metadata", new JSONObject())
            .forEach((number, fields) -> MemoryStore.registerEntity(number, ((JSONArray) fields).toList(String.class)));
        section(input, "store", new JSONObject()).forEach((number, rows) -> ((JSONArray) rows)
            .forEach(row -> MemoryStore.save(number, (DynamicObject) toDataEntity(row))));
        OperateOption option = OperateOption.create();
        section(input, "option", new JSONObject()).forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        OperationServiceHelper.bind(entity, operation,
            Class.forName(input.getString("plugin")).asSubclass(OperationPlugIn.class));
        DynamicObject[] data = input.getJSONArray("data").stream().map(OperationRunner::toDataEntity)
            .toArray(DynamicObject[]::new);
        OperationResult result = OperationServiceHelper.executeOperate(operation, entity, data, option);
        Map<String, Object> output = new LinkedHashMap<>();
        output.put("success", result.isSuccess());
        output.put("message", result.getMessage());
        output.put("validateMessages", result.getValidateResult().getMessages());
        output.put("option", option.getVariables());
        Map<String, Object> store = new LinkedHashMap<>();
        MemoryStore.tables().forEach((number, rows) -> store.put(number, rows.values()));
        output.put("store", store);
        System.out.println(JSON.toJSONString(output, JSONWriter.Feature.PrettyFormat, JSONWriter.Feature.WriteNulls));
    }

    private static <T> T section(JSONObject input, String key, T absent) {
        return input.containsKey(key) ? (T) input.get(key) : absent;
    }

    /** JSON 对象为 DynamicObject，对象数组为集合（行含 fbasedataid 或为空时为多选基础资料集合） */
    private static Object toDataEntity(Object value) {
        if (value instanceof JSONObject) {
            DynamicObject dataEntity = new DynamicObject();
            ((JSONObject) value).forEach((k, v) -> dataEntity.set(k, toDataEntity(v)));
            return dataEntity;
        }
        if (value instanceof JSONArray array && (array.isEmpty() || array.get(0) instanceof JSONObject)) {
            DynamicObjectCollection rows = array.isEmpty() || array.getJSONObject(0).containsKey("fbasedataid")
                ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
            array.forEach(row -> rows.add((DynamicObject) toDataEntity(row)));
            return rows;
        }
        return value;
    }
}
