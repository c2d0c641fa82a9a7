package callback;

/**
 * @describe:处理确定事件回调
 */

public interface SimpleCallback {

    /**
     * 确定按钮
     */
    void onConfirm();

    /**
     * 取消按钮
     */
    void onCancel();
}
