package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 服务交付协同引擎-任务查询列表事件池的启用/禁用操作
 *
 */
public class ShareTaskEnableOp extends HDTCDataBaseOp {

  private static final Log LOG = LogFactory.getLog(ShareTaskEnableOp.class);

  private final IBaseEntityService queryTaskPoolEntityService;

  public ShareTaskEnableOp() {
    // Every load and every status change below targets task_querylistpool records.
    this.queryTaskPoolEntityService = CommonEntityServiceFactory.getEntityService("task_querylistpool");
  }

  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    DynamicObject[] dataEntities = e.getDataEntities();
    if (ObjectUtils.isEmpty(dataEntities)) {
      return;
    }
    String operationKey = e.getOperationKey();
    // 启用
    if (HRStringUtils.equals(operationKey, "enable")) {
      // Enable only touches rows whose enable value is "0", and disable only touches rows at "1".
      // Rows already in the target state are skipped.
      this.disableOrEnableTaskPool(dataEntities, "enable", "0");
    }
    // 禁用
    else if (HRStringUtils.equals(operationKey, "disable")) {
      this.disableOrEnableTaskPool(dataEntities, "disable", "1");
    }
  }

  /**
   * Runs the platform operation named by op against the matching task_querylistpool records. Any
   * op other than "enable" that fails reports the disable message.
   */
  private void disableOrEnableTaskPool(DynamicObject[] dataEntities, String op, String fieldValue) {
    // 只处理启用状态与指定值一致的数据
    List<Long> pkIdList = Arrays.stream(dataEntities)
        .filter(data -> HRStringUtils.equals(data.getString("enable"), fieldValue))
        .map(data -> data.getLong("id")).collect(Collectors.toList());
    // 为了获取status属性，重新加载一遍
    DynamicObject[] queryTaskPools = this.queryTaskPoolEntityService.query("id,enable,status", new QFilter("id", "in", pkIdList).toArray());

    // Nothing was found to switch, so the operation is not called.
    if (ObjectUtils.isEmpty(queryTaskPools)) {
      return;
    }

    OperationResult operationResult = OperationServiceHelper.executeOperate(op, "task_querylistpool", queryTaskPools, OperateOption.create());

    if (!operationResult.isSuccess()) {
      // The detailed failure only goes to the log. The user sees a generic message, and the throw
      // aborts this operation too.
      LOG.info(operationResult.getMessage());
      // 启用
      if (HRStringUtils.equals(op, "enable")) {
        throw new HRBMBizException(SharedTaskPoolEnum.ENABLE_FAIL.get());
      }
      // 禁用
      throw new HRBMBizException(SharedTaskPoolEnum.DISABLE_FAIL.get());
    }
  }
}
