package com.ds.entity;

/**
 * 帖子列表对象
 */
public class ListData {
    /**
     * The strings start empty and the counts at zero, so unset fields never read null.
     */
    public String Id="" ;//帖子ID
    public String Img=""; //第一张图片缩略图
    public String Title=""; //标题
    public String Content="";  //帖子摘要
    public int praiseCount = 0; //赞次数
    public int replyCount = 0; //评论次数
}
