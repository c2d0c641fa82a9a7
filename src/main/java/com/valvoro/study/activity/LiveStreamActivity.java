/*
 * Registers only the UI-plugin handler on its engine and stays in FlutterWindowManager's list from
 * onCreate until onDestroy.
 */
package com.valvoro.study.activity;

import android.os.Bundle;

import flutter.bridge.FlutterUIPluginHandler;

import lh.FlutterActivity;

import window.FlutterWindowManager;

/**
 * A Flutter window that shows the Dart route its Intent carries, e.g. "LiveStream_Page".
 */
public class LiveStreamActivity extends FlutterActivity {

    public static IntentBuilder intentBuilder(Class<? extends FlutterActivity> activityClass) {
        return new IntentBuilder(activityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterWindowManager.addWindow(this);
    }

    @Override
    public void configureFlutterEngine(lh.a binding) {
        FlutterUIPluginHandler.register(binding, this);
    }

    @Override
    protected void onDestroy() {
        // Leaving the list here keeps destroyed activities out of it; if closeWindow already
        // removed this one, remove finds nothing and changes nothing.
        FlutterWindowManager.removeWindow(this);
        super.onDestroy();
    }
}
