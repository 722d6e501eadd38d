/*
 * Drives the video player view "p" through bundle lines, against a temporary directory holding
 * video info, media and subtitle files. setUp points polyv.base at that directory and lists two
 * cast devices in cast.devices. start() can mark the policy agreed, then starts the host and
 * creates the view. playV1 sends the play parameters for v1 and returns only the answers they
 * produced, using since(). named() keeps the payloads of one event's answers. The tests cover
 * preparing, ticks and subtitles, commands, audio mode with its notification, gestures, casting,
 * time formatting and the lifecycle.
 */
package com.milerio.PolyvVod;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milerio.R;
import com.milerio.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * The first %s is the vid and the second is isAutoStart as a bare JSON boolean; every line
     * targets view id p.
     */
    private static final String PLAY = "{\"props\":{\"playParams\":{\"vid\":\"%s\",\"imagePath\":\"\",\"catalogTitle\":\"第一课\",\"isAutoStart\":%s}},\"id\":\"p\"}";
    private JsHost host;
    /**
     * A new temporary directory each test, filled by setUp and named by polyv.base.
     */
    private File source;

    private void write(String name, String text) throws Exception {
        Files.write(new File(source, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void setUp() throws Exception {
        source = Files.createTempDirectory("videos").toFile();
        // v1 lasts 5000 ms and has two bitrates and two subtitle languages. Only v1_2.mp4 is
        // written, and preparing reports bitrate 2 as the current one.
        write("v1.json", "{\"vid\":\"v1\",\"title\":\"第一课\",\"duration\":5000,\"df_num\":2,\"filesize\":[100,200],"
                + "\"files\":[\"v1_1.mp4\",\"v1_2.mp4\"],\"audio\":\"v1.mp3\",\"srt\":{\"中文\":\"zh.srt\",\"English\":\"en.srt\"},\"video_type\":3}");
        write("v1_2.mp4", "media");
        // The first cue (0.5–1.5 s) has an {\an8} tag and is answered as type 1 with the tag
        // removed. The second (1.5–4 s) has two lines joined by a newline and is answered as type
        // 2.
        write("zh.srt", "1\n00:00:00,500 --> 00:00:01,500\n{\\an8}※提示\n\n2\n00:00:01,500 --> 00:00:04,000\n你好\n世界\n");
        write("en.srt", "1\n00:00:00,000 --> 00:00:05,000\nhello\n");
        System.setProperty("polyv.base", source.toURI().toString());
        // Each entry is name@host; a search answers these as name and strInfo.
        System.setProperty("cast.devices", "客厅@tv.local,卧室@pj.local");
    }

    @After
    public void tearDown() {
        // Only polyv.base is cleared here; cast.devices stays set.
        System.clearProperty("polyv.base");
    }

    private void start(boolean agreed) {
        // The flag is stored before the host starts; only the casting test passes true.
        if (agreed) PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "isPOLICYSHOW", "true");
        host = new JsHost().start();
        host.play("{\"view\":\"PolyvVideoPlayManager\",\"id\":\"p\"}");
    }

    private List<String> since(int from) {
        return new ArrayList<>(host.answers().subList(from, host.answers().size()));
    }

    private List<String> named(List<String> answers, String event) {
        List<String> found = new ArrayList<>();
        // Skips "event " (6 characters), the name and one space, so the payload starts at the
        // name's length plus 7.
        for (String answer : answers) if (answer.startsWith("event " + event + " ")) found.add(answer.substring(event.length() + 7));
        return found;
    }

    private List<String> playV1() {
        int from = host.answers().size();
        // The 300 ms wait lets preparation and its events happen within this call.
        host.play(String.format(PLAY, "v1", "true"), "{\"wait\":300}");
        return since(from);
    }

    @Test
    public void playPreparesTicksShowsSubtitlesAndCompletes() {
        start(false);
        List<String> prepared = playV1();
        assertEquals(asList("\"5000\""), named(prepared, "OnPreparedListener"));
        assertEquals(asList("false"), named(prepared, "isLocalPlay"));
        assertEquals(asList("\"true\""), named(prepared, "hasAudioPath"));
        assertEquals(asList("[{\"name\":\"流畅\",\"value\":1},{\"name\":\"高清\",\"value\":2}]"), named(prepared, "videoBitRates"));
        assertEquals(asList("{\"name\":\"高清\",\"value\":2}"), named(prepared, "currentBitRate"));
        assertEquals(asList("{\"allSubTitle\":[\"中文\",\"English\"],\"currentSubTitle\":\"中文\"}"), named(prepared, "videoSubTitles"));
        assertEquals(asList("{\"status\":\"onPlay\"}"), named(prepared, "onPlayPauseListener"));

        int from = host.answers().size();
        // Five ticks at 1, 2, 3, 4 and 5 s follow, then completion. At 1 s the first cue shows. At
        // 2 s and 3 s the second shows. At 4 s, the second cue's end, and at 5 s there is nothing
        // (type -1).
        host.play("{\"wait\":5200}");
        List<String> played = since(from);
        assertEquals("{\"totalTime\":5000,\"currentTime\":1000,\"curTimeText\":\"00:01\",\"totalTimeText\":\"00:05\"}", named(played, "onResetTime").get(0));
        assertEquals(5, named(played, "onResetTime").size());
        assertEquals(asList("{\"type\":1,\"content\":\"※提示\"}", "{\"type\":2,\"content\":\"你好\\n世界\"}", "{\"type\":2,\"content\":\"你好\\n世界\"}",
                "{\"type\":-1,\"content\":\"\"}", "{\"type\":-1,\"content\":\"\"}"), named(played, "nowSubTitle"));
        assertEquals(asList("{\"status\":\"onCompletion\"}"), named(played, "onPlayPauseListener"));
    }

    @Test
    public void playParamsWithoutAutostartVidOrPlayableVideo() {
        start(false);
        // Without autostart only buffer_loading is answered, and none of the prepare events.
        assertEquals(asList("event buffer_loading \"true\""), host.play(String.format(PLAY, "v1", "false"), "{\"wait\":300}"));
        // Play parameters with no vid answer nothing.
        assertEquals(asList(), host.play("{\"props\":{\"playParams\":{\"catalogTitle\":\"x\"}},\"id\":\"p\"}", "{\"wait\":300}"));
        // An unknown vid has no info file and answers the load error with code 20001.
        assertEquals(asList("event onVideoPlayErrorListener \"视频信息加载失败，请检查网络后重试(error code 20001)\""),
                host.play(String.format(PLAY, "gone", "true"), "{\"wait\":300}"));
    }

    @Test
    public void commandsPauseStopSeekSpeedBitRateAndSubtitle() {
        start(false);
        playV1();
        // Pause toggles: the first answers onPause, and the second answers onPlay.
        assertEquals(asList("event onPlayPauseListener {\"status\":\"onPause\"}"), host.play("{\"command\":\"pause\",\"id\":\"p\"}"));
        assertEquals(asList("event onPlayPauseListener {\"status\":\"onPlay\"}"), host.play("{\"command\":\"pause\",\"id\":\"p\"}"));
        assertEquals(asList("event onPlayPauseListener {\"status\":\"onStop\"}"), host.play("{\"command\":\"stop\",\"id\":\"p\"}"));

        // After stopping, English subtitles and speed 2 are set. At double speed two waited
        // seconds bring a tick of 4000 ms, and the latest subtitle is the English cue.
        host.play("{\"command\":\"subtitle\",\"args\":[\"English\"],\"id\":\"p\"}", "{\"command\":\"speed\",\"args\":[2],\"id\":\"p\"}", "{\"wait\":1000}");
        List<String> faster = named(host.play("{\"wait\":1000}"), "onResetTime");
        assertTrue(faster.get(0), faster.get(0).contains("\"currentTime\":4000"));
        assertEquals("{\"type\":2,\"content\":\"hello\"}", named(host.answers(), "nowSubTitle").get(named(host.answers(), "nowSubTitle").size() - 1));

        // a completed video restarts from the clamped seek
        host.play("{\"wait\":1000}", "{\"command\":\"speed\",\"args\":[1],\"id\":\"p\"}");
        int from = host.answers().size();
        // A seek to 99999 is clamped to the 5000 ms length. It restarts a completed video
        // (onPlay), which then completes at once with a tick at 5000.
        host.play("{\"command\":\"seekto\",\"args\":[99999],\"id\":\"p\"}", "{\"wait\":1000}");
        List<String> restarted = since(from);
        assertEquals(asList("{\"status\":\"onPlay\"}", "{\"status\":\"onCompletion\"}"), named(restarted, "onPlayPauseListener"));
        assertTrue(named(restarted, "onResetTime").get(0).contains("\"currentTime\":5000"));

        assertEquals(asList("{\"name\":\"流畅\",\"value\":1}"),
                named(host.play("{\"command\":\"bitrate\",\"args\":[1],\"id\":\"p\"}", "{\"wait\":200}"), "currentBitRate"));
        // After stopOfplaying, no further ticks come during two seconds.
        host.play("{\"command\":\"stopOfplaying\",\"id\":\"p\"}");
        assertEquals(asList(), named(host.play("{\"wait\":2000}"), "onResetTime"));
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The first posted notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(0);
    }

    private View shown(Notification notification) {
        // Inflates the notification's RemoteViews into a throwaway parent, so that its title and
        // icons can be read.
        return notification.contentView.apply(host.activity, new FrameLayout(host.activity));
    }

    private int icon(View notification, int id) {
        // The drawable resource the ImageView's image was created from, read through its shadow.
        return shadowOf(((ImageView) notification.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void audioModeShowsTheCoverAndANotificationWhoseButtonsReachJs() {
        start(false);
        playV1();
        // The catalog arguments decide the arrow icons. After "3", next shows icon_player_next_b
        // and previous shows icon_player_pre. After "isNext", previous shows icon_player_pre_h.
        host.play("{\"command\":\"catalogChange\",\"args\":[\"3\"],\"id\":\"p\"}");
        List<String> audio = host.play("{\"command\":\"changeplayermode\",\"id\":\"p\"}", "{\"wait\":200}");
        // Switching to audio first answers buffer_loading true and the mode event "audio". It
        // shows the audio cover and posts an ongoing notification titled with the catalog title.
        assertEquals(asList("\"true\""), named(audio, "buffer_loading").subList(0, 1));
        assertEquals(asList("\"audio\""), named(audio, "setOnChangeModeListener"));
        assertEquals(View.VISIBLE, host.catalyst.getView("p").findViewById(R.id.rl_audio).getVisibility());
        View shown = shown(notification());
        assertEquals("第一课", ((TextView) shown.findViewById(R.id.tv_pn_title)).getText().toString());
        assertEquals(R.drawable.icon_player_next_b, icon(shown, R.id.iv_next));
        assertEquals(R.drawable.icon_player_pre, icon(shown, R.id.iv_pre));
        assertEquals(R.drawable.icon_player_zt, icon(shown, R.id.iv_zt));
        assertEquals("播放/暂停", ((TextView) ((ViewGroup) shown.findViewById(R.id.ll_zt)).getChildAt(1)).getText().toString());
        assertTrue((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        host.play("{\"command\":\"catalogChange\",\"args\":[\"isNext\"],\"id\":\"p\"}", "{\"command\":\"bitrate\",\"args\":[1],\"id\":\"p\"}");
        assertEquals(R.drawable.icon_player_pre_h, icon(shown(notification()), R.id.iv_pre));

        for (String action : new String[]{"noti_pre", "noti_pause", "noti_next"}) {
            // Each notification action broadcast reaches JS as onNotiBroadcastReceiver with that
            // action name.
            assertEquals(asList("event onNotiBroadcastReceiver \"" + action + "\""), host.play("{\"broadcast\":\"" + action + "\"}"));
        }
        // JS plays the next lesson, whose title the notification then shows
        assertTrue(host.play(String.format(PLAY, "v1", "true").replace("第一课", "第二课")).contains("notification 第二课"));
        // Closing from the notification answers the close, returns the mode to video, cancels the
        // notification and hides the audio cover.
        List<String> closed = host.play("{\"broadcast\":\"noti_close\"}", "{\"wait\":200}");
        assertTrue(closed.contains("event onNotiBroadcastReceiver \"noti_close\""));
        assertTrue(closed.contains("event setOnChangeModeListener \"video\""));
        assertEquals(null, notification());
        assertEquals(View.GONE, host.catalyst.getView("p").findViewById(R.id.rl_audio).getVisibility());
    }

    private static String swipe(float x, float y, float toX, float toY) {
        // Unlike the pickers' swipe, this one names view p as its target.
        return "{\"swipe\":[" + x + "," + y + "," + toX + "," + toY + "],\"id\":\"p\"}";
    }

    @Test
    public void gesturesSetBrightnessVolumeAndSeekWithinBounds() {
        start(false);
        playV1();
        View video = host.catalyst.getView("p").findViewById(R.id.polyv_video_view);
        int width = video.getWidth();
        int from = host.answers().size();
        // Two 200 px upward drags in the left quarter raise brightness. The second event of the
        // run is 60, and the last stops at 100.
        for (int i = 0; i < 2; i++) host.play(swipe(width / 4f, 300, width / 4f, 100));
        List<String> brightness = named(since(from), "OnGestureLeft");
        assertEquals("\"60\"", brightness.get(1));
        assertEquals("\"100\"", brightness.get(brightness.size() - 1));
        // Downward drags in the right quarter lower volume, ending at 0.
        for (int i = 0; i < 2; i++) host.play(swipe(width * 3 / 4f, 100, width * 3 / 4f, 300));
        List<String> volume = named(since(from), "OnGestureRight");
        assertEquals("\"0\"", volume.get(volume.size() - 1));

        from = host.answers().size();
        // A drag across the width seeks forward one second per notch. The third event shows 00:04,
        // and the last stays at 00:05; the next tick then reports 5000.
        host.play(swipe(20, 200, width - 20, 200));
        List<String> swipe = named(since(from), "OnGestureSwipe");
        // a second a notch, up to the end and no further
        assertEquals("{\"curTimeText\":\"00:04\",\"totalTimeText\":\"00:05\"}", swipe.get(2));
        assertEquals("{\"curTimeText\":\"00:05\",\"totalTimeText\":\"00:05\"}", swipe.get(swipe.size() - 1));
        assertTrue(named(host.play("{\"wait\":1000}"), "onResetTime").get(0).contains("\"currentTime\":5000"));

        // Once play parameters without autostart are loaded, these gestures answer no brightness
        // or seek events.
        host.play(String.format(PLAY, "v1", "false"));
        from = host.answers().size();
        host.play(swipe(width / 4f, 300, width / 4f, 100), swipe(20, 200, width - 20, 200));
        assertEquals(asList(), named(since(from), "OnGestureLeft"));
        assertEquals(asList(), named(since(from), "OnGestureSwipe"));
    }

    @Test
    public void castingFindsConnectsPlaysAndMapsTheDeviceStates() {
        start(true);
        playV1();
        // Without wifi, the search answers only a hint to join the same network.
        assertEquals(asList("event onScreenCase_searchBrowse \"请确保手机和设备连接在同一个WiFi下\""), host.play("{\"command\":\"searchbrowse\",\"id\":\"p\"}"));
        host.play("{\"device\":{\"wifi\":\"Home\"}}");
        // With wifi "Home" set, the search answers the wifi name and, after 600 ms, both devices
        // from cast.devices.
        assertEquals(asList("event onScreenCase_searchBrowse \"WIFI: Home\"", "event onScreenCase_deviceInfos [{\"name\":\"客厅\",\"strInfo\":\"客厅@tv.local\"},"
                + "{\"name\":\"卧室\",\"strInfo\":\"卧室@pj.local\"}]"), host.play("{\"command\":\"searchbrowse\",\"id\":\"p\"}", "{\"wait\":600}"));
        // a search stopped before it answers finds nothing; with no device connected a seek does nothing
        assertEquals(asList(), named(host.play("{\"command\":\"searchbrowse\",\"id\":\"p\"}",
                "{\"command\":\"stopbrowse\",\"id\":\"p\"}", "{\"wait\":600}"), "onScreenCase_deviceInfos"));
        assertEquals(asList(), named(host.play("{\"command\":\"screencastAction\",\"args\":[3,2000],\"id\":\"p\"}"), "onResetTime_screenCase"));

        host.play("{\"command\":\"pause\",\"id\":\"p\"}");
        int from = host.answers().size();
        // Playback is paused before connecting. Connecting answers status 1 with the device name,
        // then status 2 and play status 1, within four seconds.
        host.play("{\"command\":\"connectdevices\",\"args\":[\"客厅\",\"客厅@tv.local\",\"\",\"\"],\"id\":\"p\"}", "{\"wait\":4000}");
        List<String> cast = since(from);
        assertEquals(asList("{\"status\":1,\"wifi\":\"客厅\"}", "{\"status\":2}"), named(cast, "onScreenCase_connectStatus"));
        assertEquals(asList("\"1\""), named(cast, "onScreenCase_playStatus"));

        from = host.answers().size();
        host.play("{\"command\":\"screencastAction\",\"args\":[1],\"id\":\"p\"}", "{\"command\":\"screencastAction\",\"args\":[2],\"id\":\"p\"}",
                "{\"command\":\"screencastAction\",\"args\":[3,2000],\"id\":\"p\"}", "{\"command\":\"screencastAction\",\"args\":[4],\"id\":\"p\"}",
                "{\"command\":\"screencastAction\",\"args\":[5],\"id\":\"p\"}");
        List<String> actions = since(from);
        // Actions 1 and 2 answer play statuses 2 then 1, and action 3 seeks to 2000 ms and answers
        // a cast tick there. After 3500 ms more, status 5 is answered.
        assertEquals(asList("\"2\"", "\"1\""), named(actions, "onScreenCase_playStatus"));
        assertEquals("{\"totalTime_screencase\":5000,\"currentTime_screencase\":2000,\"curTimeText_screencase\":\"00:02\","
                + "\"totalTimeText_screencase\":\"00:05\"}", named(actions, "onResetTime_screenCase").get(0));
        assertEquals(asList("\"5\""), named(host.play("{\"wait\":3500}"), "onScreenCase_playStatus"));

        // Switching the cast bitrate to 1 answers status 4. With polyv.base at loopback port 1,
        // switching to 2 answers 6. Restoring the base lets the switch run again before
        // disconnecting answers 3.
        assertEquals(asList("\"4\""), named(host.play("{\"command\":\"screencasebit\",\"args\":[1],\"id\":\"p\"}",
                "{\"wait\":300}"), "onScreenCase_playStatus"));
        System.setProperty("polyv.base", "http://127.0.0.1:1/");
        assertEquals(asList("\"6\""), named(host.play("{\"command\":\"screencasebit\",\"args\":[2],\"id\":\"p\"}", "{\"wait\":500}"), "onScreenCase_playStatus"));
        System.setProperty("polyv.base", source.toURI().toString());
        host.play("{\"command\":\"screencasebit\",\"args\":[2],\"id\":\"p\"}", "{\"wait\":300}");
        assertEquals(asList("\"3\""), named(host.play("{\"command\":\"disconnectdevices\",\"id\":\"p\"}", "{\"wait\":300}"), "onScreenCase_playStatus"));
    }

    @Test
    public void timeTextLifecycleAndDrop() {
        start(false);
        // 3725000 ms is 1 h 2 min 5 s, giving "01:02:05". Empty text and non-numeric text are
        // rejected, the latter with the parse message. 309000 ms gives "05:09", with no hour part.
        assertEquals(asList("resolve \"01:02:05\""), host.play(call("PolyvUtilsManager.generateTime", "\"3725000\"")));
        assertEquals(asList("reject generateTime time is empty"), host.play(call("PolyvUtilsManager.generateTime", "\"\"")));
        assertEquals(asList("reject generateTime For input string: \"abc\""), host.play(call("PolyvUtilsManager.generateTime", "\"abc\"")));
        assertEquals("05:09", PolyvTimeUtils.generateTime(309000));
        // Host pause and resume reach JS as onHostPause and onHostResume.
        assertEquals(asList("event onLifecycleEventListener {\"status\":\"onHostPause\"}"), host.play("{\"lifecycle\":\"pause\"}"));
        assertEquals(asList("event onLifecycleEventListener {\"status\":\"onHostResume\"}"), host.play("{\"lifecycle\":\"resume\"}"));
        playV1();
        // Dropping the view while in audio mode cancels the notification. Later notification
        // broadcasts and lifecycle changes then answer nothing.
        host.play("{\"command\":\"changeplayermode\",\"id\":\"p\"}", "{\"wait\":200}", "{\"drop\":\"p\"}");
        assertEquals(null, notification());
        host.activity.sendBroadcast(new Intent("noti_pre"));
        assertEquals(asList(), host.play("{\"lifecycle\":\"pause\"}"));
    }
}
