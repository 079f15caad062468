/*
 * Holds one issue category: its id, its display name and the posts listed under it.
 */
package com.beltatra.beltatra.model;

import java.util.ArrayList;

/**
 * One issue category with its posts. IssueActivity makes one tab per category.
 */
public class IssueModel {
    private String id;
    private String name;
    /**
     * Starts as an empty list, so a category whose posts were never set still gives OneFragment a
     * list to show instead of null.
     */
    private ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PostModel> getPostModelArrayList() {
        return postModelArrayList;
    }

    public void setPostModelArrayList(ArrayList<PostModel> postModelArrayList) {
        this.postModelArrayList = postModelArrayList;
    }
}
