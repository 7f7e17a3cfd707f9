/*
 * Saves a shared task pool. Before the transaction it requires a source bill. For a new pool only,
 * it first assigns four query-scheme codes under a distributed lock keyed on the source bill, then
 * generates the in-progress and finished platform queries; an existing pool just regenerates those
 * queries. handleCode builds each code with an ISV prefix, caps it at 25 characters and numbers it
 * one past the highest matching existing code. After the transaction the first pool is synced, and
 * a false result becomes an error.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicQueryApplicationService;
import kd.hdtc.hrdbs.common.pojo.query.QueryGenResult;
import kd.hdtc.hrdbs.common.util.LogUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 服务交付协同引擎-任务查询列表事件池的保存操作
 *
 */
public class ShareTaskPoolSaveOp extends HDTCDataBaseOp {
  private static final Log LOG = LogFactory.getLog(ShareTaskPoolSaveOp.class);

  private static final String HSTC_TAG = "hstc_";
  /**
   * "_s" followed by the two-character placeholder that handleCode replaces with a two-digit
   * sequence.
   */
  private static final String SORT_CODE = "_s**";
  private static final String PLACEHOLDER = "**";

  /**
   * Each of the four code fields has its own suffix, so their sequence numbers are counted
   * separately.
   */
  private static final Map<String, String> SUFFIX_MAP = ImmutableMap.of("processqueryconf", "_q", "finishqueryconf", "_qh", "processquerylist", "_ql", "finishquerylist", "_qhl");

  SharedTaskPoolDomainService sharedTaskPoolDomainService = ServiceFactory.getService(SharedTaskPoolDomainService.class);

  IDynamicQueryApplicationService dynamicQueryApplicationService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicQueryApplicationService.class);

  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    DynamicObject[] dataEntities = e.getDataEntities();
    if (ObjectUtils.isEmpty(dataEntities)) {
      return;
    }
    DynamicObject dataEntity = dataEntities[0];
    // 校验源单据必填
    DynamicObject sourceBill = dataEntity.getDynamicObject("sourcebill");
    if (sourceBill == null) {
      throw new HRBMBizException(SharedTaskPoolEnum.SOURCE_BILL_NOT_EMPTY.get());
    }
    // 非新增时
    long pkId = dataEntity.getLong("id");
    // A non-zero id means the pool already exists: its codes are kept, and no lock is taken.
    if (pkId != 0) {
      // 创建共享查询
      this.createQueryConAndList(dataEntity);
      return;
    }
    // 以下为自动生成流程查询方案和列表逻辑，仅在新增时进行
    String sourceBillId = sourceBill.getString("id");
    String sourceBillName = sourceBill.getLocaleString("name").getLocaleValue();
    // 创建锁
    DLock dLock = DLock.create("hrbm" + sourceBillId);
    // 加锁
    try (dLock) {
      // Fails at once if another save for the same source bill holds the lock, rather than
      // numbering from the same code list.
      if (!dLock.tryLock()) {
        throw new HRBMBizException(String.format(Locale.ROOT, SharedTaskPoolEnum.CONCURRENT_TIP.get(), sourceBillName));
      }
      try {
        // 查询方案编码初始化
        this.queryNumberInit(dataEntity, sourceBill);
        // 创建共享查询
        this.createQueryConAndList(dataEntity);
      } catch (Exception ex) {
        // 失败则释放锁
        dLock.unlock();
        // The lock is released before the error is rethrown with only the original message. The
        // enclosing try-with-resources also closes the lock when the block exits.
        throw new HRBMBizException(ex.getMessage());
      }
    }
  }

  @Override
  public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
    DynamicObject[] taskPools = e.getDataEntities();
    if (ObjectUtils.isEmpty(taskPools)) {
      return;
    }
    // Only the first pool is synced, and only after the transaction.
    boolean success = this.sharedTaskPoolDomainService.syncCustomTaskPool(taskPools[0]);
    if (success) {
      return;
    }
    throw new HRBMBizException(SharedTaskPoolEnum.SAVE_SUCCESS_AND_SYNC_FAIL.get());
  }

  /**
   * 查询方案编码初始化
   *
   * @param dataEntity 任务池
   * @param sourceBill 源单据
   */
  private void queryNumberInit(final DynamicObject dataEntity, final DynamicObject sourceBill) {
    // 获取已有编码
    List<String> numberList = this.sharedTaskPoolDomainService.getAllShareTaskNumbers();
    // 方案编号
    dataEntity.set("processqueryconf", this.handleCode(sourceBill, "processqueryconf", numberList));
    // Every field gets its own code, each computed from the same snapshot of existing numbers.
    dataEntity.set("processquerylist", this.handleCode(sourceBill, "processquerylist", numberList));
    dataEntity.set("finishqueryconf", this.handleCode(sourceBill, "finishqueryconf", numberList));
    dataEntity.set("finishquerylist", this.handleCode(sourceBill, "finishquerylist", numberList));
  }

  /**
   * 创建共享查询
   *
   * @param taskPool 任务池
   */
  private void createQueryConAndList(DynamicObject taskPool) {
    // 在途列表生成方案
    QueryGenResult queryGenResult = LogUtils.printTimeCostLog("generation process query config/list ", () ->
        this.dynamicQueryApplicationService.generatePlatformQuery(
            this.sharedTaskPoolDomainService.buildGenParamForProcess(taskPool)));
    // The finished-list query is generated only after the in-progress one succeeds. Either failure
    // raises the same error.
    if (queryGenResult.isSuccess()) {
      // 已完成列表生成方案
      queryGenResult = LogUtils.printTimeCostLog("generation finish query config/list ", () ->
          this.dynamicQueryApplicationService.generatePlatformQuery(
              this.sharedTaskPoolDomainService.buildGenParamForFinish(taskPool)));
      if (!queryGenResult.isSuccess()) {
        throw new HRBMBizException(SharedTaskPoolEnum.CREATE_QUERY_CONF_FAIL_TIP.get());
      }
    } else {
      throw new HRBMBizException(SharedTaskPoolEnum.CREATE_QUERY_CONF_FAIL_TIP.get());
    }
  }

  private String handleCode(DynamicObject sourceBill, String number, List<String> numberList) {
    String isv = ISVServiceHelper.getISVInfo().getId();
    StringBuilder stringBuilder;
    boolean isKingdee;
    String sourceBillNumber = sourceBill.getString("number");
    // Drops everything up to the last underscore. With no underscore, lastIndexOf gives -1 and the
    // whole number is kept.
    String sourceBillNumberNoAppTag = sourceBillNumber.substring(sourceBillNumber.lastIndexOf("_") + 1);
    // 1.生成编码
    if (HRStringUtils.equals(isv, "kingdee")) {
      stringBuilder = new StringBuilder(HSTC_TAG);
      isKingdee = true;
    } else {
      stringBuilder = new StringBuilder(isv).append("_").append(HSTC_TAG);
      isKingdee = false;
    }
    stringBuilder.append(SORT_CODE).append(SUFFIX_MAP.get(number));
    // 截断源单编码，使编码总长不超过25
    int substrLeng = 25 - stringBuilder.length();
    if (sourceBillNumberNoAppTag.length() > substrLeng) {
      sourceBillNumberNoAppTag = sourceBillNumberNoAppTag.substring(0, substrLeng);
    }
    if (isKingdee) {
      // Inserts the bill part between the prefix and the sort code. For example, "leaveapply"
      // gives "hstc_leaveapply_s**_ql".
      stringBuilder.insert(HSTC_TAG.length(), sourceBillNumberNoAppTag);
    } else {
      stringBuilder.insert((isv + "_" + HSTC_TAG).length(), sourceBillNumberNoAppTag);
    }

    // 2.处理排序码
    int maxSort = 0;
    for (String code : numberList) {
      // 去除后面占位，保留前置
      String prefix = stringBuilder.substring(0, stringBuilder.indexOf(SORT_CODE));
      // Only existing codes with the same prefix and the same field suffix count toward the
      // sequence.
      if (code.startsWith(prefix) && code.endsWith(SUFFIX_MAP.get(number))) {
        int sortIndexBegin = prefix.length() + 2;
        // Skips the "_s" after the prefix and reads two digits. In "hstc_leaveapply_s03_ql", index
        // 17 gives "03".
        String sortNumber = code.substring(sortIndexBegin, sortIndexBegin + 2);
        int tempMaxSort = HRStringUtils.isEmpty(sortNumber) ? 0 : Integer.parseInt(sortNumber);
        if (tempMaxSort > maxSort) {
          maxSort = tempMaxSort;
        }
      }
    }
    // 3.填充返回
    if (maxSort > 0) {
      // One past the highest existing sequence, zero-padded: a highest value of 3 yields
      // "hstc_leaveapply_s04_ql".
      return stringBuilder.toString().replace(PLACEHOLDER, String.format("%02d", maxSort + 1));
    }
    // With no matching existing code the sequence starts at 01.
    return stringBuilder.toString().replace(PLACEHOLDER, "01");
  }

}
