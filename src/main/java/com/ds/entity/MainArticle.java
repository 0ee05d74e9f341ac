/*
 * Holds one article entry of the home list as plain fields with accessors and no logic. Every
 * field starts as an empty string, zero or an empty list, so a getter returns null only after a
 * setter was given null.
 */
package com.ds.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页文章列表对象
 */
public class MainArticle {
    private String nextUrl = "";//下一页地址
    private int id = 0;//列表内序号
    private String topicId = "";//文章主题ID
    private String title = "";//标题
    private String description = "";//摘要
    private int comments = 0;//评论数
    private String shareUrl = "";//分享地址
    /**
     * The comment and praise counts are plain ints, 0 until set; nothing here keeps them
     * non-negative.
     */
    private int praiseCount = 0;//点赞数
    private String nickName = "";//昵称
    private String publishTime = "";//发布时间
    private String articleUrl = "";//文章地址
    private String label = "";//标签
    private String labelColor = "";//标签颜色
    private String imgUrl = "";//头部图片地址
    /**
     * Created with the object and never replaced, since there is no setter; entries are added
     * through the list that getSbjImgUrl returns.
     */
    private List<String> sbjImgUrl = new ArrayList<String>();//九宫格图片地址
    private String topicType = "";//主题类型
    /**
     * Stored as text rather than a boolean, so the value is whatever string was set, for example
     * True.
     */
    private String isCorp = "";//是否社团文章："True"/"False"
    private String corpName = "";//社团名称

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getnickName() {
        return nickName;
    }

    public void setnickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setArticleUrl(String articleUrl) {
        this.articleUrl = articleUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * article.
     */
    public List<String> getSbjImgUrl() {
        return sbjImgUrl;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getIsCorp() {
        return isCorp;
    }

    public void setIsCorp(String isCorp) {
        this.isCorp = isCorp;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }
}
