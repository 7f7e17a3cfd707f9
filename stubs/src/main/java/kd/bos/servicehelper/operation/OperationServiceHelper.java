// 平台替身：苍穹平台的操作服务，即宿主执行一个操作：按顺序运行绑定到（实体, 操作）的插件与校验器，并对存储生效。
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.OperationPlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.MemoryStore;

/**
 * Runs an operation in-process: plugins bound through bind for entity/op are created on each call
 * and collect validators, then get the before, begin and after callbacks around the writes to
 * MemoryStore. Any validator error ends the call before the before callback, and an exception
 * after the snapshot restores the store.
 */
public class OperationServiceHelper {

    /** 删除的数据已不存在时平台的提示 */
    public static final String DATA_NOT_EXISTS = "数据不存在，请刷新后重试。";

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    private static final Map<String, Set<Class<? extends OperationPlugIn>>> PLUGINS = new ConcurrentHashMap<>();

    /** 把插件绑定到实体的操作上（平台的元数据） */
    public static void bind(String entity, String operation, Class<? extends OperationPlugIn> plugIn) {
        PLUGINS.computeIfAbsent(entity + "/" + operation, k -> new LinkedHashSet<>()).add(plugIn);
    }

    /**
     * 执行操作
     *
     * @param data 数据包，或主键（先从存储加载）
     */
    public static OperationResult executeOperate(String op, String entity, Object[] data, OperateOption option) {
        ValidateResultCollection validateResult = new ValidateResultCollection();
        DynamicObject[] dataEntities = data instanceof DynamicObject[] ? (DynamicObject[]) data
            : Arrays.stream(data).map(id -> MemoryStore.load(entity, Long.parseLong(String.valueOf(id))))
                .filter(Objects::nonNull).toArray(DynamicObject[]::new);
        if (dataEntities.length == 0 && !(data instanceof DynamicObject[])) {
            return new OperationResult(false, DATA_NOT_EXISTS, validateResult);
        }
        Map<String, Map<Long, DynamicObject>> snapshot = null;
        try {
            PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            List<OperationPlugIn> plugIns = new ArrayList<>();
            for (Class<? extends OperationPlugIn> type : PLUGINS.getOrDefault(entity + "/" + op, Set.of())) {
                OperationPlugIn plugIn = type.getDeclaredConstructor().newInstance();
                plugIn.setOption(option);
                plugIn.onPreparePropertys(prepareArgs);
                plugIn.onAddValidators(validatorArgs);
                plugIns.add(plugIn);
            }
            ExtendedDataEntity[] extendedDataEntities =
                Arrays.stream(dataEntities).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            for (AbstractValidator validator : validatorArgs.getValidators()) {
                validator.initialize(extendedDataEntities, op, option, validateResult);
                validator.validate();
            }
            if (!validateResult.getValidateErrors().isEmpty()) {
                return new OperationResult(false, validateResult.getValidateErrors().stream()
                    .map(ValidateResultCollection.Message::text).collect(Collectors.joining("\n")), validateResult);
            }
            plugIns.forEach(p -> p.beforeExecuteOperationTransaction(new BeforeOperationArgs(op, dataEntities)));
            boolean save = "save".equals(op) || "saveandeffect".equals(op);
            if (save) {
                Arrays.stream(dataEntities).forEach(MemoryStore::assignIds);
            }
            snapshot = MemoryStore.snapshot();
            plugIns.forEach(p -> p.beginOperationTransaction(new BeginOperationTransactionArgs(op, dataEntities)));
            // Only delete, enable, disable, save and saveandeffect touch the store; any other op
            // runs the plugin callbacks but writes nothing.
            for (DynamicObject dataEntity : dataEntities) {
                if ("delete".equals(op)) {
                    MemoryStore.delete(entity, dataEntity.getLong("id"));
                } else if ("enable".equals(op) || "disable".equals(op)) {
                    dataEntity.set("enable", "enable".equals(op) ? "1" : "0");
                    MemoryStore.save(entity, dataEntity);
                } else if (save) {
                    MemoryStore.save(entity, dataEntity);
                }
            }
            snapshot = null;
            plugIns.forEach(p -> p.afterExecuteOperationTransaction(new AfterOperationArgs(op, dataEntities)));
            return new OperationResult(true, null, validateResult);
        } catch (Exception e) {
            LOG.warn("operation " + op + " of " + entity + " failed", e);
            if (snapshot != null) {
                MemoryStore.restore(snapshot);
            }
            return new OperationResult(false, e.getMessage(), validateResult);
        }
    }
}
