// Stand-in for the Polyv VOD SDK's download listener of that name (an outside video SDK).
package com.easefun.polyvsdk.download.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvDownloaderVideoInfoListener {
    void onVideoInfo(PolyvVideoVO video);
}
