/*
 * Lets the implementer handle a remind click, with no arguments.
 */
package com.milerio.module.listener;

public interface OnSetRemindClickListener {
    void onRemindClick();
}
