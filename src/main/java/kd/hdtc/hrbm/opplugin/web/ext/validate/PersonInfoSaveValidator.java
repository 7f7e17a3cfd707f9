/*
 * Checks person-info entities, but only when the operation key is "save". First it checks that the
 * current user holds the given permission item on hrbm_bmmanagement in the hrbm app. Without it,
 * every entity gets a fatal error and no field checks run. With it, each entity must have ismul
 * set, and when ismul is "1" it must also have a showtype and at least one showcols row.
 */
package kd.hdtc.hrbm.opplugin.web.ext.validate;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdbs.opplugin.validator.HDTCDataBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;

public class PersonInfoSaveValidator extends HDTCDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        // For any other operation key, only the base class checks apply.
        if (HRStringUtils.equals(this.getOperateKey(), "save")) {
            if (!PermissionServiceHelper.checkPermission(RequestContext.get()
                .getCurrUserId(), "hrbm", "hrbm_bmmanagement", "41QGJU59=547")) {
                // 无“添加入职人员信息”权限，请联系管理员。
                String msg = ResManager.loadKDString("无“添加入职人员信息”权限，请联系管理员。",
                    "PersonInfoSaveValidator_0", "hdtc-hrbm-opplugin", new Object[0]);
                // The missing permission applies to the whole request, so the same fatal message
                // is attached to every entity.
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    addFatalErrorMessage(dataEntity, msg);
                }
                // Returning here skips the field checks, so a user without permission sees only
                // the permission error.
                return;
            }
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                DynamicObject dynamicObject = dataEntity.getDataEntity();
                String isMul = dynamicObject.getString("ismul");
                // An empty ismul adds an error but does not skip the entity; the "1" branch below
                // then simply does not match.
                if (HRStringUtils.isEmpty(isMul)) {
                    // 请选择展示类型。
                    addErrorMessage(dataEntity,
                        ResManager.loadKDString("请选择展示类型。", "PersonInfoSaveValidator_1", "hdtc-hrbm-opplugin",
                            new Object[0]));
                }
                if ("1".equals(isMul)) {
                    if (HRStringUtils.isEmpty(dynamicObject.getString("showtype"))) {
                        // 请选择展示样式。
                        addErrorMessage(dataEntity, ResManager.loadKDString("请选择展示样式。",
                            "PersonInfoSaveValidator_2", "hdtc-hrbm-opplugin", new Object[0]));
                    }
                    MulBasedataDynamicObjectCollection collection =
                        (MulBasedataDynamicObjectCollection) dynamicObject.getDynamicObjectCollection("showcols");
                    // Both a null collection and an empty one count as no display fields chosen.
                    if (collection == null || collection.size() == 0) {
                        // 请选择页面展示字段。
                        addErrorMessage(dataEntity,
                            ResManager.loadKDString("请选择页面展示字段。", "PersonInfoSaveValidator_3",
                                "hdtc-hrbm-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

}
