/*
 * Ties a fingerprint scan to a keystore cipher. With the encrypt purpose, a successful scan
 * encrypts fingerId and stores the ciphertext, the IV and openId in preferences. With the decrypt
 * purpose, a scan decrypts the stored data using the stored IV and passes the plain text on. After
 * an authentication error, the error time is persisted and a main-thread timer reports the
 * remaining seconds each second. Once 30 seconds have passed, it starts scanning again. Outcomes
 * go to RNAuthenticationCallback. stopAuthenticate cancels both the scan and the timer and drops
 * the callback.
 */
package com.milerio.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    /**
     * Preference keys shared by the write path on success and the read path in decrypt mode.
     */
    public static final String IVKeyName = "IV";
    public static final String dataKeyName = "data";
    public static final String OPENID = "openID";
    private static final String LastTime = "lastTime";
    /**
     * Must be set to PURPOSE_DECRYPT before authenticate() to read stored data. Any other value
     * takes the encrypt path in both authenticate and onAuthenticationSucceeded.
     */
    private int purpose = KeyProperties.PURPOSE_ENCRYPT;
    private ReactApplicationContext reactContext;
    private KeyguardManager keyguardManager;
    private FingerprintManager manager;
    private CancellationSignal mCancellationSignal;
    private String fingerId;
    private LocalAndroidKeyStore localAndroidKeyStore;
    /**
     * Bound to the main looper, so the countdown runnable and its callbacks always run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RNAuthenticationCallback rnAuthenticationCallback;
    /**
     * Set by stopAuthenticate(true) so that the error caused by cancelling does not start a
     * lockout.
     */
    boolean isCancel = false;
    private String openId;

    public FingerprintHelper(ReactApplicationContext context, RNAuthenticationCallback callback) {
        reactContext = context;
        keyguardManager = (KeyguardManager) reactContext.getSystemService(Context.KEYGUARD_SERVICE);
        manager = reactContext.getSystemService(FingerprintManager.class);
        localAndroidKeyStore = new LocalAndroidKeyStore();
        rnAuthenticationCallback = callback;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void generateKey() {
        localAndroidKeyStore.generateKey("key");
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    /**
     * Time of the last authentication error, shared by xx and the countdown runnable.
     */
    private long currentTime;

    /**
     * 指纹认证
     */
    public void xx() {
        isCancel = false;
        // With no stored time the default of -1 makes diff huge, so scanning starts at once. For
        // example, an error 12 s ago gives miao 12, and the countdown starts instead.
        currentTime = PreferenceUtils.getPrefLong(reactContext, LastTime, -1);
        long diff = System.currentTimeMillis() - currentTime;
        int miao = (int) (diff / 1000);
        Log.e("FingerLoginMAnager", currentTime + " + " + miao);
        if (miao >= 30) {
            authenticate();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * 开启定时器
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The local currentTime shadows the field, so the stored error time is read through
            // FingerprintHelper.this.
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - FingerprintHelper.this.currentTime;
            int miao = (int) (diff / 1000);
            Log.e("FingerLoginMAnager", FingerprintHelper.this.currentTime + " + " + miao);
            if (miao >= 30) {
                authenticate();
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenRe();
                }
                // Removes any other queued copy of this runnable, so the countdown ends even if it
                // was posted more than once.
                handler.removeCallbacks(runnable);
            } else {
                // For example, miao 12 reports "18" and schedules the next tick one second later.
                int num = 30 - miao;
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenErr(num + "");
                }
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    /**
     * 检测设备是否支持指纹认证
     */
    public int checkFinger() {
        // Return codes: 5 means a missing service or an exception, 1 no hardware, 2 no secure lock
        // screen, 3 no enrolled fingerprint, 4 an API level below 23, and -1 ready. The checks run
        // in order, so the first failure decides the result.
        if (manager == null || keyguardManager == null) {
            return 5;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                //检测是否有指纹硬件
                boolean hasHardware = manager.isHardwareDetected();
                if (!hasHardware) {
                    return 1;
                }
                //检测是否有开启Lock
                boolean isKeyguardSecure = keyguardManager.isKeyguardSecure();
                if (!isKeyguardSecure) {
                    return 2;
                }
                //检测是否有添加指纹
                boolean hasFingerprints = manager.hasEnrolledFingerprints();
                if (!hasFingerprints) {
                    return 3;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 5;
            }
            return -1;
        } else {
            return 4;
        }
    }


    /**
     * 开启指纹认证
     */
    public boolean authenticate() {
        // Returns true once a scan has started; its outcome arrives later through the callback
        // methods below. Only SecurityException is caught.
        try {
            FingerprintManager.CryptoObject cryptoObject = null;
            //验证
            if (purpose == KeyProperties.PURPOSE_DECRYPT) {
                // Decodes the IV saved by an earlier encrypt success. If nothing is stored, an
                // empty string is decoded.
                String IVBase64Code = PreferenceUtils.getPrefString(reactContext, IVKeyName, "");
                byte[] IVData = Base64.decode(IVBase64Code, Base64.URL_SAFE);
                cryptoObject = localAndroidKeyStore.getCryptoObject(Cipher.DECRYPT_MODE, IVData);
                if (cryptoObject == null) {
                    return false;
                }
            }

            //生成
            else
                cryptoObject = localAndroidKeyStore.getCryptoObject(Cipher.ENCRYPT_MODE, null);
            // A fresh signal is created for each scan, so stopAuthenticate cancels only the
            // current one.
            mCancellationSignal = new CancellationSignal();
            manager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);

            return true;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancelling makes the system report a cancel error. With isCan false, that error starts the
     * 30-second lockout. Clearing the callback lets setRNAuthenticationCallbackListen install a
     * new one.
     */
    public void stopAuthenticate(boolean isCan) {
        isCancel = isCan;
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }

        handler.removeCallbacks(runnable);
        rnAuthenticationCallback = null;
    }


    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        Log.e("FingerLoginManager", "onAuthenticationError");
        if (isCancel) {
            isCancel = true;
        } else {
            // Any error not caused by a requested cancel starts the lockout. The time is
            // persisted, so a new instance still honours it in xx.
            currentTime = System.currentTimeMillis();
            PreferenceUtils.setPrefLong(reactContext, LastTime, currentTime);
            handler.post(runnable);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages, such as a partial or dirty scan, are reported as a failure.
        if (rnAuthenticationCallback != null) {
            rnAuthenticationCallback.onAuthenFail();
        }
    }


    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // With no callback, the result is dropped without touching the cipher.
        if (rnAuthenticationCallback == null) return;
        if (result.getCryptoObject() == null) {
            if (rnAuthenticationCallback != null) {
                rnAuthenticationCallback.onAuthenFail();
            }
            return;
        }
        Cipher cipher = result.getCryptoObject().getCipher();
        //生成新的data
        if (purpose != KeyProperties.PURPOSE_DECRYPT) {
            try {
                // fingerId must already be set; a null value throws here and is not caught. Its
                // bytes use the platform default charset.
                byte[] data = cipher.doFinal(fingerId.getBytes());
                byte[] IVData = cipher.getIV();
                String dataBase64 = Base64.encodeToString(data, Base64.URL_SAFE);
                String IVBase64Code = Base64.encodeToString(IVData, Base64.URL_SAFE);
                // The ciphertext, openId and IV are all stored together, so a later decrypt reads
                // a matching pair.
                PreferenceUtils.setPrefString(reactContext, dataKeyName, dataBase64);
                PreferenceUtils.setPrefString(reactContext, OPENID, openId);
                PreferenceUtils.setPrefString(reactContext, IVKeyName, IVBase64Code);
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenSucceeded(dataBase64);
                }
            } catch (BadPaddingException e) {
                e.printStackTrace();
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenFail();
                }
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenFail();
                }
            }
        }
        //解析data
        else {
            // With no stored ciphertext the scan is reported as a failure and the cipher is not
            // used.
            String dataBase64 = PreferenceUtils.getPrefString(reactContext, dataKeyName, "");
            if (TextUtils.isEmpty(dataBase64)) {
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenFail();
                }
                return;
            }
            try {
                byte[] data = Base64.decode(dataBase64, Base64.URL_SAFE);
                // A wrong IV or changed key shows up as BadPaddingException or
                // IllegalBlockSizeException, and both are reported as a failure.
                byte[] result1 = cipher.doFinal(data);
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenSucceeded(new String(result1));
                }
            } catch (BadPaddingException e) {
                e.printStackTrace();
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenFail();
                }
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                if (rnAuthenticationCallback != null) {
                    rnAuthenticationCallback.onAuthenFail();
                }
            }
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (rnAuthenticationCallback != null) {
            rnAuthenticationCallback.onAuthenFail();
        }
    }

    public void setRNAuthenticationCallbackListen(RNAuthenticationCallback listen) {
        // Installs the listener only when none is set, so it cannot replace a listener that is
        // still active.
        if (rnAuthenticationCallback == null) {
            this.rnAuthenticationCallback = listen;
        }
    }

    /**
     * onAuthenErr carries the remaining lockout seconds as text. onAuthenRe signals that scanning
     * restarted after the lockout.
     */
    public interface RNAuthenticationCallback {
        void onAuthenSucceeded(String data);

        void onAuthenFail();

        void onAuthenRe();

        void onAuthenErr(String message);
    }
}
