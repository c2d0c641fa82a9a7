/*
 * Receives single media selections with their positions, the final selected list, and a separate
 * dismiss notification.
 */
package callback;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface MediaListener<T extends LocalMedia> {

    void onItemSelected(T media, int position);

    void onResult(List<T> result);

    /**
     * @describe: 容器被隐藏的回调
     */
    void onDismiss();
}
