/*
 * Sets up the Flutter engine when it is configured: the code-editor handler receives this activity
 * first, the three handlers then register on binding, and FlutterUpdater finally loads any updated
 * assets.
 */
package com.valvoro.study;

import app.update.FlutterUpdater;

import flutter.bridge.FlutterCodeEditorHandler;
import flutter.bridge.FlutterNativeHandler;
import flutter.bridge.FlutterUIPluginHandler;

import lh.FlutterActivity;

/**
 * The launcher: hosts the Flutter UI and joins the three channels to its engine.
 */
public class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(lh.a binding) {
        FlutterCodeEditorHandler.setMainActivity(this);
        FlutterNativeHandler.register(binding, this);
        FlutterCodeEditorHandler.register(binding, this);
        FlutterUIPluginHandler.register(binding, this);
        new FlutterUpdater(this).loadUpdatedAssets();
    }
}
