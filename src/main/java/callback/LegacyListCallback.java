/*
 * Delivers a list of results, with a separate onEmpty notification.
 */
package callback;

import java.util.List;

/**
 * @describe: 列表回调
 */
@Deprecated
public interface LegacyListCallback<T> {
    void onResult(List<T> data);

    void onEmpty();
}
