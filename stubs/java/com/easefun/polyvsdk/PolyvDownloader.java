// Replacement for the Polyv VOD SDK's downloader (an outside video SDK): downloads the media file
// of a video's bit rate from the video source (see PolyvSDKUtil) into the client's download
// folder as <vid>_<bit rate>.<extension>, reporting start, video info, progress, speed, success
// or failure on the main thread.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class PolyvDownloader {
    private final String mVid;
    private final int mBitRate;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IPolyvDownloaderSpeedListener mSpeedListener;
    private IPolyvDownloaderStartListener2 mStartListener;
    private IPolyvDownloaderVideoInfoListener mVideoInfoListener;
    private IPolyvDownloaderWaitingListener mWaitingListener;
    private IPolyvDownloaderProgressListener2 mProgressListener;
    /** Each run has its own number; stopping or running again makes the older runs stale. */
    private volatile int mRun;
    private volatile File mFile;

    PolyvDownloader(String vid, int bitRate) {
        mVid = vid;
        mBitRate = bitRate;
    }

    public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener) {
        mSpeedListener = listener;
    }

    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener) {
        mStartListener = listener;
    }

    public void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener) {
        mVideoInfoListener = listener;
    }

    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener) {
        mWaitingListener = listener;
    }

    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener) {
        mProgressListener = listener;
    }

    public void start(Context context) {
        PolyvDownloaderManager.enqueue(this);
    }

    /** Stops the download; the part already downloaded stays until delete. */
    public void stop(boolean immediately) {
        mRun++;
        PolyvDownloaderManager.remove(this);
    }

    /** Stops and removes the downloaded file. */
    public void delete() {
        stop(true);
        File file = mFile != null ? mFile : PolyvSDKClient.getInstance().getDownloadedFile(mVid, mBitRate);
        if (file != null) file.delete();
    }

    void enterWaiting() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWaitingListener != null) mWaitingListener.onEnterWaiting();
            }
        });
    }

    void run() {
        final int run = ++mRun;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(run);
                } catch (final Exception e) {
                    post(run, new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressListener != null) mProgressListener.onDownloadFail(new PolyvDownloaderErrorReason(e));
                        }
                    });
                } finally {
                    if (run == mRun) PolyvDownloaderManager.remove(PolyvDownloader.this);
                }
            }
        }, "polyv-download-" + mVid).start();
    }

    private void download(final int run) throws Exception {
        post(run, new Runnable() {
            @Override
            public void run() {
                if (mStartListener != null) mStartListener.onStart();
            }
        });
        final PolyvVideoVO video = PolyvSDKUtil.loadVideoJSON2Video(mVid);
        post(run, new Runnable() {
            @Override
            public void run() {
                if (mVideoInfoListener != null) mVideoInfoListener.onVideoInfo(video);
            }
        });
        String name = video.getFileMatchVideoType(mBitRate);
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        if (name == null) throw new IOException("no media file for " + mVid);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) throw new IOException("no download folder");
        File file = new File(dir, mVid + "_" + mBitRate + name.substring(Math.max(0, name.lastIndexOf('.'))));
        mFile = file;
        URLConnection connection = PolyvSDKUtil.open(name);
        final long total = connection.getContentLengthLong() > 0 ? connection.getContentLengthLong() : video.getFileSizeMatchVideoType(mBitRate);
        long current = 0;
        long secondStart = System.currentTimeMillis();
        long secondBytes = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                if (run != mRun) return;
                out.write(buffer, 0, read);
                current += read;
                secondBytes += read;
                final long done = current;
                post(run, new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressListener != null) mProgressListener.onDownload(done, Math.max(total, done));
                    }
                });
                if (System.currentTimeMillis() - secondStart >= 1000) {
                    final int speed = (int) (secondBytes * 1000 / (System.currentTimeMillis() - secondStart));
                    secondStart = System.currentTimeMillis();
                    secondBytes = 0;
                    post(run, new Runnable() {
                        @Override
                        public void run() {
                            if (mSpeedListener != null) mSpeedListener.onSpeed(speed);
                        }
                    });
                }
            }
        }
        final long size = current;
        post(run, new Runnable() {
            @Override
            public void run() {
                if (mProgressListener != null) mProgressListener.onDownloadSuccess((int) size);
            }
        });
    }

    private void post(final int run, final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (run == mRun) runnable.run();
            }
        });
    }
}
