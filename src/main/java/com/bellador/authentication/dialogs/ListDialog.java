/*
 * Dialog fragment that shows a titled list of strings. The caller sets the data, title and
 * listener before showing it, because onCreateDialog reads those fields directly.
 */
package com.bellador.authentication.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * 带标题的列表选择对话框，点击一项后回调并关闭
 */
public class ListDialog extends DialogFragment {
    private List<String> datas;
    private String titleStr;
    private IListDialogItemClickListener listener;

    public void setDatas(List<String> datas) {
        this.datas = datas;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setListener(IListDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // datas must be non-null by the time the dialog is built, or the toArray call throws;
        // titleStr may be null and then no title is shown.
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleStr)
                .setItems(datas.toArray(new String[datas.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes into datas, so the callback receives both the clicked text
                        // and its position; the listener is optional.
                        if (listener != null)
                            listener.onListDialogItemClick(datas.get(which), which);
                        dismiss();
                    }
                })
                .create();
    }

    public interface IListDialogItemClickListener {
        void onListDialogItemClick(String str, int position);
    }
}
