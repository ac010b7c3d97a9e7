/*
 * Version-update dialog fragment. getInstant copies the bundle's values into static fields and
 * keeps the bundle as arguments. onCreateDialog then builds a plain styled Dialog from a layout
 * and fills it from those static fields, not from the arguments. The yes button closes the dialog
 * and hands loadUrl to the listener set through setUpdateOkClickListener. When isForcus is true,
 * the no button and its divider are hidden. The listener is an instance field and is not stored in
 * the arguments, so a fragment that the system recreates has none, and its yes button only closes
 * the dialog.
 */
package com.bellador.authentication.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellador.authentication.R;
import com.bellador.authentication.utils.AppInfoUtil;

/**
 * 版本更新对话框
 *
 */
public class UpdateDialog extends DialogFragment {
    /**
     * 版本号
     */
    private static String versionName;
    /**
     * 更新内容
     */
    private static String updateContent;

    /**
     * 更新时间
     */
    private static String updateTime;

    /**
     * 是否强制更新
     */
    private static boolean isForcus;
    /**
     * apk loadUrl
     */
    private static String loadUrl;

    /**
     * apk 版本号
     */
    public static final String INTENT_VERSIONNAME = "com.bellador.INTENT_VERSIONNAME";

    /**
     * apk 更新时间
     */
    public static final String INTENT_UPDATETIME = "com.bellador.INTENT_UPDATETIME";

    /**
     * apk updatecontent 更新内容
     */
    public static final String INTENT_UPDATECONTENT = "com.bellador.INTENT_UPDATECONTENT";

    /**
     * apk loadUrl
     */
    public static final String INTENT_LOADURL = "com.bellador.INTENT_LOADURL";

    /**
     * 是否强制更新
     */
    public static final String INTENT_ISFORCUS = "com.bellador.INTENT_ISFORCUS";
    /**
     * 确认按钮的事件接口
     */
    private UpdateOkClickListener clickListener;

    /**
     * 版本信息显示
     */
    private TextView versionNameTV,updateTimeTV,updateContentTV;

    /**
     * yes ok button
     */
    private Button yesBtn;
    /**
     * no ok button
     */
    private Button noBtn;
    /**
     * 分界线
     */
    private View lineView;
    /**
     * 填充界面
     */
    private View view;

    /**
     * 获取一个实例
     */
    public static UpdateDialog getInstant(Bundle data){
        // The values are static, so they are shared by all instances and the latest call wins.
        // With null data, the values from an earlier call stay in place.
        UpdateDialog updateDialog = new UpdateDialog();
        if (data != null) {
            loadUrl = data.getString(INTENT_LOADURL);
            versionName = data.getString(INTENT_VERSIONNAME);
            updateContent = data.getString(INTENT_UPDATECONTENT);
            updateTime = data.getString(INTENT_UPDATETIME);
            // getBoolean gives false when the key is missing, so the no button stays visible.
            isForcus = data.getBoolean(INTENT_ISFORCUS);
        }
        // The bundle is kept as fragment arguments, but the views below read only the static
        // copies.
        updateDialog.setArguments(data);
        return updateDialog;
    }

    /**
     * 设置事件接口
     */
    public void setUpdateOkClickListener(UpdateOkClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The whole UI is built here as a Dialog with R.style.DialogStyle, instead of through
        // onCreateView.
        Dialog dialog =  new Dialog(getActivity(), R.style.DialogStyle);
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_update,null);
        dialog.setContentView(view);

        versionNameTV = (TextView) view.findViewById(R.id.version_update_code);
        updateTimeTV = (TextView) view.findViewById(R.id.version_update_time);
        updateContentTV = (TextView) view.findViewById(R.id.version_update_content);
        yesBtn = (Button) view.findViewById(R.id.version_update_yes_btn);
        noBtn = (Button) view.findViewById(R.id.version_update_no_btn);
        lineView = view.findViewById(R.id.version_update_line);

        versionNameTV.setText("最新版本：" + versionName);
        // This view shows the installed version from AppInfoUtil with a "v" prefix, not
        // updateTime.
        updateTimeTV.setText("当前版本：v" + AppInfoUtil.getVersionName(getActivity()));
        updateContentTV.setText(updateContent);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. With no listener, the button only
                // closes the dialog.
                dismiss();
                if (clickListener != null){
                    clickListener.onUpdateOkClick(loadUrl);
                }
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // With isForcus set, only the yes button remains. Hiding the divider as well keeps the
        // layout from showing a stray line.
        if (isForcus){
            noBtn.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }else {
            noBtn.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);

        }
        return dialog;
    }

    @Override
    public void dismiss() {
        // A missing or finishing activity means there is nothing to close into, so the call is
        // skipped.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state, where a plain dismiss would throw.
        super.dismissAllowingStateLoss();
    }

    /**
     * Receives the loadUrl value taken from the INTENT_LOADURL bundle entry.
     */
    public interface UpdateOkClickListener{
        void onUpdateOkClick(String url);
    }
}
