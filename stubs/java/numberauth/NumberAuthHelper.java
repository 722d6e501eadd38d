// Plain stand-in for the carrier's number-verification sign-in service (one-tap login by the
// phone's own number): without a ready SIM it fails with code 200002, without mobile data with
// 200010; otherwise it answers a one-time login token made on this device.
package numberauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class NumberAuthHelper {
    public interface TokenResultListener {
        void onTokenSuccess(String token);

        void onTokenFailed(int code);
    }

    private final Context mContext;

    public NumberAuthHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    public void getLoginToken(TokenResultListener listener) {
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            listener.onTokenFailed(200002);
            return;
        }
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity == null ? null : connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile == null || !mobile.isConnected()) {
            listener.onTokenFailed(200010);
            return;
        }
        listener.onTokenSuccess(UUID.randomUUID().toString());
    }
}
