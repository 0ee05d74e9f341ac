package com.ds.entity.Hobby;

/**
 * 兴趣小组帖子
 */
public class HobbyTopic {

    public String ID  = "";//帖子ID
    public String HobbyID  = "";//小组ID
    public String CreateUser  = "";//发帖人昵称
    public String Title  = "";//帖子标题
    public String Comtent  = "";//帖子内容
    public String Abstract  = "";//帖子摘要
    /**
     * Nine fixed image slots. Unused slots stay empty strings rather than null.
     */
    public String Image1  = "";//图片1
    public String Image2  = "";//图片2
    public String Image3  = "";//图片3
    public String Image4  = "";//图片4
    public String Image5  = "";//图片5
    public String Image6  = "";//图片6
    public String Image7  = "";//图片7
    public String Image8  = "";//图片8
    public String Image9  = "";//图片9
    public String Thumb  = "";//缩略图
    public int PraiseCount  = 0;//赞计数
    public int ReadCount  = 0;//阅读数
    public int ReplyCount = 0;//回复计数
}
