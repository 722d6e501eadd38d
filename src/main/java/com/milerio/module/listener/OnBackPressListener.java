/*
 * Lets the implementer handle a back press, with no arguments.
 */
package com.milerio.module.listener;

public interface OnBackPressListener {
    void onBackPress();
}
