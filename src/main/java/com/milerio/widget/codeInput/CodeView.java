/*
 * Inflates a layout of six EditText boxes and drives them as one code entry, one character per
 * box. A single InputWatch listens to every box and calls back into the TextInputCallback methods
 * here to move focus forward on typing and back on delete. Focus listeners keep the watcher's
 * index equal to the focused box, read from the tag set in init. After focus moves, the six texts
 * are joined and sent to JavaScript as the onInvitedCodeChanged event under the key code.
 * setDisable fills the boxes from a string and can lock them as grey struck-through text.
 */
package com.milerio.widget.codeInput;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milerio.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class CodeView extends LinearLayout implements TextInputCallback {
    private EditText mt1;
    private EditText mt2;
    private EditText mt3;
    private EditText mt4;
    private EditText mt5;
    private EditText mt6;
    private Context mContext;
    private int mFocusedIndx = 0;
    private Activity mActivity;
    /**
     * Shared by all six boxes; it starts at index 0 and is moved to the focused box by the focus
     * listeners.
     */
    private InputWatch mWatcher = new InputWatch(mFocusedIndx, this);
    /**
     * Selecting the whole text on click lets the next typed character replace the box's current
     * one.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.i("onClick", "");
            ((EditText)view).selectAll();
        }
    };
    private ArrayList<EditText> mViewList = new ArrayList<>();
    private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
    public CodeView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    public CodeView(Context context, Activity ativity, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter){
        super(context);
        mContext = context;
        mActivity = ativity;
        m_eventEmitter = eventEmitter;
        // Inflation has to come before init, which looks up et1 to et6 in the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_code_view, this);
        init();

    }

    private void init(){
        mt1 = (EditText)findViewById(R.id.et1);
        mt2 = (EditText)findViewById(R.id.et2);
        mt3 = (EditText)findViewById(R.id.et3);
        mt4 = (EditText)findViewById(R.id.et4);
        mt5 = (EditText)findViewById(R.id.et5);
        mt6 = (EditText)findViewById(R.id.et6);

        mViewList.add(mt1);
        mViewList.add(mt2);
        mViewList.add(mt3);
        mViewList.add(mt4);
        mViewList.add(mt5);
        mViewList.add(mt6);

        for(int i = 0; i < mViewList.size(); i++){
            mViewList.get(i).addTextChangedListener(mWatcher);
            mViewList.get(i).setOnKeyListener(mWatcher);
            // The tag is the box position 0 to 5, read back by the focus listener to set the
            // watcher index.
            mViewList.get(i).setTag(i);
            mViewList.get(i).setHighlightColor(Color.parseColor("#4C2196F3"));
            mViewList.get(i).setOnClickListener(mOnClickListener);
        }

        for(int i = 0; i < mViewList.size(); i++){
            mViewList.get(i).setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only focus gain updates the index; losing focus leaves it unchanged.
                    if(hasFocus){
                        Log.i("onFocusChange", "hasFocus:" + hasFocus);
                        mWatcher.setIndex((Integer) v.getTag());
                    }

                }
            });

        }
    }
    @Override
    public void setNeedFocuedIndex(int index, boolean needClearText) {
        Log.i("setNeedFocuedIndex", "index:" + index);
        if(index >= mViewList.size()){
            return;
        }
        EditText editText = mViewList.get(index);
        if(editText != null){
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            // Clearing fires onTextChanged with an empty string, which the watcher ignores, so
            // focus stays here.
            if(needClearText){
                editText.setText("");
            }
            notifiTextChanged();
        }
    }

    @Override
    public void setNeedUnFocuedIndex(int index) {
        if(index >= mViewList.size()){
            return;
        }
        EditText editText = mViewList.get(index);
        if(editText != null){
            editText.clearFocus();
            Log.i("setNeedUnFocuedIndex", "autoKeyBoardOff");
            autoKeyBoardOff(editText);
            notifiTextChanged();
        }
    }

    @Override
    public void setContent(int index, String content) {
        if(index >= mViewList.size()){
            return;
        }
    }

    public void autoKeyBoardOn(){
        Log.i("autoKeyBoardOn", "autoKeyBoardOn");
        mt1.setFocusable(true);
        mt1.setFocusableInTouchMode(true);
        mt1.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if(inputManager != null){
            // toggleSoftInput shows the keyboard when hidden and hides it when shown, so the
            // result depends on its state at call time.
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void autoKeyBoardOff(EditText editText){
        Log.i("autoKeyBoardOff", "autoKeyBoardOff");
        InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        if(inputManager != null){
            Log.i("autoKeyBoardOff", "hide");
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Example: boxes holding 4, 7 and 9 with the rest empty give code 479; empty boxes add
     * nothing, so the string carries no gaps for their positions.
     */
    private void notifiTextChanged(){
        WritableMap map = Arguments.createMap();
        String t = "";
        for(int i = 0; i < mViewList.size(); i++){
            t += mViewList.get(i).getText();
        }
        map.putString("code", t);
        m_eventEmitter.emit("onInvitedCodeChanged", map);
    }

    /**
     * Only the first focused box found is cleared; if none has focus nothing happens and the
     * keyboard is left as it is.
     */
    public void hide(){
        Log.i("hide", "start");
        for(int i = 0; i < mViewList.size();i++){
            EditText editText = mViewList.get(i);
            if(editText.isFocused()){
                Log.i("hide", "foucesed index:" + i);
                editText.clearFocus();
                autoKeyBoardOff(editText);
                return;
            }
        }
    }

    /**
     * Content shorter than six leaves the later boxes' text untouched; characters past the sixth
     * are dropped.
     */
    public void setDisable(String content, boolean isEditable){
        Log.i("static", "setDisable start content:" + content);
        for(int i = 0; i < mViewList.size(); i++){
            EditText editText = mViewList.get(i);
            // The keyboard is hidden through each box, in both modes.
            autoKeyBoardOff(editText);
            if(!isEditable){
                editText.setOnClickListener(null);
                // Removing the watcher before setText keeps the filled text from moving focus to
                // the next box.
                editText.removeTextChangedListener(mWatcher);
            }

            if(i < content.length()){
                editText.setText(content.charAt(i) + "");
            }
            if(!isEditable){
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setTextColor(Color.parseColor("#E1E1E1"));
                editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                // Emitted after each box is filled, so JavaScript sees the code grow box by box.
                notifiTextChanged();
            }
            editText.setEnabled(isEditable);

        }
    }
}
