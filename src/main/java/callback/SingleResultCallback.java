/*
 * Delivers exactly one media item of the generic LocalMedia subtype.
 */
package callback;

import com.luck.picture.lib.entity.LocalMedia;

/**
 * 说明：单个图片选择回调
 */
public interface SingleResultCallback<T extends LocalMedia> {
    void onResult(T result);
}
