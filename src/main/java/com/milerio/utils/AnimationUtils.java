/*
 * Starts and stops an endless up-and-down bobbing animation on a view, used as a loading
 * indicator.
 */
package com.milerio.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    public static void startLoadingAnimation(View view){
        // Moves from 10 px above to 10 px below the view's own position, in raw pixels rather than
        // dp.
        TranslateAnimation animation = new TranslateAnimation(0f,0f,-10,10);
        // REVERSE makes each repeat play backwards, so the view bobs smoothly instead of snapping
        // back to the top.
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        animation.setDuration(250);//设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数
        view.startAnimation(animation);
    }

    public static void stopLoadingAnimation(View view){
        view.clearAnimation();
    }
}
