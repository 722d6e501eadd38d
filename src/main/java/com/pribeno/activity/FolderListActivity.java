/*
 * The picked images live in the shared list of ImageSelectObservable. onCreate clears it and seeds
 * it from the "list" extra, toggle adds to or removes from it, the adapter reads it for marks, and
 * Done returns a copy. ImageUtils loads the folders, and then one folder's images, which come back
 * through mHandler as MSG_FOLDERS or MSG_IMAGES messages. Each message carries a
 * List<ImageFolderBean> that replaces mFolders or mImages. The folder list and the image grid
 * share the screen one at a time, and Back goes from the grid to the list before leaving.
 */
package com.pribeno.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribeno.bean.ImageFolderBean;
import com.pribeno.core.AnimateFirstDisplayListener;
import com.pribeno.core.ImageSelectObservable;
import com.pribeno.listener.OnRecyclerViewClickListener;
import com.pribeno.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to maxCount images: first the folders that hold images, then the images of one folder.
 * Done answers RESULT_OK with the picked images as the "list" extra.
 */
public class FolderListActivity extends Activity {
    /**
     * Message codes handed to ImageUtils and told apart in handleMessage.
     */
    private static final int MSG_FOLDERS = 1;
    private static final int MSG_IMAGES = 2;
    private final List<ImageFolderBean> mFolders = new ArrayList<>();
    private final List<ImageFolderBean> mImages = new ArrayList<>();
    /**
     * One listener shared by every row's image load.
     */
    private final AnimateFirstDisplayListener mDisplayListener = new AnimateFirstDisplayListener();
    private int mMaxCount;
    private ListView mFolderList;
    private GridView mImageGrid;
    private TextView mDone;
    private BaseAdapter mFolderAdapter;
    private BaseAdapter mImageAdapter;

    public static void startFolderListActivity(Activity activity, int requestCode, ArrayList<ImageFolderBean> list, int maxCount) {
        Intent intent = new Intent(activity, FolderListActivity.class);
        intent.putExtra("list", list);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Bound to the main looper, so list changes and adapter notifications run on the UI thread
     * whichever thread sends the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FOLDERS) {
                mFolders.clear();
                // obj must hold a List<ImageFolderBean>.
                mFolders.addAll((List<ImageFolderBean>) msg.obj);
                mFolderAdapter.notifyDataSetChanged();
            } else if (msg.what == MSG_IMAGES) {
                mImages.clear();
                mImages.addAll((List<ImageFolderBean>) msg.obj);
                mImageAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_list);
        // 9 when the extra is absent.
        mMaxCount = getIntent().getIntExtra("maxCount", 9);
        List<ImageFolderBean> selected = ImageSelectObservable.getInstance().getSelectImages();
        // Clearing first drops picks left in the singleton from an earlier opening.
        selected.clear();
        // startFolderListActivity puts the list in as a Serializable extra; this is null when the
        // activity was started without it.
        ArrayList<ImageFolderBean> given = (ArrayList<ImageFolderBean>) getIntent().getSerializableExtra("list");
        if (given != null) selected.addAll(given);

        mFolderList = findViewById(R.id.lv_folders);
        mImageGrid = findViewById(R.id.gv_images);
        mDone = findViewById(R.id.tv_done);
        mFolderAdapter = new ItemAdapter(mFolders, true, new OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                openFolder(mFolders.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mImageAdapter = new ItemAdapter(mImages, false, new OnRecyclerViewClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                toggle(mImages.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mFolderList.setAdapter(mFolderAdapter);
        mImageGrid.setAdapter(mImageAdapter);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // A copy, so the result no longer follows the singleton once the next opening
                // clears it.
                data.putExtra("list", new ArrayList<>(ImageSelectObservable.getInstance().getSelectImages()));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Runs before any folders arrive so the button shows the given count at once, e.g. 完成(2/9)
        // with two given images and the default limit.
        updateDone();
        ImageUtils.loadLocalFolderContainsImage(this, mHandler, MSG_FOLDERS);
    }

    private void openFolder(ImageFolderBean folder) {
        mFolderList.setVisibility(View.GONE);
        mImageGrid.setVisibility(View.VISIBLE);
        // The images queried are those of the parent directory of folder.path, not of folder.path
        // itself.
        ImageUtils.queryGalleryPicture(this, new File(folder.path).getParent(), mHandler, MSG_IMAGES);
    }

    private void toggle(ImageFolderBean image) {
        List<ImageFolderBean> selected = ImageSelectObservable.getInstance().getSelectImages();
        int picked = indexOfSelected(image);
        if (picked >= 0) {
            selected.remove(picked);
            updateDone();
            return;
        }
        // At the limit, e.g. a tenth pick with the default of 9, only a toast shows.
        if (selected.size() >= mMaxCount) {
            Toast.makeText(this, "最多选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // 1-based order of picking: with two already picked, the new one gets 3.
        image.selectPosition = selected.size() + 1;
        selected.add(image);
        updateDone();
    }

    /** Where the image stands among the picked ones, -1 when it isn't picked. */
    private int indexOfSelected(ImageFolderBean image) {
        List<ImageFolderBean> selected = ImageSelectObservable.getInstance().getSelectImages();
        for (int i = 0; i < selected.size(); i++) {
            // Matching by path lets a picked image match a loaded bean that is a different object,
            // such as one that came in through the intent extra.
            if (selected.get(i).path.equals(image.path)) return i;
        }
        return -1;
    }

    private void updateDone() {
        mDone.setText("完成(" + ImageSelectObservable.getInstance().getSelectImages().size() + "/" + mMaxCount + ")");
        // Redraws the grid so the ✓ marks follow the selection.
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back from the grid returns to the folder list instead of finishing.
        if (mImageGrid.getVisibility() == View.VISIBLE) {
            mImageGrid.setVisibility(View.GONE);
            mFolderList.setVisibility(View.VISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /** The folders (picture, name and count) or the images (picture, picked mark) of the lists. */
    private class ItemAdapter extends BaseAdapter {
        private final List<ImageFolderBean> mItems;
        /**
         * true for folder rows, false for image cells.
         */
        private final boolean mFolderItems;
        private final OnRecyclerViewClickListener mListener;

        ItemAdapter(List<ImageFolderBean> items, boolean folderItems, OnRecyclerViewClickListener listener) {
            mItems = items;
            mFolderItems = folderItems;
            mListener = listener;
        }

        @Override public int getCount() { return mItems.size(); }
        @Override public Object getItem(int position) { return mItems.get(position); }
        @Override public long getItemId(int position) { return mItems.get(position)._id; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one.
            View item = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_folder_image, parent, false);
            // a square picture: the grid sets the width, and keeps the marks of the item's params
            if (!mFolderItems) item.getLayoutParams().height = parent.getWidth() / 3;
            ImageFolderBean bean = mItems.get(position);
            ImageView image = item.findViewById(R.id.iv_image);
            ImageLoader.getInstance().displayImage("file://" + bean.path, image, mDisplayListener);
            TextView text = item.findViewById(R.id.tv_text);
            // Folder rows read like name (12), with pisNum as the count; image cells show ✓ only
            // when indexOfSelected finds the path.
            text.setText(mFolderItems ? bean.fileName + " (" + bean.pisNum + ")" : indexOfSelected(bean) >= 0 ? "✓" : "");
            // Set on each bind because the row may be recycled for another position.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
            return item;
        }
    }
}
