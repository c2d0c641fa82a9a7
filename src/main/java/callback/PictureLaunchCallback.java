/*
 * Hook receiving a context, selector config and request code when a launch happens.
 */
package callback;

import android.content.Context;

import com.luck.picture.lib.config.PictureSelectionConfig;

public interface PictureLaunchCallback {
    void onLaunch(Context context, PictureSelectionConfig config, int requestCode);
}
