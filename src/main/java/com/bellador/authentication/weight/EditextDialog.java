/*
 * Shows a popup anchored to the bottom of the screen, holding one EditText and a send button, and
 * passes the typed text to a registered listener. The constructor inflates the layout and sizes
 * the popup to full width. It then forces the soft keyboard open and attaches an EdtValidat that
 * keeps the button disabled while the field is empty. show() places the popup at the bottom of the
 * view given to the constructor. Dismissing it closes the keyboard and empties the field, ready
 * for the next show().
 */
package com.bellador.authentication.weight;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.weight.search.EditextEmpty;
import com.bellador.authentication.weight.search.EdtValidat;
import com.bellador.authentication.weight.search.Validat;
import com.bellador.mlibrary.util.InputMethodUtils;

//EditextDialog
// 类说明：继承PopupWindow的子类
@SuppressWarnings("deprecation")
public class EditextDialog extends PopupWindow implements View.OnClickListener {

  @SuppressWarnings("unused")
 private Context mContext;
  private View editext_dialog;
  private EditextCommentListener editextCommentListener;
  private EditText et_commet;
  private TextView tv_comment_;
  private LinearLayout layout_container;
  private View view;
  private EdtValidat edtValidat;



  public EditextDialog(Context context,View view) {
    super(context);
    this.mContext = context;
    this.view=view;
    init();
  }

  /**
   * 初始化操作
   */
  private void init() {
    LayoutInflater mLayoutInflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the root's own layout params are not applied; the popup's width
    // and height are set explicitly below instead.
    editext_dialog = mLayoutInflater.inflate(R.layout.editext_dialog, null);
    iniViews();
  }

  /**
   * 初始化控件
   */
  private void iniViews() {
    et_commet = (EditText) editext_dialog.findViewById(R.id.et_commet);
    tv_comment_=(Button) editext_dialog.findViewById(R.id.tv_comment_);
    layout_container = (LinearLayout) editext_dialog.findViewById(R.id.layout_container);
    this.setContentView(editext_dialog);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setFocusable(true);// 能否获取焦点
    this.setOutsideTouchable(false);// 点击外部不能消失
    this.setBackgroundDrawable(new BitmapDrawable());// 设置背景资源
    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // The keyboard is forced open when the dialog is built, not each time show() is called.
    InputMethodUtils.forceShowInputMethod(mContext);//强制显示输入法
    initListner();


    // Built after the views are found so its first pass sees the empty field and disables the
    // button; every later text change re-checks it.
    edtValidat = new EdtValidat(mContext)
            .setButton(tv_comment_)
            .add(new Validat(et_commet, new EditextEmpty()))
            .execute();

  }

  /**
   * 初始化相关事件
   */
  private void initListner() {
    this.setOnDismissListener(new OnDismissListener() {// 设置监听器

      @Override
      public void onDismiss() {
        InputMethodUtils.forceCloseInputMethod(mContext);
        // Clearing the text fires the validator's TextWatcher, which disables the button again
        // before the next show().
        et_commet.setText("");
      }
    });
    // 按钮点击事件
    tv_comment_.setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_comment_:
        // With no listener set, a click does nothing; the popup stays open either way, so
        // dismissing is left to the listener.
        if (editextCommentListener != null) {
          editextCommentListener.editextComment(et_commet.getText().toString());
        }
        break;
      default:
        break;
    }
  }

  /**
   * 发表评论的监听器
   */
  public interface EditextCommentListener {
    void editextComment(String content);
  }

  /**
   * 设置监听器的方法
   */
  public void setEditextCommentListener(EditextCommentListener editextCommentListener) {
    this.editextCommentListener = editextCommentListener;
  }

  /**
   * 显示popupWindow
   */
  public void show() {
    // The anchor view must already be attached to a window, because showAtLocation takes its
    // window token.
    this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }
}
