// Stand-in for React Native's ReactActivity: builds the ReactApplicationContext with the
// packages' modules and view managers, hosts the root view that views are added to, and passes
// the activity's lifecycle and results on (React Native is the host; see README).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Unlike React Native, where the activity hands its lifecycle to a ReactActivityDelegate and the
 * host's ReactInstanceManager loads a JavaScript bundle into a ReactRootView, this stub loads no
 * script. Each onCreate builds a fresh ReactApplicationContext over a plain FrameLayout.
 */
public abstract class ReactActivity extends Activity {
    private ReactApplicationContext mReactContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootView = new FrameLayout(this);
        setContentView(rootView);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        mReactContext = new ReactApplicationContext(getApplication());
        mReactContext.setCurrentActivity(this);
        host.setCurrentReactContext(mReactContext);
        CatalystInstance catalyst = new CatalystInstance(mReactContext, rootView);
        for (ReactPackage reactPackage : host.getPackages()) {
            catalyst.register(reactPackage);
        }
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.setCurrentActivity(this);
        mReactContext.onHostResume();
    }

    @Override
    protected void onPause() {
        mReactContext.onHostPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mReactContext.onHostDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mReactContext.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mReactContext.onNewIntent(intent);
    }
}
