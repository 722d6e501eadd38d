/*
 * Lets the implementer handle a save click, with no arguments.
 */
package com.milerio.module.listener;

public interface OnSetSavaClickListener {
    void onSaveClick();
}
