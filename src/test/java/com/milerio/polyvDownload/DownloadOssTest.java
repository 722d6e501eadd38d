/*
 * Drives the app's video-download and image-upload bridge calls through JsHost against files kept
 * in a temp folder: each test plays calls, lets time pass, then reads the status events and saved
 * files the app produced. setUp writes a JSON description and zero-filled files for each video,
 * points the system property polyv.base at that folder and oss.root at a folder inside it, then
 * starts the host. Two tests also start a local HttpServer, one serving videos slowly in chunks
 * and one answering STS credential requests, and tearDown stops it. statuses and downloaded read
 * back one video's events and the files the app saved.
 */
package com.milerio.polyvDownload;

import com.milerio.AliyunOssManager;
import com.milerio.PolicyShowManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadOssTest {
    private JsHost host;
    private File source;
    /**
     * Null except in the two tests that start a server, which is why tearDown checks it before
     * stopping.
     */
    private HttpServer server;

    /**
     * Writes <vid>.json with df_num, one size per rate and the names <vid>_1.mp4, <vid>_2.mp4 and
     * so on, plus a zero-filled file for each positive size. For video("v1", 2, 20000, 40000) the
     * JSON is {"vid":"v1","df_num":2,"filesize":[20000,40000],"files":["v1_1.mp4","v1_2.mp4"]}. A
     * size of 0 still lists its file name but writes no file, which is how v3 gets a download that
     * has to fail.
     */
    private void video(String vid, int dfNum, int... sizes) throws Exception {
        StringBuilder json = new StringBuilder("{\"vid\":\"" + vid + "\",\"df_num\":" + dfNum + ",\"filesize\":[");
        StringBuilder files = new StringBuilder();
        for (int i = 0; i < sizes.length; i++) {
            json.append(i == 0 ? "" : ",").append(sizes[i]);
            files.append(i == 0 ? "" : ",").append("\"").append(vid).append("_").append(i + 1).append(".mp4\"");
            if (sizes[i] > 0) Files.write(new File(source, vid + "_" + (i + 1) + ".mp4").toPath(), new byte[sizes[i]]);
        }
        Files.write(new File(source, vid + ".json").toPath(), json.append("],\"files\":[").append(files).append("]}").toString().getBytes());
    }

    @Before
    public void setUp() throws Exception {
        source = Files.createTempDirectory("videos").toFile();
        video("v1", 2, 20000, 40000);
        video("v2", 1, 10000);
        video("v3", 1, 0);
        video("v4", 1, 7000);
        // toURI of an existing directory ends in a slash, like the http base the speed test sets
        // in its place.
        System.setProperty("polyv.base", source.toURI().toString());
        System.setProperty("oss.root", new File(source, "oss").getPath());
        host = new JsHost().start();
        host.play(call("PolicyShowManager.agreePolicy"), call("PolyvDownloadManager.releaseDownload"));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        System.clearProperty("polyv.base");
    }

    /**
     * Keeps, in answer order, the JSON bodies of the "event DownloadManager_status " answers whose
     * vid matches, so events from other videos don't shift the indexes the tests read.
     */
    private List<JSONObject> statuses(String vid) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (String line : host.answers()) {
            if (!line.startsWith("event DownloadManager_status ")) continue;
            JSONObject event = new JSONObject(line.substring("event DownloadManager_status ".length()));
            if (event.getString("vid").equals(vid)) events.add(event);
        }
        return events;
    }

    private File downloaded(String name) {
        return new File(host.activity.getExternalFilesDir("boluepolyv"), name);
    }

    @Test
    public void startDownloadsTheFileWithReadyProgressAndSuccess() throws Exception {
        // The callback answers at once, before any data moves, and pass(2000) then gives the
        // download time to run. Rate 1 reports filesize[0], 20000. Percentage is checked with
        // integer division: current 5000 gives 5000 * 100 / 20000 = 25.
        assertEquals("callback cb []", host.play(call("PolyvDownloadManager.start", "\"v1\"", "5", "1", "\"cb\"")).get(0));
        host.pass(2000);
        List<JSONObject> events = statuses("v1");
        assertEquals("{\"vid\":\"v1\",\"lessonId\":5,\"filesize\":20000,\"type\":\"ready\"}", events.get(0).toString());
        JSONObject progress = events.get(1);
        assertEquals("progressing", progress.getString("type"));
        assertEquals(progress.getLong("current") * 100 / 20000, progress.getLong("percentage"));
        assertEquals(20000, progress.getLong("total"));
        assertEquals("success", events.get(events.size() - 1).getString("type"));
        assertEquals(20000, downloaded("v1_1.mp4").length());

        host.play(call("PolyvDownloadManager.delete", "\"v1\"", "1"));
        assertFalse(downloaded("v1_1.mp4").exists());

        // v3 lists v3_1.mp4, but setUp wrote no such file for size 0, so its last event must be
        // failed.
        host.play(call("PolyvDownloadManager.start", "\"v3\"", "5", "1", "\"cb\""));
        host.pass(1000);
        events = statuses("v3");
        assertEquals("failed", events.get(events.size() - 1).getString("type"));
    }

    @Test
    public void startAllQueuesOneAfterTheOtherAndNeedsEqualLists() throws Exception {
        // Two vids with one rate get no answer at all, not even the callback, so play returns an
        // empty list.
        assertEquals(asList(), host.play(call("PolyvDownloadManager.startAll", "[\"v1\",\"v2\"]", "[1]", "7", "\"cb\"")));
        host.play(call("PolyvDownloadManager.startAll", "[\"v1\",\"v2\"]", "[1,1]", "7", "\"cb\""));
        host.pass(3000);
        int v1Done = -1;
        int v2Start = -1;
        List<String> answers = host.answers();
        for (int i = 0; i < answers.size(); i++) {
            // v1Done ends as the last index of a v1 success and v2Start as the first v2 progress,
            // so the assertion holds only if v2 begins moving after v1 has finished.
            if (answers.get(i).contains("\"vid\":\"v1\"") && answers.get(i).contains("\"success\"")) v1Done = i;
            if (v2Start < 0 && answers.get(i).contains("\"vid\":\"v2\"") && answers.get(i).contains("progressing")) v2Start = i;
        }
        assertTrue(v1Done >= 0 && v2Start > v1Done);
        // a bridge callback answers once for the whole list
        assertEquals(1, java.util.Collections.frequency(answers, "callback cb []"));
        assertEquals(10000, downloaded("v2_1.mp4").length());
    }

    @Test
    public void stoppedDownloadsResumeAndReportTheirSpeed() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for polyv.base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = Files.readAllBytes(new File(source, name).toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Each 1024-byte chunk is followed by a 60 ms pause, roughly 17 KB/s, so v1's
                // 40000-byte second file needs 40 chunks, about 2.4 s. That keeps v1 busy long
                // enough for v2 to be seen waiting and for the stop to land mid-download.
                for (int i = 0; i < body.length; i += 1024) {
                    out.write(body, i, Math.min(1024, body.length - i));
                    out.flush();
                    Thread.sleep(60);
                }
            } catch (Exception e) {
                // the client stopped reading
            }
        });
        // a thread an exchange, so that v2's information is not held behind v1's slow download
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        System.setProperty("polyv.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // v1 at rate 2 is the 40000-byte file; v2 at rate 1 is 10000 bytes and queues behind it.
        host.play(call("PolyvDownloadManager.start", "\"v1\"", "5", "2", "\"cb\""), call("PolyvDownloadManager.start", "\"v2\"", "5", "1", "\"cb\""));
        // Polls the SDK manager directly, up to 500 rounds of 20 ms (10 s), until it reports v2
        // waiting.
        for (int i = 0; i < 500 && !com.easefun.polyvsdk.PolyvDownloaderManager.isWaitingDownload("v2", 1); i++) host.pass(20);
        assertTrue(com.easefun.polyvsdk.PolyvDownloaderManager.isWaitingDownload("v2", 1));
        host.play(call("PolyvDownloadManager.isWaitingDownload", "\"v2\"", "1"), call("PolyvDownloadManager.getDownloadQueueCount"),
                call("PolyvDownloadManager.AllStop"));
        // The first 500 ms lets the stop take effect; after that, a second 500 ms must add no v1
        // events.
        host.pass(500);
        int stoppedAt = statuses("v1").size();
        host.pass(500);
        assertEquals(stoppedAt, statuses("v1").size());
        host.play(call("PolyvDownloadManager.AllStart"));
        // Up to 300 rounds of 100 ms, stopping once the newest answer is v2's success event, which
        // comes after v1 resumes and finishes.
        for (int i = 0; i < 300 && !host.answers().get(host.answers().size() - 1).contains("\"vid\":\"v2\",\"lessonId\":5,\"filesize\":10000,\"type\":\"success\""); i++) {
            host.pass(100);
        }
        assertEquals("success", statuses("v1").get(statuses("v1").size() - 1).getString("type"));
        assertEquals(40000, downloaded("v1_2.mp4").length());
        boolean speed = false;
        // A speed text such as "17.0KB/S": whole digits, then ".0", then KB/S.
        for (String line : host.answers()) speed |= line.matches("event IPolyvDownloaderSpeedListener \"\\d+\\.0KB/S\"");
        assertTrue(speed);
    }

    @Test
    public void checkSpaceSumsSizesWithTheSingleBitRateFallbackOrRejects() throws Exception {
        // 47000 is v1's rate-2 size, 40000, plus 7000 for v4. v4 has only one rate, so clarity 3
        // falls back to that size. The wait line gives the asynchronous lookup time to answer.
        assertEquals(asList("resolve 47000"), host.play(call("PolyvDownloadManager.checkSpace",
                "[{\"vid\":\"v1\",\"clarity\":2},{\"vid\":\"v4\",\"clarity\":3}]"), "{\"wait\":200}"));
        // a video whose information can't be had leaves the total unknown
        assertEquals(asList("reject checkSpace 视频信息获取失败"), host.play(call("PolyvDownloadManager.checkSpace",
                "[{\"vid\":\"v1\",\"clarity\":2},{\"vid\":\"gone\",\"clarity\":1}]"), "{\"wait\":200}"));
        // sizes add up past the range of an int
        Files.write(new File(source, "big.json").toPath(), "{\"vid\":\"big\",\"df_num\":1,\"filesize\":[1500000000],\"files\":[\"big_1.mp4\"]}".getBytes());
        // 1500000000 twice is 3000000000, more than Integer.MAX_VALUE (2147483647), so the sum
        // must be kept as a long to come out exact.
        assertEquals(asList("resolve 3000000000"), host.play(call("PolyvDownloadManager.checkSpace",
                "[{\"vid\":\"big\",\"clarity\":1},{\"vid\":\"big\",\"clarity\":1}]"), "{\"wait\":200}"));
    }

    @Test
    public void imagesAreStoredAndDeletedInTheBucket() throws Exception {
        File image = new File(source, "a.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // One-element arrays let the handler lambda count requests and let the test swap the STS
        // reply later.
        final String[] sts = {"{\"StatusCode\":200,\"AccessKeyId\":\"STS.a\",\"AccessKeySecret\":\"s\",\"SecurityToken\":\"t\",\"Expiration\":\"2030-01-01T00:00:00Z\"}"};
        final int[] asked = {0};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sts", exchange -> {
            asked[0]++;
            byte[] body = sts[0].getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String stsUrl = "\"http://127.0.0.1:" + server.getAddress().getPort() + "/sts\"";
        host.play(call("AliyunOssManager.asyncPutImage", stsUrl, "\"q/1.png\"", "\"" + image + "\""), "{\"wait\":300}");
        assertEquals(1, asked[0]);
        assertEquals("event AliyunOssManager {\"type\":\"onSuccess\",\"msg\":\"上传成功\",\"objectKey\":\"q/1.png\","
                + "\"imgUrl\":\"https://qaattachment.oss-cn-shanghai.aliyuncs.com/q/1.png\"}", host.answers().get(host.answers().size() - 1));
        // The upload lands under oss.root, then the bucket name, then the object key.
        File stored = new File(source, "oss/qaattachment/q/1.png");
        assertEquals(3, stored.length());

        // The empty key and the missing file both fail inside the call itself, with no wait line
        // needed.
        assertEquals(asList("event AliyunOssManager {\"type\":\"onFailure\",\"msg\":\"objectKey is null\"}"),
                host.play(call("AliyunOssManager.asyncPutImage", "\"s\"", "\"\"", "\"" + image + "\"")));
        assertEquals(asList("event AliyunOssManager {\"type\":\"onFailure\",\"msg\":\"文件不存在\"}"),
                host.play(call("AliyunOssManager.asyncPutImage", "\"s\"", "\"q/2.png\"", "\"" + image + ".gone\"")));

        assertEquals(asList("resolve \"删除成功\""), host.play(call("AliyunOssManager.asyncDeleteImage", stsUrl, "\"q/1.png\""), "{\"wait\":200}"));
        assertFalse(stored.exists());
        // Deleting the same key again still resolves rather than rejects, but with the failure
        // text, because the object is gone.
        assertEquals(asList("resolve \"删除失败\""), host.play(call("AliyunOssManager.asyncDeleteImage", stsUrl, "\"q/1.png\""), "{\"wait\":200}"));

        // the STS server refuses: the put fails on the client side and stores nothing
        sts[0] = "{\"StatusCode\":500,\"ErrorCode\":\"InvalidAccessKeyId.NotFound\",\"ErrorMessage\":\"no key\"}";
        host.play(call("AliyunOssManager.asyncPutImage", stsUrl, "\"q/3.png\"", "\"" + image + "\""), "{\"wait\":300}");
        assertEquals("event AliyunOssManager {\"type\":\"onFailure\",\"msg\":\"本地异常如网络异常等\"}", host.answers().get(host.answers().size() - 1));
        assertFalse(new File(source, "oss/qaattachment/q/3.png").exists());

        // The extension match ignores case, ".pptx" gets the older PowerPoint type, and an empty
        // extension falls back to image/jpeg.
        assertEquals("image/png", AliyunOssManager.getContentType(".PNG"));
        assertEquals("application/vnd.ms-powerpoint", AliyunOssManager.getContentType(".pptx"));
        assertEquals("text/xml", AliyunOssManager.getContentType(".xml"));
        assertEquals("image/jpeg", AliyunOssManager.getContentType(""));
    }
}
