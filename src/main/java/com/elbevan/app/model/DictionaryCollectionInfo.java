/*
 * Pairs a saved item's id with a type object and two content objects, one news and one knowledge;
 * isNews reads the type's code to tell which one applies.
 */
package com.elbevan.app.model;

/**
 * 百科收藏
 */
public class DictionaryCollectionInfo {
    private String id;
    private DictionaryTypeInfo title; //类型
    private DictionaryNewsInfo information; //咨讯信息
    private DictionaryKnowledgeInfo tutorial; //教程信息

    /**
     * 是否是咨讯
     */
    public boolean isNews() {
        // Returns true when the type or its titleType is missing; otherwise it returns true only
        // when the code is exactly "1".
        if(this.title != null && this.title.getTitleType() != null){
            return "1".equals(this.title.getTitleType().getCode());
        }
        return true;
    }

    public String getTypeName(){
        // A missing type yields an empty name instead of null.
        if(this.title == null) return "";
        return this.title.getName();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DictionaryTypeInfo getTitle() {
        return title;
    }

    public void setTitle(DictionaryTypeInfo title) {
        this.title = title;
    }

    public DictionaryNewsInfo getInformation() {
        return information;
    }

    public void setInformation(DictionaryNewsInfo information) {
        this.information = information;
    }

    public DictionaryKnowledgeInfo getTutorial() {
        return tutorial;
    }

    public void setTutorial(DictionaryKnowledgeInfo tutorial) {
        this.tutorial = tutorial;
    }
}
