/*
 * Holds two lists of DictionaryTypeInfo, one for selected entries and one for unselected ones; the
 * accessors pass the list references through unchanged, and either stays null until set.
 */
package com.elbevan.app.model;

import java.util.List;

public class DictionaryTypeList {

    private List<DictionaryTypeInfo> selectedList;
    private List<DictionaryTypeInfo> unSelectedList;

    public List<DictionaryTypeInfo> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<DictionaryTypeInfo> selectedList) {
        this.selectedList = selectedList;
    }

    public List<DictionaryTypeInfo> getUnSelectedList() {
        return unSelectedList;
    }

    public void setUnSelectedList(List<DictionaryTypeInfo> unSelectedList) {
        this.unSelectedList = unSelectedList;
    }
}
