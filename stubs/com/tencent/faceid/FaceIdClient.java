// Stand-in for the Tencent face-id SDK's FaceIdClient (not served): the video + ID card identity check over HTTP.
package com.tencent.faceid;

import android.content.Context;

import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FaceIdClient {

    private static final String URL = "http://service.image.myqcloud.com/face/idcardlivedetectfour";

    private final String appId;
    private final OkHttpClient client = new OkHttpClient();

    public FaceIdClient(Context context, String appId) {
        this.appId = appId;
    }

    /**
     * 同步上传视频做活体 + 身份证比对；传输错误、非 200 或回包不是 json 时抛异常
     */
    public VideoIdCardIdentityResult videoIdCardIdentity(VideoIdCardIdentityRequest request)
            throws IOException, JSONException {
        File video = new File(request.getVideoPath());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appid", appId)
                .addFormDataPart("validate_data", request.getValidateData())
                .addFormDataPart("idcard_number", request.getIdCardNumber())
                .addFormDataPart("idcard_name", request.getIdCardName())
                .addFormDataPart("video", video.getName(),
                        RequestBody.create(MediaType.parse(MimeType.getTypeByFileName(video.getName())), video))
                .build();
        Request httpRequest = new Request.Builder()
                .url(URL)
                .post(body)
                .addHeader("Authorization", request.getSign())
                .build();
        Response response = client.newCall(httpRequest).execute();
        String text = response.body() == null ? "" : response.body().string();
        if (response.code() != 200) {
            throw new IOException("HTTP " + response.code() + " " + text);
        }
        JSONObject json = new JSONObject(text);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        // 没有结果时状态为 -1，不算通过
        return new VideoIdCardIdentityResult(data.optInt("live_status", -1), data.optString("live_msg"),
                data.optInt("compare_status", -1), data.optString("compare_msg"), data.optInt("sim"),
                data.optString("photo"), json.optInt("code", -1), json.optString("message"));
    }
}
