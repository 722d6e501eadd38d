// Replacement for the Polyv VOD SDK's download failure (an outside video SDK): what went wrong.
package com.easefun.polyvsdk;

public class PolyvDownloaderErrorReason {
    private final Throwable mCause;

    public PolyvDownloaderErrorReason(Throwable cause) {
        mCause = cause;
    }

    public Throwable getCause() {
        return mCause;
    }
}
