/*
 * Builds signed HTTP requests to the image recognition service and runs a video identity check
 * through the FaceId SDK. uploadIdImg, getLiveFour and startLiveFour each assemble an OkHttp body,
 * add an Authorization header from getSign, and hand the request to the shared NetClient, which
 * reports back through the caller's MyCallBack. If building the request throws IOException,
 * nothing is sent and the callback gets onFailure with code -1. startLive takes a separate path:
 * it starts a LiveTask, an AsyncTask that calls FaceIdClient on a background thread and returns
 * either the result or the caught exception to an ILiveResult on the main thread.
 */
package com.bellador.mfaceid;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mfaceid.net.NetClient;
import com.tencent.faceid.FaceIdClient;
import com.tencent.faceid.auth.CredentialProvider;
import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.model.VideoIdCardIdentityRequest;
import com.tencent.faceid.model.VideoIdCardIdentityResult;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 活体识别
 */
public class FaceUtils {

    /**
     * 获取签名
     *
     * @return 签名
     */
    public static String getSign() {
        // A new CredentialProvider and signature are made on every call, so each request carries
        // its own signature for BUCKET_NAME with duration EFFECTIVE_DURATION.
        CredentialProvider provider = new CredentialProvider(FaceConfig.APP_ID, FaceConfig.SECRET_ID, FaceConfig.SECRET_KEY);
        String sign = provider.getMultipleSign(FaceConfig.BUCKET_NAME, FaceConfig.EFFECTIVE_DURATION);
        return sign;
    }


    /**
     * 图片
     * @param card_type 证件类型
     * @param mImgUrls 图片路径们
     * @param myCallBack 回调
     */
    public static void  uploadIdImg(String card_type, String[] mImgUrls,MyCallBack myCallBack){


        // A multipart/form-data body, so image files and text fields travel in one request.
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder()  
                .setType(MultipartBody.FORM);  
        // Each path becomes a part named by its index, so two paths give image[0] and image[1],
        // each declared image/png whatever the file is. An empty array sends only the three text
        // fields, and a null path throws NullPointerException from new File.
        for (int i = 0; i < mImgUrls.length; i++) {
            File f = new File(mImgUrls[i]);
            if (f != null) {
                multiBuilder.addFormDataPart(
                        "image["+i+"]", f.getName(), RequestBody.create(MediaType.parse("image/png"), f));
            }
        }


        // The text fields are added after the image parts, so they follow the images in the body.
        RequestBody para =  multiBuilder.addFormDataPart("appid", FaceConfig.APP_ID)
                .addFormDataPart("bucket", FaceConfig.BUCKET_NAME)
                .addFormDataPart("card_type", card_type)
                .build();

        // contentLength() is declared to throw IOException, which is why building the request sits
        // inside this try.
        try {
            Request quest = new Request.Builder()
                    .url("http://recognition.image.myqcloud.com/ocr/idcard")
                    .post(para)
                    .addHeader("Host", "recognition.image.myqcloud.com")
                    .addHeader("Content-Length", para.contentLength() + "")
                    .addHeader("Content-Type", "multipart/form-data")
                    .addHeader("Authorization", getSign())
                    .build();
            // Sent through callNetN, while getLiveFour and startLiveFour use callNet.
            NetClient.getNetClient().callNetN(myCallBack, quest);
        } catch (IOException e) {
            e.printStackTrace();
            if(myCallBack != null)myCallBack.onFailure(-1,e.getLocalizedMessage());

        }
    }

    /**
     * The media type for getLiveFour's JSON body; the multipart methods do not use it.
     */
    public static final MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");


    /**
     * 获取活体业务返回数据
     * @param myCallBack 回调
     */
    public static void getLiveFour(final MyCallBack myCallBack) {
        // The body is a one-key JSON object holding the app id, built by string concatenation.
        RequestBody para = RequestBody.create(JSON, "{\"appid\":\"" + FaceConfig.APP_ID + "\"}");

        try {

            Request quest = new Request.Builder()
                    .url("http://service.image.myqcloud.com/face/livegetfour")
                    .post(para)
                    .addHeader("Host", "service.image.myqcloud.com")
                    .addHeader("Content-Length",para.contentLength()+ "")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", getSign())
                    .build();

            // Logs the body length at error level under the tag NGC.
            Log.e("NGC",para.contentLength()+"");

            NetClient.getNetClient().callNet(myCallBack,quest);
        } catch (IOException e) {
            e.printStackTrace();
            if(myCallBack != null){
                myCallBack.onFailure(-1,e.getLocalizedMessage());
            }

        }
    }

    /**
     * 活体检测任务
     * @param vedioUrl 文件地址
     * @param validate_data 校验数据
     * @param idcard_number 身份证号
     * @param idcard_name 姓名
     * @param myCallBack 回调
     */
    public static void startLiveFour(String vedioUrl,String validate_data,String idcard_number,String idcard_name,final MyCallBack myCallBack){


        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // The video part's MIME type comes from MimeType.getTypeByFileName applied to the file
        // name.
        File file = new File(vedioUrl);

        if (file != null) {


            builder.addFormDataPart(
                    "video", file.getName(), RequestBody.create(MediaType.parse(MimeType.getTypeByFileName(file.getName())), file));
        }

        // The four text fields are added after the video part, so they follow it in the body.
        RequestBody para = builder
                .addFormDataPart("appid", FaceConfig.APP_ID)
                .addFormDataPart("validate_data", validate_data)
                .addFormDataPart("idcard_number", idcard_number)
                .addFormDataPart("idcard_name", idcard_name)
                .build();

        try {

            Request quest = new Request.Builder()
                    .url("http://service.image.myqcloud.com/face/idcardlivedetectfour")
                    .post(para)
                    .addHeader("Host", "service.image.myqcloud.com")
                    .addHeader("Content-Length",para.contentLength()+ "")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Authorization", getSign())
                    .build();


            Log.e("NGC",para.contentLength()+"");
            NetClient.getNetClient().callNet(myCallBack,quest);
        } catch (IOException e) {
            e.printStackTrace();
            if(myCallBack != null){
                myCallBack.onFailure(-1,e.getLocalizedMessage());
            }

        }


    }




    /**
     * 执行活体业务操作
     * @param context 上下文
     * @param mCurrentFile 录制的视频路径
     * @param lip 口型认证字段
     * @param mName 姓名
     * @param mId 身份证号
     * @param seq 流水号
     * @param iLiveResult 结果回调
     */
    public static void startLive(Context context, String mName, String mId,String lip,String mCurrentFile,String seq, ILiveResult iLiveResult){

        // Returns at once; the outcome arrives later through iLiveResult. Arguments pass to
        // LiveTask in the same order as this method's parameters.
        new LiveTask(context,mName,mId,lip,mCurrentFile,seq,iLiveResult).execute();

    }


    /**
     * 异步任务
     */
    static class LiveTask extends AsyncTask<Void,Void,VideoIdCardIdentityResult> {

        /**
         * Made in the constructor from the caller's context and APP_ID, then used once in
         * doInBackground.
         */
        FaceIdClient mFaceIdClient;

        private String name;
        private String number;
        private String lip;
        private String videoPath;
        private String seq;
        private ILiveResult iLiveResult;
        /**
         * Set by doInBackground when the SDK call throws, then read in onPostExecute to pass to
         * onFail.
         */
        private Exception exception;


        public LiveTask(Context context,String mName, String mId, String lip, String mCurrentFile, String seq,ILiveResult iLiveResult) {
             mFaceIdClient = new FaceIdClient(context,FaceConfig.APP_ID);

            this.name = mName;
            this.number = mId;
            this.lip = lip;
            this.videoPath = mCurrentFile;
            this.seq = seq;
            this.iLiveResult = iLiveResult;
        }



        @Override
        protected VideoIdCardIdentityResult doInBackground(Void... voids) {

            // The arguments map in this order: bucket, lip, video path, ID number, name, sequence
            // number.
            VideoIdCardIdentityRequest request = new VideoIdCardIdentityRequest(FaceConfig.BUCKET_NAME, lip, videoPath, number, name, seq);
            request.setSign(getSign());
            VideoIdCardIdentityResult result = null;
            // Any Exception is caught here, which leaves result null and records the cause for
            // onPostExecute.
            try {
                result = mFaceIdClient.videoIdCardIdentity(request);
            } catch (Exception e) {
                exception = e;
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(VideoIdCardIdentityResult videoIdCardIdentityResult) {
            super.onPostExecute(videoIdCardIdentityResult);

            // With no listener, the result or error is dropped without notice.
            if(iLiveResult != null){

                // A null result means failure; if the SDK returned null without throwing, onFail
                // gets a null exception.
                if(videoIdCardIdentityResult == null){
                    iLiveResult.onFail(exception);
                }else{
                    iLiveResult.onSuccess(videoIdCardIdentityResult);
                }
            }


        }

    }

    /***
     * 活体返回结果接口
     */
    public interface ILiveResult {
        /**
         * For each task with a listener, exactly one of these two is called, on the main thread.
         */
        void onSuccess(VideoIdCardIdentityResult videoIdCardIdentityResult);
        void onFail(Exception exception);
    }
}
