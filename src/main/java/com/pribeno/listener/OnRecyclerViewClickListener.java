package com.pribeno.listener;

import android.view.View;

/**
 * RecyclerView多条目点击事件
 */
public interface OnRecyclerViewClickListener {
    /**
     * 正常状态下recyclerView的点击事件
     */
    void onItemClick(View view, int position);

    /**
     * recyclerView的长按事件
     */
    void onItemLongClick(View view, int position);
}
