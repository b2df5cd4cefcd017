/*
 * Stand-in for the AlertView library (com.bigkoo:alertview), which no registry serves: its item
 * listener. position is the picked item's index, -1 for cancel.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
	void onItemClick(Object o, int position);
}
