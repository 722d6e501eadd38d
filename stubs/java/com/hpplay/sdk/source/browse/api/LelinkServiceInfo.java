// Stand-in for the Lebo cast SDK's device information (a casting device SDK): a device's name and
// address; toString() is how the app tells devices apart.
package com.hpplay.sdk.source.browse.api;

public class LelinkServiceInfo {
    private final String mName;
    private final String mIp;

    public LelinkServiceInfo(String name, String ip) {
        mName = name;
        mIp = ip;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName + "@" + mIp;
    }
}
