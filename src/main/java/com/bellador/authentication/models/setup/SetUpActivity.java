/*
 * Lists the user's entities from the server and takes one entity in "init" or "reject" status
 * through a multi-step setup: signature capture, video recording, upload of the video to OSS, then
 * a server request that links entity, video key and signature. The steps are chained through
 * activity results and upload callbacks, not direct calls. The fields pivEntityBean, signFilePath,
 * mVideoPath and objectKey carry state from one step to the next, so each must be set before the
 * step that reads it. A successful final request refreshes the list so the entity's new status
 * shows.
 */
package com.bellador.authentication.models.setup;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.bellador.authentication.R;
import com.bellador.authentication.base.App;
import com.bellador.authentication.base.BaseActivity;
import com.bellador.authentication.base.BaseResponse;
import com.bellador.authentication.bean.request.SetupRequest;
import com.bellador.authentication.bean.request.TokenVersionBean;
import com.bellador.authentication.bean.result.PivEntityBean;
import com.bellador.authentication.bean.result.PivEntityListResponse;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.http.TRequestStringCallBack;
import com.bellador.authentication.manager.RecyclerViewLayoutManager;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.authentication.models.auth.RecorderV2Activity;
import com.bellador.authentication.models.auth.SignActivity;
import com.bellador.authentication.rvadapter.ItemViewDelegate;
import com.bellador.authentication.rvadapter.RecyclerAdapter;
import com.bellador.authentication.rvadapter.ViewHolder;
import com.bellador.malisave.ALiSaveUtils;
import com.bellador.mlibrary.permission.PermissionChecker;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh calls onRefresh, which clears the list and reloads it from the server.
 */
public class SetUpActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private View emptyView;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private PermissionChecker permissionChecker; // 权限检测器
    /**
     * Checked only when a list row is tapped; the row's right button opens the signature screen
     * without this check.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    //视频
    private static final int RECORD_VIDEO_REQUEST_CODE = 3;
    private RecyclerView mRecyclerView;
    /**
     * Backs the adapter; getData only appends to it, so callers that reload must clear it first or
     * rows would be duplicated.
     */
    private List<PivEntityBean> objects = new ArrayList<>();
    private RecyclerAdapter adapter;

    /**
     * Filled in order: pivEntityBean on click, signFilePath from the signature result, mVideoPath
     * from the recorder result, and objectKey just before the OSS upload.
     */
    private String mVideoPath; //视频路径
    private String objectKey; //上传到OSS的key
    //暂存
    private PivEntityBean pivEntityBean;
    private String signFilePath; //签名后的图片

    public static void toSetUpAct(Context mContext) {
        Intent intent = new Intent(mContext, SetUpActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected String getTitleStr() {
        return "设立身份识别";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    protected void initIntentDatas() {

    }


    @Override
    protected void initViews() {
        // The checker's title and message come from string resources and are shown by its dialog
        // when permissions are refused.
        permissionChecker = new PermissionChecker(this);
        // 自定义提示信息
        permissionChecker.setTitle(getString(R.string.check_info_title));
        permissionChecker.setMessage(getString(R.string.check_info_message));

        mSwipeRefreshWidget = (SwipeRefreshLayout) findView(R.id.swipe_refresh_widget);
        mSwipeRefreshWidget.setOnRefreshListener(this);
        mSwipeRefreshWidget.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        emptyView = findView(R.id.emptyView);
        mRecyclerView = (RecyclerView) findView(R.id.id_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new RecyclerViewLayoutManager(mContext));
        // One delegate renders every item, since SetUpDelegate.isForViewType always returns true.
        adapter = new RecyclerAdapter<PivEntityBean>(this);
        adapter.addItemViewDelegate(new SetUpDelegate());
        mRecyclerView.setAdapter(adapter);
        // Binds the same list instance that getData later fills, so the adapter and the list stay
        // in step.
        adapter.setData(objects);
        if (mSwipeRefreshWidget != null) {
            // The spinner stays visible until the getData callback turns it off.
            mSwipeRefreshWidget.setRefreshing(true);
        }
        getData();
    }

    @Override
    public void onRefresh() {
        // Cleared first because the getData callback appends to the list instead of replacing it.
        objects.clear();
        getData();
    }

    private void getData() {
        // The body is the JSON of a TokenVersionBean holding an empty version and the saved user
        // token.
        String postRequest = new Gson().toJson(new TokenVersionBean("", SaveManager.getUserToken()));
        requestJsonData(ApiConstant.URL_PIV_ENTITY_LIST, true, postRequest, "", new TRequestStringCallBack() {
            @Override
            public void callback(BaseResponse baseResult, String msg, int code) {
                // Stopped on both success and failure so the spinner never stays on.
                if (mSwipeRefreshWidget != null) {
                    mSwipeRefreshWidget.setRefreshing(false);
                }
                if (baseResult.isSuccess()) {
                    // The cast holds because getResultClass below names PivEntityListResponse as
                    // the type to parse into.
                    PivEntityListResponse response = (PivEntityListResponse) baseResult;
                    // A null or empty data list leaves the list unchanged; right after a refresh
                    // this means it stays empty.
                    if (response.getData() != null && response.getData().size() > 0) {
                        objects.addAll(response.getData());
                        adapter.setData(objects);
                    }
                } else {
                    ss(msg);
                }

                // Chooses between list and empty view from the list's final size, which covers
                // success, empty data and failure alike.
                if (objects.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Class<? extends BaseResponse> getResultClass() {
                return PivEntityListResponse.class;
            }
        }, RequestMethod.POST);

    }

    private class SetUpDelegate implements ItemViewDelegate<PivEntityBean> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.item_setup_rv;
        }

        @Override
        public boolean isForViewType(PivEntityBean item, int position) {
            return true;
        }

        @Override
        public void convert(ViewHolder holder, final PivEntityBean bean, int position) {
            TextView name = holder.getView(R.id.qiye_name);
            ImageView statusIv = holder.getView(R.id.status_iv);
            TextView statusTv = holder.getView(R.id.status_tv);
            View actionLine = holder.getView(R.id.action_line);
            View actionBar = holder.getView(R.id.action_bar);

            // Both bars are made visible again on every bind because holders are reused, and a
            // "pass" row hides them below; a reused holder would otherwise keep them hidden.
            actionLine.setVisibility(View.VISIBLE);
            actionBar.setVisibility(View.VISIBLE);

            statusTv.setText(bean.getStatusShow());

            // Only "init", "pass" and "reject" get an icon and colour; any other status takes none
            // of these branches.
            if ("init".equals(bean.getStatus())) {
                statusIv.setVisibility(View.GONE);
                statusTv.setTextColor(Color.parseColor("#00a0e9"));
            } else if ("pass".equals(bean.getStatus())) {
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.ic_setup_authed);
                statusTv.setTextColor(Color.parseColor("#00c76c"));

                actionLine.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
            } else if ("reject".equals(bean.getStatus())) {
                statusIv.setVisibility(View.VISIBLE);
                statusIv.setImageResource(R.drawable.ic_bohui);
                statusTv.setTextColor(Color.parseColor("#ff5f5f"));
            }

            TextView auth_status_tv = holder.getView(R.id.auth_status_tv);
            if ("init".equals(bean.getStatus())) {
                auth_status_tv.setText("请点击开始签名和认证");
            } else if ("pass".equals(bean.getStatus())) {
                auth_status_tv.setText("操作成功");
            } else if ("reject".equals(bean.getStatus())) {
                auth_status_tv.setText("请点击开始签名和认证");
            }

            holder.getView(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored for every status, including "pass", before the status branch.
                    pivEntityBean = bean;

                    if ("init".equals(bean.getStatus())) {
                        // 0xff equals 255, the request code onActivityResult checks for the
                        // signature result, so this path joins the same flow as a row tap.
                        SignActivity.toSignActForResult(SetUpActivity.this, 0xff);
                    } else if ("pass".equals(bean.getStatus())) {
                        ss("您已认证");
                    } else if ("reject".equals(bean.getStatus())) {
                        SignActivity.toSignActForResult(SetUpActivity.this, 0xff);
                    }
                }
            });

            name.setText(bean.getEntityName());

            holder.getView(R.id.item_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap starts the flow only for "init" or "reject", and only once all
                    // PERMISSIONS are granted; otherwise the checker asks for them.
                    if ("init".equals(bean.getStatus())) {
                        pivEntityBean = bean;
                        if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                            permissionChecker.requestPermissions();
                        } else {
                            recordVideo();
                        }
                    } else if ("pass".equals(bean.getStatus())) {
                        ss("您已认证");
                    } else if ("reject".equals(bean.getStatus())) {
                        pivEntityBean = bean;
                        if (permissionChecker.isLackPermissions(PERMISSIONS)) {
                            permissionChecker.requestPermissions();
                        } else {
                            recordVideo();
                        }
                    }
                }
            });
        }
    }


    /**
     * Opens the signature screen rather than the recorder; recording starts only after a signature
     * comes back with request code 255.
     */
    private void recordVideo() {
        SignActivity.toSignActForResult(SetUpActivity.this, 255);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, such as when a screen closes without returning data, ends the flow here.
        if (data != null) {
            if (requestCode == 255) {
                // The signature path is stored first, then video recording starts for the entity
                // chosen in the list; both are needed later by uploadToServer.
                if (resultCode == RESULT_OK) {
                    // The signature path arrives in the "RESULT" extra and is read only when the
                    // result is RESULT_OK.
                    signFilePath = data.getStringExtra("RESULT");
                    // Relies on pivEntityBean having been set by the click that started the
                    // signature step; the recorder returns with RECORD_VIDEO_REQUEST_CODE, which
                    // is 3.
                    RecorderV2Activity.toRecordVideoAct(this, pivEntityBean.getEntityName(), RECORD_VIDEO_REQUEST_CODE, RecorderV2Activity.TYPE_SETUP);

                }
            } else {
                // Other results need non-null extras, and only the recorder's code 3 is acted on.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    switch (requestCode) {
                        case RECORD_VIDEO_REQUEST_CODE:
                            onVideoRecordActivityResult(data);
                            break;
                    }
                }
            }
        }
    }

    public void onVideoRecordActivityResult(Intent data) {
        //data 即为录制得到的视频
        try {
            // The local file path of the recording comes from the "INTENT_KEY_VIDEO_PATH" extra.
            mVideoPath = data.getStringExtra("INTENT_KEY_VIDEO_PATH");
            // The progress dialog opened here is closed in both upload callbacks.
            showProgressDialog("");
            uploadToAliyun();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadToAliyun() {
        // Only the file name is kept from the local path; for a saved tel of 5551234 and a path of
        // /sdcard/v/a.mp4 the key is "image/5551234_a.mp4".
        objectKey = "image/" + SaveManager.getUserTel() + "_" + new File(mVideoPath).getName();
        // Uploads with the app-wide OSS client; each listener method posts its UI work through
        // runOnUiThread.
        ALiSaveUtils.uploadFile(App.get().ossClient, objectKey, mVideoPath, new ALiSaveUtils.IUploadFileListener() {

            @Override
            public void onProgress(long currentSize, long totalSize) {

            }

            @Override
            public void onSuccess(PutObjectResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The server request is sent only after the OSS upload succeeds, since it
                        // carries the OSS key and not the local file.
                        uploadToServer();
                    }
                });
            }

            @Override
            public void onFailure(final ClientException clientExcepion, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A client exception takes precedence when both are present; if both are
                        // null a generic message is shown.
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            sl("网络异常，请检查网络，重新上传");
                        } else if (serviceException != null) {
                            // 服务异常
                            sl("服务器异常，请稍后重试");
                        } else {
                            sl("上传失败，请重新上传");
                        }
                    }
                });
            }
        });
    }

    private void uploadToServer() {
        String postRequest;
        SetupRequest request = new SetupRequest();
        // Uses the entity saved at click time, the OSS object key from uploadToAliyun, and the
        // signature path returned by the signature screen.
        request.setEntityId(pivEntityBean.getEntityId());
        request.setToken(SaveManager.getUserToken());
        // The version is sent as an empty string, as in the list request.
        request.setVersion("");
        request.setVideoPath(objectKey);
        request.setSignPath(signFilePath);
        postRequest = new Gson().toJson(request);
        requestJsonData(ApiConstant.URL_PIV_UPLOAD_VIDEO, true, postRequest, "", new
                TRequestStringCallBack() {
                    @Override
                    public void callback(BaseResponse baseResult, String msg, int code) {
                        // On success the spinner is shown and onRefresh clears and reloads the
                        // list, so the entity's new status replaces the old row.
                        if (baseResult.isSuccess()) {
                            ss("请求成功");
                            if (mSwipeRefreshWidget != null) {
                                mSwipeRefreshWidget.setRefreshing(true);
                            }
                            onRefresh();
                        } else {
                            // On failure the server's message is shown and the list is left
                            // unchanged.
                            ss(msg);
                        }
                    }

                    @Override
                    protected Class<? extends BaseResponse> getResultClass() {
                        // Parsed as a plain BaseResponse because the callback only checks
                        // isSuccess and the message.
                        return BaseResponse.class;
                    }
                }, RequestMethod.POST);

    }
}
