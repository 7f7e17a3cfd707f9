/*
 * Binds the view save-and-effect flow to the psfileviews operation variable.
 */
package kd.hdtc.hrbm.opplugin.web.personfile.op;

/**
 * 人员视图保存生效
 *
 */
public class PersonFileViewSaveEffectOp extends AbstractViewSaveEffectOp {

  @Override
  protected String variableKey() {
    return "psfileviews";
  }
}
