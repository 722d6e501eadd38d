// Stand-in for the Polyv player's listener of that name (an outside video SDK).
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnChangeModeListener {
    void onChangeMode(String mode);
}
