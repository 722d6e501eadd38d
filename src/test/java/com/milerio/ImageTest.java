package com.milerio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.milerio.utils.PreferenceUtils;
import com.milerio.utils.SDKInitManager;
import com.milerio.widget.AdverViewManager;
import com.pribeno.activity.FolderListActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    private JsHost host;

    private void start() {
        host = new JsHost().start();
    }

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** A png, black on its left half and white on its right. */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) bitmap.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private AlertDialog chooser(String isCrop, String isMultiple, String maxCount) {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(host.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        host.play(call("ImageModule.launchCameraOrAlbum", isCrop, isMultiple, maxCount, "\"cb\""));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static JSONObject answered(String line) throws Exception {
        return new JSONArray(line.substring(line.indexOf('['))).getJSONObject(0);
    }

    @Test
    public void cameraNeedsPermissionThenAnswersThePhotoOrItsCrop() throws Exception {
        start();
        assertEquals(asList(), host.play(call("ImageModule.launchCameraOrAlbum", "false", "false", "1", "\"cb\"")));
        assertEquals("请在设置中开启相机权限和存储权限！", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);

        AlertDialog dialog = chooser("false", "false", "1");
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("拍照", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        Intent capture = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.milerio.fileprovider", output.getAuthority());
        byte[] photo = png();
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        assertEquals(asList(), host.play("{\"result\":{\"request\":666,\"code\":0}}"));
        JSONObject answer = answered(host.play("{\"result\":{\"request\":666,\"code\":-1}}").get(0));
        assertTrue(answer.getString("fileName").endsWith("_crop_temp.jpg"));
        assertEquals(photo.length, answer.getInt("fileSize"));
        assertArrayEquals(photo, Base64.decode(answer.getString("fileData"), Base64.NO_WRAP));
        assertArrayEquals(photo, Files.readAllBytes(new File(answer.getString("filePath")).toPath()));

        // with isCrop the photo goes to the cropper first, and its output is answered
        shadowOf(chooser("true", "false", "1")).clickOnItem(0);
        output = shadowOf(host.activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        host.play("{\"result\":{\"request\":666,\"code\":-1}}");
        Intent crop = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.activity.getContentResolver().openOutputStream(cropped)) {
            out.write(photo);
        }
        answer = answered(host.play("{\"result\":{\"request\":888,\"code\":-1}}").get(0));
        assertTrue(new File(answer.getString("filePath")).isFile());
        assertTrue(answer.getInt("fileSize") > 0);
    }

    @Test
    public void albumAnswersThePickedImage() throws Exception {
        start();
        shadowOf(chooser("false", "false", "1")).clickOnItem(1);
        Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = write(new File(host.activity.getExternalFilesDir(null), "a.png"), png());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider().add(image));
        JSONObject answer = answered(host.play("{\"result\":{\"request\":777,\"code\":-1,\"data\":\"content://media/external/images/media/1\"}}").get(0));
        assertEquals(image.getAbsolutePath(), answer.getString("filePath"));
        assertEquals("a.png", answer.getString("fileName"));
    }

    @Test
    public void multiSelectPicksUpToMaxCountFromAFolder() throws Exception {
        start();
        host.play(call("PolicyShowManager.agreePolicy"));
        SDKInitManager.initSDK();
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File shots = new File(Environment.getExternalStorageDirectory(), "Shots");
        MediaProvider media = new MediaProvider();
        for (String name : new String[]{"1.png", "2.png", "3.png"}) media.add(write(new File(dcim, name), png()));
        media.add(write(new File(shots, "s.png"), png()));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        shadowOf(chooser("false", "true", "2")).clickOnItem(1);
        Intent intent = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(FolderListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FolderListActivity> controller = Robolectric.buildActivity(FolderListActivity.class, intent).setup();
        FolderListActivity picker = controller.get();
        host.pass(200);
        ListView folders = picker.findViewById(R.id.lv_folders);
        assertEquals(2, folders.getAdapter().getCount());
        shadowOf(folders).populateItems();
        folders.getChildAt(0).performClick();
        host.pass(200);
        GridView images = picker.findViewById(R.id.gv_images);
        assertEquals(3, images.getAdapter().getCount());
        shadowOf(images).populateItems();
        for (int i = 0; i < 3; i++) images.getChildAt(i).performClick();
        assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        host.activity.onActivityResult(1020, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        List<String> answers = host.answers();
        String last = answers.get(answers.size() - 1);
        JSONArray picked = new JSONArray(last.substring("callback cb [".length(), last.length() - 1));
        assertEquals(2, picked.length());
        assertTrue(picked.getJSONObject(0).getString("filePath").startsWith(dcim.getAbsolutePath()));
    }

    @Test
    public void galleryInsertAndTemporaryCropFilesDeleted() throws Exception {
        start();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = write(new File(host.activity.getExternalFilesDir(null), "cert.png"), png());
        host.play(call("ImageModule.saveFileToGallery", "\"file://" + image + "\""));
        boolean inserted = false;
        for (ShadowContentResolver.InsertStatement insert : shadowOf(host.activity.getContentResolver()).getInsertStatements()) {
            inserted |= insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        assertTrue(inserted);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        File pictures = host.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File temp = write(new File(pictures, "1_crop_temp.jpg"), png());
        File kept = write(new File(pictures, "kept.jpg"), png());
        host.play(call("ImageModule.deleteFile"));
        assertFalse(temp.exists());
        assertTrue(kept.exists());
    }

    private static int centerGrey(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new android.graphics.Canvas(bitmap));
        return Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void adImageIsCachedShownAndCleared() throws Exception {
        final byte[] png = png();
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
            assertEquals(asList("callback cb []"), host.play(call("AdverCacheManager.setCacheInfo",
                    "{\"img_url\":\"" + url + "\",\"linked_url\":\"https://m.example/ad\"}", "\"cb\"")));
        } finally {
            server.stop(0);
        }
        String path = PreferenceUtils.getPrefString(host.activity, "img_url", "");
        assertArrayEquals(png, Files.readAllBytes(new File(path).toPath()));
        assertEquals(asList("callback cb [{\"img_url\":\"" + path + "\",\"linked_url\":\"https://m.example/ad\"}]"),
                host.play(call("AdverCacheManager.getCacheInfo", "\"cb\"")));
        host.play("{\"view\":\"AdverViewManager\",\"id\":\"ad\"}", "{\"wait\":500}");
        assertNotNull(((ImageView) host.catalyst.getView("ad")).getDrawable());
        host.play("{\"drop\":\"ad\"}", call("AdverCacheManager.clearCacheInfo"));
        assertEquals(asList("callback cb [{\"img_url\":\"\",\"linked_url\":\"\"}]"), host.play(call("AdverCacheManager.getCacheInfo", "\"cb\"")));
    }

    @Test
    public void capInsetsShowADrawableOrABlurredImage() throws Exception {
        start();
        host.play("{\"view\":\"ImageCapInsetsManager\",\"id\":\"i\"}", "{\"props\":{\"bg\":\"icon_hotline\"},\"id\":\"i\"}");
        ImageView image = host.catalyst.getView("i").findViewById(R.id.image_c);
        int colour = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
        assertEquals(Integer.toHexString(colour), Color.parseColor("#F37633"), colour);
        File file = write(new File(host.activity.getCacheDir(), "b.png"), png());
        host.play("{\"props\":{\"bg1\":\"" + file + "\"},\"id\":\"i\"}", "{\"wait\":1000}");
        Drawable blurred = image.getDrawable();
        assertNotNull(blurred);
        int grey = centerGrey(blurred);
        assertTrue("centre " + grey, grey > 40 && grey < 215);
    }
}
