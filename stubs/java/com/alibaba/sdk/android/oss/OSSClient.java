// Replacement for the Aliyun OSS SDK (an outside storage service): stores objects as files under
// the folder the system property "oss.root" names (the app's files/oss when unset), a folder per
// bucket, the key as the path. Each request first asks the provider for credentials; then it runs
// in the background and reports through its callback.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSClient implements OSS {
    private final File mRoot;
    private final ExecutorService mExecutor;
    private final OSSCredentialProvider mProvider;

    /**
     * The endpoint argument is ignored in this stub, unlike the SDK, whose client sends every
     * request to that endpoint.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider provider, ClientConfiguration conf) {
        String root = System.getProperty("oss.root");
        mRoot = root != null ? new File(root) : new File(context.getFilesDir(), "oss");
        mProvider = provider;
        mExecutor = Executors.newFixedThreadPool(Math.max(1, conf.getMaxConcurrentRequest()));
    }

    private File objectFile(String bucket, String key) {
        return new File(new File(mRoot, bucket), key);
    }

    /**
     * Returns nothing in this stub, while the SDK's asyncPutObject returns an OSSAsyncTask that
     * can be cancelled or waited on.
     */
    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                File target = objectFile(request.getBucketName(), request.getObjectKey());
                long total = source.length();
                long current = 0;
                try {
                    mProvider.getFederationToken();
                    target.getParentFile().mkdirs();
                    try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            current += read;
                            if (request.getProgressCallback() != null) request.getProgressCallback().onProgress(request, current, total);
                        }
                    }
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                    return;
                } catch (Exception e) {
                    callback.onFailure(request, new ClientException(e.getMessage(), e), null);
                    return;
                }
                callback.onSuccess(request, new PutObjectResult());
            }
        });
    }

    @Override
    public void asyncDeleteObject(final DeleteObjectRequest request, final OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File target = objectFile(request.getBucketName(), request.getObjectKey());
                try {
                    mProvider.getFederationToken();
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                    return;
                }
                if (target.isFile() && target.delete()) {
                    callback.onSuccess(request, new DeleteObjectResult());
                } else {
                    // A missing key fails here with 404 NoSuchKey, whereas the OSS service answers
                    // a delete of an absent object with success (204).
                    callback.onFailure(request, null, new ServiceException(404, "NoSuchKey", "The specified key does not exist."));
                }
            }
        });
    }
}
