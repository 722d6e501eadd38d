// Replacement for the Polyv VOD SDK's Video (an outside video service): the information of the
// video a player has loaded.
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public class Video extends PolyvVideoVO {
    public Video(String json) throws Exception {
        super(json);
    }
}
