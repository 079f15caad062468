/*
 * Carries one post's fields as strings, as parsed from the feed JSON, from the parser to the list
 * adapters and the detail screens.
 */
package com.beltatra.beltatra.model;

/**
 * One post as the feeds send it. post_img is a path relative to WebServices.IMG_URL and
 * post_content is HTML.
 */
public class PostModel {
    /**
     * Every field stays null until it is set; the feed parser sets all six, and the adapters read
     * only the title, the date and the image.
     */
    private String id;
    private String post_title;
    /**
     * Kept as the server's text and shown unchanged by PostAdapter, with no date parsing.
     */
    private String post_date;
    private String post_img;
    private String post_content;
    private String post_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public String getPost_img() {
        return post_img;
    }

    public void setPost_img(String post_img) {
        this.post_img = post_img;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getPost_name() {
        return post_name;
    }

    public void setPost_name(String post_name) {
        this.post_name = post_name;
    }
}
