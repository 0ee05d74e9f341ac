package com.ds.entity;

/**
 * 同袍列表类
 */
public class TongPaoList {
    /**
     * The index defaults to zero, and the other fields start empty rather than null.
     */
    public int Index = 0; //是否是选项卡索引
    public String Id = "";//同袍ID
    public String HeadImg = "";//同袍头像
    public String NickName = "";//用户昵称
    public String Zi = "";//用户字
    public String Hao = "";//用户号
    public String jianjie = "";//用户简介
    public String CorpRole = "";//商社角色
    public String Relation = "";//是否发起关注
}
