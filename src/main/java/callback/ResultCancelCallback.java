/*
 * Delivers the chosen media list on success, or onCancel with no data.
 */
package callback;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * @describe:结果回调
 */

public interface ResultCancelCallback<T extends LocalMedia> {
    void onResult(List<T> result);

    void onCancel();
}
