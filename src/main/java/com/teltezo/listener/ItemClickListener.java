/*
 * Callback pair for a song row: a tap on the row (play / pause) and a tap on its menu button.
 */
package com.teltezo.listener;

public interface ItemClickListener {

    void onItemClick(int position);

    void onItemMenuClick(int position);
}
