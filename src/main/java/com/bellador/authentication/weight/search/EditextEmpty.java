/*
 * Validator that passes only when LText.empty reports the entered text as not empty.
 */
package com.bellador.authentication.weight.search;

import android.content.Context;
import android.view.View;

import com.bellador.mlibrary.util.LText;

public class EditextEmpty extends ValidatEx {


  @Override
  public boolean validate(Context context, String text, View editText) {
    return !LText.empty(text);
  }


}
