/*
 * Ties a set of Validat entries to one button. execute() watches each entry's EditText and, on
 * every change, enables the button only while no entry counts as empty. Entries and the button
 * come from chained add and setButton calls, which must precede execute(), since watchers are
 * attached only to entries present then. validate() runs each entry's ValidatEx on demand,
 * separately from the button state.
 */
package com.bellador.authentication.weight.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

public class EdtValidat {
  private ArrayList<Validat> validats;


  private View button;


  private Context context;

  public EdtValidat(Context context){
    init(context,null);
  }

  public EdtValidat(Context context, View button){
    init(context,button);
  }

  private void init(Context context,View button){

    this.context = context;
    this.button = button;
    validats = new ArrayList<>();

  }


  public EdtValidat setButton(View button) {
    this.button = button;
    return this;
  }


  public EdtValidat add(Validat validat){
    this.validats.add(validat);
    return this;
  }

  public EdtValidat execute(){

    for (final Validat validat:validats) {
      // Returns at the first entry with no EditText: later entries get no watcher and the initial
      // button update below is skipped.
      if (validat.getEditText()==null){
        return this;
      }
      validat.getEditText().addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          setEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
      });
    }

    setEnabled();
    return this;
  }

  /**
   * With entry A filled and entry B empty, A enables the button, then B disables it and stops the
   * loop. So the button ends enabled only when every entry is non-empty; with no entries or no
   * button nothing changes.
   */
  private void setEnabled(){
    for (Validat validat:validats) {
      if (button==null){
        continue;
      }
      if (validat.isTextEmpty()){
        button.setEnabled(false);
        break;
      }else if (!button.isEnabled()){
        button.setEnabled(true);
      }
    }
  }


  public boolean validate(){
    boolean validate = true;
    for (Validat validat:validats){
      // An entry lacking a validator or EditText ends the loop with the result so far, so later
      // entries go unchecked.
      if(validat.getValidatEx()==null || validat.getEditText()==null){
        break;
      }
      if(!validat.getValidatEx().validate(context,validat.getEditText().getText().toString(),validat.getEditText())){
        validate=false;
        break;
      }
    }

    return validate;
  }


  public boolean validate(int index){

    Validat validat = validats.get(index);

    // A missing validator or EditText counts as passing; an index outside the list throws
    // IndexOutOfBoundsException.
    return validat.getValidatEx()==null||validat.getEditText()==null||validat.getValidatEx().validate(context,validat.getEditText().getText().toString(),validat.getEditText());
  }


  public View getButton() {
    return button;
  }
}
