/*
 * Drives the image module and the image views through bundle lines played into a JsHost under
 * Robolectric, and checks what each call answers to JS. The tests build real PNG bytes with png()
 * and save them with write() to app, cache or external storage. They feed those files back as
 * activity results, media rows or view props, then compare the answered JSON with the bytes on
 * disk. choose() grants camera and storage in the same play as the chooser call, so the row tap
 * goes on to the camera or the album. answered() pulls the first JSON object out of a callback
 * line. Each test needs start() first, because host is only set there.
 */
package com.milerio;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;

import com.milerio.utils.PreferenceUtils;
import com.pribeno.bean.ImageFolderBean;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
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

/**
 * Native graphics give real pixel data for setPixel, compress and decode; the exact-byte, size and
 * pixel checks below rely on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * Set by start() and null before it, so each test must call start() before touching host.
     */
    private JsHost host;

    private void start() {
        host = new JsHost().start();
    }

    /** A png, black on its left half and white on its right. */
    private static byte[] png() {
        // Columns 0–19 are black and 20–39 are white, so the centre sits on the edge. A blur there
        // must give a mid grey, which capInsetsShowADrawableOrABlurredImage checks.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so these bytes decode back to the same pixels; the quality argument has
        // no effect for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Creates any missing parent directories first, so that paths such as DCIM or Shots under
        // external storage can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Opens the chooser with the camera and storage allowed, and taps one of its rows. */
    private List<String> choose(String isCrop, String isMultiple, String maxCount, String row) {
        // The grant line is played first in the same call, so the chooser sees both permissions
        // held. The returned list holds the answers of all three lines.
        return host.play("{\"grant\":[\"android.permission.CAMERA\",\"android.permission.WRITE_EXTERNAL_STORAGE\"]}",
                call("ImageModule.launchCameraOrAlbum", isCrop, isMultiple, maxCount, "\"cb\""), "{\"click\":\"" + row + "\"}");
    }

    private static JSONObject answered(String line) throws Exception {
        // Cuts the line from its first '[' onwards, for example after "callback cb ", and parses
        // the array it starts. A line without '[' makes substring(-1) throw.
        return new JSONArray(line.substring(line.indexOf('['))).getJSONObject(0);
    }

    @Test
    public void cameraNeedsPermissionThenAnswersThePhoto() throws Exception {
        start();
        // With nothing granted, the call answers only the permission toast. It asks for storage
        // before camera, as the next assertion checks.
        assertEquals(asList("toast 请在设置中开启相机权限和存储权限！"), host.play(call("ImageModule.launchCameraOrAlbum", "false", "false", "1", "\"cb\"")));
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);

        // Once granted, the camera row starts request 666. Its EXTRA_OUTPUT must be a content uri
        // under the app's file provider authority.
        choose("false", "false", "1", "拍照");
        Uri output = host.started(666).get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.milerio.fileprovider", output.getAuthority());
        byte[] photo = png();
        File shot = write(new File(host.activity.getCacheDir(), "shot.png"), photo);
        // Result code 0 (cancelled) answers nothing; the next line uses -1, which is RESULT_OK.
        assertEquals(asList(), host.play("{\"result\":{\"request\":666,\"code\":0}}"));
        // The answer names the file with a _crop_temp.jpg suffix. Its size, its base64 data and
        // the file at filePath all equal the PNG bytes unchanged.
        JSONObject answer = answered(host.play("{\"result\":{\"request\":666,\"code\":-1,\"output\":\"" + shot + "\"}}").get(0));
        assertTrue(answer.getString("fileName").endsWith("_crop_temp.jpg"));
        assertEquals(photo.length, answer.getInt("fileSize"));
        assertArrayEquals(photo, Base64.decode(answer.getString("fileData"), Base64.NO_WRAP));
        assertArrayEquals(photo, Files.readAllBytes(new File(answer.getString("filePath")).toPath()));
    }

    @Test
    public void albumAnswersThePickedImageOrItsCrop() throws Exception {
        start();
        File image = write(new File(host.activity.getExternalFilesDir(null), "a.png"), png());
        // Registers the file as a media row, so that the content uri picked below resolves to this
        // path.
        host.play("{\"media\":\"" + image + "\"}");
        choose("false", "false", "1", "图片库");
        // The album row starts an ACTION_PICK under request 777.
        assertEquals(Intent.ACTION_PICK, host.started(777).get(0).getAction());
        String picked = "{\"result\":{\"request\":777,\"code\":-1,\"data\":\"content://media/external/images/media/1\"}}";
        JSONObject answer = answered(host.play(picked).get(0));
        assertEquals(image.getAbsolutePath(), answer.getString("filePath"));
        assertEquals("a.png", answer.getString("fileName"));

        // with isCrop the picture goes to the cropper first, and its 400x400 output is answered
        choose("true", "false", "1", "图片库");
        // With cropping on, the pick answers nothing yet. A crop action is started under request
        // 888 instead.
        assertEquals(asList(), host.play(picked));
        assertEquals("com.android.camera.action.CROP", host.started(888).get(0).getAction());
        // The crop output is written as a blank 400x400 PNG, and the answered file must decode at
        // that size.
        Bitmap square = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        File cropped = new File(host.activity.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer = answered(host.play("{\"result\":{\"request\":888,\"code\":-1,\"output\":\"" + cropped + "\"}}").get(0));
        Bitmap answered = BitmapFactory.decodeFile(answer.getString("filePath"));
        assertEquals(400, answered.getWidth());
        assertEquals(400, answered.getHeight());
    }

    @Test
    public void multiSelectPicksUpToMaxCountFromAFolder() throws Exception {
        start();
        host.play(call("PolicyShowManager.agreePolicy"));
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File shots = new File(Environment.getExternalStorageDirectory(), "Shots");
        // Three images go in DCIM and one in Shots. The folder row clicked below is labelled with
        // its name and image count, "DCIM (3)".
        for (String name : new String[]{"1.png", "2.png", "3.png"}) host.play("{\"media\":\"" + write(new File(dcim, name), png()) + "\"}");
        host.play("{\"media\":\"" + write(new File(shots, "s.png"), png()) + "\"}");

        // Multi-select with a maximum of 2 opens FolderListActivity instead of answering directly.
        assertEquals(asList("activity FolderListActivity"), choose("false", "true", "2", "图片库"));
        // Lets time pass so that the folder list, and later the grid, is filled before the next
        // click or lookup.
        host.pass(200);
        host.play("{\"click\":\"DCIM (3)\"}");
        host.pass(200);
        GridView images = (GridView) host.find("gv_images", null);
        assertEquals(3, images.getAdapter().getCount());
        // a tap on each picture, the first too: the third is one too many
        List<String> tapped = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each tap lands 10 px inside the top-left corner of the cell, in window coordinates,
            // so it hits that cell.
            int[] at = new int[2];
            images.getChildAt(i).getLocationInWindow(at);
            tapped.addAll(host.play("{\"tap\":[" + (at[0] + 10) + "," + (at[1] + 10) + "]}"));
        }
        // The first two taps select their images without any answer. Only the third, over the
        // maximum of 2, toasts.
        assertEquals(asList("toast 最多选择2张图片"), tapped);
        String last = host.play("{\"click\":\"tv_done\"}").get(0);
        // The callback's single argument is itself an array. Stripping "callback cb [" and the
        // final "]" leaves that inner array.
        JSONArray picked = new JSONArray(last.substring("callback cb [".length(), last.length() - 1));
        assertEquals(2, picked.length());
        for (int i = 0; i < 2; i++) {
            // The picks come back in grid order, matching the paths of the first two adapter
            // items.
            assertEquals(((ImageFolderBean) images.getAdapter().getItem(i)).path, picked.getJSONObject(i).getString("filePath"));
        }
    }

    @Test
    public void galleryInsertAndTemporaryCropFilesDeleted() throws Exception {
        start();
        File image = write(new File(host.activity.getExternalFilesDir(null), "cert.png"), png());
        host.play("{\"grant\":[\"android.permission.WRITE_EXTERNAL_STORAGE\"]}", call("ImageModule.saveFileToGallery", "\"file://" + image + "\""));
        assertEquals(1, host.media.images.size());
        assertNotNull(BitmapFactory.decodeFile(host.media.images.get(0).getPath()));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        File pictures = host.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // After deleteFile, the file with the _crop_temp.jpg suffix in external Pictures is gone,
        // while kept.jpg stays.
        File temp = write(new File(pictures, "1_crop_temp.jpg"), png());
        File kept = write(new File(pictures, "kept.jpg"), png());
        host.play(call("ImageModule.deleteFile"));
        assertFalse(temp.exists());
        assertTrue(kept.exists());
    }

    private static int centerGrey(Drawable drawable) {
        // Renders the drawable at its intrinsic size and returns the red channel of the centre
        // pixel. For a black-and-white source, that value is the grey level.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new android.graphics.Canvas(bitmap));
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void adImageIsCachedShownAndCleared() throws Exception {
        final byte[] png = png();
        // Port 0 lets the OS pick a free loopback port, and the server answers /ad.png with the
        // PNG bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            start();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
            // setCacheInfo must finish its download before play returns, because the server is
            // stopped in finally straight after. It answers cb with no arguments.
            assertEquals(asList("callback cb []"), host.play(call("AdverCacheManager.setCacheInfo",
                    "{\"img_url\":\"" + url + "\",\"linked_url\":\"https://m.example/ad\"}", "\"cb\"")));
        } finally {
            server.stop(0);
        }
        // After the download, the img_url preference holds the local file path rather than the
        // remote address, and that file holds the served bytes.
        String path = PreferenceUtils.getPrefString(host.activity, "img_url", "");
        assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
        assertEquals(asList("callback cb [{\"img_url\":\"" + path + "\",\"linked_url\":\"https://m.example/ad\"}]"),
                host.play(call("AdverCacheManager.getCacheInfo", "\"cb\"")));
        // Creates the ad view and waits 500 ms, so the cached image can be loaded into it.
        host.play("{\"view\":\"AdverViewManager\",\"id\":\"ad\"}", "{\"wait\":500}");
        assertNotNull(((ImageView) host.catalyst.getView("ad")).getDrawable());
        // After the view is dropped and the cache cleared, getCacheInfo answers both fields as
        // empty strings.
        host.play("{\"drop\":\"ad\"}", call("AdverCacheManager.clearCacheInfo"));
        assertEquals(asList("callback cb [{\"img_url\":\"\",\"linked_url\":\"\"}]"), host.play(call("AdverCacheManager.getCacheInfo", "\"cb\"")));
    }

    @Test
    public void capInsetsShowADrawableOrABlurredImage() throws Exception {
        start();
        host.play("{\"view\":\"ImageCapInsetsManager\",\"id\":\"i\"}", "{\"props\":{\"bg\":\"icon_hotline\"},\"id\":\"i\"}");
        ImageView image = host.catalyst.getView("i").findViewById(R.id.image_c);
        // Pixel (24,24) of the icon_hotline resource must be exactly #F37633; the failure message
        // shows the colour found, in hex.
        int colour = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
        assertEquals(Integer.toHexString(colour), Color.parseColor("#F37633"), colour);
        File file = write(new File(host.activity.getCacheDir(), "b.png"), png());
        // A file given as bg1 replaces the drawable with a blurred copy; the one-second wait lets
        // it be produced.
        host.play("{\"props\":{\"bg1\":\"" + file + "\"},\"id\":\"i\"}", "{\"wait\":1000}");
        Drawable blurred = image.getDrawable();
        assertNotNull(blurred);
        int grey = centerGrey(blurred);
        // The centre lies on the black/white edge at x = 20 of 40. Blurring pulls it to a grey
        // strictly between 40 and 215, while an unblurred image would read 0 or 255 there.
        assertTrue("centre " + grey, grey > 40 && grey < 215);
    }
}
