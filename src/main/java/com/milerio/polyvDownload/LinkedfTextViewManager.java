/*
 * Exposes a React Native TextView that fits text into a set number of lines and cuts it, adding a
 * suffix, when it runs over. Setting the param prop applies size, color and line limit and can
 * prepend a colored prefix. It then builds the display text by measuring each character with the
 * view's own paint. Every measuring helper uses one rule: add each character's width, convert the
 * running total with DensityUtil.px2dip, and start a new line when it passes mContainerWidth.
 */
package com.milerio.polyvDownload;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.milerio.utils.DensityUtil;
import com.milerio.utils.SpannableTextUtil;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * 超出长度显示更多收起更多的textView
 */

public class LinkedfTextViewManager extends SimpleViewManager<TextView> {
   private Context mReactContext;
   /**
    * The view whose props are being set; measuring uses it.
    */
   private TextView mTextView;
   private String mTextColor;
   /**
    * Line width limit, compared against the px2dip result of the measured widths.
    */
   private double mContainerWidth;
   private String mPrefix,mSuffix;

   private String mPrefixColor;
   private String mSuffixColor;
   private int mMaxLine;
   private int mPrefixLength=0;
   private static final String TAG = "LinkedfTextViewManager";

   @Override
   public String getName() {
      return "LinkedfTextView";
   }

   @Override
   protected TextView createViewInstance(ThemedReactContext reactContext) {
      this.mReactContext = reactContext;
      mTextView = new TextView(reactContext);
      Log.i(TAG,"createViewInstance");
      return mTextView;
   }

   @ReactProp(name = "param")
   public void setTextViewParam(TextView textView, ReadableMap param) {
      // One manager serves every instance, so mTextView is pointed at the view being updated
      // before the helpers measure with its paint.
      mTextView = textView;
      int textSize = param.getInt("textSize");
      mTextColor = param.getString("textColor");
      mSuffixColor = param.getString("suffixColor");
      mMaxLine = param.getInt("maxLine");
      mContainerWidth = param.getDouble("containerWidth");
      // The size is applied before getDisplayContent runs so that measureText uses it; setTextSize
      // with one argument takes sp units.
      mTextView.setTextSize(textSize);
      mTextView.setMaxLines(mMaxLine);
      // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
      mTextView.setTextColor(Color.parseColor(mTextColor));

      // With maxLine 0 or less, only the styling above is applied and the view keeps its earlier
      // text.
      if(mMaxLine<=0){
         return;
      }

      mSuffix = param.getString("suffix");
      String content = param.getString("content");
      mPrefix = param.getString("prefix");
      if (!TextUtils.isEmpty(mPrefix)) {
         mPrefixLength=mPrefix.length();
         mPrefixColor = param.getString("prefixColor");
         content= mPrefix+content;
      }
      CharSequence displayContent = getDisplayContent(content);

      if (!TextUtils.isEmpty(mPrefix)) {
         displayContent = SpannableTextUtil.setPrefixTextColor(displayContent, 0, mPrefixLength, mPrefixColor);
      }

      mTextView.setText(displayContent);
   }

   /**
    * function 获取要显示的文本
    *
    * @return : java.lang.CharSequence
    */
   private CharSequence getDisplayContent(String content) {
      Log.i(TAG,"content1:"+content);
      // Newlines become spaces so that getAutoSplitText alone decides where lines break.
      String textNew=content.replace("\n"," ");
      String s = getAutoSplitText(textNew).toString();
      // When the text is returned here, the wrapped string still holds the inserted line breaks.
      if (getCurrentLines(s) <= mMaxLine) {
         return s;
      }
      Log.i(TAG,"content1:"+s);
      // index is where the suffix goes: the first character that would open line mMaxLine + 1.
      int index = getEndIndexOfStringByMaxLine(s);
      s = s.substring(0, index) +mSuffix;

      Log.i(TAG,"content2:"+s);

      // The suffix can still push the text past the limit, so the characters just before it are
      // dropped one at a time and index follows the suffix's start. With maxLine 2 and a suffix
      // that spills onto a third line, each pass removes the character at index - 1 until the
      // count is 2 again.
      while (getCurrentLines(s) > mMaxLine) {
         StringBuilder builder = new StringBuilder(s);
         builder.deleteCharAt(index - 1);
         s = builder.toString();
         index -= 1;
      }
      Log.i(TAG,"content3:"+s);
      return SpannableTextUtil.getSpanText(s, index, mTextColor, mSuffixColor);
   }

   /**
    * function 获取自动切割文本(包括换行)
    *
    * @return : java.lang.StringBuilder
    */
   private StringBuilder getAutoSplitText(String text) {
      StringBuilder autoSplitText = new StringBuilder();
      float textPaintWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         float measureText = mTextView.getPaint().measureText(String.valueOf(text.charAt(i)));
         textPaintWidth = textPaintWidth + measureText;
         // Example: with converted widths of 30 per character and a container of 100, the totals
         // run 30, 60, 90, 120. A break therefore goes before the fourth character, and the total
         // restarts at that character's 30.
         if (DensityUtil.px2dip(mReactContext, textPaintWidth) > mContainerWidth) {
            autoSplitText.append("\n");
            textPaintWidth = measureText;
         }
         autoSplitText.append(text.charAt(i));
      }
      return autoSplitText;
   }

   /**
    * function 获取文本当前行数
    *
    * @return : int
    */
   private int getCurrentLines(String text) {
      // Counts from 1, so empty text is one line. Breaks come only from width, so a newline
      // character is measured like any other character.
      int lines = 1;
      float textPaintWidth = 0;
      for (int i = 0; i < text.length(); i++) {
         float measureText = mTextView.getPaint().measureText(String.valueOf(text.charAt(i)));
         textPaintWidth = textPaintWidth + measureText;

         if (DensityUtil.px2dip(mReactContext, textPaintWidth) > mContainerWidth) {
            lines++;
            textPaintWidth = measureText;
         }
      }
      Log.i(TAG,"lineWidth:"+textPaintWidth);
      return lines;
   }

   // 返回第一个超出最大行数的字符下标，未超出时返回0
   private int getEndIndexOfStringByMaxLine(String text) {
      // Stays 0 when the text fits, for example when maxLine is 3 and the text wraps to 2 lines.
      int index = 0;
      float textPaintWidth = 0;
      int currentLines = 1;

      for (int i = 0; i < text.length(); i++) {
         float measureText = mTextView.getPaint().measureText(String.valueOf(text.charAt(i)));
         textPaintWidth = textPaintWidth + measureText;

         if (DensityUtil.px2dip(mReactContext, textPaintWidth) > mContainerWidth) {
            currentLines++;
            textPaintWidth = measureText;
         }

         if (currentLines > mMaxLine) {
            index = i;
            break;
         }
      }
      Log.i(TAG,"index:"+index);
      return index;
   }

}
