/*
 * Shows a fixed list of organizations passed in the launching Intent, and for the one the user
 * taps it records a video, uploads it to OSS storage and then submits a change request naming that
 * organization and the uploaded object. Control runs from an item click through a permission check
 * to RecorderV2Activity, back through onActivityResult, then to uploadToAliyun and, only after the
 * upload succeeds, to uploadToServer. The tapped item is kept in codeNameBean and the storage key
 * in objectKey, so these fields carry state between the asynchronous steps. Pull-to-refresh
 * reloads nothing here; it only stops the spinner after a delay.
 */
package com.bellador.authentication.models.change;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.App;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.ChangeRequest;
import com.bellador.authentication.bean.result.CodeNameBean;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.manager.RecyclerViewLayoutManager;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.RecorderV2Activity;
import com.bellador.authentication.rvadapter.ItemViewDelegate;
import com.bellador.authentication.rvadapter.RecyclerAdapter;
import com.bellador.authentication.rvadapter.ViewHolder;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 变更
 */
public class Change2Activity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 变更
     * @param mContext
     */
    public static void toChangeAct(Context mContext, List<CodeNameBean> objects){
        Intent intent = new Intent(mContext, Change2Activity.class);
        // The list travels as a Serializable extra, so the caller's List must be serializable
        // (ArrayList is); initIntentDatas reads it back under the same "CodeNameBean" key.
        intent.putExtra("CodeNameBean", (Serializable) objects);
        mContext.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "变更身份识别";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change;
    }

    private SwipeRefreshLayout mSwipeRefreshWidget;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter adapter;
    private View emptyView;
    /**
     * Backing list for the adapter; it is filled once from the Intent and is not reloaded anywhere
     * in this screen.
     */
    private List<CodeNameBean> objects = new ArrayList<>();
    /**
     * Every one of these must be granted before recording starts; they are checked again on each
     * item click.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private PermissionChecker permissionChecker;
    /**
     * Request code that routes the recorder's result into onVideoRecordActivityResult through
     * onActivityResult.
     */
    private static final int REQUEST_CODE_RECORD_VIDEO = 3;
    /**
     * Row the user last tapped; recordVideo and uploadToServer both read it, so an item click must
     * set it before either runs.
     */
    private CodeNameBean codeNameBean;

    @Override
    protected void initIntentDatas() {
        List<CodeNameBean> objectss = (List<CodeNameBean>) getIntent().getSerializableExtra("CodeNameBean");
        // A missing extra leaves the list empty instead of failing; the items are copied into
        // objects rather than the received list being kept.
        if (objectss != null) objects.addAll(objectss);
    }

    @Override
    protected void initViews() {
        permissionChecker = new PermissionChecker(this);
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));

        mSwipeRefreshWidget = (SwipeRefreshLayout) findView(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light);

        mRecyclerView = (RecyclerView) findView(R.id.id_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new RecyclerViewLayoutManager(mContext));
        emptyView = findView(R.id.emptyView);

        adapter = new RecyclerAdapter<>(Change2Activity.this);
        adapter.addItemViewDelegate(new SetUpDelegate());
        // The data is already present from initIntentDatas, so the adapter is filled immediately
        // and the empty view is hidden whatever the list size.
        adapter.setData(objects);

        emptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        mRecyclerView.setAdapter(adapter);
        // No network load starts here, so the spinner is switched off right away.
        if (mSwipeRefreshWidget != null) {
            mSwipeRefreshWidget.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is fetched on refresh; the spinner is cleared after 2000 ms through a Handler
        // bound to the looper of the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshWidget != null) {
                    mSwipeRefreshWidget.setRefreshing(false);
                }
            }
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 0 is handled and results for other codes are ignored; if every
        // permission was granted recording starts, otherwise the checker's dialog is shown.
        switch (requestCode) {
            case 0:
                if (permissionChecker.hasAllPermissionsGranted(grantResults)) {
                    recordVideo();
                } else {
                    permissionChecker.showDialog();
                }
                break;
        }
    }

    private void recordVideo() {
        // Passes the tapped row's name and REQUEST_CODE_RECORD_VIDEO, so the recorder's result
        // comes back to onActivityResult below.
        RecorderV2Activity.toRecordVideoAct(this,codeNameBean.getName(), REQUEST_CODE_RECORD_VIDEO, RecorderV2Activity.TYPE_CHANGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data or without extras are dropped, so nothing is uploaded in that case;
        // resultCode itself is not checked.
        if (data != null) {
            Bundle bd = data.getExtras();
            if (bd != null) {
                switch (requestCode) {
                    case REQUEST_CODE_RECORD_VIDEO://视频录制
                        onVideoRecordActivityResult(data);
                        break;
                }
            }
        }
    }
    private String objectKey;
    private String mVideoPath;
    public void onVideoRecordActivityResult(Intent data) {
        // Any exception while reading the path or starting the upload is printed and swallowed, so
        // the screen stays open.
        try {
            mVideoPath = data.getStringExtra("INTENT_KEY_VIDEO_PATH");
            showProgressDialog("");
            uploadToAliyun();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadToAliyun(){
        // The storage key is "image/" + SaveManager.getUserTel() + "_" + the recorded file's name;
        // for example a value T and a file v.mp4 give "image/T_v.mp4".
        String orgKey="image/";
        orgKey += SaveManager.getUserTel()+"_";
        File file=new File(mVideoPath);
        // Kept in a field because uploadToServer, which runs later from the success callback,
        // sends this key as the video path.
        objectKey= orgKey + file.getName();

        // Both callbacks wrap their work in runOnUiThread, since they touch dialogs and views and
        // are not assumed to run on the UI thread.
        ALiSaveUtils.uploadFile(App.get().ossClient,objectKey ,mVideoPath ,
                new ALiSaveUtils.IUploadFileListener() {
                    @Override public void onProgress(long currentSize, long totalSize) {}
                    @Override public void onSuccess(PutObjectResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // The change request is sent only once the object is stored, so
                                // the key it carries refers to an uploaded file.
                                uploadToServer();
                            }
                        });
                    }
                    @Override public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                        Change2Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                // Client errors are checked first, so when both exceptions are set
                                // the network message is the one passed to sl.
                                if (clientExcepion != null) {
                                    Change2Activity.this.sl("网络异常，请检查网络，重新上传");
                                } else if (serviceException != null) {
                                    Change2Activity.this.sl("服务器异常，请稍后重试");
                                } else {
                                    Change2Activity.this.sl("上传失败，请重新上传");
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 提交变更请求
     */
    private void uploadToServer() {
        // The request combines the tapped organization's code and name, the saved token, an empty
        // version and the storage key from uploadToAliyun.
        ChangeRequest changeRequest=new ChangeRequest();
        changeRequest.setOrgCode(codeNameBean.getCode());
        changeRequest.setOrgName(codeNameBean.getName());
        changeRequest.setToken(SaveManager.getUserToken());
        changeRequest.setVersion("");
        changeRequest.setVideoPath(objectKey);
        // The request is JSON-encoded with Gson and POSTed; the response is parsed as a plain
        // BaseResponse, so only success and the message are used.
        requestJsonData(ApiConstant.URL_CPIV_UPLOAD_VIDEO, true
                , new Gson().toJson(changeRequest), "", new TRequestStringCallBack() {
                    @Override
                    public void callback(BaseResponse baseResult, String msg, int code) {
                        // On success the spinner is shown and onRefresh clears it after its delay,
                        // leaving the list unchanged; on failure the server message is passed to
                        // ss.
                        if (baseResult.isSuccess()) {
                            ss("请求成功");
                            if (mSwipeRefreshWidget != null) {
                                mSwipeRefreshWidget.setRefreshing(true);
                            }
                            onRefresh();
                        } else {
                            ss(msg);
                        }
                    }
                    @Override
                    protected Class<? extends BaseResponse> getResultClass() {
                        return BaseResponse.class;
                    }
                }, RequestMethod.POST);
    }


    /**
     * The only item type: isForViewType returns true for every item, so all rows use
     * item_change_rv.
     */
    private class SetUpDelegate implements ItemViewDelegate<CodeNameBean> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_change_rv;
        }

        @Override
        public boolean isForViewType(CodeNameBean item, int position) {
            return true;
        }

        @Override
        public void convert(ViewHolder holder, final CodeNameBean bean, int position) {
            TextView name = (TextView) holder.getView(R.id.nameTv);
            name.setText(bean.getName());
            holder.getView(R.id.itemview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is stored before any permission prompt because the permission result
                    // arrives in onRequestPermissionsResult, which calls recordVideo without the
                    // row.
                    codeNameBean=bean;
                    if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                        permissionChecker.requestPermissions();
                    } else {
                        recordVideo();
                    }
                }
            });
        }

    }
}
