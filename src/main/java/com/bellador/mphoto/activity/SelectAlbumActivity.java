/*
 * Shows a picked image file full-screen so the user can confirm it, then hands the path back
 * through setResult. onCreate reads the path and an optional flag from the launching Intent. If
 * the file is missing, it finishes at once with a null path. Otherwise it builds the title bar
 * through initTitle and starts MyRunnable, which decodes the file and posts the Bitmap to handler,
 * where it is set on imageView. The flag field is read by both onCreate and initTitle to switch
 * the title text, button label and button colour.
 */
package com.bellador.mphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellador.mphoto.R;
import com.bellador.mphoto.util.LBitmap;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;

public class SelectAlbumActivity extends FragmentActivity {

    /**
     * Request code used with startActivityForResult; HandlePicManager matches it when this
     * screen's result comes back.
     */
    public static final int REQUEST_CODE = 969;

    public static final String FILE_PATH_KEY = "filePath";
    private ImageView imageView;
    /**
     * Copy of the FILE_FLAG_KEY extra; null when the caller sends none, which selects the
     * non-ranking title.
     */
    private String flag;
    public static final String FILE_FLAG_KEY = "file_flag_key";
    public static final String RANKING = "ranking";

    /**
     * Created as a field initializer, so it binds to the Looper of the thread constructing the
     * activity, the main thread. The worker thread posts here so that imageView is only touched on
     * that thread. A null Bitmap leaves the view empty.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bitmap tempBitmap = (Bitmap) msg.obj;
            if (tempBitmap != null) {
                imageView.setImageBitmap(tempBitmap);
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_album);
        final String filePath = getIntent().getStringExtra(FILE_PATH_KEY);
        flag = getIntent().getStringExtra(FILE_FLAG_KEY);
        // A missing path and a missing file both still return RESULT_OK, but with a null path
        // extra; HandlePicManager treats that empty path as nothing to do.
        if (TextUtils.isEmpty(filePath)) {
            doResult(null);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                doResult(null);
            } else {
                // Ranking mode gets the select_photo title and next_step label, and initTitle also
                // recolours its button; otherwise the confirm and ok strings are used. Both
                // buttons return the same filePath.
                if (RANKING.equals(flag)) {
                    initTitle(getString(R.string.select_photo), R.mipmap.ic_title_back_arrow, true, null,
                            0, null, 0, null, getString(R.string.next_step),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doResult(filePath);
                                }
                            });
                } else {
                    initTitle(getString(R.string.confirm), R.mipmap.ic_title_back_arrow, true, null,
                            0, null, 0, null, getString(R.string.ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doResult(filePath);
                                }
                            });
                }
                // imageView must be assigned before the loader thread starts, because handler
                // dereferences it when the Bitmap arrives.
                imageView = (ImageView) findViewById(R.id.imageview);
                // 状态栏半透明时着色才生效（SystemBarTintManager 构造时读取此标志）
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavigationBarTintEnabled(true);
                tintManager.setStatusBarTintColor(Color.parseColor("#FF50D2C2"));
                new Thread(new MyRunnable(file)).start();
            }
        }
    }

    /**
     * Always reports RESULT_OK; a null filePath is the only failure signal the caller gets.
     * finish() follows immediately.
     */
    private void doResult(String filePath) {
        Intent i = new Intent();
        i.putExtra(FILE_PATH_KEY, filePath);
        setResult(RESULT_OK, i);
        finish();
    }

    private class MyRunnable implements Runnable {
        private File file;

        MyRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // Whatever LBitmap returns, including null, is sent on; handler skips the null case.
            Bitmap tempBitmap = LBitmap.getRotatePhotoBitmap(file);
            Message message = handler.obtainMessage();
            message.obj = tempBitmap;
            handler.sendMessage(message);
        }
    }

    /**
     * Fills the title bar with a text title, a back icon, two optional icon buttons and an
     * optional text button. A null titleClickListener makes the back icon just finish(), which
     * sends no result. Icon buttons are set up only for a non-zero resource id, and the text
     * button only for a non-empty name; otherwise those views keep their layout visibility.
     * onCreate passes 0 for both icons, so only the text button is configured.
     */
    private void initTitle(String textTitle, int ivRes, boolean showIv, View.OnClickListener
            titleClickListener,
                           int commonIvResId1, View.OnClickListener commonClick1,
                           int commonIvResId2, View.OnClickListener commonClick2,
                           String commonTitleName, View.OnClickListener commonClick3) {
        if (!TextUtils.isEmpty(textTitle)) {
            TextView title = (TextView) findViewById(R.id.title_tv_text);
            title.setText(textTitle);
        }
        if (showIv) {
            ImageView iv = (ImageView) findViewById(R.id.title_iv_back);
            iv.setImageResource(ivRes);
            iv.setVisibility(View.VISIBLE);
            if (titleClickListener == null) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                iv.setOnClickListener(titleClickListener);
            }
        } else {
            findViewById(R.id.title_iv_back).setVisibility(View.GONE);
        }

        if (commonIvResId1 != 0) {
            ImageView commonIv1 = (ImageView) findViewById(R.id.title_iv_btn_1);
            commonIv1.setVisibility(View.VISIBLE);
            commonIv1.setImageResource(commonIvResId1);
            commonIv1.setOnClickListener(commonClick1);
        }
        if (commonIvResId2 != 0) {
            ImageView commonIv2 = (ImageView) findViewById(R.id.title_iv_btn_2);
            commonIv2.setVisibility(View.VISIBLE);
            commonIv2.setImageResource(commonIvResId2);
            commonIv2.setOnClickListener(commonClick2);
        }
        if (!TextUtils.isEmpty(commonTitleName)) {
            TextView commonBtn = (TextView) findViewById(R.id.title_tv_btn_3);
            commonBtn.setText(commonTitleName);
            commonBtn.setVisibility(View.VISIBLE);
            commonBtn.setOnClickListener(commonClick3);
            // Only the text button changes colour in ranking mode; the title and back icon stay as
            // set above.
            if (RANKING.equals(flag)) {
                commonBtn.setBackgroundColor(0xff139eeb);
            }
        }
    }

}
