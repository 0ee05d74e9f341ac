/*
 * Plain holder of a title and a content string, with a getter and setter for each; both start
 * null.
 */
package com.ds.entity;

public class PullBean {
    String title;
    String content;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
}
