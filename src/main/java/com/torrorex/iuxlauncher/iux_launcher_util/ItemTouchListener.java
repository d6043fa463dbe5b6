/*
 * Callbacks for moving a list item and saving the move; onUpdateDB takes the target position
 * first.
 */
package com.torrorex.iuxlauncher.iux_launcher_util;

public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);
    void onUpdateDB(int toPosition, int fromPosition);
}
