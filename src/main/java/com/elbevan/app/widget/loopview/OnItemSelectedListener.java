package com.elbevan.app.widget.loopview;

/**
 * Told the index of the item a LoopView comes to rest on after the user scrolls it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
