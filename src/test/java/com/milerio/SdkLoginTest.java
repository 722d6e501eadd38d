/*
 * Exercises the app's login-related bridge modules and activities through a JsHost. It covers
 * policy agreement and push delivery, the policy page shown in LawsActivity from a local HTTP
 * server, fingerprint enrolment with login and lockout, device login errors, and reading a QR code
 * from an image file. Every test but one starts its own host; the other drives
 * Application.onCreate directly. Answers are compared as the strings the host records, such as
 * resolve, reject, event, notification and toast lines.
 */
package com.milerio;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.CatalystInstance;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.milerio.utils.AliPNTokenErrUtils;
import com.milerio.utils.FingerprintHelper;
import com.milerio.utils.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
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
        // No push token is stored before the agreement.
        assertEquals("", PreferenceUtils.getPrefString(host.activity, "apnToken", ""));
        host.play(call("PolicyShowManager.agreePolicy"));
        // Agreeing stores isPOLICYSHOW as the string "true" and leaves a nonempty apnToken.
        assertEquals("true", PreferenceUtils.getPrefString(host.activity, "isPOLICYSHOW", ""));
        String token = PreferenceUtils.getPrefString(host.activity, "apnToken", "");
        assertFalse(token.isEmpty());
        // getPushToken resolves that same stored token as a JSON string.
        assertEquals(asList("resolve \"" + token + "\""), host.play(call("AppVersionManager.getPushToken")));

        // A push with isAudit "true" raises Audit_Notifi before its notification; with "false"
        // only the notification follows.
        assertEquals(asList("event Audit_Notifi {}", "notification 审核"),
                host.play("{\"push\":{\"title\":\"审核\",\"text\":\"ok\",\"extra\":{\"isAudit\":\"true\"}}}"));
        assertEquals(asList("notification 通知"), host.play("{\"push\":{\"title\":\"通知\",\"text\":\"no\",\"extra\":{\"isAudit\":\"false\"}}}"));
    }

    @Test
    public void aStartAfterAnEarlierAgreementStartsTheSdks() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setPrefString(app, "isPOLICYSHOW", "true");
        app.onCreate();
        // Idling lets queued main-thread work finish before the token is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getPrefString(app, "apnToken", "").isEmpty());
    }

    @Test
    public void policyOpensInLawsActivityWhichShowsTitleAndClosesOnBack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.html", exchange -> {
            byte[] page = "<html><head><title>隐私政策</title></head><body>…</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        start();
        try {
            // The server is stopped once showPolicy has answered; the page title is checked after
            // that.
            assertEquals(asList("activity LawsActivity"), host.play(call("PolicyShowManager.showPolicy",
                    "\"http://127.0.0.1:" + server.getAddress().getPort() + "/p.html\"")));
        } finally {
            server.stop(0);
        }
        // The title view shows the text of the page's title element.
        assertEquals("隐私政策", ((TextView) host.find("tv_title_laws", null)).getText().toString());
        host.play("{\"click\":\"rl_back_laws\"}");
        // After the back click, find returns null for the web view.
        assertEquals(null, host.find("wv_laws", null));

        // An empty URL still opens LawsActivity, then shows a toast.
        assertEquals(asList("activity LawsActivity", "toast 连接错误"), host.play(call("PolicyShowManager.showPolicy", "\"\"")));
    }

    @Test
    public void fingerprintEnrolsLogsInFailsAndLocks() throws Exception {
        start();
        // Before the ready event checkFinger answers 1; after it, -1.
        assertEquals(asList("callback cb [1]"), host.play(call("FingerLoginManager.checkFinger", "\"cb\"")));
        assertEquals(asList("callback cb [-1]"), host.play("{\"fingerprint\":\"ready\"}", call("FingerLoginManager.checkFinger", "\"cb\"")));

        String enrolled = host.play(call("FingerLoginManager.enrollFinger", "\"finger-7\"", "\"open-1\""), "{\"fingerprint\":\"touch\"}").get(0);
        // Enrolment succeeds on a touch, and its data does not contain the raw id finger-7.
        assertTrue(enrolled, enrolled.startsWith("event onAuthenSucceeded {\"data\":") && !enrolled.contains("finger-7"));
        assertEquals(asList("event onAuthenFail {}"), host.play(call("FingerLoginManager.loginFinger"), "{\"fingerprint\":\"wrong\"}"));
        // After a wrong finger fails the login, a touch succeeds and returns the enrolled id.
        assertEquals(asList("event onAuthenSucceeded {\"data\":\"finger-7\"}"), host.play("{\"fingerprint\":\"touch\"}"));

        Field helperField = FingerLoginManager.class.getDeclaredField("mHelper");
        helperField.setAccessible(true);
        Field modulesField = CatalystInstance.class.getDeclaredField("mModules");
        modulesField.setAccessible(true);
        // The module's FingerprintHelper is reached through the catalyst's module map so a lockout
        // error can be raised on it directly.
        FingerprintHelper helper = (FingerprintHelper) helperField.get(((Map<?, ?>) modulesField.get(host.catalyst)).get("FingerLoginManager"));
        // Only answers recorded after this point are compared.
        int before = host.answers().size();
        helper.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        host.play();
        // A lockout reports 30 as its message.
        assertEquals(asList("event onAuthenErr {\"message\":\"30\"}"), host.answers().subList(before, host.answers().size()));
        // After cancel, a touch answers nothing.
        assertEquals(asList(), host.play(call("FingerLoginManager.cancelFinger"), "{\"fingerprint\":\"touch\"}"));

        // The lock outlives the attempt: 29 s after an error a login counts down the last second.
        PreferenceUtils.setPrefLong(host.activity, "lastTime", System.currentTimeMillis() - 29000);
        before = host.answers().size();
        host.play(call("FingerLoginManager.loginFinger"));
        // With 29 of the 30 seconds gone, the countdown reports 1.
        assertEquals(asList("event onAuthenErr {\"message\":\"1\"}"), host.answers().subList(before, host.answers().size()));
        // The sleep moves the wall clock that lastTime is measured against, and idling the looper
        // runs the countdown's next step.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        List<String> answers = host.answers();
        // When the countdown ends, the latest answer is onAuthenRe.
        assertEquals("event onAuthenRe {}", answers.get(answers.size() - 1));
    }

    @Test
    public void deviceLoginRejectsWithTheCodesMessage() {
        start();
        // Without a SIM the login rejects with code 200002; with a SIM but mobile data off, with
        // 200010.
        assertEquals(asList("reject 200002 没有sim卡，插入sim卡后重试！"), host.play("{\"device\":{\"sim\":\"absent\"}}", call("DeviceLoginManager.getLoginToken")));
        assertEquals(asList("reject 200010 未开启移动网络，检查手机移动网络是否开启！"),
                host.play("{\"device\":{\"sim\":\"ready\",\"mobileData\":false}}", call("DeviceLoginManager.getLoginToken")));
        // An unlisted code gets the generic message with the code appended, while 103911 has its
        // own message.
        assertEquals("登录失败，请使用其他登录方式！12345", AliPNTokenErrUtils.getTokenErrMessage(12345));
        assertEquals("请求过于频繁，请过半小时后重试！", AliPNTokenErrUtils.getTokenErrMessage(103911));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeInAnImageIsRead() throws Exception {
        start();
        // Encodes the text as a 200 × 200 QR matrix, which is drawn pixel by pixel with set bits
        // black and the rest white.
        BitMatrix matrix = new QRCodeWriter().encode("https://m.example/code/42", BarcodeFormat.QR_CODE, 200, 200);
        // The test's native graphics mode gives real pixels to setPixel and PNG compression, so
        // the image can be decoded.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File qr = new File(host.activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // scanImage takes the file path and resolves the encoded text.
        assertEquals(asList("resolve \"https://m.example/code/42\""), host.play(call("ScanCodeManager.scanImage", "\"" + qr + "\"")));

        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(qr)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The all-white image holds no code, so the scan rejects with -1.
        assertEquals(asList("reject -1 未识别到二维码"), host.play(call("ScanCodeManager.scanImage", "\"" + qr + "\"")));
    }
}
