/*
 * Puts local files into the OSS bucket through a single shared client. Each upload first asks
 * getClient for a client that carries the current STS credentials and endpoint. It then starts an
 * asynchronous put whose progress, success and failure are passed on to the caller's
 * OnUploadListener. getClient and getInstance are synchronized, so concurrent callers share one
 * manager and one client.
 */
package com.welritec.mojie.control;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.welritec.mojie.base.BaseApplication;
import com.welritec.mojie.model.Configs;

/**
 * Uploads local files to the app's Aliyun OSS bucket with the temporary STS credentials that
 * BaseActivity.getStsToken / PollingService keep in Configs. The uploaded object is then reachable
 * at Configs.ALIYUN_DOMAIN + "/" + objectKey.
 */
public class OssUploadManager {

    public static OssUploadManager instance;

    /**
     * ossClient and ossEndpoint are replaced together, so ossEndpoint always names the endpoint
     * the current client was built for.
     */
    public OSSClient ossClient;
    public String ossEndpoint;

    /**
     * Synchronized so that two first calls cannot create two managers.
     */
    public static synchronized OssUploadManager getInstance() {
        if (instance == null) {
            instance = new OssUploadManager();
        }
        return instance;
    }

    public void upload(String objectKey, String localPath, OnUploadListener listener) {
        // Same upload with the flag set to false.
        upload(objectKey, localPath, listener, false);
    }

    /**
     * Puts the file at localPath into the bucket under objectKey. Progress, success and failure
     * are reported on the SDK's worker threads. The flag (passed as true by the avatar upload)
     * does not change the upload.
     */
    public void upload(String objectKey, String localPath, final OnUploadListener listener, boolean flag) {
        // The listener is called without a null check, so it must not be null.
        OSSClient client = getClient();
        PutObjectRequest request = new PutObjectRequest(Configs.BUCKET_NAME, objectKey, localPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                listener.onProgress(currentSize, totalSize);
            }
        });
        // The call returns before the upload ends, so the caller waits for onSuccess or onFailure
        // before using the uploaded object.
        client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A plain put has no resumable request to hand back.
                listener.onFailure(null, clientException, serviceException);
            }
        });
    }

    /**
     * The STS credentials are refreshed in Configs while the app runs, so every upload hands the
     * current ones to the client. The client is rebuilt when the endpoint setting changes.
     */
    public synchronized OSSClient getClient() {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                Configs.keyId, Configs.keySecret, Configs.securityToken);
        // A non-null localHost takes the place of the fixed OSS endpoint; switching between the
        // two makes the next call build a fresh client.
        String endpoint = Configs.localHost() != null ? Configs.localHost() : Configs.OSS_END_POINT;
        // A client already built for this endpoint is kept and only given the new credentials.
        if (ossClient == null || !endpoint.equals(ossEndpoint)) {
            ossClient = new OSSClient(BaseApplication.getContext(), endpoint, credentialProvider);
            ossEndpoint = endpoint;
        } else {
            ossClient.updateCredentialProvider(credentialProvider);
        }
        return ossClient;
    }

    public interface OnUploadListener {

        /**
         * Called repeatedly as bytes are sent, with currentSize growing up to totalSize.
         */
        void onProgress(long currentSize, long totalSize);

        void onSuccess();

        /**
         * request is null for a plain put; one of the exceptions is set.
         */
        void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException);
    }
}
