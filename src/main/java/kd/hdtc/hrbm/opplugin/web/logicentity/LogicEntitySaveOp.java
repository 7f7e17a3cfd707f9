/*
 * Saves a logical entity and, for the "saveandeffect" operation, also puts it into effect. Before
 * the transaction, a new entity opened from a platform template gets its extension property rows
 * rebuilt, and its number is lowercased. Inside the transaction, the extension case id is read
 * from the operation option and the entity, its properties, property relations and extension case
 * record are saved. After the transaction, the effect step runs, and a failure is reported through
 * the "operateResult" option variable rather than rolled back. Every hook reads only the first
 * data entity and shares state through the OperateOption variables.
 */
package kd.hdtc.hrbm.opplugin.web.logicentity;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.common.util.ExtTemplateUtils;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.IExtCaseManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizModelManageDomainService;
import kd.hdtc.hrbm.business.domain.model.IBizObjDomainService;
import kd.hdtc.hrbm.business.domain.model.ILogicEntityDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.IPropRelPropDomainService;
import kd.hdtc.hrbm.business.domain.model.factory.LogicEntitySaveBizHandleBoFactory;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.pojo.LogicEntitySaveBizHandleBoParam;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class LogicEntitySaveOp extends HDTCDataBaseOp {

    private final static Log LOG = LogFactory.getLog(LogicEntitySaveOp.class);

    /**
     * Domain services are resolved once per plugin instance and used by the transaction hooks
     * below.
     */
    private final ILogicEntityDomainService logicEntityDomainService = ServiceFactory.getService(ILogicEntityDomainService.class);
    private final IPropDomainService propDomainService = ServiceFactory.getService(IPropDomainService.class);
    private final IBizObjDomainService bizObjDomainService = ServiceFactory.getService(IBizObjDomainService.class);
    private final IPropRelPropDomainService propRelDomainService = ServiceFactory.getService(IPropRelPropDomainService.class);
    private final IExtCaseManageDomainService extCaseManageDomainService = ServiceFactory.getService(IExtCaseManageDomainService.class);
    private final IBizModelManageDomainService bizModelManageDomainService = ServiceFactory.getService(IBizModelManageDomainService.class);
    private final IBaseConfigDomainService iBaseConfigDomainService = ServiceFactory.createInstance(IBaseConfigDomainService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        // Registers LogicEntitySaveValidator so its checks apply to this save operation.
        addValidatorsEventArgs.addValidator(new LogicEntitySaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Template rows are rebuilt first and the number is lowercased afterwards, both on the
        // first data entity only.
        OperateOption option = this.getOption();
        handleTempField(e, option);
        handleLogicNumber(e);
    }

    /**
     * Handle logical entity number
     *
     * @param e BeforeOperationArgs
     */
    private void handleLogicNumber(BeforeOperationArgs e) {
        // Only the first entity of the batch is normalised; any further entities keep their number
        // as entered.
        final DynamicObject logicDy = e.getDataEntities()[0];
        String number = logicDy.getString("number");
        // Locale.ROOT keeps the result independent of the server's default locale, so "HRPerson"
        // always becomes "hrperson".
        logicDy.set("number", number.toLowerCase(Locale.ROOT));
    }

    /**
     * 新增状态下，按平台模板重新生成扩展属性行
     *
     * @param e BeforeOperationArgs
     * @param option OperateOption
     */
    private void handleTempField(BeforeOperationArgs e, OperateOption option) {
        // The template rebuild needs both "pageStatus" and "template" option variables; if either
        // is missing or empty, the rows are left as they are.
        String pageStatus = option.getVariableValue("pageStatus", "");
        if (HRStringUtils.isEmpty(pageStatus)) {
            return;
        }
        String platTemplateId = option.getVariableValue("template", "");
        if (HRStringUtils.isEmpty(platTemplateId)) {
            return;
        }
        // Only a page opened in ADDNEW status is rebuilt; edits of existing entities keep their
        // rows.
        if (HRStringUtils.equals(pageStatus, OperationStatus.ADDNEW.name())) {
            DynamicObjectCollection entryEntity = e.getDataEntities()[0].getDynamicObjectCollection("entryentity");
            // 移除扩展属性
            entryEntity.removeIf(row -> {
                if (HRStringUtils.equals(row.getString("epropkey"), "id")) {
                    return Boolean.FALSE;
                }
                return row.getBoolean("extend");
            });
            // The index list is sized by the number of properties on the template's main entity
            // type.
            LinkedList<Integer> propIndexList = propDomainService.getPropIndexList(null, MetadataUtils.getMainEntityType(platTemplateId).getProperties().size());
            // Blacklisted property columns are passed as the exclude set, so they are not
            // regenerated from the template.
            Set<String> excludeColumns = iBaseConfigDomainService.getPropBlackList();
            // Regenerates the extension rows from the template into the same entry collection the
            // removal step just trimmed.
            ExtTemplateUtils.handleExtTemplateField(Boolean.FALSE, excludeColumns, platTemplateId, entryEntity, propIndexList);
        }
    }

    /**
     * 保存或保存并生效时，在事务内保存数据
     *
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e){
        String operationKey = e.getOperationKey();
        DynamicObject dyc = e.getDataEntities()[0];
        // A missing or empty "logicentity_extCaseKey" becomes 0 and raises the error below, before
        // the operation key is even checked.
        String extCaseKeyStr = this.getOption().getVariableValue("logicentity_extCaseKey","");
        long extCaseId = ConvertUtils.toLong(HRStringUtils.isEmpty(extCaseKeyStr) ? 0L : extCaseKeyStr);
        if (extCaseId == 0){
            throw new HRBMBizException(ResManager.loadKDString("无法匹配到扩展场景，请联系管理员", "LogicEntitySaveOp_0", "hdtc-hrbm-opplugin", new Object[0]));
        }
        // Only "save" and "saveandeffect" write data inside the transaction; other operation keys
        // pass through after the extension case check.
        if (HRStringUtils.equals("save", operationKey) || HRStringUtils.equals("saveandeffect", operationKey)) {
            this.saveData(dyc, extCaseId);
        }
    }


    /**
     * 保存并生效时执行生效，失败时标记操作结果
     *
     * @param e
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject dyc = e.getDataEntities()[0];
        if (HRStringUtils.equals("saveandeffect", operationKey)) {
            OperateOption option = this.getOption();
            // Reads the extension case key again because this hook runs after the transaction,
            // separately from beginOperationTransaction.
            long extCaseId = ConvertUtils.toLong(option.getVariableValue("logicentity_extCaseKey"));
            if (extCaseId == 0){
                LOG.info("bizModelAllLineLog about LogicEntitySaveOp.afterExecuteOperationTransaction():extCaseId is null return");
                throw new HRBMBizException(ResManager.loadKDString("无法匹配到扩展场景，请联系管理员。", "LogicEntitySaveOp_0", "hdtc-hrbm-opplugin", new Object[0]));
            }
            // The data is already committed here, so a failed effect does not undo the save; it
            // only sets "operateResult" to "fail", and the exception is logged, not rethrown.
            try {
                boolean effect = this.bizModelManageDomainService.effect(dyc,extCaseId);
                if (! effect) {
                    option.setVariableValue("operateResult", "fail");
                }
            } catch (Exception ex) {
                LOG.warn("[hrbm]The data has been saved and failed to take effect", ex);
                option.setVariableValue("operateResult", "fail");
            }
        }
    }

    /**
     * 保存数据，事务内
     *
     * @param dyc
     * @param extCaseId
     */
    private void saveData(DynamicObject dyc, long extCaseId) {
        OperateOption option = this.getOption();
        String openType = option.getVariableValue("pagetype", "");
        String nodeId = option.getVariableValue("curnodeid", "");
        // 业务模型-BD 处理BizObj来源
        if (HRStringUtils.equals(openType, "bdmode")) {
            DynamicObject newBizObj = this.bizObjDomainService.addBizObjByBDLogicEntity(dyc.getLocaleString("name"), dyc.getString("number"),ConvertUtils.toLong(nodeId));
            dyc.set("bizobj", newBizObj);
        }
        // Status fields are set before the saves below, so they are persisted with the entity.
        dyc.set("cusstatus", "0");
        dyc.set("status", "C");
        // 默认启用
        dyc.set("enable", "1");
        // 获取当前逻辑实体数据其已映射的属性
        long LogicEntityPagePkid = dyc.getLong("id");
        List<DynamicObject> oldRelList = propRelDomainService.getProRelByEntityIdAndRelType(LogicEntityPagePkid, "B1");
        // Runs the handler chosen by the factory for this extension case and entity before the
        // property tables are written.
        LogicEntitySaveBizHandleBoFactory.generate(new LogicEntitySaveBizHandleBoParam(ConvertUtils.toString(extCaseId), dyc)).handle();
        // 属性字段是属性信息和对应属性关系信息两个表，一起保存
        this.propDomainService.savePropAndPropRel(dyc.getDynamicObjectCollection("entryentity"), LogicEntityPagePkid,getPropNumberPrefix(dyc));
        // 按原有属性关联关系复制保存
        propRelDomainService.saveCopyProRel(dyc.getDynamicObjectCollection("entryentity"), oldRelList);
        // 保存扩展场景实体信息
        this.extCaseManageDomainService.saveExtCaseManage(dyc, extCaseId, LogicEntityPagePkid,null);
    }

    /**
     * 属性编号前缀
     * @param logicEntityDy
     * @return
     */
    private String getPropNumberPrefix(final DynamicObject logicEntityDy) {
        final String logicEntityNumber = logicEntityDy.getString("number");
        final String extMetaNum = logicEntityDy.getString("extmetanum");
        // Example: with extmetanum empty and number "hrperson", the prefix is "hrperson"; with
        // extmetanum "ext_person", it is "ext_person".
        return HRStringUtils.isEmpty(extMetaNum) ? logicEntityNumber : extMetaNum;
    }

    /**
     * 判断是否需要使用最大索引
     * @param logicEntity 当前逻辑实体
     * @param openType 打开类型
     * @return
     */
    private boolean isApplyMaxIndex(DynamicObject logicEntity, String openType) {
        // An entity already stored under this id counts as existing data, so the max index is not
        // used.
        DynamicObject logicEntityInfo = logicEntityDomainService.getLogicEntityInfoById(logicEntity.getLong("id"));
        // 不为空，说明不是新增数据
        if (!HRObjectUtils.isEmpty(logicEntityInfo)) {
            return false;
        }
        // bd类型新增的逻辑实体
        if (HRStringUtils.equals(openType, "bdmode")) {
            return true;
        }
        // 当前业务对象的分类
        String classify = logicEntity.getDynamicObject("bizobj").getString("classify");
        // Classify "10" and every other classification both return false.
        if ("10".equals(classify)) {
            return false;
        }
        return false;
    }
}
