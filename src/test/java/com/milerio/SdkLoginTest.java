package com.milerio;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milerio.core.LawsActivity;
import com.milerio.utils.AliPNTokenErrUtils;
import com.milerio.utils.FingerprintHelper;
import com.milerio.utils.PreferenceUtils;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    private JsHost host;

    private void start() {
        host = new JsHost().start();
    }

    @Test
    public void agreementStartsTheSdksAndPushReachesJs() {
        start();
        assertTrue(UMConfigure.isPreInitialized());
        assertFalse(StatService.isAuthorized());
        host.play(call("PolicyShowManager.agreePolicy"));
        assertEquals("true", PreferenceUtils.getPrefString(host.activity, "isPOLICYSHOW", ""));
        assertTrue(UMConfigure.isInitialized());
        assertTrue(StatService.isTracing());
        String token = PreferenceUtils.getPrefString(host.activity, "apnToken", "");
        assertFalse(token.isEmpty());
        assertEquals(asList("resolve \"" + token + "\""), host.play(call("AppVersionManager.getPushToken")));

        assertEquals(asList("event Audit_Notifi {}", "notification 审核"),
                host.play("{\"push\":{\"title\":\"审核\",\"text\":\"ok\",\"extra\":{\"isAudit\":\"true\"}}}"));
        assertEquals(asList("notification 通知"), host.play("{\"push\":{\"title\":\"通知\",\"text\":\"no\",\"extra\":{\"isAudit\":\"false\"}}}"));
    }

    @Test
    public void aStartAfterAnEarlierAgreementStartsTheSdks() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "isPOLICYSHOW", "true");
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getPrefString(app, "apnToken", "").isEmpty());
    }

    @Test
    public void policyOpensInLawsActivityWhichShowsTitleAndClosesOnBack() {
        start();
        assertEquals(asList("activity LawsActivity"), host.play(call("PolicyShowManager.showPolicy", "\"https://policy.example/p.html\"")));
        WebView webView = (WebView) host.find("wv_laws", null);
        assertEquals("https://policy.example/p.html", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "隐私政策");
        assertEquals("隐私政策", ((TextView) host.find("tv_title_laws", null)).getText().toString());
        host.play("{\"click\":\"rl_back_laws\"}");
        assertEquals(null, host.find("wv_laws", null));

        assertEquals(asList("activity LawsActivity", "toast 连接错误"), host.play(call("PolicyShowManager.showPolicy", "\"\"")));
    }

    private static void readyFingerprint(Context context) {
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
    }

    @Test
    public void fingerprintCheckFailureAndLockReachJs() throws Exception {
        start();
        assertEquals(asList("callback cb [1]"), host.play(call("FingerLoginManager.checkFinger", "\"cb\"")));
        readyFingerprint(host.activity);
        assertEquals(asList("callback cb [-1]"), host.play(call("FingerLoginManager.checkFinger", "\"cb\"")));

        host.play(call("FingerLoginManager.enrollFinger", "\"finger-7\"", "\"open-1\""));
        FingerprintManager fingerprints = host.activity.getSystemService(FingerprintManager.class);
        int failed = host.answers().size();
        ((ShadowFingerprintManager) Shadow.extract(fingerprints)).authenticationFails();
        assertEquals(asList("event onAuthenFail {}"), host.answers().subList(failed, host.answers().size()));

        Field helperField = FingerLoginManager.class.getDeclaredField("mHelper");
        helperField.setAccessible(true);
        FingerprintHelper helper = (FingerprintHelper) helperField.get(host.catalyst.getNativeModules().get("FingerLoginManager"));
        int before = host.answers().size();
        helper.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        host.play();
        assertEquals(asList("event onAuthenErr {\"message\":\"30\"}"), host.answers().subList(before, host.answers().size()));
        host.play(call("FingerLoginManager.cancelFinger"));

        // The lock outlives the attempt: 29 s after an error a login counts down the last second.
        PreferenceUtils.setPrefLong(host.activity, "lastTime", System.currentTimeMillis() - 29000);
        before = host.answers().size();
        host.play(call("FingerLoginManager.loginFinger"));
        assertEquals(asList("event onAuthenErr {\"message\":\"1\"}"), host.answers().subList(before, host.answers().size()));
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        List<String> answers = host.answers();
        assertEquals("event onAuthenRe {}", answers.get(answers.size() - 1));
    }

    @Test
    public void deviceLoginRejectsWithTheCodesMessage() {
        start();
        TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(asList("reject 200002 没有sim卡，插入sim卡后重试！"), host.play(call("DeviceLoginManager.getLoginToken")));
        assertEquals("登录失败，请使用其他登录方式！12345", AliPNTokenErrUtils.getTokenErrMessage(12345));
        assertEquals("请求过于频繁，请过半小时后重试！", AliPNTokenErrUtils.getTokenErrMessage(103911));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeInAnImageIsRead() throws Exception {
        start();
        BitMatrix matrix = new QRCodeWriter().encode("https://m.example/code/42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File qr = new File(host.activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(asList("resolve \"https://m.example/code/42\""), host.play(call("ScanCodeManager.scanImage", "\"" + qr + "\"")));

        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(asList("reject -1 未识别到二维码"), host.play(call("ScanCodeManager.scanImage", "\"" + qr + "\"")));
    }
}
