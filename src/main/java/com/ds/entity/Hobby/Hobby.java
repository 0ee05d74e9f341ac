package com.ds.entity.Hobby;

/**
 * 兴趣小组
 */
public class Hobby {
    public String Id  = "";//小组ID
    public String Name  = "";//小组名称
    public String Abstract  = "";//小组介绍
    public String CreateUserID  = "";//创建用户ID
    public String Logo  = "";//头像地址
    public String CreateTime  = "";//创建时间
    public String LastTime  = "";//最新动态时间
    /**
     * The only boolean field, it starts false. The IDs and names below start empty, not null.
     */
    public boolean IsFan  = false;//是否关注
    public String AdminID  = "";//管理员ID
    /**
     * There are four manager slots. Each ID pairs with the name field of the same number further
     * down.
     */
    public String Mgr1ID  = "";//第一管理员ID
    public String Mgr2ID  = "";//第二管理员ID
    public String Mgr3ID  = "";//第三管理员ID
    public String Mgr4ID  = "";//第四管理员ID
    public String AdminName  = "";//管理员昵称
    public String Mgr1Name  = "";//第一管理员昵称
    public String Mgr2Name  = "";//第二管理员昵称
    public String Mgr3Name  = "";//第三管理员昵称
    public String Mgr4Name  = "";//第四管理员昵称
    public int HobbyFanCount  = 0;//小组关注人数
    public int HobbyTopicCount = 0;//小组帖数
}
