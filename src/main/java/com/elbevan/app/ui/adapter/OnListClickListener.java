/*
 * Implements each IOnListClickListener callback shown here with an empty body, so a subclass can
 * override only the callbacks it needs.
 */
package com.elbevan.app.ui.adapter;

import android.view.View;

public class OnListClickListener implements IOnListClickListener {

    @Override
    public void onItemClick(Object info) {
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onTagClick(int viewid, Object info) {
    }

    @Override
    public void onTagClick(int viewid, View view, int position) {

    }

    @Override
    public void onTagClick(int viewid, int position) {

    }

}
