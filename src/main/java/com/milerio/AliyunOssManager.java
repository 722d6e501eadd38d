/*
 * Bridges Aliyun OSS upload and delete to React Native, always against the fixed bucket
 * "qaattachment". Deletes report through a Promise. Uploads first check the key and the file, then
 * start a background thread that builds a put request, with a content type taken from the file
 * extension, and hands it to the SDK's asynchronous put. Upload outcomes are not returned; they
 * are emitted as device events named "AliyunOssManager", each carrying a type of onSuccess or
 * onFailure and a message, so JS must subscribe before calling asyncPutImage. Both paths get their
 * client from OSSWrapper, passing the given STS URL.
 */
package com.milerio;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.milerio.utils.OSSWrapper;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;

import javax.annotation.Nonnull;

public class AliyunOssManager extends ReactContextBaseJavaModule {

    /**
     * Cached emitter, looked up by getEventEmitter on first use from the JS module of the React
     * context.
     */
    private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
        if (eventEmitter == null)
            eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        return eventEmitter;
    }

    private ReactApplicationContext reactContext;

    public AliyunOssManager(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * Resolves the promise on both outcomes and never rejects it, so JS tells success from failure
     * only by the returned message text.
     */
    @ReactMethod
    public void asyncDeleteImage(String stsUrl, String objectKey, final Promise promise) {
        {
            // 构造删除请求。
            DeleteObjectRequest delete = new DeleteObjectRequest("qaattachment", objectKey);
            OSS oss = OSSWrapper.sharedWrapper(stsUrl).getClient(stsUrl);
            // The delete runs asynchronously; this method returns before the promise settles.
            oss.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                @Override
                public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    promise.resolve("删除成功");
                }

                @Override
                public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    promise.resolve("删除失败");
                }
            });

        }
    }

    /**
     * Preconditions: objectKey must be non-null, since equals is called on it, and filePath must
     * name an existing file. Either failed check emits one onFailure event at once and uploads
     * nothing. Otherwise the method returns immediately and the outcome arrives later as an event.
     */
    @ReactMethod
    public void asyncPutImage(String stsurl, final String objectKey, final String filePath) {
        if (objectKey.equals("")) {
            WritableMap map = Arguments.createMap();
            map.putString("type", "onFailure");
            map.putString("msg", "objectKey is null");
            getEventEmitter().emit("AliyunOssManager", map);
            return;
        }
        File file=new File(filePath);
        if(!file.exists()){
            WritableMap map = Arguments.createMap();
            map.putString("type", "onFailure");
            map.putString("msg", "文件不存在");
            getEventEmitter().emit("AliyunOssManager", map);
            return;
        }
        // The request is built off the calling thread; the SDK call inside is itself asynchronous,
        // so this thread ends as soon as asyncPutObject returns.
        Thread goPutObject = new Thread(new Runnable() {

            @Override
            public void run() {
                ObjectMetadata metadata = new ObjectMetadata();
                // 无扩展名时按默认类型处理
                int dot = filePath.lastIndexOf(".");
                // The extension keeps its dot and starts at the last dot anywhere in the path. For
                // example, "/x/photo.PNG" gives ".PNG", which maps to image/png, while "/x/photo"
                // gives "" and "/x.dir/photo" gives ".dir/photo"; both of those fall to the
                // image/jpeg default.
                metadata.setContentType(getContentType(dot >= 0 ? filePath.substring(dot) : ""));
                // 构造上传请求。
                PutObjectRequest put = new PutObjectRequest("qaattachment", objectKey, filePath,metadata);
                // 设置该属性可以返回CRC校验码。
                put.setCRC64(OSSRequest.CRC64Config.YES);
                // 异步上传时可以设置进度回调。
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    // Progress callback is a no-op, so JS gets no progress events.
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    }
                });
                OSS oss = OSSWrapper.sharedWrapper(stsurl).getClient(stsurl);
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        WritableMap map = Arguments.createMap();
                        map.putString("type", "onSuccess");
                        map.putString("msg", "上传成功");
                        map.putString("objectKey", request.getObjectKey());
                        // The public URL is the fixed bucket host followed by the object key
                        // exactly as stored; the key is not URL-encoded here.
                        map.putString("imgUrl", "https://qaattachment.oss-cn-shanghai.aliyuncs.com/" + request.getObjectKey());

                        getEventEmitter().emit("AliyunOssManager", map);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // The two checks are independent, so when both exceptions are non-null JS
                        // receives two onFailure events for one upload. The client case sends only
                        // a fixed message without the exception detail.
                        if (clientExcepion != null) {
                            WritableMap map = Arguments.createMap();
                            map.putString("type", "onFailure");
                            map.putString("msg", "本地异常如网络异常等");
                            getEventEmitter().emit("AliyunOssManager", map);
                        }
                        if (serviceException != null) {
                            WritableMap map = Arguments.createMap();
                            map.putString("type", "onFailure");
                            map.putString("msg", serviceException.toString());
                            getEventEmitter().emit("AliyunOssManager", map);
                        }
                    }
                });
            }
        });
        goPutObject.start();
    }

    //Java根据扩展名判断ContentType 阿里云上传会需要
    public static String getContentType(String FilenameExtension) {
        // Extensions are compared with their leading dot and ignoring case, so ".JPG" matches; the
        // argument must be non-null. Pairs such as .ppt/.pptx and .doc/.docx share one type, and
        // anything unlisted, including "", returns image/jpeg.
        if (FilenameExtension.equalsIgnoreCase(".bmp")) {
            return "image/bmp";
        }
        if (FilenameExtension.equalsIgnoreCase(".gif")) {
            return "image/gif";
        }
        if (FilenameExtension.equalsIgnoreCase(".jpeg") ||
                FilenameExtension.equalsIgnoreCase(".jpg")) {
            return "image/jpeg";
        }
        if (FilenameExtension.equalsIgnoreCase(".png")) {
            return "image/png";
        }
        if (FilenameExtension.equalsIgnoreCase(".html")) {
            return "text/html";
        }
        if (FilenameExtension.equalsIgnoreCase(".txt")) {
            return "text/plain";
        }
        if (FilenameExtension.equalsIgnoreCase(".vsd")) {
            return "application/vnd.visio";
        }
        if (FilenameExtension.equalsIgnoreCase(".pptx") ||
                FilenameExtension.equalsIgnoreCase(".ppt")) {
            return "application/vnd.ms-powerpoint";
        }
        if (FilenameExtension.equalsIgnoreCase(".docx") ||
                FilenameExtension.equalsIgnoreCase(".doc")) {
            return "application/msword";
        }
        if (FilenameExtension.equalsIgnoreCase(".xml")) {
            return "text/xml";
        }
        //默认返回类型
        return "image/jpeg";
    }

    @Nonnull
    @Override
    public String getName() {
        // The same text as the event name used in asyncPutImage, but the two are separate
        // literals, so changing one does not change the other.
        return "AliyunOssManager";
    }
}
