/*
 * Pairs an EditText with the ValidatEx that checks it, plus a flag that forces the entry to count
 * as empty.
 */
package com.bellador.authentication.weight.search;

import android.text.TextUtils;
import android.widget.EditText;

public class Validat {
  private EditText editText;
  private ValidatEx validatEx;
  private boolean otherEnabled;

  public boolean isOtherEnabled() {
    return otherEnabled;
  }

  public void setOtherEnabled(boolean otherEnabled) {
    this.otherEnabled = otherEnabled;
  }

  public Validat(EditText editText, ValidatEx validatEx) {
    this.editText = editText;
    this.validatEx = validatEx;
  }
  public Validat(EditText editText, ValidatEx validatEx,boolean enabled) {
    this.editText = editText;
    this.validatEx = validatEx;
    this.otherEnabled = enabled;
  }

  public Validat() {
  }

  public EditText getEditText() {
    return editText;
  }

  public Validat setEditText(EditText editText) {
    this.editText = editText;
    return this;
  }

  public ValidatEx getValidatEx() {
    return validatEx;
  }

  public Validat setValidatEx(ValidatEx validatEx) {
    this.validatEx = validatEx;
    return this;
  }

  public boolean isTextEmpty(){
    // True for a null EditText, empty text, or otherEnabled set; EdtValidat keeps its button
    // disabled while any entry returns true, so setting otherEnabled holds the button off whatever
    // is typed.
    return this.editText==null || TextUtils.isEmpty(this.editText.getText())||isOtherEnabled();
  }
}
