/*
 * Before the delete transaction, runs a delete on task_querylistpool records with the same primary
 * keys and aborts the outer delete if that fails. A result whose message says the data no longer
 * exists, with no validation errors, is accepted, so a record already removed elsewhere does not
 * block the delete. Any other failure is logged and turned into a generic delete-failure error.
 */
package kd.hdtc.hrbm.opplugin.web.sharedtaskpool;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrbm.common.exception.HRBMBizException;
import kd.hdtc.hrbm.common.msgEnum.SharedTaskPoolEnum;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 服务交付协同引擎-任务查询列表事件池的删除操作
 *
 */
public class ShareTaskPoolDeleteOp extends HDTCDataBaseOp {

  private static final Log LOG = LogFactory.getLog(ShareTaskPoolDeleteOp.class);

  @Override
  public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    DynamicObject[] dataEntities = e.getDataEntities();
    if (ObjectUtils.isEmpty(dataEntities)) {
      return;
    }
    // Each entity's long id is reused as a primary key of the task_querylistpool record to delete.
    Object[] pkIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getLong("id")).toArray();
    OperationResult operationResult = OperationServiceHelper.executeOperate("delete",
        "task_querylistpool", pkIds, OperateOption.create());
    String message = operationResult.getMessage();
    ValidateResultCollection validateResult = operationResult.getValidateResult();
    //删除时数据可能已被他人删除，此时没有校验错误，直接走正常流程
    if (HRStringUtils.equals(message, SharedTaskPoolEnum.DATA_NOT_EXISTS_PLEASE_REFRESH.get()) &&
        CollectionUtils.isEmpty(validateResult.getValidateErrors())) {
      // This check runs before isSuccess, so the data-missing case passes whatever the success
      // flag says.
      return;
    }
    if (!operationResult.isSuccess()) {
      // Only the raw message is logged. The caller sees the generic DELETE_FAIL text.
      LOG.info(operationResult.getMessage());
      throw new HRBMBizException(SharedTaskPoolEnum.DELETE_FAIL.get());
    }
  }
}
