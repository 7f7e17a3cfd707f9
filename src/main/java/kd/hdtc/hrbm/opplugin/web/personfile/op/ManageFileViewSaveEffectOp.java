/*
 * Binds the view save-and-effect flow to the mgfileviews operation variable.
 */
package kd.hdtc.hrbm.opplugin.web.personfile.op;

/**
 * 管理视图保存生效
 *
 */
public class ManageFileViewSaveEffectOp extends AbstractViewSaveEffectOp {

  @Override
  protected String variableKey() {
    return "mgfileviews";
  }
}
