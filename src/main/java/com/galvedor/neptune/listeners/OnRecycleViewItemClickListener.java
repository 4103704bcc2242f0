/*
 * Click callback for a list item, given its view and position.
 */
package com.galvedor.neptune.listeners;

import android.view.View;

public interface OnRecycleViewItemClickListener {

    void onItemClick(View view, int position);
}
