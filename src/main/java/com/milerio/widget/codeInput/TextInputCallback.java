/*
 * Focus and content actions that InputWatch asks its owner to perform on boxes by index.
 */
package com.milerio.widget.codeInput;

public interface TextInputCallback {
    public void setNeedFocuedIndex(int index, boolean needClearText);
    public void setNeedUnFocuedIndex(int index);
    public void setContent(int index, String content);
}
