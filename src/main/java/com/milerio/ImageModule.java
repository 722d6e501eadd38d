/*
 * Lets JavaScript take a photo or pick images from the gallery, optionally crop one to a square,
 * and get back each image's path, name, size and Base64 bytes through a callback.
 * launchCameraOrAlbum stores the crop flag and callback in fields, checks permissions and shows a
 * two-row dialog. The chosen row starts the camera, the system picker or a multi-select folder
 * activity. Their answers arrive in onActivityResult, which either reports the file or sends it
 * through launchCrop and reports the cropped copy. The fields carry state from a launch to its
 * result, so a second launch before the first returns overwrites them.
 */
package com.milerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.milerio.module.utils.ScreenShotUtils;
import com.milerio.utils.PhotoAlbumUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.pribeno.activity.FolderListActivity;
import com.pribeno.bean.ImageFolderBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * JavaScript finds this module under the name returned by getName, "ImageModule".
 */
public class ImageModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private ReactApplicationContext reactContext;
    /**
     * Set to 1 when the camera row is chosen and to 2 for single-image album picking; the
     * multi-select path leaves it unchanged.
     */
    private int action = -1;
    /**
     * These codes tell onActivityResult which launch a result answers; multi-select uses the
     * literal 1020 instead.
     */
    private static final int REQUEST_CAMERA = 666; // 打开相机
    private static final int REQUEST_ALBUM = 777;  // 打开相册
    private static final int REQUEST_CROP = 888;  // 图片裁剪
    /**
     * Replaced on every launch; a camera or album result is sent to the cropper only while this is
     * true.
     */
    private boolean isCrop = false;
    /**
     * The callback from the latest launch. React Native lets a Callback be invoked only once, so
     * each launch must pass a fresh one.
     */
    private Callback callback = null;
    /**
     * These hold the last reported file's values and are overwritten by every successful result.
     */
    private String fileName,photoPath;
    private long fileSize;
    /**
     * The file the camera app is told to write into; the camera branch of onActivityResult reads
     * it back on Android N and later.
     */
    private File cameraSavePath;
    /**
     * tempFile is the cropper's output Uri, read when the crop result arrives. uri is the camera
     * output Uri; before Android N its path is used to find the photo again.
     */
    private Uri tempFile,uri;

    public ImageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Registering as a listener is what routes activity results to onActivityResult; without
        // it no picker result would ever be reported.
        this.reactContext.addActivityEventListener(this);
    }

    /**
     * 判断设备是否有相机
     **/
    private boolean isCameraAvailable() {
        PackageManager packageManager = reactContext.getPackageManager();
        // Either the back-camera feature or the any-camera feature is enough to count as having a
        // camera.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)||packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    @ReactMethod
    public void launchCameraOrAlbum(boolean isCrop, boolean isMultiple, final int maxCount, final Callback callback) {
        // Both fields are set before the permission check. If permissions are missing, the method
        // returns after requesting them, shows no dialog and never invokes the callback, so JS
        // must call again once they are granted.
        this.isCrop = isCrop;
        this.callback = callback;
        if (!permissionsCheck())return;
        List<String> itemName = new ArrayList<>();
        itemName.add("拍照");
        itemName.add("图片库");

        // Parallel to itemName: the clicked row index `which` selects the action at the same
        // position, so both lists must keep the same order.
        final List<String> actions = new ArrayList<>();
        actions.add("camera");
        actions.add("photo");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getCurrentActivity(), R.layout.list_itemww, itemName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String action = actions.get(which);
                switch (action) {
                    case "camera":
                        ImageModule.this.action = 1;
                        // 调取系统相机
                        if (isCameraAvailable()) {
                            // A millisecond-timestamp prefix keeps names distinct. The
                            // "_crop_temp.jpg" suffix is what deleteFile later matches when it
                            // removes these files.
                            cameraSavePath = new File(reactContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + "_crop_temp.jpg");
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Android 7.0以上读写文件时会检测路径是否暴露,将拍摄的照片保存到file文件,需要进行URI转换。
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                // FileProvider throws if this authority is not declared by a
                                // provider. launchCrop builds its authority from the package name
                                // instead, so both must resolve.
                                uri = FileProvider.getUriForFile(reactContext, "com.milerio.fileprovider", cameraSavePath); //通过FileProvider创建一个content类型的Uri
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            } else {
                                uri = Uri.fromFile(cameraSavePath);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            }
                            getCurrentActivity().startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            // With no camera the dialog simply closes; the callback is not
                            // invoked.
                            return;
                        }
                        break;

                    case "photo":
                        // 打开手机相册
                        if (isMultiple) {
                            // Multi-select is answered under request code 1020 with at most
                            // maxCount images; the crop flag is not applied to these results.
                            FolderListActivity.startFolderListActivity(reactContext.getCurrentActivity(), 1020, null, maxCount);
                        } else {
                            ImageModule.this.action = 2;
                            Intent intents = new Intent();
                            intents.setAction(Intent.ACTION_PICK);
                            intents.setType("image/*");
                            getCurrentActivity().startActivityForResult(intents, REQUEST_ALBUM);
                        }
                        break;
                }
            }
        });

        // Cancelling only dismisses the dialog; the JS callback is never invoked for a cancel.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        // Back press or an outside touch also just dismisses, again without a callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks the system crop activity for a 1:1, 400x400 JPEG. Because "return-data" is false, the
     * image is written to a new file given as EXTRA_OUTPUT rather than returned in the intent.
     * tempFile keeps that Uri for the REQUEST_CROP branch.
     */
    private void launchCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 输出图片的宽度比例
        intent.putExtra("aspectY", 1);// 输出图片的高度比例
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("outputX", 400);//输出图片的宽
        intent.putExtra("outputY", 400);//输出图片的高
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);

        File dirs = reactContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dirs, System.currentTimeMillis() + "_crop_temp.jpg");
        tempFile = FileProvider.getUriForFile(reactContext, reactContext.getPackageName() + ".fileprovider", file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFile);
        // This must run after the data, type and extras are set, because it resolves handlers from
        // the intent as built and then clears its action.
        grantPermissionFix(intent, tempFile);
        reactContext.getCurrentActivity().startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Resolves the activities that can handle the intent and grants read and write on uri to the
     * first one found. It then pins the intent to that component so the app that received the
     * grant is the one launched. If nothing resolves, the loop does not run and the intent keeps
     * its action.
     */
    private void grantPermissionFix(Intent intent, Uri uri) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resInfoList = reactContext.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // 只对第一个可处理裁剪的应用授权，并直接指定该组件
        for (ResolveInfo info : resInfoList) {
            String packName = info.activityInfo.packageName;
            reactContext.grantUriPermission(packName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(null);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            break;
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity, such as backing out of the camera, returns here and the
        // callback is not invoked.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (cameraSavePath.exists() && cameraSavePath.isFile()) {
                            if (isCrop) {
                                // The Uri is rebuilt from cameraSavePath so the cropper gets a
                                // content Uri it can be granted access to.
                                uri = FileProvider.getUriForFile(reactContext, "com.milerio.fileprovider", cameraSavePath); //通过FileProvider创建一个content类型的Uri
                                launchCrop(uri);
                            } else {
                                WritableMap resultMap = Arguments.createMap();//创建 WritableMap 对象
                                fileName = cameraSavePath.getName();
                                fileSize = cameraSavePath.length();
                                photoPath = cameraSavePath.getAbsolutePath();

                                if (callback != null) {
                                    resultMap.putString("filePath", photoPath);
                                    resultMap.putString("fileName", fileName);
                                    // WritableMap has no long setter, so the byte count is sent as
                                    // a double.
                                    resultMap.putDouble("fileSize", fileSize);
                                    // The whole file is read into memory and Base64-encoded, so
                                    // large photos produce large strings across the bridge.
                                    resultMap.putString("fileData", getBase64StringFromFile(photoPath));
                                    callback.invoke(resultMap);
                                }
                            }
                        }
                    } else {
                        // The launch built the file name from digits, an underscore and a dot, so
                        // the encoded path has no escapes and is usable as a filesystem path.
                        photoPath = uri.getEncodedPath();
                        File file = new File(photoPath);
                        if (file.exists() && file.isFile()) {
                            if (isCrop) {
                                launchCrop(Uri.fromFile(file));
                            } else {
                                WritableMap resultMap = Arguments.createMap();//创建 WritableMap 对象
                                fileName = file.getName();
                                fileSize = file.length();
                                photoPath = file.getAbsolutePath();
                                resultMap.putString("filePath", photoPath);
                                resultMap.putString("fileName", fileName);
                                resultMap.putDouble("fileSize", fileSize);
                                resultMap.putString("fileData", getBase64StringFromFile(photoPath));
                                callback.invoke(resultMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_ALBUM:
                try {
                    // The picked Uri is resolved to a filesystem path by PhotoAlbumUtil; nothing
                    // is reported or cropped unless that path is an existing regular file.
                    photoPath = PhotoAlbumUtil.getRealPathFromUri(reactContext, data.getData());
                    File file = new File(photoPath);
                    if (file.exists() && file.isFile()) {
                        if (isCrop) {
                            // Cropping uses the original picked Uri, not the resolved path.
                            launchCrop(data.getData());
                        } else {
                            WritableMap resultMap = Arguments.createMap();//创建 WritableMap 对象
                            fileName = file.getName();
                            fileSize = file.length();
                            photoPath = file.getAbsolutePath();
                            resultMap.putString("filePath", photoPath);
                            resultMap.putString("fileName", fileName);
                            resultMap.putDouble("fileSize", fileSize);
                            resultMap.putString("fileData", getBase64StringFromFile(photoPath));
                            callback.invoke(resultMap);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_CROP:
                try {
                    // The cropper writes to tempFile and may return no result intent.
                    if (tempFile != null) {
                        //获取返回图片的Bitmap
                        Bitmap bit = getBitmapFromUri(reactContext, tempFile);
                        // The decoded bitmap is re-encoded as a quality-100 JPEG into a new temp
                        // file, and that new file, not tempFile, is reported. A null bitmap or
                        // path ends in the catch below with no callback.
                        String imagePath = saveImageToGallery(reactContext, bit);
                        File file = new File(imagePath);
                        if (file.exists() && file.isFile()) {
                            WritableMap resultMap = Arguments.createMap();//创建 WritableMap 对象
                            fileName = file.getName();
                            fileSize = file.length();
                            photoPath = file.getAbsolutePath();
                            resultMap.putString("filePath", photoPath);
                            resultMap.putString("fileName", fileName);
                            resultMap.putDouble("fileSize", fileSize);
                            resultMap.putString("fileData", getBase64StringFromFile(photoPath));
                            callback.invoke(resultMap);
                        }
                    } else {
                        Log.e("ImageModule", "---------null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Multi-select result: each ImageFolderBean path that is an existing file becomes one
            // map. Missing entries are skipped, so the array can be shorter than the selection.
            // The callback gets an array here rather than a single map.
            case 1020:
                List<ImageFolderBean> resultList = (List<ImageFolderBean>) data.getSerializableExtra("list");
                // A result without the "list" extra returns without invoking the callback.
                if (resultList == null) return;
                WritableArray imageFolders = Arguments.createArray();
                for (ImageFolderBean folder : resultList) {
                    File file = new File(folder.path);
                    if (file.exists() && file.isFile()) {
                        //创建 WritableMap 对象
                        WritableMap resultMap = Arguments.createMap();
                        resultMap.putString("filePath", file.getAbsolutePath());
                        resultMap.putString("fileName", file.getName());
                        resultMap.putDouble("fileSize", file.length());
                        resultMap.putString("fileData", getBase64StringFromFile(file.getAbsolutePath()));
                        imageFolders.pushMap(resultMap);
                    }
                }
                callback.invoke(imageFolders);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a read-only descriptor through the ContentResolver, decodes the full-size image and
     * closes the descriptor. Returns null when the Uri cannot be opened, and decodeFileDescriptor
     * itself yields null for data it cannot decode.
     */
    private Bitmap getBitmapFromUri(Context ctx, Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = ctx.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Despite the name, the file goes into the app's external Pictures directory, not a MediaStore
     * collection. Returns its absolute path, or null after an I/O failure.
     */
    public String saveImageToGallery(Context context, Bitmap bmp) {
        File dirs = reactContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dirs,System.currentTimeMillis() + "_crop_temp.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @ReactMethod
    public void saveFileToGallery(String filePath) {
        if (!ScreenShotUtils.permissionsCheck(reactContext.getCurrentActivity())) return;
        File file = new File(Uri.parse(filePath).getPath());
        // 把文件插入到系统相册
        try {
            // Inserts a copy into the system image store under the given title, then the broadcast
            // asks the media scanner to index the original path.
            MediaStore.Images.Media.insertImage(reactContext.getContentResolver(), file.getAbsolutePath(), "结业证书.jpg", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        reactContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
    }

    @ReactMethod
    public void deleteFile() {
        try {
            File dirs = reactContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dirs.exists()) {
                String[] childList = dirs.list();
                for (String itemPath : childList) {
                    if (itemPath.indexOf("crop_temp.jpg") > 0) {
                        File file = new File(dirs.getAbsolutePath() + "/" + itemPath);
                        if (file.exists()) file.delete();
                    }
                    Log.e("ImageModule", itemPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Both storage-write and camera permission are required, even for picking from the album. When
     * either is missing, a toast is shown and both are requested with request code 3. It returns
     * false at once without waiting for the answer.
     */
    private boolean permissionsCheck() {
        int permission1 = ActivityCompat.checkSelfPermission(getCurrentActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        int permission2 = ActivityCompat.checkSelfPermission(getCurrentActivity(), "android.permission.CAMERA");
        Boolean isCameraPermission = permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED;
        if (!isCameraPermission) {
            Toast.makeText(reactContext, "请在设置中开启相机权限和存储权限！", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, 3);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据文件路径得到图片的base64
     */
    private String getBase64StringFromFile(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = output.toByteArray();
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    @Nonnull
    @Override
    public String getName() {
        return "ImageModule";
    }
}
