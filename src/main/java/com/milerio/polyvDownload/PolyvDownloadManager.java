/*
 * Bridges the Polyv download SDK to React Native: JS calls start, stop, delete and queue
 * operations, and progress comes back as events rather than return values. start loads a video's
 * info on a background AsyncTask, picks a clarity, emits a ready event with the file size,
 * attaches listeners to the SDK downloader and starts it. Status events go out on
 * DownloadManager_status with a type of ready, progressing, success or failed. Speed text goes out
 * on IPolyvDownloaderSpeedListener. checkSpace uses a second AsyncTask to add up the file sizes of
 * several videos and settles a promise with the total.
 */
package com.milerio.polyvDownload;

import android.os.AsyncTask;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import javax.annotation.Nonnull;

public class PolyvDownloadManager extends ReactContextBaseJavaModule {
   // region 工具 : Modulename, ctor, emitter
   @Nonnull
   @Override
   public String getName() {
      return "PolyvDownloadManager";
   }

   /**
    * Cached by getEventEmitter on first use.
    */
   private DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;
   private ReactApplicationContext reactContext;

   public PolyvDownloadManager(@Nonnull ReactApplicationContext reactContext) {
      super(reactContext);
      this.reactContext = reactContext;
   }

   /**
    * Looks up the JS event emitter once and reuses it for every later event.
    */
   DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
      if (this.eventEmitter == null) {
         this.eventEmitter = this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
      }
      return this.eventEmitter;
   }
// endregion

   // region 基本 down : 开始, 停止, 移除
   //队列数
   @ReactMethod
   public void getDownloadQueueCount() {
      // Only logs the queue count; nothing is returned to JS.
      Log.e("pDownloaderManager", PolyvDownloaderManager.getDownloadQueueCount() + "   队列数");
   }

   //全部开始
   @ReactMethod
   public void AllStart() {
      // This differs from startAll below, which takes lists of vids; this one just calls
      // PolyvDownloaderManager.startAll.
      PolyvDownloaderManager.startAll(reactContext);
   }

   //全部停
   @ReactMethod
   public void AllStop() {
      PolyvDownloaderManager.stopAll();
   }

   //停止单一
   @ReactMethod
   public void stop(String vid, int clarity, Boolean immediately) {
      // Downloaders are looked up by the vid and clarity pair, so stop and delete need the clarity
      // that start was given.
      PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, clarity);
      downloader.stop(immediately);
   }

   //删除
   @ReactMethod
   public void delete(String vid, int clarity) {
      try {
         // Only a non-null downloader is deleted, and any exception is logged instead of reaching
         // JS.
         PolyvDownloader downloader = PolyvDownloaderManager.clearPolyvDownload(vid, clarity);
         Log.e("pDownloaderManager", "   準備刪除");
         if (downloader != null) {
            Log.e("pDownloaderManager", "   刪除了");
            downloader.delete();
         }
      } catch (Exception e) {
         Log.e("pDownloaderManager", "   刪除了s" + String.valueOf(e.getMessage()));
      }
   }

   //释放下载
   @ReactMethod
   public void releaseDownload() {
      PolyvDownloaderManager.releaseDownload();
   }

   //判断视频是否在队列等等中、未开始
   @ReactMethod
   public void isWaitingDownload(String vid, int clarity, Promise promise) {
      // Resolves with the SDK's answer for this vid and clarity pair.
      promise.resolve(PolyvDownloaderManager.isWaitingDownload(vid, clarity));
   }

   // endregion

   // region  扩充 down
   @ReactMethod
   public void startAll(ReadableArray vids, ReadableArray clarities, int lessonId, final Callback callback) {
      int vid_count = vids.size();
      int c_count = clarities.size();
      // Lists of unequal length are ignored without calling back, because vids and clarities are
      // paired by index.
      if (vid_count != c_count) return;

      Log.e("pDownloaderManager", " vid_count: " + vid_count);
      Log.e("pDownloaderManager", "   c_count: " + c_count);

      for (int i = 0; i < vid_count; i++) {
         String vid = vids.getString(i);
         int clarity;
         // A clarity that cannot be read as an int falls back to 1.
         try {
            clarity = clarities.getInt(i);
         } catch (Exception e) {
            clarity = 1;
         }

         Log.e("pDownloaderManager", "   开始");
         // Each video gets a null callback; the results for each video arrive as events.
         start(vid, lessonId, clarity, null);
      }
      // A bridge callback may be invoked once, so it answers for the whole list.
      if (callback != null) {
         callback.invoke();
      }
   }

   @ReactMethod
   public void start(String vid, Integer lessonId, int clarity, final Callback callback) {
      Log.e("pDownloaderManager", "   start0");
      // A null or empty vid returns before the callback, so JS hears nothing back.
      if (vid == null || vid.equals("")) return;
      Log.e("pDownloaderManager", "   start1");
      // This listener runs on the main thread after the background load, so everything inside it
      // happens after start has returned.
      LoadVideoInfoTask task = new LoadVideoInfoTask(new ILoadVideoInfoListener() {
         @Override
         public void onloaded(PolyvVideoVO polyvVideoVO) {
            Log.e("pDownloaderManager", "   onloaded");
            // A null info object is how the task reports any load failure; JS gets a failed event
            // with no file size.
            if (polyvVideoVO == null) {
               WritableMap pro = Arguments.createMap();
               pro.putString("vid", vid);
               pro.putInt("lessonId", lessonId);
               pro.putString("type", "failed");
               getEventEmitter().emit("DownloadManager_status", pro);
               return;
            }



            String[] bitArray = PolyvBitRate.getBitRateNameArray(polyvVideoVO.getDfNum());
            // A video with one bit-rate name or none is sized at clarity 1. For example, with a
            // single entry and a requested clarity of 3, myClarity is 1.
            int myClarity = (bitArray == null || bitArray.length <= 1) ?
                    1 : clarity;

            final Long fileSize = polyvVideoVO.getFileSizeMatchVideoType(myClarity);

            WritableMap pro = Arguments.createMap();
            pro.putString("vid", vid);
            pro.putInt("lessonId", lessonId);
            // intValue keeps the low 32 bits, so sizes above Integer.MAX_VALUE arrive as wrapped
            // numbers.
            pro.putInt("filesize", fileSize.intValue());
            pro.putString("type", "ready");
            getEventEmitter().emit("DownloadManager_status", pro);


            // The downloader is fetched with the requested clarity, not myClarity, and that is the
            // value stop and delete must use.
            PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, clarity);
            downloader.setPolyvDownloadSpeedListener(new IPolyvDownloaderSpeedListener() {
               @Override
               public void onSpeed(int speed) {
                  Log.e("pDownloaderManager", speed + "   下载速度回调监听");
                  //当前下载速度，单位：B/S
                  String s = "";
                  // Integer division happens before the cast, so 1536 B/S reads 1.0KB/S and
                  // 3,500,000 B/S reads 3.0MB/S. Speeds of 1024 MB/S or more leave the string
                  // empty. The event carries only this string, with no vid.
                  if (speed < 1024) {
                     s = speed + "B/S";
                  } else if (speed >= 1024 && speed < (1024 * 1024)) {
                     s = ((double) (speed / 1024)) + "KB/S";
                  } else if (speed >= (1024 * 1024) && speed < (1024 * 1024 * 1024)) {
                     s = ((double) (speed / 1024 / 1024)) + "MB/S";
                  }
                  getEventEmitter().emit("IPolyvDownloaderSpeedListener", s);
               }
            });

            downloader.setPolyvDownloadStartListener2(new IPolyvDownloaderStartListener2() {
               @Override
               public void onStart() {
                  Log.e("pDownloaderManager", "如果视频开始下载就回调这个方法。如果视频进入了下载队列，正在等待中，就回调" + vid);
               }
            });

            downloader.setPolyvDownloadVideoInfoListener(new IPolyvDownloaderVideoInfoListener() {
               @Override
               public void onVideoInfo(PolyvVideoVO polyvDownloaderVideoVO) {
                  //回调了该方法就表示一定获取成功了视频信息
                  Log.e("pDownloaderManager", "视频信息回调，回调了该方法就表示一定获取成功了视频信息" + vid);
                  //可以拿到更多关于视频的信息
               }
            });

            downloader.setPolyvDownloadWaitingListener(new IPolyvDownloaderWaitingListener() {
               //进入到了下载队列中
               @Override
               public void onEnterWaiting() {
                  Log.e("pDownloaderManager", "进入下载队列（进入等待）" + vid);
               }
            });

            downloader.setPolyvDownloadProressListener2(new IPolyvDownloaderProgressListener2() {
               // Last reported values, kept so that a failure event can still carry the last
               // percentage.
               private double m_percentage = (double) 0;
               private long m_total = 0;
               private long m_current = 0;

               @Override
               public void onDownload(long current, long total) {
                  Log.e("pDownloaderManager", "下载进度  current: " + current + "  total: " + total + "  vid: " + vid);
                  // Long division happens before widening, so 512 of 2048 bytes gives 25.0 and
                  // fractions are dropped.
                  m_percentage = (current * 100 / total);
                  m_total = total;
                  m_current = current;

                  WritableMap pro = Arguments.createMap();
                  pro.putString("vid", vid);
                  pro.putInt("lessonId", lessonId);
                  pro.putDouble("percentage", m_percentage);
                  // total and current are sent as doubles because a bridge map has no long type.
                  pro.putDouble("total", m_total);
                  pro.putDouble("current", m_current);
                  pro.putString("type", "progressing");
                  pro.putInt("filesize", fileSize.intValue());
                  getEventEmitter().emit("DownloadManager_status", pro);
               }

               @Override
               public void onDownloadSuccess(int totalFileSize) {
                  Log.e("pDownloaderManager", "下载完成成功: " + vid);
                  WritableMap pro = Arguments.createMap();
                  pro.putString("vid", vid);
                  pro.putInt("lessonId", lessonId);
                  pro.putInt("filesize", fileSize.intValue());
                  pro.putString("type", "success");
                  getEventEmitter().emit("DownloadManager_status", pro);
               }

               @Override
               public void onDownloadFail(PolyvDownloaderErrorReason polyvDownloaderErrorReason) {
                  Log.e("pDownloaderManager", "下载失败: " + vid);
                  Log.e("pDownloaderManager", "下载失败1: " + polyvDownloaderErrorReason.getCause().getMessage());

                  WritableMap pro = Arguments.createMap();
                  pro.putString("vid", vid);
                  pro.putInt("lessonId", lessonId);
                  pro.putDouble("percentage", m_percentage);
                  pro.putString("type", "failed");
                  pro.putInt("filesize", fileSize.intValue());


                  getEventEmitter().emit("DownloadManager_status", pro);
               }
            });

            // Listeners are attached before start so that they are in place when the download
            // begins.
            downloader.start(reactContext);
         }


      });
      // execute queues the info load; AsyncTask's default serial executor runs these loads one
      // after another.
      task.execute(vid);

      // Called right after queuing and before the info load finishes, so it only confirms the
      // request was taken. Outcomes arrive as DownloadManager_status events.
      if (callback != null) {
         callback.invoke();
      }
   }

   /**
    * Rejects with a message when any video's info cannot be loaded; otherwise resolves with the
    * summed size.
    */
   @ReactMethod
   public void checkSpace(ReadableArray array, final Promise promise) {
      LoadVideoFileSize task = new LoadVideoFileSize(new ILoadVideoFileSizeListener() {
         @Override
         public void onloaded(Double size) {
            // null: the information of a video could not be had, so the total is unknown.
            if (size == null) promise.reject("checkSpace", "视频信息获取失败");
            else promise.resolve(size);
         }
      });


      // The array is read on the background thread; an empty array resolves with 0.0.
      task.execute(array);


   }

   /**
    * Loads video info off the main thread and passes it to the listener on the main thread. Any
    * failure yields null, which start reports as a failed download.
    */
   private static class LoadVideoInfoTask extends AsyncTask<String, Void, PolyvVideoVO> {
      //利用回调接口执行，onLoaded，监听实现
      private final ILoadVideoInfoListener l;

      LoadVideoInfoTask(ILoadVideoInfoListener l) {
         this.l = l;
      }

      @Override
      protected PolyvVideoVO doInBackground(String... strs) {
         try {
            String vid = strs[0];
            PolyvVideoVO polyvVideoVO = PolyvSDKUtil.loadVideoJSON2Video(vid);
            return polyvVideoVO;
         } catch (Exception e) {
         }
         return null;
      }

      @Override
      protected void onPostExecute(PolyvVideoVO polyvVideoVO) {
         // onPostExecute runs on the main thread, so the listener, and the downloader setup it
         // triggers, run there.
         super.onPostExecute(polyvVideoVO);
         l.onloaded(polyvVideoVO);
      }
   }

   /**
    * Receives the loaded info, or null on failure, on the main thread.
    */
   private interface ILoadVideoInfoListener {
      void onloaded(PolyvVideoVO polyvVideoVO);
   }

   /**
    * Sums file sizes for a list of maps, each with a vid and a clarity, in the background. It is
    * static, so it holds only its listener.
    */
   private static class LoadVideoFileSize extends AsyncTask<ReadableArray, Void, Double> {
      //利用回调接口执行，onLoaded，监听实现
      private final ILoadVideoFileSizeListener l;

      LoadVideoFileSize(ILoadVideoFileSizeListener l) {
         this.l = l;
      }

      @Override
      protected Double doInBackground(ReadableArray... arrayLists) {
         // Example: two videos sized 100 and 250 give 350.0; a map whose vid is null adds nothing.
         double all_filesize = 0;
         try {
            ReadableArray a = arrayLists[0];
            ReadableMap map;
            for (int i = 0; i < a.size(); i++) {
               map = a.getMap(i);
               String vid = map.getString("vid");
               int clarity = map.getInt("clarity");
               if (vid != null) {
                  PolyvVideoVO polyvVideoVO = PolyvSDKUtil.loadVideoJSON2Video(vid);

                  String[] bitArray = PolyvBitRate.getBitRateNameArray(polyvVideoVO.getDfNum());
                  int myClarity = clarity;
                  // Same clarity choice as start: one bit-rate name or none means clarity 1.
                  if (bitArray == null || bitArray.length <= 1) myClarity = 1;

                  Long  filesize0= polyvVideoVO.getFileSizeMatchVideoType(myClarity);


                  Log.e("pDownloaderManager", "vid: " + vid + " == " + filesize0.intValue());
                  all_filesize += filesize0;
               }
            }
         } catch (Exception e) {
            // A failure on any one entry discards the whole sum, and checkSpace rejects.
            return null;
         }
         return all_filesize;
      }

      @Override
      protected void onPostExecute(Double size) {
         super.onPostExecute(size);
         l.onloaded(size);
      }
   }

   /**
    * Receives the total, or null when it could not be computed.
    */
   private interface ILoadVideoFileSizeListener {
      void onloaded(Double size);
   }
// endregion
}
