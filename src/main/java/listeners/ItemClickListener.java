/*
 * Callbacks for a tap and a long press on a list item, passing its view and position.
 */
package listeners;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
