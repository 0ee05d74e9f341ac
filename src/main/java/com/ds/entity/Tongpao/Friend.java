package com.ds.entity.Tongpao;

public class Friend {
    public String UserID = "";//关注用户ID
    public String NickName = "";//关注用户昵称
    public String HeadImg = "";//关注用户头像
    public String CreateTime = "";//创建时间
    /**
     * Defaults to -1, while the message counter below defaults to 0.
     */
    public int FriendStatus = -1;//关注状态
    public String Zi = "";//用户字
    public String Hao = "";//用户号
    public String Remark = "";//关注备注
    public int MsgCount = 0;//关注小纸条数目
}
