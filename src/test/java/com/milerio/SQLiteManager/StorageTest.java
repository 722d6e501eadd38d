/*
 * Drives the storage bridge modules through a JsHost, sending calls the way a script would and
 * comparing the answer strings the host records, then checks the SQLite tables directly through
 * DatabaseHelper's writable database. setUp clears the helper's singleton by reflection before
 * starting the host, so db() and the managers share one helper created within the test. The tests
 * cover the notification counter, the user record, download statuses and their combined
 * precedence, learning records capped at a hundred, and check codes. The last test fetches codes
 * from a local HTTP server whose address the host reads from the milerio.host system property,
 * which tearDown restores.
 */
package com.milerio.SQLiteManager;

import android.database.sqlite.SQLiteDatabase;

import com.milerio.utils.PreferenceUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Milliseconds in a day, 24 × 3600 × 1000 = 86,400,000, kept as a long because it is added to
     * epoch milliseconds.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private JsHost host;
    /**
     * Read when the test instance is built, before any test changes the property, so tearDown can
     * write back the value the run started with.
     */
    private final String apiHost = System.getProperty("milerio.host");

    @Before
    public void setUp() throws Exception {
        // The helper is a process-wide singleton: each test starts from its own database.
        Field instance = DatabaseHelper.class.getDeclaredField("m_instance");
        // Reflection is needed because the field is private; a static field takes null as its
        // target.
        instance.setAccessible(true);
        instance.set(null, null);
        // The host starts only after the reset, so nothing it creates reaches the previous test's
        // helper.
        host = new JsHost().start();
    }

    @After
    public void tearDown() {
        System.setProperty("milerio.host", apiHost);
    }

    /**
     * Goes through the same singleton the managers use, so rows written here are the rows the
     * bridge calls read.
     */
    private SQLiteDatabase db() {
        return DatabaseHelper.getInstance(host.activity).getWritableDatabase();
    }

    /**
     * Returns -1 when row 1 is missing, which keeps an absent row apart from a stored count of 0.
     */
    private int notificationNum() {
        try (android.database.Cursor c = db().rawQuery("select notification_num from notification where id = 1", null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void notificationCounterSubtractsClampsAndClears() {
        // With no row, subtracting answers nothing at all, not even a false callback.
        assertEquals(Collections.emptyList(), host.play(call("NotificationSQLiteManager.minusNotificationNum", "null", "\"cb\"")));
        db().execSQL("insert into notification (id, notification_num) values (1, 3)");
        // A null argument subtracts one, so 3 becomes 2.
        assertEquals(asList("callback cb [true]"), host.play(call("NotificationSQLiteManager.minusNotificationNum", "null", "\"cb\"")));
        assertEquals(2, notificationNum());
        // Subtracting 5 from 2 stops at 0 instead of going negative.
        host.play(call("NotificationSQLiteManager.minusNotificationNum", "{\"notification_num\":5}", "\"cb\""));
        assertEquals(0, notificationNum());
        // At 0 the row still exists, yet subtracting again answers nothing, just as with no row.
        assertEquals(Collections.emptyList(), host.play(call("NotificationSQLiteManager.minusNotificationNum", "null", "\"cb\"")));
        ((NotificationSQLiteManager) NotificationSQLiteManager.getInstance()).addNotificationNum(4);
        // addNotificationNum is called on the Java side, bypassing the bridge, so that clear has a
        // nonzero count to reset.
        assertEquals(asList("callback cb [true]"), host.play(call("NotificationSQLiteManager.clear", "\"cb\"")));
        // Clear keeps row 1 and sets it to 0; a deleted row would read as -1.
        assertEquals(0, notificationNum());
    }

    @Test
    public void userIsStoredReadTimedAndDeleted() {
        assertEquals(asList("callback cb [true]"),
                host.play(call("UserSQLiteManager.updateUserInfo", "{\"openid\":\"o1\",\"code\":\"c1\"}", "\"cb\"")));
        // A second update replaces the first user rather than adding one, since the read below
        // returns o2 and c2.
        host.play(call("UserSQLiteManager.updateUserInfo", "{\"openid\":\"o2\",\"code\":\"c2\"}", "\"cb\""));
        UserSQLiteManager users = UserSQLiteManager.getInstance();
        Map<String, Object> user = users.getUserInfo();
        assertEquals("o2", user.get("openid"));
        assertEquals("c2", user.get("code"));
        users.updateLastTime();
        // updateLastTime stores a positive time that getUserInfo returns as a Long.
        assertTrue((Long) users.getUserInfo().get("last_time") > 0);

        // The dev token goes to shared preferences, not to a table, and the call takes no
        // callback.
        host.play(call("UserSQLiteManager.insertDevToken", "{\"devToken\":\"t9\"}"));
        assertEquals("t9", PreferenceUtils.getPrefString(host.activity, "devToken", ""));
        assertEquals(asList("callback cb [true]"), host.play(call("UserSQLiteManager.deleteUserInfo", "\"cb\"")));
        // After the delete, getUserInfo returns null rather than an empty map.
        assertNull(users.getUserInfo());
    }

    /**
     * Inserts the given statuses as vids v0, v1, … and returns the single answer of getAllStatus
     * over exactly those vids; for ("done", "doing") it queries {"vids":["v0","v1"]}.
     */
    private String allStatus(String... statuses) {
        host.play(call("DownloadStatusSQLiteManager.reset"));
        // Both the module reset and the row delete run first, so rows from an earlier call cannot
        // join the result.
        db().execSQL("delete from download_status");
        StringBuilder vids = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            host.play(call("DownloadStatusSQLiteManager.insertStatus",
                    "{\"vid\":\"v" + i + "\",\"download_status\":\"" + statuses[i] + "\"}", "\"cb\""));
            // The comma goes only before the second and later ids, keeping the array valid JSON.
            vids.append(i == 0 ? "" : ",").append("\"v").append(i).append('"');
        }
        List<String> answer = host.play(call("DownloadStatusSQLiteManager.getAllStatus", "{\"vids\":[" + vids + "]}"));
        return answer.get(0);
    }

    @Test
    public void downloadStatusIsInsertedUpdatedReadAndDeleted() {
        assertEquals(asList("callback cb [true]"), host.play(call("DownloadStatusSQLiteManager.insertStatus",
                "{\"vid\":\"a\",\"download_status\":\"ready\",\"size\":\"10\"}", "\"cb\"")));
        // Insert sends size as a string and update sends it as a number; both read back as a
        // string, so 20 becomes "20".
        assertEquals(asList("callback cb [true]"), host.play(call("DownloadStatusSQLiteManager.updateStatus",
                "{\"vid\":\"a\",\"download_status\":\"failed\",\"size\":20}", "\"cb\"")));
        // Updating an unknown vid creates its row, since b later reads back as doing.
        host.play(call("DownloadStatusSQLiteManager.updateStatus", "{\"vid\":\"b\",\"download_status\":\"doing\"}", "\"cb\""));
        // a new vid's size comes as a number too; a second insert and one without a status fail
        assertEquals(asList("callback cb [true]"), host.play(call("DownloadStatusSQLiteManager.updateStatus",
                "{\"vid\":\"c\",\"download_status\":\"ready\",\"size\":30}", "\"cb\"")));
        // A size given as a number for a new vid also reads back as a string.
        assertEquals(asList("resolve {\"succ\":true,\"status\":\"ready\",\"size\":\"30\"}"),
                host.play(call("DownloadStatusSQLiteManager.getOneStatus", "{\"vid\":\"c\"}")));
        assertEquals(asList("callback cb [false]"), host.play(call("DownloadStatusSQLiteManager.insertStatus",
                "{\"vid\":\"c\",\"download_status\":\"done\"}", "\"cb\"")));
        assertEquals(asList("callback cb [false]"), host.play(call("DownloadStatusSQLiteManager.insertStatus", "{\"vid\":\"d\"}", "\"cb\"")));
        assertEquals(asList("resolve {\"succ\":true,\"status\":\"failed\",\"size\":\"20\"}"),
                host.play(call("DownloadStatusSQLiteManager.getOneStatus", "{\"vid\":\"a\"}")));
        // With no size ever given, the field is JSON null.
        assertEquals(asList("resolve {\"succ\":true,\"status\":\"doing\",\"size\":null}"),
                host.play(call("DownloadStatusSQLiteManager.getOneStatus", "{\"vid\":\"b\"}")));
        // deleteStatus resolves a bare boolean instead of calling back.
        assertEquals(asList("resolve true"), host.play(call("DownloadStatusSQLiteManager.deleteStatus", "{\"vid\":\"a\"}")));
        // A vid with no row resolves succ false and no other fields.
        assertEquals(asList("resolve {\"succ\":false}"),
                host.play(call("DownloadStatusSQLiteManager.getOneStatus", "{\"vid\":\"a\"}")));
    }

    /**
     * As the cases show, failed ranks above doing, which is reported as downloading, doing above
     * ready, ready above pause, and pause or none above done. Done appears here only when every
     * vid is done, and done_num counts the done vids whatever the status.
     */
    @Test
    public void allStatusFollowsItsPrecedence() {
        assertEquals("resolve {\"succ\":true,\"status\":\"done\",\"done_num\":2}", allStatus("done", "done"));
        assertEquals("resolve {\"succ\":true,\"status\":\"failed\",\"done_num\":1}", allStatus("done", "doing", "failed"));
        assertEquals("resolve {\"succ\":true,\"status\":\"downloading\",\"done_num\":0}", allStatus("ready", "doing", "pause"));
        assertEquals("resolve {\"succ\":true,\"status\":\"ready\",\"done_num\":0}", allStatus("pause", "ready"));
        assertEquals("resolve {\"succ\":true,\"status\":\"pause\",\"done_num\":1}", allStatus("pause", "done"));
        assertEquals("resolve {\"succ\":true,\"status\":\"none\",\"done_num\":1}", allStatus("none", "done"));
        // An empty vids list answers succ false instead of a status.
        assertEquals(asList("resolve {\"succ\":false}"),
                host.play(call("DownloadStatusSQLiteManager.getAllStatus", "{\"vids\":[]}")));
        // a vid never downloaded has no row, and is not done
        assertEquals(asList("resolve {\"succ\":true,\"status\":\"none\",\"done_num\":1}"),
                host.play(call("DownloadStatusSQLiteManager.getAllStatus", "{\"vids\":[\"v1\",\"unknown\"]}")));
    }

    @Test
    public void learningRecordsKeepTheNewestHundredAndResetRestartsIds() throws Exception {
        // 101 saves, one more than the hundred that are kept.
        for (int i = 1; i <= 101; i++) {
            host.play(call("LearningRecorderSQLiteManager.saveLearningRecorder",
                    "{\"resource_id\":" + i + ",\"catalog_id\":7,\"start_time\":100,\"end_time\":200}", "\"cb\""));
        }
        String answer = host.play(call("LearningRecorderSQLiteManager.getAllLearningRecorders", "\"cb\"")).get(0);
        // The callback's arguments form a JSON array whose second element is a JSON string of the
        // records, so the answer is parsed twice.
        JSONArray records = new JSONArray(new JSONArray(answer.substring("callback cb ".length())).getString(1));
        assertEquals(100, records.length());
        // The first kept record has id 2, so record 1 was dropped to keep the newest hundred.
        assertEquals(2, records.getJSONObject(0).getInt("id"));
        // client_type is filled in as 3 although the saves never sent it.
        assertEquals(3, records.getJSONObject(0).getInt("client_type"));

        assertEquals(asList("callback cb [true]"), host.play(call("LearningRecorderSQLiteManager.reset", "\"cb\"")));
        // With no records left, the callback answers false alone.
        assertEquals(asList("callback cb [false]"), host.play(call("LearningRecorderSQLiteManager.getAllLearningRecorders", "\"cb\"")));
        host.play(call("LearningRecorderSQLiteManager.saveLearningRecorder",
                "{\"resource_id\":1,\"catalog_id\":7,\"start_time\":100,\"end_time\":200}", "\"cb\""));
        // After reset the ids restart, so this save gets id 1 rather than 102.
        try (android.database.Cursor c = db().rawQuery("select id from learning_recorder", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // a database error answers false alone
        db().execSQL("drop table learning_recorder");
        // The read fails only because the table was dropped just above.
        assertEquals(asList("callback cb [false]"), host.play(call("LearningRecorderSQLiteManager.getAllLearningRecorders", "\"cb\"")));
    }

    /**
     * Builds one code entry: status_update_time is the day of statusUpdate in the default time
     * zone with a fixed 08:00 UTC time, and offlineInfo holds the validity window from start to
     * end in milliseconds.
     */
    private static String code(String checkcode, int status, long statusUpdate, long start, long end) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(statusUpdate));
        return "{\"code\":\"k\",\"codeDetail\":{\"checkcode\":\"" + checkcode + "\",\"status\":" + status
                + ",\"status_update_time\":\"" + day + "T08:00:00.000Z\"},\"offlineInfo\":{\"id\":5,\"title\":\"t\","
                + "\"start_time\":" + start + ",\"end_time\":" + end + "}}";
    }

    /**
     * Of these five codes the tests expect only valid and usedBefore back. valid has status 3
     * inside its window, and usedBefore has status 5 last updated two days ago. usedToday has
     * status 5 updated today, later opens in two days, and over closed a second before now.
     */
    static String codeList(long now) {
        return "[" + String.join(",",
                code("valid", 3, now, now, now + DAY),
                code("usedToday", 5, now, now, now + DAY),
                code("usedBefore", 5, now - 2 * DAY, now - DAY, now + DAY),
                code("later", 3, now, now + 2 * DAY, now + 3 * DAY),
                code("over", 3, now, now - 2 * DAY, now - 1000)) + "]";
    }

    private List<String> queriedCodes() throws Exception {
        String answer = host.play(call("CheckCodeSQLiteManager.query")).get(0);
        // The resolve payload is wrapped in brackets so it parses as an array whose first element,
        // read as a string, is the JSON list of codes.
        JSONArray codes = new JSONArray(new JSONArray("[" + answer.substring("resolve ".length()) + "]").getString(0));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < codes.length(); i++) {
            names.add(codes.getJSONObject(i).getJSONObject("codeDetail").getString("checkcode"));
        }
        // Sorting makes the comparison independent of row order.
        Collections.sort(names);
        return names;
    }

    @Test
    public void checkCodesValidNowAreQueriedAndDeleted() throws Exception {
        long now = System.currentTimeMillis();
        // insertAll takes the auth and the code list as a quoted JSON string.
        host.play(call("CheckCodeSQLiteManager.insertAll", "\"auth\"", quote(codeList(now))));
        assertEquals(asList("usedBefore", "valid"), queriedCodes());
        host.play(call("CheckCodeSQLiteManager.insert", "{\"my_auth\":\"auth\",\"resource_id\":1,\"check_code\":\"x\","
                + "\"start_time\":\"" + now + "\",\"end_time\":\"" + (now + DAY) + "\",\"info\":\"{}\"}"));
        // The code added through insert does not show in the query, which still returns the same
        // two codes.
        assertEquals(asList("usedBefore", "valid"), queriedCodes());
        // delete takes no arguments and removes every code the query returned.
        host.play(call("CheckCodeSQLiteManager.delete"));
        assertEquals(Collections.emptyList(), queriedCodes());
        // a blank auth stores nothing
        host.play(call("CheckCodeSQLiteManager.insertAll", "\"\"", quote(codeList(now))));
        assertEquals(Collections.emptyList(), queriedCodes());
        // a stored info that is no JSON rejects the query
        db().execSQL("insert into check_code (status, start_time, end_time, info) values (3, 0, ?, 'none')", new Object[]{now + DAY});
        // The row has status 3 and a window around now, so the query reaches its info and fails to
        // parse it.
        List<String> rejected = host.play(call("CheckCodeSQLiteManager.query"));
        assertTrue(rejected.toString(), rejected.size() == 1 && rejected.get(0).startsWith("reject query "));
    }

    private static String quote(String text) {
        return org.json.JSONObject.quote(text);
    }

    @Test
    public void offlineCodeCacheReplacesTheTableWithTheServersResults() throws Exception {
        // Gets myAuth, devToken and milerioClient from each request in turn, three entries per
        // fetch.
        final List<String> headers = new ArrayList<>();
        final long now = System.currentTimeMillis();
        // A one-element array lets the handler read a body that the test swaps before the second
        // fetch.
        final String[] body = {"{\"results\":" + codeList(now) + "}"};
        // Port 0 takes a free port, which is read back below to build the host address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/offlineCodeCache", exchange -> {
            headers.add(exchange.getRequestHeaders().getFirst("myAuth"));
            headers.add(exchange.getRequestHeaders().getFirst("devToken"));
            headers.add(exchange.getRequestHeaders().getFirst("milerioClient"));
            byte[] page = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            // The /v2 prefix joins the context path above, so the fetch reaches
            // /v2/offlineCodeCache.
            System.setProperty("milerio.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2");
            // A stale code is seeded first to show that the fetch replaces the table rather than
            // adding to it.
            host.play(call("CheckCodeSQLiteManager.insertAll", "\"old\"", quote("[" + code("old", 3, now, now, now + DAY) + "]")));
            host.play(call("UserSQLiteManager.updateUserInfo", "{\"openid\":\"o\",\"code\":\"c\"}", "\"cb\""),
                    call("UserSQLiteManager.insertDevToken", "{\"devToken\":\"d\"}"));
            // the activity fetches the cache each time it comes to the front
            host.play("{\"lifecycle\":\"pause\"}", "{\"lifecycle\":\"resume\"}");
            // Polls at most 100 times, passing 50 each time, until the codes from the server
            // appear.
            for (int i = 0; i < 100 && !queriedCodes().equals(asList("usedBefore", "valid")); i++) host.pass(50);
            // an answer without results leaves the cache as it was
            body[0] = "{\"message\":\"busy\"}";
            host.play("{\"lifecycle\":\"pause\"}", "{\"lifecycle\":\"resume\"}");
            // Waits until the second fetch has sent its three headers, six in all.
            for (int i = 0; i < 100 && headers.size() < 6; i++) host.pass(50);
            // Gives the busy answer time to be handled before the cache is read.
            host.pass(1000);
        } finally {
            server.stop(0);
        }
        // myAuth carries the stored user as JSON, devToken the preference set above, and
        // milerioClient is android.
        assertEquals(asList("{\"openid\":\"o\",\"code\":\"c\"}", "d", "android"), headers.subList(0, 3));
        assertEquals(6, headers.size());
        // The answer without results left the two fetched codes in place.
        assertEquals(asList("usedBefore", "valid"), queriedCodes());
    }
}
