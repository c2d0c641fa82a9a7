/*
 * Stores the application context statically when the process starts, so code without a Context can
 * reach one.
 */
package com.valvoro.study.shortVideo.base;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
