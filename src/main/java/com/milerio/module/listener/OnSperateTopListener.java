/*
 * Passes one int top value to the implementer through setSperateTop.
 */
package com.milerio.module.listener;

public interface OnSperateTopListener {
    void setSperateTop(int top);
}
