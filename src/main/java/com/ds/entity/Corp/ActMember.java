package com.ds.entity.Corp;

/**
 * 活动参与者成员
 */
public class ActMember {
    public String ID = "";//活动参与成员ID
    public String HeadImg = "";//头像
    public String UserID = "";//用户ID
    public String NickName = "";//昵称
    public String Phone = "";//联系电话
    public String CreateTime = "";//创建时间
    public String ClothesStyle = "";//汉服款式
    public String CorpRole = "";//商社角色
    public String QQWX = "";//QQ或微信
    /**
     * Defaults to one rather than zero, so an unset member still counts as one participant.
     */
    public int JionCount = 1;//参与人数
    public String IsPay = "";//是否线下付款
}
