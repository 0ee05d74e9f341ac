package com.ds.entity;

/**
 * 商社活动Item
 */
public class CorpActivityItem {
    /**
     * Plain data holder. The strings start empty rather than null, and the count starts at zero.
     */
    public String Id ="";//活动ID
    public String TopicID ="";//文章主题ID
    public String CorporationID ="";//商社ID
    public String ActivityName="";//活动名称
    public String CreateUserNickName ="";//创建者昵称
    public String CreateTime ="";//创建时间
    public String IsClose ="";//活动当前状态
    public int JionCount =0;//参与人数
}
