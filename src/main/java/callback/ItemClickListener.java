/*
 * Receives a click on a view together with its list position.
 */
package callback;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view, int position);
}
