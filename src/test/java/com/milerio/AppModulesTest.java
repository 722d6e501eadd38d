/*
 * Robolectric tests that drive the app's JS-facing modules and views through a JsHost. play takes
 * calls built by Hosts.call, or raw JSON messages, and returns the answers they produced as
 * strings such as "callback name [args]", "resolve value" or "event name {json}". Each test starts
 * a fresh host and plays calls. It then checks those strings together with Android state read back
 * through Robolectric shadows, the host's activity, its recorded calendar inserts or its view
 * registry. An empty answer list means the call answered nothing.
 */
package com.milerio;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.widget.codeInput.CodeInputViewMananger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppModulesTest {
    /**
     * Set by start so tests can reach the host's activity and helpers.
     */
    private JsHost host;

    private JsHost start() {
        host = new JsHost().start();
        return host;
    }

    /**
     * Writes a file of the given number of zero bytes, replacing any old content.
     */
    private static void write(File file, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void appCacheIsSizedAndCleared() throws Exception {
        start();
        File cached = new File(host.activity.getCacheDir(), "c.bin");
        File kept = new File(host.activity.getFilesDir(), "f.bin");
        write(cached, 1024);
        write(kept, 512);
        cached.setLastModified(0);
        kept.setLastModified(0);
        String size = host.play(call("AppCacheManager.getAppCacheSize", "\"ok\"", "\"failed\"")).get(0);
        // 1024 + 512 = 1536 bytes reads as 1.5 KB, so the size counts the files dir along with the
        // cache dir; only the prefix and suffix are checked, which leaves the digit format free.
        assertTrue(size, size.startsWith("callback ok [\"1.5") && size.endsWith("KB\"]"));
        // Clearing answers an empty string and removes the files in both directories.
        assertEquals(asList("callback ok [\"\"]"), host.play(call("AppCacheManager.clearAppCache", "\"ok\"", "\"failed\"")));
        assertEquals(0, host.activity.getCacheDir().list().length);
        assertFalse(kept.exists());
        // An emptied cache reports an empty string rather than a zero size.
        assertEquals(asList("callback ok [\"\"]"), host.play(call("AppCacheManager.getAppCacheSize", "\"ok\"", "\"failed\"")));

        // Without a current activity the call must answer through the failure callback with a
        // non-empty message.
        host.activity.getReactContext().setCurrentActivity(null);
        String error = host.play(call("AppCacheManager.getAppCacheSize", "\"ok\"", "\"failed\"")).get(0);
        assertTrue(error, error.startsWith("callback failed [\"") && error.length() > "callback failed [\"\"]".length());
    }

    @Test
    public void appVersionImeiAndPushToken() {
        start();
        // Version code and name as the test build carries them.
        assertEquals(asList("callback cb [{\"VersionCode\":1,\"VersionName\":\"1.0.0\"}]"),
                host.play(call("AppVersionManager.getVersion", "\"cb\"")));
        // Only the prefix is checked, since the identifier depends on the device.
        assertTrue(host.play(call("AppVersionManager.getIMEI", "\"cb\"")).get(0).startsWith("callback cb [{\"Imei\":"));
        // With no stored token the promise resolves to an empty string.
        assertEquals(asList("resolve \"\""), host.play(call("AppVersionManager.getPushToken")));
        // Stores the value under apnToken, the key that getPushToken is then seen to read.
        com.milerio.utils.PreferenceUtils.setPrefString(host.activity, "apnToken", "tok");
        assertEquals(asList("resolve \"tok\""), host.play(call("AppVersionManager.getPushToken")));
    }

    @Test
    public void calendarEventNeedsPermissionThenAddsAndRecordsTheReminder() {
        start();
        String event = "{\"title\":\"Course\",\"address\":\"Hall\",\"startTime\":\"1700000000000\","
                + "\"endTime\":\"1700003600000\",\"minutes\":1440}";
        // Without calendar permission the call answers nothing and asks for write, then read,
        // access.
        assertEquals(asList(), host.play(call("CalendarEventManager.addEvent", event, "\"ok\"", "\"failed\"")));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // Once permission is granted, success comes as a callback with no arguments.
        assertEquals(asList("callback ok []"), host.play(call("CalendarEventManager.addEvent", event, "\"ok\"", "\"failed\"")));
        List<String> inserted = new ArrayList<>();
        for (Uri uri : host.calendar.uris) inserted.add(uri.getPath());
        // Inserts run in order: a calendar, the event, then its reminder.
        assertEquals(asList("/calendars", "/events", "/reminders"), inserted);
        assertEquals("Course", host.calendar.values.get(1).getAsString(CalendarContract.Events.TITLE));
        // The reminder points at event id 2 and fires 1440 minutes, one day, ahead.
        assertEquals(2, (int) host.calendar.values.get(2).getAsInteger(CalendarContract.Reminders.EVENT_ID));
        assertEquals(1440, (int) host.calendar.values.get(2).getAsInteger(CalendarContract.Reminders.MINUTES));
        // The recorded reminder is read back by title as 1天前, one day before; an unknown title
        // gives 无, none.
        assertEquals(asList("callback cb [\"1天前\"]"), host.play(call("CalendarEventManager.getEventRecord", "{\"title\":\"Course\"}", "\"cb\"")));
        assertEquals(asList("callback cb [\"无\"]"), host.play(call("CalendarEventManager.getEventRecord", "{\"title\":\"Other\"}", "\"cb\"")));
    }

    @Test
    public void keyboardSdkClipboardAndVisibleHeightChanges() {
        start();
        // 35 is the SDK level the Robolectric run reports.
        assertEquals(asList("callback cb [35]"), host.play(call("KeyBoardManager.getAndroidSdkVer", "\"cb\"")));
        host.play(call("KeyBoardManager.copyText", "\"copied\"", "\"cb\""));
        ClipboardManager clipboard = (ClipboardManager) host.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getText().toString());

        host.play(call("KeyBoardManager.setOnKeyboardChangeListener"));
        // A visible-height change of 150 raises no event.
        assertEquals(asList(), host.play("{\"keyboard\":150}"));
        // 450 shows the keyboard and 0 dismisses it, with the dismiss event carrying the last
        // shown height.
        assertEquals(asList("event keyBoardShow {\"height\":450}", "event keyBoardDismiss {\"height\":450}"),
                host.play("{\"keyboard\":450}", "{\"keyboard\":0}"));
        host.play(call("KeyBoardManager.removeOnKeyboardChangeListener"));
        // After removal the same change is silent.
        assertEquals(asList(), host.play("{\"keyboard\":450}"));
    }

    @Test
    public void appIconSwitchesBetweenTheTwoLauncherEntries() {
        start();
        PackageManager pm = host.activity.getPackageManager();
        ComponentName main = new ComponentName(host.activity, "com.milerio.MainActivity");
        ComponentName other = new ComponentName(host.activity, "com.milerio.MainActivity1");
        // "1" turns on the MainActivity1 launcher entry and turns off MainActivity; "0" reverses
        // it.
        host.play(call("ChageAppIconManager.chageAppIcon", "\"1\""));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(other));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        host.play(call("ChageAppIconManager.chageAppIcon", "\"0\""));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(other));
    }

    @Test
    public void toastDeviceInfoAndFreeSpace() {
        start();
        host.play(call("CustomToast.show", "\"hello\""));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        String info = host.play(call("DeviceInfoManager.getDeviceInfo", "\"cb\"")).get(0);
        // The device id comes last and is left unchecked.
        assertTrue(info, info.startsWith("callback cb [{\"brand\":\"" + android.os.Build.BRAND + "\",\"model\":\""
                + android.os.Build.MODEL + "\",\"systemVersion\":\"" + android.os.Build.VERSION.RELEASE + "\",\"appVersion\":\"1.0.0\",\"deviceId\":"));
        // 100 blocks, 50 free and 40 available; ShadowStatFs uses 4096-byte blocks, so 40 × 4096 =
        // 163840 bytes are expected.
        ShadowStatFs.registerStats(host.activity.getExternalFilesDir(null), 100, 50, 40);
        assertEquals(asList("resolve " + (40L * 4096)), host.play(call("DeviceMemoryManager.getAvailableSize")));
    }

    @Test
    public void orientationChangesAreEmittedOnce() {
        start();
        host.play(call("OrientationRotateEventManager.start"));
        // The repeated portrait is dropped: only changes are emitted.
        assertEquals(asList("event OrientationRotateEvent {\"orientation\":\"portrait\"}", "event OrientationRotateEvent {\"orientation\":\"landscape\"}"),
                host.play("{\"rotate\":\"portrait\"}", "{\"rotate\":\"portrait\"}", "{\"rotate\":\"landscape\"}"));
        host.play(call("OrientationRotateEventManager.stop"));
        // After stop, rotations emit nothing.
        assertEquals(asList(), host.play("{\"rotate\":\"portrait\"}"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textIsMeasuredInLines() {
        // NATIVE graphics mode gives real font metrics, which line counting relies on.
        start();
        String one = host.play(call("TextViewMeasureManager.measure", "{\"text\":\"ab\",\"fontSize\":14,\"width\":300}", "\"cb\"")).get(0);
        assertTrue(one, one.startsWith("callback cb [{\"lineCount\":1,"));
        // Forty words at width 60 must wrap, so the count can't be 1.
        String many = host.play(call("TextViewMeasureManager.measure",
                "{\"text\":\"" + "word ".repeat(40) + "\",\"fontSize\":14,\"width\":60}", "\"cb\"")).get(0);
        assertFalse(many, many.startsWith("callback cb [{\"lineCount\":1,"));
    }

    @Test
    public void loadingDialogShowsABouncingIconAndHides() {
        start();
        host.play(call("FakeDialogManager.show"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View icon = dialog.findViewById(android.R.id.content);
        // The content view's first child must have an animation attached.
        assertNotNull(((android.view.ViewGroup) icon).getChildAt(0).getAnimation());
        host.play(call("FakeDialogManager.hide"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkedTextIsCutToMaxLinesWithColouredPrefixAndSuffix() {
        start();
        // Two views are made, then props go to t only; t2 is left alone.
        host.play("{\"view\":\"LinkedfTextView\",\"id\":\"t\"}", "{\"view\":\"LinkedfTextView\",\"id\":\"t2\"}",
                "{\"props\":{\"param\":{\"textSize\":14,\"textColor\":\"#333333\",\"suffixColor\":\"#FF0000\",\"maxLine\":2,"
                        + "\"containerWidth\":10,\"suffix\":\"...全文\",\"content\":\"" + "x".repeat(50) + "\",\"prefix\":\"[P]\","
                        + "\"prefixColor\":\"#00FF00\"}},\"id\":\"t\"}");
        TextView view = (TextView) host.catalyst.getView("t");
        String text = view.getText().toString();
        assertTrue(text, text.startsWith("[P]") && text.endsWith("...全文"));
        // Shorter than the 53 characters of the prefix plus all 50 x's, so the content was cut to
        // fit two lines.
        assertTrue(text, text.length() < 53);
        Spanned spanned = (Spanned) view.getText();
        List<Integer> colours = new ArrayList<>();
        for (ForegroundColorSpan span : spanned.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            colours.add(span.getForegroundColor());
        }
        // The prefix colour and the suffix colour both appear as spans.
        assertTrue(colours.containsAll(asList(Color.parseColor("#00FF00"), Color.parseColor("#FF0000"))));
        ForegroundColorSpan last = spanned.getSpans(text.length() - 1, text.length(), ForegroundColorSpan.class)[0];
        // The last character lies in the suffix, coloured #FF0000.
        assertEquals(Color.parseColor("#FF0000"), last.getForegroundColor());
    }

    @Test
    public void codeInputFillsMovesBackAndLocks() {
        start();
        host.play("{\"view\":\"CodeInputViewMananger\",\"id\":\"c\"}");
        View codeView = host.catalyst.getView("c");
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        List<String> typed = host.play("{\"type\":\"123456\",\"id\":\"c\"}");
        // One change event per typed character.
        assertEquals(6, typed.size());
        assertEquals("event onInvitedCodeChanged {\"code\":\"123456\"}", typed.get(5));
        // Filling the last field gives up focus.
        assertFalse(codeView.findViewById(R.id.et6).isFocused());

        // on the third field, delete clears it; a second delete moves back and clears the second
        codeView.findViewById(R.id.et3).requestFocus();
        List<String> deleted = host.play("{\"type\":\"\\b\\b\",\"id\":\"c\"}");
        assertEquals(R.id.et2, codeView.findFocus().getId());
        // From 123456, clearing the third and second fields leaves 1456, since the code joins the
        // filled fields.
        assertEquals("event onInvitedCodeChanged {\"code\":\"1456\"}", deleted.get(deleted.size() - 1));

        // Answers so far, to prove that the props below add none.
        int count = host.answers().size();
        // Content set through props fills all six fields, disables them and raises no change
        // event.
        host.play("{\"props\":{\"statContent\":{\"content\":\"AB12CD\",\"isEditable\":false}},\"id\":\"c\"}");
        for (int i = 0; i < 6; i++) {
            EditText field = codeView.findViewById(ids[i]);
            assertEquals("AB12CD".substring(i, i + 1), field.getText().toString());
            assertFalse(field.isEnabled());
        }
        assertEquals(count, host.answers().size());
        // a locked field can't take focus, so it takes no keys
        assertEquals(asList(), host.play("{\"type\":\"9\",\"id\":\"c\"}"));
    }
}
