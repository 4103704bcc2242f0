/*
 * Callback that receives the list of tasks once fetching completes.
 */
package com.galvedor.neptune.listeners;

import com.galvedor.neptune.model.Task;

import java.util.ArrayList;

public interface OnGetTasksListener {
    void onGetTasksComplete(ArrayList<Task> tasks);
}
