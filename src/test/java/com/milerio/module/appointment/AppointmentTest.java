/*
 * Exercises the offline-course appointment views, namely the voucher, the main holder's enrolment
 * list, a user's appointment, today's reminder card and the live background, by creating them
 * through JsHost, feeding JSON props and reading the inflated TextViews back by resource id.
 * code(), enrol() and user() build the data, each filling the OFFLINE course template's staff name
 * through String.format. Clicks are played as host lines or performClick calls; their effects are
 * checked in host answers (since() slices those after a saved count), toasts, dialogs, the share
 * popup, saved images and the calendar provider.
 */
package com.milerio.module.appointment;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milerio.MainActivity;
import com.milerio.R;
import com.milerio.module.appointment.comps.MainHolderCellView;
import com.milerio.module.appointment.view.LiveHomeBgManager;
import com.milerio.module.appointment.view.OfflineRemindManager;
import com.milerio.utils.PreferenceUtils;
import com.milerio.widget.citys.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jshost.JsHost;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppointmentTest {
    /**
     * Course start in epoch millis; every end time is derived from it, three hours later for
     * OFFLINE (3 * 3600000 ms).
     */
    private static final long START = 1767225600000L; // 2026-01-01 00:00 UTC
    /**
     * Passed as labelType: only statuses 3 and 5 get a text and colour, so a status such as 6 has
     * no label.
     */
    private static final String LABELS = "[{\"status\":3,\"text\":\"报名成功\",\"color\":\"#4CAF50\"},"
            + "{\"status\":5,\"text\":\"已签到\",\"color\":\"#2196F3\"}]";
    /**
     * staff_name holds the only %s, so every use goes through String.format; the address object
     * has no nested braces, which lets a regex strip it whole.
     */
    private static final String OFFLINE = "{\"id\":42,\"title\":\"管理课\",\"start_time\":" + START + ",\"end_time\":" + (START + 3 * 3600000L)
            + ",\"tel\":\"400-555-0199\",\"contacts\":\"李四\",\"contacts_phone\":\"13900000000\",\"staff_name\":\"%s\","
            + "\"address\":{\"provincename\":\"上海\",\"cityname\":\"上海\",\"address\":\"南京路1号\",\"site\":\"一号厅\","
            + "\"detail_place\":\"3楼\",\"map_x\":121.4,\"map_y\":31.2}}";

    private JsHost host;

    private void start() {
        host = new JsHost().start();
    }

    private static String code(int status) {
        // Only the voucher status varies; the course is always OFFLINE with staff name 王五.
        return "{\"code\":\"C1\",\"codeDetail\":{\"checkcode\":\"88886666\",\"status\":" + status + ",\"name\":\"张三\","
                + "\"phone\":\"13800000000\",\"email\":\"z@example.com\"},\"offlineInfo\":" + String.format(OFFLINE, "王五") + "}";
    }

    private static String props(String id, String name, String json) {
        // The value is sent as a JSON string, quoted and escaped by JSONObject.quote, not as a
        // nested object, e.g. props("c", "fetchData", "{}") gives
        // {"props":{"fetchData":"{}"},"id":"c"}.
        return "{\"props\":{\"" + name + "\":" + org.json.JSONObject.quote(json) + "},\"id\":\"" + id + "\"}";
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> since(int from) {
        List<String> answers = host.answers();
        // A copy, so answers recorded later do not change the returned list.
        return new ArrayList<>(answers.subList(from, answers.size()));
    }

    private void grant(String... permissions) {
        // Granted on the application's shadow, so permission checks made through the app context
        // see them.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void voucherShowsTheCodeSharesSavesAndSetsAReminder() throws Exception {
        start();
        // The 100 ms wait lets the voucher finish filling in its fields and code image before they
        // are read.
        host.play("{\"view\":\"CheckCodeViewManager\",\"id\":\"c\"}", props("c", "fetchData", code(3)), "{\"wait\":100}");
        View view = host.catalyst.getView("c");
        assertEquals("管理课", text(view, R.id.tv_title));
        assertEquals("返回", text(view, R.id.tv_exit));
        assertEquals("分享", text(view, R.id.tv_share));
        // The end time is formatted in the local time zone and matched only as a suffix, so the
        // start part of the range is not tied to one format.
        assertTrue(text(view, R.id.tv_time).endsWith("-" + new java.text.SimpleDateFormat("HH:mm").format(START + 3 * 3600000L)));
        assertTrue(text(view, R.id.tv_signTime).endsWith(" 签到)"));
        assertEquals("上海 上海 南京路1号", text(view, R.id.tv_location));
        assertEquals("一号厅 3楼", text(view, R.id.tv_site));
        assertEquals("张三", text(view, R.id.tv_name));
        assertEquals("会场接待", text(view, R.id.tv_phone_info));
        assertEquals("券号  88886666", text(view, R.id.tv_check_code));
        assertTrue(((ImageView) view.findViewById(R.id.iv_code)).getDrawable() instanceof BitmapDrawable);
        // The status badge stays hidden for status 3.
        assertEquals(View.GONE, view.findViewById(R.id.ll_float).getVisibility());

        // share sheet: the WeChat row shares the code's page
        host.play("{\"click\":\"iv_share\",\"id\":\"c\"}");
        // The share sheet is a PopupWindow, found as the latest one shown by the application.
        PopupWindow sheet = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        // A click line without an id reaches the open sheet; its one answer is the share event.
        List<String> shared = host.play("{\"click\":\"ll_we_chat\"}");
        assertEquals(1, shared.size());
        assertTrue(shared.get(0), shared.get(0).startsWith("event SHARE {\"url\":\"PgOfflineJoinCodeDetail/C1?isApp=true\",\"title\":\"云帆线下课参课券\",\"description\":\"课程名:管理课 举办时间:"));
        assertFalse(sheet.isShowing());

        // saving needs storage; it captures the card into the gallery
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int from = host.answers().size();
        // The replace turns the quoted "true" into a JSON boolean; the 3000 ms wait covers the
        // capture and the save.
        host.play(props("c", "isSnapMode", "true").replace("\"true\"", "true"), "{\"wait\":3000}");
        // The loading_end event comes after the toast, so the dialog stays up until saving is
        // done.
        assertEquals(asList("event DIALOG_EVENT {\"type\":\"loading_start\"}", "event SnapFinish {\"type\":\"SnapFinish\"}",
                "toast 图片已保存至相册", "event DIALOG_EVENT {\"type\":\"loading_end\"}"), since(from));
        // one picture in Pictures, the one the gallery lists
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file lands in Pictures, and it is the same file the media store lists.
        assertEquals(asList(pictures), host.media.images);

        // the remind bar opens the picker; a choice adds the event
        grant(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        host.play("{\"click\":\"ll_container\",\"id\":\"c\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        from = host.answers().size();
        // Index 1 of the first wheel is the one-day-before choice that the next lines check.
        option().setCurrentItem(1);
        host.play("{\"click\":\"btnSubmit\"}");
        assertEquals(asList("event DIALOG_EVENT {\"type\":\"time_setting_completed\"}"), since(from));
        assertEquals("开课前1天提醒", text(view, R.id.tv_remind));
        // The choice is stored in preferences under the course title, so another voucher of the
        // same course can read it.
        assertEquals("1天前", PreferenceUtils.getPrefString(host.activity, "管理课", ""));

        // back closes the picker through MainActivity's listener
        host.play("{\"click\":\"ll_container\",\"id\":\"c\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The back press goes through the activity, which closes the open picker.
        host.activity.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a new voucher of the course opens its picker on that reminder; another choice replaces
        // the course's event, and 暂不提醒 leaves none
        host.play("{\"view\":\"CheckCodeViewManager\",\"id\":\"c2\"}", props("c2", "fetchData", code(3)), "{\"click\":\"ll_container\",\"id\":\"c2\"}");
        // The new voucher reads the stored choice, so its picker opens on index 1.
        assertEquals(1, option().getCurrentItem());
        option().setCurrentItem(3);
        host.play("{\"click\":\"btnSubmit\"}");
        // Index 3 leaves one reminder of 10080 minutes (7 × 24 × 60) for the course; the event
        // from index 1 is gone.
        assertEquals(asList(10080), reminders("管理课"));
        host.play("{\"click\":\"ll_container\",\"id\":\"c2\"}");
        option().setCurrentItem(0);
        host.play("{\"click\":\"btnSubmit\"}");
        // Index 0 removes the course's event, so no reminder minutes remain.
        assertEquals(asList(), reminders("管理课"));
    }

    private static WheelView option() {
        // The first wheel of the most recently shown dialog, which is the open reminder picker.
        return ShadowDialog.getLatestDialog().findViewById(R.id.options1);
    }

    /** The reminder minutes of each calendar event of the course. */
    private List<Integer> reminders(String title) {
        List<Integer> minutes = new ArrayList<>();
        ContentResolver resolver = host.activity.getContentResolver();
        // Events are looked up by exact title, then each event's reminders by its id, so minutes
        // from every matching event are gathered.
        try (Cursor events = resolver.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID},
                CalendarContract.Events.TITLE + "=?", new String[]{title}, null)) {
            while (events.moveToNext()) {
                try (Cursor reminder = resolver.query(CalendarContract.Reminders.CONTENT_URI, new String[]{CalendarContract.Reminders.MINUTES},
                        CalendarContract.Reminders.EVENT_ID + "=?", new String[]{events.getString(0)}, null)) {
                    while (reminder.moveToNext()) minutes.add(reminder.getInt(0));
                }
            }
        }
        return minutes;
    }

    @Test
    public void voucherTitleOpensTheCourseOrSaysItIsOffline() {
        start();
        host.play("{\"view\":\"CheckCodeViewManager\",\"id\":\"c\"}", props("c", "fetchData", code(3)),
                "{\"props\":{\"isNeedRemind\":false},\"id\":\"c\"}");
        View view = host.catalyst.getView("c");
        // isNeedRemind false hides the remind bar completely; isToday then keeps its space but
        // leaves it invisible.
        assertEquals(View.GONE, view.findViewById(R.id.ll_container).getVisibility());
        host.play("{\"props\":{\"isToday\":true},\"id\":\"c\"}");
        assertEquals("今日参课提醒", text(view, R.id.tv_checkcode_title));
        assertEquals(View.INVISIBLE, view.findViewById(R.id.ll_container).getVisibility());
        // Tapping the title emits the course id, 42, from offlineInfo.
        assertEquals(asList("event TRANSFORM_OFFLINE_DETAIL {\"id\":42}"), host.play("{\"click\":\"ll_title\",\"id\":\"c\"}"));
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same tap emits noNetworkRemind instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(asList("event SnapFinish {\"type\":\"noNetworkRemind\"}"), host.play("{\"click\":\"ll_title\",\"id\":\"c\"}"));
    }

    @Test
    public void voucherBadgesFollowTheStatus() {
        start();
        // Each pair is a status and the badge text it must show; each creates its own view, s plus
        // the status, so the views do not clash.
        String[][] badges = {{"5", "签到成功"}, {"6", "缺席失效"}, {"10", "报名关闭"}};
        for (String[] badge : badges) {
            host.play("{\"view\":\"CheckCodeViewManager\",\"id\":\"s" + badge[0] + "\"}",
                    props("s" + badge[0], "fetchData", code(Integer.parseInt(badge[0]))));
            View view = host.catalyst.getView("s" + badge[0]);
            assertEquals(View.VISIBLE, view.findViewById(R.id.ll_float).getVisibility());
            assertEquals(badge[1], text(view, R.id.tv_float_text));
        }
    }

    @Test
    public void voucherWithoutAnAddressHidesTheSiteAndHasNoMap() {
        start();
        // The regex removes the whole address object; other voucher fields still fill in.
        host.play("{\"view\":\"CheckCodeViewManager\",\"id\":\"c\"}", props("c", "fetchData", code(3).replaceAll(",\"address\":\\{[^}]*}", "")));
        View view = host.catalyst.getView("c");
        assertEquals("张三", text(view, R.id.tv_name));
        assertEquals(View.GONE, view.findViewById(R.id.tv_site).getVisibility());
        // Tapping the location without an address gives only a toast.
        assertEquals(asList("toast 暂无地理位置信息哦~"), host.play("{\"click\":\"ll_location\",\"id\":\"c\"}"));
    }

    /**
     * Only MainHolderCellView children are counted; the container also holds other children, such
     * as the header with the count and course name.
     */
    private static List<MainHolderCellView> cells(ViewGroup list) {
        List<MainHolderCellView> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof MainHolderCellView) cells.add((MainHolderCellView) list.getChildAt(i));
        }
        return cells;
    }

    /**
     * The code field is always k followed by the checkcode, e.g. 111 gives k111.
     */
    private static String enrol(String name, String checkcode, int status) {
        return "{\"name\":\"" + name + "\",\"phone\":\"1\",\"email\":\"e\",\"checkcode\":\"" + checkcode
                + "\",\"code\":\"k" + checkcode + "\",\"status\":" + status + "}";
    }

    @Test
    public void mainHolderListsEnrolmentsAndSharesAndSavesThem() throws Exception {
        start();
        String data = "{\"offlineInfo\":" + String.format(OFFLINE, "") + ",\"enrollDetail\":["
                + enrol("甲", "111", 3) + "," + enrol("乙", "", 5) + "," + enrol("丙", "333", 6) + "]}";
        // The _id prop, abc, becomes the tail of the share URL checked further down.
        host.play("{\"view\":\"MainHolderAppointmentViewManager\",\"id\":\"m\"}", props("m", "labelType", LABELS),
                props("m", "fetchData", data), "{\"props\":{\"_id\":\"abc\"},\"id\":\"m\"}", "{\"wait\":100}");
        View view = host.catalyst.getView("m");
        ViewGroup list = view.findViewById(R.id.ll_container);
        List<MainHolderCellView> cells = cells(list);
        assertEquals(3, cells.size());
        assertEquals("参课明细(3)", text(list, R.id.tv_num));
        assertEquals("管理课", text(list, R.id.tv_offline_name));
        assertEquals("报名成功", text(cells.get(0), R.id.tv_status));
        assertEquals("已签到", text(cells.get(1), R.id.tv_status));
        // Status 6 is not in LABELS, so the cell hides its label and adds (失效) after the code.
        assertEquals(View.INVISIBLE, cells.get(2).findViewById(R.id.tv_status).getVisibility());
        assertEquals("券号 333(失效)", text(cells.get(2), R.id.tv_check_code));
        // the footer shows at the bottom, the list above it
        View footer = view.findViewById(R.id.bottom);
        assertTrue(footer.isShown() && footer.getHeight() > 0);
        // The footer's top equals the scroll container's bottom, so the list ends where the footer
        // starts.
        assertEquals(footer.getTop(), view.findViewById(R.id.sv_container).getBottom());

        cells.get(0).findViewById(R.id.fl_container).performClick();
        // Playing no lines still collects the event the click queued, so it can be read as the
        // last answer.
        host.play();
        assertEquals("event TRANSFORM_CODE_DETAIL {\"id\":42,\"checkcode\":\"111\",\"code\":\"k111\"}",
                host.answers().get(host.answers().size() - 1));
        int from = host.answers().size();
        cells.get(1).findViewById(R.id.fl_container).performClick();
        // A blank checkcode gives a toast and no event, so the answer count stays the same.
        assertEquals("参课码异常", ShadowToast.getTextOfLatestToast());
        assertEquals(from, host.answers().size());

        // Setting share to true opens the sheet that the following click uses.
        host.play("{\"props\":{\"share\":true},\"id\":\"m\"}");
        List<String> shared = host.play("{\"click\":\"ll_we_chat\"}");
        assertTrue(shared.get(0), shared.get(0).startsWith("event SHARE {\"url\":\"PgOffLlineMainHolderEnrollDetail/abc\""));

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The sheet is opened again for the download row, now with storage granted.
        host.play("{\"props\":{\"share\":true},\"id\":\"m\"}");
        from = host.answers().size();
        host.play("{\"click\":\"ll_download\"}", "{\"wait\":3000}");
        assertEquals(asList("event DIALOG_EVENT {\"type\":\"loading_start\"}", "toast 图片已保存至相册", "event DIALOG_EVENT {\"type\":\"loading_end\"}"), since(from));
        // the same data again shows the same list, not a second one
        host.play(props("m", "fetchData", data));
        assertEquals(3, cells(list).size());
    }

    private View user(String mainHolderName, String staffName) {
        String data = "{\"offlineInfo\":" + String.format(OFFLINE, staffName) + ",\"enrollDetail\":{\"name\":\"张三\","
                + "\"is_invited\":true,\"enrollAccount\":\"boss\",\"phone\":\"1\",\"email\":\"e\",\"status\":3,"
                + "\"post_date\":" + START + ",\"mainHolderName\":\"" + mainHolderName + "\"}}";
        // The id joins both names, so each combination gets its own view.
        String id = "u" + mainHolderName + staffName;
        host.play("{\"view\":\"UserAppointmentViewManager\",\"id\":\"" + id + "\"}", props(id, "labelType", LABELS), props(id, "fetchData", data));
        return host.catalyst.getView(id);
    }

    private String sentence(View view) {
        StringBuilder out = new StringBuilder();
        // Only visible parts are joined, so hidden ones drop out of the sentence.
        int[] ids = {R.id.tv_bottom1, R.id.tv_bottom2, R.id.tv_bottom3, R.id.tv_bottom4, R.id.tv_bottom5, R.id.tv_bottom6};
        for (int id : ids) {
            TextView part = view.findViewById(id);
            if (part.getVisibility() == View.VISIBLE) out.append(part.getText());
        }
        return out.toString();
    }

    @Test
    public void userAppointmentShowsHeaderCellBottomSentenceAndDialsAfterAsking() {
        start();
        View view = user("老板", "顾问");
        assertEquals("管理课", text(view, R.id.tv_offline_name));
        assertEquals("报名人:boss", text(view, R.id.tv_enroll_by));
        assertEquals("报名成功", text(view, R.id.tv_status));
        // With both names, the sentence mentions the enroller 老板 and the consultant 顾问; the lines
        // below cover each name being empty.
        assertEquals("如有疑问请联系报名人老板或产品顾问顾问，或联系示例客服。", sentence(view));
        assertEquals("如有疑问请联系示例客服。", sentence(user("", "")));
        assertEquals("如有疑问请联系示例产品顾问顾问，或联系示例客服。", sentence(user("", "顾问")));
        assertEquals("如有疑问请联系报名人老板，或联系示例客服。", sentence(user("老板", "")));

        view.findViewById(R.id.tv_detail).performClick();
        host.play();
        assertEquals("event TRANSFORM_OFFLINE_DETAIL {\"id\":42}", host.answers().get(host.answers().size() - 1));

        view.findViewById(R.id.ll_hotline).performClick();
        assertEquals("400-555-0199", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Tv_hint)).getText().toString());
        // The hotline first shows a confirmation dialog with the number; nothing is dialed yet.
        assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
        // rl_layout2 in that dialog confirms the call.
        host.play("{\"click\":\"rl_layout2\"}");
        // The dial intent is read from the application's shadow rather than the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0199", dial.getDataString());
    }

    @Test
    public void todaysCodeAndTheLiveBackgroundShow() {
        start();
        String today = "{\"checkcode\":\"5555\",\"title\":\"管理课\",\"site\":\"一号厅\",\"start_time\":" + START
                + ",\"end_time\":" + (START + 3600000L) + ",\"address\":\"南京路1号\"}";
        host.play("{\"view\":\"OfflineRemindManager\",\"id\":\"r\"}", props("r", "fetchData", today),
                "{\"view\":\"LiveHomeBgManager\",\"id\":\"bg\"}");
        View view = host.catalyst.getView("r");
        assertEquals("券号  5555", text(view, R.id.tv_offlinecode));
        assertEquals("管理课", text(view, R.id.tv_offlinetitle));
        assertEquals("一号厅", text(view, R.id.tv_offlinehc));
        assertEquals("南京路1号", text(view, R.id.tv_offlineaddress));
        // Only the dash between the start and end times is checked, not their formatting.
        assertTrue(text(view, R.id.tv_offlinetime).contains("-"));
        // The background view must have at least one child after creation.
        assertNotNull(((ViewGroup) host.catalyst.getView("bg")).getChildAt(0));
    }
}
