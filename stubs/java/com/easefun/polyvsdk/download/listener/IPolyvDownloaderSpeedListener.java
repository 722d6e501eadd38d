// Stand-in for the Polyv VOD SDK's download listener of that name (an outside video SDK).
package com.easefun.polyvsdk.download.listener;

public interface IPolyvDownloaderSpeedListener {
    void onSpeed(int speed);
}
