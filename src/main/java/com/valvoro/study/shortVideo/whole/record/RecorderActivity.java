/*
 * Has no UI of its own. onCreate launches the system video capture, and onActivityResult stores
 * the recorded file's path and a cover frame in FlutterCodeEditorHandler's static fields, marks
 * processing and notifies Dart. It finishes whether or not a video came back.
 */
package com.valvoro.study.shortVideo.whole.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import flutter.bridge.FlutterCodeEditorHandler;
import flutter.bridge.FlutterNativeHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records a video through the system camera and hands it, with a cover frame, to Dart.
 */
public class RecorderActivity extends Activity {
    private static final int REQUEST_VIDEO_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the camera; after a recreation the earlier request is still
        // pending, and its result still arrives here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a result without a URI goes straight to finish and leaves the
        // handler's fields unchanged.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            FlutterCodeEditorHandler.videoPath = FlutterNativeHandler.getRealPathFromUri(this, data.getData());
            // The cover is written before sendRecordVideoFinish, so Dart sees both paths at once.
            FlutterCodeEditorHandler.coverPath = saveCover(FlutterCodeEditorHandler.videoPath);
            FlutterCodeEditorHandler.processing = true;
            FlutterCodeEditorHandler.sendRecordVideoFinish();
        }
        finish();
    }

    /**
     * Writes a frame of the video as a JPEG into the resultVideo dir; "" when no frame is had.
     */
    private String saveCover(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // With no time argument the retriever picks the frame itself.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return "";
            }
            // The millisecond timestamp keeps one cover from overwriting another.
            File cover = new File(getDir("resultVideo", Context.MODE_PRIVATE), "cover_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return cover.getPath();
        } catch (Exception e) {
            Log.e("record", "no cover for " + videoPath, e);
            return "";
        } finally {
            // release is wrapped because an exception thrown in finally would replace the path or
            // "" already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
