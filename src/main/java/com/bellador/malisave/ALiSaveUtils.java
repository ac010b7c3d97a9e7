/*
 * Uploads files to Alibaba Cloud OSS. initOSSClient builds a client for a fixed endpoint with a
 * key pair held in constants, and uploadFile puts one local file into a fixed bucket under a
 * chosen object key. It reports progress, success or failure through IUploadFileListener from the
 * SDK's threads.
 */
package com.bellador.malisave;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云 OSS 上传
 */
public class ALiSaveUtils {

    /**
     * Every client built here talks to this single region endpoint.
     */
    private static final String ENDPOINT = "http://oss-cn-hangzhou.aliyuncs.com";
    /**
     * All uploads go to this one bucket; only the object key varies.
     */
    private static final String BUCKET_NAME = "bellador-auth";

    private static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";

    /**
     * 上传回调，均在 OSS 的工作线程中调用
     */
    public interface IUploadFileListener {
        void onProgress(long currentSize, long totalSize);

        void onSuccess(PutObjectResult result);

        // 两个异常都可能为 null
        void onFailure(ClientException clientException, ServiceException serviceException);
    }

    public static OSS initOSSClient(Context context) {
        // The credential provider is built from the constant key id and secret.
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET);
        ClientConfiguration conf = new ClientConfiguration();
        // Turns off the SDK's HTTP DNS, so the endpoint is resolved by the system resolver.
        conf.setHttpDnsEnable(false);
        // Each call builds a new client; callers keep the returned OSS and pass it to uploadFile.
        return new OSSClient(context, ENDPOINT, credentialProvider, conf);
    }

    /**
     * 异步上传文件到 objectKey
     */
    public static void uploadFile(OSS oss, String objectKey, String filePath, final IUploadFileListener listener) {
        // Putting to an existing objectKey replaces that object in the bucket.
        PutObjectRequest request = new PutObjectRequest(BUCKET_NAME, objectKey, filePath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // listener must be non-null, since each callback forwards to it without a check.
                listener.onProgress(currentSize, totalSize);
            }
        });
        // Returns at once; the result comes only through the callbacks below.
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                listener.onFailure(clientException, serviceException);
            }
        });
    }
}
