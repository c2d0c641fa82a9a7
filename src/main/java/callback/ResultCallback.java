/*
 * Single callback carrying a result flag, a token string and a media list.
 */
package callback;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * @describe:结果回调
 */

public interface ResultCallback {
    void onResult(boolean isResult, String token, List<LocalMedia> result);

}
