/*
 * Sends identity-card data to ApiConstant.URL_PERSON_INFO as one multipart form POST. Each method
 * adds the card images as parts file1 and file2, and the video method adds a third part. Each
 * Gson-serialises the front and back info objects into info1 and info2, plus the
 * VideoIdCardIdentityResult as info3 in the image methods. Each then adds a version field and the
 * token read from SaveManager, and hands the built request to NetClient with the caller's
 * MyCallBack. The methods share no state; they differ in their file parts, in whether info3 is
 * sent, and in the type field.
 */
package com.bellador.authentication.http;

import com.google.gson.Gson;
import com.bellador.authentication.comman.ApiConstant;
import com.bellador.authentication.manager.SaveManager;
import com.bellador.mfaceid.BackResult;
import com.bellador.mfaceid.FrontResult;
import com.bellador.mfaceid.net.MyCallBack;
import com.bellador.mfaceid.net.NetClient;
import com.bellador.mlibrary.util.Logger;
import com.tencent.faceid.common.MimeType;
import com.tencent.faceid.model.VideoIdCardIdentityResult;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploadUtils {

    /**
     * @param frontImgPath
     * @param sideImgPath
     * @param userFrontInfo
     * @param userBackInfo
     * @param myCallBack
     * @Description 上传身份证信息及照片
     */
    public static void uploadIdImg(String frontImgPath, String sideImgPath,
                                   FrontResult.UserFrontInfo userFrontInfo, BackResult.UserBackInfo userBackInfo,
                                   VideoIdCardIdentityResult videoIdCardIdentityResult,
                                   MyCallBack myCallBack) {
        // The paths are wrapped without any check; OkHttp reads the files when the body is written
        // or measured, not here.
        File frontImg = new File(frontImgPath);
        File sideImg = new File(sideImgPath);
        // Each file part's media type is looked up from its file name through MimeType, so the
        // file extension decides the content type the server is given.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file1", frontImg.getName(), RequestBody.create(MediaType.parse(MimeType.getTypeByFileName(frontImg.getName())), frontImg))
                .addFormDataPart("file2", sideImg.getName(), RequestBody.create(MediaType .parse(MimeType.getTypeByFileName(sideImg.getName())), sideImg));
        String info1 = new Gson().toJson(userFrontInfo);
        String info2 = new Gson().toJson(userBackInfo);
        String info3 = new Gson().toJson(videoIdCardIdentityResult);
        Logger.e("NGC", info1);
        Logger.e("NGC", info2);
        Logger.e("NGC", info3);
        // Logs info3's size in bytes, counted in the platform's default charset.
        Logger.e("NGC", "info3:" + info3.getBytes().length);
        // Unlike the File-based overloads, this overload sends no type field.
        MultipartBody multipartBody = builder.addFormDataPart("version", "")
                .addFormDataPart("token", SaveManager.getUserToken())
                .addFormDataPart("info1",info1)
                .addFormDataPart("info2",info2)
                .addFormDataPart("info3",info3)
                .build();
        // contentLength() can throw IOException, so the body is measured inside the try. Any
        // exception here is reported as onFailure(-1, message) instead of reaching the caller, but
        // failures earlier in the method, such as a null path, are not caught.
        try {
            Logger.e("NGC",  "" + multipartBody.contentLength());
            // The Content-Length header repeats the size measured for the whole multipart body:
            // all parts plus their boundaries and part headers.
            Request request = new Request.Builder()
                    .url(ApiConstant.URL_PERSON_INFO)
                    .post(multipartBody)
                    .addHeader("Content-Length", "" +multipartBody.contentLength())
                    .build();
            // The server's answer reaches the caller only through myCallBack; the method itself
            // returns nothing.
            NetClient.getNetClient().callNet(myCallBack,request);
        } catch (Exception e){
            e.printStackTrace();
            if (myCallBack != null) {
                myCallBack.onFailure(-1,e.getLocalizedMessage());
            }
        }
    }
    public static void uploadIdImg(File frontImg, File sideImg,
                                   FrontResult.UserFrontInfo userFrontInfo, BackResult.UserBackInfo userBackInfo,
                                   VideoIdCardIdentityResult videoIdCardIdentityResult0,
                                   MyCallBack myCallBack) {
        // Copies the result field by field through its getters but passes an empty string as the
        // sixth constructor argument, so info3 carries every other value except that one. A null
        // videoIdCardIdentityResult0 throws here, before the try, so the callback is not told.
        VideoIdCardIdentityResult videoIdCardIdentityResult = new VideoIdCardIdentityResult(videoIdCardIdentityResult0.getLiveStatus()
                ,videoIdCardIdentityResult0.getLiveMessage(),videoIdCardIdentityResult0.getCompareStatus(),
                videoIdCardIdentityResult0.getCompareMessage(),videoIdCardIdentityResult0.getSimilarity(),
                "",videoIdCardIdentityResult0.getCode(),videoIdCardIdentityResult0.getMessage());

        // Builds the same two image parts as the path overload, taking the Files directly.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file1", frontImg.getName(), RequestBody.create(MediaType.parse(MimeType.getTypeByFileName(frontImg.getName())), frontImg))
                .addFormDataPart("file2", sideImg.getName(), RequestBody.create(MediaType .parse(MimeType.getTypeByFileName(sideImg.getName())), sideImg));
        String info1 = new Gson().toJson(userFrontInfo);
        String info2 = new Gson().toJson(userBackInfo);
        String info3 = new Gson().toJson(videoIdCardIdentityResult);
        Logger.e("NGC", info1);
        Logger.e("NGC", info2);
        Logger.e("NGC", info3);
        Logger.e("NGC", "info3:" + info3.getBytes().length);
        // Here type is "1"; the video overload sends "2" and the path overload sends no type.
        MultipartBody multipartBody = builder.addFormDataPart("version", "")
                .addFormDataPart("token", SaveManager.getUserToken())
                .addFormDataPart("info1",info1)
                .addFormDataPart("info2",info2)
                .addFormDataPart("info3",info3)
                .addFormDataPart("type","1")
                .build();
        try {
            Logger.e("NGC",  "" + multipartBody.contentLength());
            Request request = new Request.Builder()
                    .url(ApiConstant.URL_PERSON_INFO)
                    .post(multipartBody)
                    .addHeader("Content-Length", "" +multipartBody.contentLength())
                    .build();
            NetClient.getNetClient().callNet(myCallBack,request);
        } catch (Exception e){
            e.printStackTrace();
            if (myCallBack != null) {
                myCallBack.onFailure(-1,e.getLocalizedMessage());
            }
        }
    }
    /**
     * @param frontImg
     * @param sideImg
     * @param videoFile
     * @param userFrontInfo
     * @param userBackInfo
     * @param myCallBack
     * @Description 上传身份证信息、照片及视频
     */
    public static void uploadIdVedio(File frontImg, File sideImg, File videoFile,
                                   FrontResult.UserFrontInfo userFrontInfo, BackResult.UserBackInfo userBackInfo,
                                   MyCallBack myCallBack) {
        // The video goes in a part named vedio, with its media type taken from its file name in
        // the same way as the images.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file1", frontImg.getName(), RequestBody.create(MediaType.parse(MimeType.getTypeByFileName(frontImg.getName())), frontImg))
                .addFormDataPart("file2", sideImg.getName(), RequestBody.create(MediaType .parse(MimeType.getTypeByFileName(sideImg.getName())), sideImg))
                .addFormDataPart("vedio", videoFile.getName(), RequestBody.create(MediaType .parse(MimeType.getTypeByFileName(videoFile.getName())), videoFile));
        String info1 = new Gson().toJson(userFrontInfo);
        String info2 = new Gson().toJson(userBackInfo);
        Logger.e("NGC", info1);
        Logger.e("NGC", info2);
        // No info3 part is sent here, and type is "2", which sets this request apart from the
        // image-only File overload's "1".
        MultipartBody multipartBody = builder.addFormDataPart("version", "")
                .addFormDataPart("token", SaveManager.getUserToken())
                .addFormDataPart("info1",info1)
                .addFormDataPart("info2",info2)
                .addFormDataPart("type","2")
                .build();
        try {
            Logger.e("NGC",  "" + multipartBody.contentLength());
            Request request = new Request.Builder()
                    .url(ApiConstant.URL_PERSON_INFO)
                    .post(multipartBody)
                    .addHeader("Content-Length", "" +multipartBody.contentLength())
                    .build();
            NetClient.getNetClient().callNet(myCallBack,request);
        } catch (Exception e){
            e.printStackTrace();
            if (myCallBack != null) {
                myCallBack.onFailure(-1,e.getLocalizedMessage());
            }
        }
    }

}
