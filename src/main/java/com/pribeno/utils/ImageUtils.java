/*
 * Scans the MediaStore image index on background threads and posts an ArrayList of ImageFolderBean
 * in Message.obj to the caller's Handler. loadLocalFolderContainsImage builds one bean per image
 * folder, with a sample image and an on-disk image count. queryGalleryPicture lists the images
 * directly inside one folder and relinks them with the shared selection list from
 * ImageSelectObservable, so earlier choices keep their selectPosition. Each method sends a message
 * on both success and exception and closes its cursor in finally, so every call gets one reply,
 * possibly partial.
 */
package com.pribeno.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.pribeno.bean.ImageFolderBean;
import com.pribeno.core.ImageSelectObservable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查询相册里面的图片的工具类
 */
public class ImageUtils {

    /**
     * 线程加载本地文件夹图片
     *
     * @param context 上下文
     * @param handler 消息回调
     * @param what    消息类型
     */
    public static void loadLocalFolderContainsImage(Activity context, Handler handler, int what) {
        // The scan runs on a new thread and replies through handler with msg.what set to what. If
        // an exception is thrown, the folders found before it are sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageFolderBean> arrayList = new ArrayList<>();
                ImageFolderBean bean;
                ContentResolver contentResolver = context.getContentResolver();
                Cursor cursor = null;
                //查询图片
                String[] photo_col = {MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                try {
                    // Rows come back in ascending DATE_MODIFIED order, so each folder's bean takes
                    // the path and id of the first row seen from that folder.
                    cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,//指定的文件类型
                            photo_col, //指定要查询的列
                            null, //要查询的条件
                            null, //要查询条件的参数列表
                            MediaStore.Images.Media.DATE_MODIFIED);//记录排列顺序
                    if (cursor != null && cursor.moveToFirst()) {
                        //遍历数据
                        int photo_path = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        int photo_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                        int bucketId = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        int bucketName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        // Parent directories already seen, compared case-insensitively, so two
                        // paths differing only in letter case count as one folder.
                        List<String> list = new ArrayList<>();
                        do {
                            // Index 1 of photo_col is DATA, so this reads the image's file path.
                            String imageName = cursor.getString(1);
                            File f = new File(imageName);
                            boolean isExist = false;
                            for (String s : list) {
                                if (s.equalsIgnoreCase(f.getParent())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                //把不存在于list中的路径加进链表
                                list.add(f.getParent());
                                bean = new ImageFolderBean();
                                bean.path = cursor.getString(photo_path);
                                bean._id = cursor.getInt(photo_id);
                                //查询该文件夹下的所有的图片
                                String[] files = new File(cursor.getString(1)).getParentFile().list(new FilenameFilter() {
                                    private boolean hasSuffix(String name, String suffix) {
                                        return name.toLowerCase().endsWith(suffix);
                                    }

                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return hasSuffix(filename, ".png") || hasSuffix(filename, ".jpg")
                                                || hasSuffix(filename, "jpeg");
                                    }
                                });
                                bean.fileName = cursor.getString(bucketName);
                                Log.e("ImageModule", cursor.getString(photo_path)
                                        + " " + cursor.getInt(photo_id)
                                        + " " + cursor.getString(bucketName)
                                        + " " + cursor.getInt(bucketId));
                                // A folder whose listing is null or empty stays in list but gets
                                // no bean, so later rows from it are skipped and it never appears
                                // in the result.
                                if (files != null && files.length > 0) {
                                    //重置文件下的图片数量
                                    bean.pisNum = files.length;
                                    // Front insertion followed by the reversal below keeps
                                    // discovery order: folders met as A, B, C build [C, B, A],
                                    // which the reversal turns into [A, B, C].
                                    arrayList.add(0, bean);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    //反转数据
                    Collections.reverse(arrayList);
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = arrayList;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the exception is thrown before the reversal, the partial list is still in
                    // reverse discovery order.
                    handler.sendMessage(handler.obtainMessage(what, arrayList));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }

    /**
     * 通过内容提供者查询指定文件夹下的所有图片的id和path
     *
     * @param folderPath 需要查询的图片的地址
     */
    public static void queryGalleryPicture(final Context context, final String folderPath,
                                           final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageFolderBean> imgList = new ArrayList<>();
                ImageFolderBean bean;
                //查询图片
                String[] photo_col = {MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA};
                //数据库查询的条件
                String where = MediaStore.Images.Media.DATA + " like ?";
                // The LIKE pattern also matches images in nested subfolders, so the parent check
                // below narrows rows to direct children.
                String[] whereArgs = {folderPath + "/%"};
                // Previously selected images, matched against each row by exact path.
                List<ImageFolderBean> selectImages = ImageSelectObservable.getInstance().getSelectImages();
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            photo_col, where, whereArgs, null);
                    // No sort order is given, so row order is whatever the provider returns.
                    if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        do {
                            //过滤掉所有的文件夹
                            if (new File(cursor.getString(1)).getParent().equals(folderPath)) {
                                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                                bean = new ImageFolderBean();
                                bean.path = filePath;
                                bean._id = id;
                                //获取选择的图片遍历并重置当前图片的相关信息
                                for (int i = 0, len = selectImages.size(); i < len; i++) {
                                    // On a match, the old selected entry is swapped for this fresh
                                    // bean with the same selectPosition, so the selection list and
                                    // imgList share one instance. The swapped entry moves to the
                                    // end of the selection list, and the break right after the
                                    // removal keeps the index loop from running on.
                                    if (selectImages.get(i).path.equals(bean.path)) {
                                        //把拿的图片设置为当前进入的选择之前选择过的状态
                                        bean.selectPosition = selectImages.get(i).selectPosition;
                                        selectImages.remove(i);
                                        //重置当前选择的最终的图片数据
                                        selectImages.add(bean);
                                        break;
                                    }
                                }
                                //添加当前的文件数据到图片列表里面
                                imgList.add(0, bean);
                            }
                        } while (cursor.moveToNext());
                    }
                    Message message = new Message();
                    message.what = what;
                    message.obj = imgList;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(what, imgList));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }).start();
    }
}
