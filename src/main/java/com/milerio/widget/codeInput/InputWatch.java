/*
 * Listens to text and key events of the code boxes and turns them into focus moves through
 * TextInputCallback. It acts on whichever box index it was last given by setIndex, not on the view
 * that fired the event, so the owner must keep that index in step with the focused box.
 */
package com.milerio.widget.codeInput;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class InputWatch implements TextWatcher, View.OnKeyListener
{
    private int index;
    private TextInputCallback mCallback;
    public InputWatch(int index, TextInputCallback callback){
        this.index = index;
        mCallback = callback;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        Log.i("InputWatch", "onTextChangedcontent:" + input.toString() + " index:" + index);
        if(input != null){
            if(!input.toString().equals("")){
                // Index 5 is the last of six boxes, so a character there ends input instead of
                // moving on; text typed at index 2 focuses index 3.
                if(index != 5){
                    mCallback.setContent(index + 1, input.toString());
                    mCallback.setNeedFocuedIndex(index + 1, false);
                }else{
                    mCallback.setNeedUnFocuedIndex(index);
                }
            }

        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DEL){
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                // An empty field moves the focus back to the previous one
                if(((EditText)view).getText().toString().equals("")){
                    if(index != 0){
                        mCallback.setNeedFocuedIndex(index - 1, true);
                    }else{
                        // Delete in an empty first box has nowhere to go back to, so it only
                        // re-clears that box.
                        mCallback.setNeedFocuedIndex(index, true);
                    }

                }else{

                    // A non-empty box is cleared in place and keeps focus.
                    mCallback.setNeedFocuedIndex(index, true);
                }
                // Consuming the down event stops the EditText's own delete handling, so text is
                // removed only through the callback.
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
