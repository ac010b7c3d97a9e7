/*
 * Bottom-sheet chooser for getting a picture: the constructor inflates the layout and wraps it in
 * a BottomView, and show() fills the titles, sets visibility and attaches click handlers before
 * sliding the sheet up. The camera row starts PhotoCommon.startShotPhoto, the album row starts
 * PhotoCommon.startLocalPhoto, and the data row calls a registered SelectDataInterface; each of
 * these dismisses the sheet before acting.
 */
package com.bellador.mphoto;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellador.mphoto.util.PhotoCommon;
import com.bellador.mphoto.view.BottomView;

public class ImageLoadDialog {

    private View view;
    private BottomView bv;
    private TextView item_title_1, item_title_2, item_title_data;
    private Activity activity;
    private String mFlag;
    /**
     * Defaults to true, so the two-argument constructor always shows the data row.
     */
    private boolean ishowFlag = true;
    private LinearLayout rl_data;
    private View view_data;

    /**
     * These are read only in show(), so they must be assigned before show() to replace the
     * layout's texts; null or empty values leave the layout text in place.
     */
    public String title_1, title_2, title;

    private SelectDataInterface selectDataCliclListenrer;

    public ImageLoadDialog(Activity activity, String mFlag) {
        this.activity = activity;
        this.mFlag = mFlag;
        init();
    }

    public ImageLoadDialog(Activity activity, String mFlag, boolean ishowFlag) {
        this.activity = activity;
        this.mFlag = mFlag;
        this.ishowFlag = ishowFlag;
        init();
    }

    public void init() {
        view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_image_load, null);
        item_title_1 = (TextView) view.findViewById(R.id.item_title_1);
        item_title_2 = (TextView) view.findViewById(R.id.item_title_2);
        item_title_data = (TextView) view.findViewById(R.id.item_title_data);
        view_data = view.findViewById(R.id.view_data);
        rl_data = (LinearLayout) view.findViewById(R.id.rl_data);

        // The inflated view is handed to BottomView with the dialog style, and later visibility
        // changes act on this same view.
        bv = new BottomView(activity, R.style.BottomViewTheme_Defalut_Dialog, view);
    }

    public void show() {
        showImagePick();
    }


    /**
     * Runs on every show(), so listeners and visibility are reapplied each time; show() does not
     * use the returned view.
     */
    private View showImagePick() {
        if (!TextUtils.isEmpty(title_1))
            item_title_1.setText(title_1);
        if (!TextUtils.isEmpty(title_2))
            item_title_2.setText(title_2);

        // Picking from the local album is only offered for lease contract pictures
        if ("LEASE_CONTRACTS_PIC".equals(mFlag)) {
            view.findViewById(R.id.rl_fmale).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rl_fmale).setVisibility(View.GONE);
        }
        bv.setAnimation(R.style.DialogBottomToTopAnim);
        bv.showBottomView(true);
        view.findViewById(R.id.rl_male).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bv != null)
                    bv.dismissBottomView();

                Log.e("PhotoCommon", "HEHEHHEHHHHHHHHH");

                PhotoCommon.startShotPhoto(activity);
            }
        });

        view.findViewById(R.id.rl_fmale).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bv.dismissBottomView();
                PhotoCommon.startLocalPhoto(activity);
            }
        });

        view.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bv.dismissBottomView();
            }
        });

        // When ishowFlag is false, both rl_data and view_data are hidden together.
        if (!ishowFlag) {
            rl_data.setVisibility(View.GONE);
            view_data.setVisibility(View.GONE);
        } else {
            rl_data.setVisibility(View.VISIBLE);
            view_data.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.item_title_data).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a registered listener the tap does nothing and the sheet stays open.
                if (null != selectDataCliclListenrer) {
                    bv.dismissBottomView();
                    selectDataCliclListenrer.selectData();
                }

            }
        });

        return view;
    }

    public static interface SelectDataInterface {
        public void selectData();
    }

    /**
     * The listener can be set before or after show(), since the click handler reads the field only
     * when tapped.
     */
    public void setOnSelectDataCliclListener(SelectDataInterface selectDataCliclListenrer) {
        this.selectDataCliclListenrer = selectDataCliclListenrer;
    }

}
