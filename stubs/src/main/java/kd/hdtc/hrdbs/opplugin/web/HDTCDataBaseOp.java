// 平台替身：HR 开发平台基础层的操作插件基类。
package kd.hdtc.hrdbs.opplugin.web;

import kd.bos.entity.plugin.OperationPlugIn;

public abstract class HDTCDataBaseOp extends OperationPlugIn {
}
