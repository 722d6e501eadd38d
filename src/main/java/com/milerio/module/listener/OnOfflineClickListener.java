/*
 * Passes one int id to the implementer through onLessonClick.
 */
package com.milerio.module.listener;

public interface OnOfflineClickListener {
    void onLessonClick(int id);
}
