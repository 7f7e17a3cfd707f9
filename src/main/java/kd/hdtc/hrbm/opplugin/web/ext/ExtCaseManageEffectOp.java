package kd.hdtc.hrbm.opplugin.web.ext;

import kd.hdtc.hrdbs.opplugin.web.HDTCDataBaseOp;

/*******************************************
 * 描述：拓展场景生效操作插件
 *******************************************/
public class ExtCaseManageEffectOp extends HDTCDataBaseOp {

}
