/*
 * Callback for a click on a list item, given its view and position.
 */
package com.selrelia.android.tty.myinterface;

import android.view.View;

public interface ListItemClickHelp {
	void onClick(View view, int posotion, long imgID, boolean largeClick);
}
