/*
 * Save operation for scene card settings; its only addition to the base operation is registering
 * SceneCardConfigSaveValidator, so those checks run on save.
 */
package kd.hdtc.hrbm.opplugin.web.extcase.op;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hdtc.hrbm.opplugin.web.extcase.validate.SceneCardConfigSaveValidator;
import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/*******************************************
 * 描述：场景卡片维护保存操作插件
 *******************************************/
public class SceneCardConfigSaveOp extends HDTCDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new SceneCardConfigSaveValidator());
    }
}
