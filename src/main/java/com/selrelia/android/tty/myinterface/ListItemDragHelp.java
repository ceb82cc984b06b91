/*
 * Callback for a drag on a list item, with its position, id and a list of ids.
 */
package com.selrelia.android.tty.myinterface;

import android.view.View;

import java.util.ArrayList;

public interface ListItemDragHelp {
	void onDrag(View view, int position, long id, ArrayList<String> add_id);
}
