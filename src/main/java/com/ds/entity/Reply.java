package com.ds.entity;

/**
 * 评论对象
 */
public class Reply {
    /**
     * There are no defaults here, so every field is null until it is assigned.
     */
    public String headImg; //头像
    public String nickName; //昵称
    public String content; //内容
    public String time; //时间
    public String floor; //楼层
    public String userId; //评论人ID
}
