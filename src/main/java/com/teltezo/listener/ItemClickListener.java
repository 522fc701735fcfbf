/*
 * Callback pair reporting that an item, identified by its id, was added or removed.
 */
package com.teltezo.listener;

public interface ItemClickListener {

    void onItemAdded(int slectedId);

    void onItemRemoved(int slectedId);
}
