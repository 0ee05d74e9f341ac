package com.ds.utils;

/**
 * 接口注册类
 */

public class MainHttpUrls {
    public static final String DownLoadApp =StaticData.urlPre+  "DownLoad/hanfuqing.apk";
/************************************通用************************************/
 /* 接口名:获取版本号
         * 请求方式:application/x-www-form-urlencoded
         * 请求参数:VersionCode  版本号
         *
         * */
    public static final String GetVersion = StaticData.urlPre+ "APICommon/AppUpdateVersion";
/************************************topic主题************************************/
    /* 接口名:头条列表
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:IsNeedTop    是否需要置顶
     *         PageIndex  当前页
     *		    pageSize   固定每页10条
     *
     * */
    public static final String TopicHeadLineList_URL = StaticData.urlPre+ "ApiTopic/AppGetHeadLineTopicByPage";  //主题头条新闻列表

    /* 接口名:Topic列表(4分类)
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:pageIndex    页码
     *         isIncludeTop  置顶
     *		    topicType   类型
     *         TopicStatus：创建完成为1，

     * */
    public static final String TopicListByType_URL = StaticData.urlPre+ "ApiTopic/AppGetTopicByPage";  //按类型获取主题列表

   /* 接口名:Topic
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:TopicId   主题id
     *
     *
     * */
    public static final String Topic_URL = StaticData.urlPre+ "ApiTopic/AppGetTopicById";  //主题详细

    /* 接口名:Topic   点赞
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:TopicId   主题id
     *
     *
     * */
    public static final String Topic_AgreeReadCountAdd = StaticData.urlPre+ "ApiTopic/AgreeReadCountAdd";  //主题点赞

    /* 接口名:Topic-Reply
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:page  页码
     *        TopicId 主题id
     *        Sort 排序 1热门 2最新
     *
     * */
    public static final String Topic_Reply= StaticData.urlPre+ "ApiTopic/AppGetReplyList";  //主题回复列表

    /* 接口名:Reply-Topic
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:topicId 主题id
     *        TopicId 主题id
     *        Content 回复内容
     *
     * */
    public static final String Reply_Topic = StaticData.urlPre+ "ApiTopic/AppReplyTopic";  //回复主题

    /* 接口名:发布主题
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:PubliserId	String	是	发布者Id
                CorporationId	int 	否 	轻聚团Id
        TopicPictureData	String 	否 	主题图片二进制
        Content	String 	是 	主题内容
        ExpandData	String 	是 	扩展数据(json)
        TopicType	byte 	是 	0:普通主题 1:公告板 2:招募令
        IsNeedTop	bool 	是 	是否置顶
        StartPlace	String 	否 	起点
        TargetPlace	String 	否 	终点
        Money	String 	否 	预算
        StartTime	String 	否 	开始时间
        EndTime	String 	否 	结束时间
        OpenIds
         *
         * */
    public static final String Publish_Topic_Main = StaticData.urlPre+ "ApiTopic/AppPublishMainTopic";  //发布主题

    /* 接口名:所有轻聚团的所有主题
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:PageIndex	Int	是	页索引
                IncludeTop	bool	否	是否包含置顶
                TopicType	int	否	主题类型
                TopicStatus	int	否	主题状态 默认为－1  -1为全选
                    0:正在创建 1:创建完成 2:用户删除 3:固定删除4:已发布

         *
         * */
    public static final String Crop_allTopic = StaticData.urlPre+ "ApiTopic/AppGetAllCorpTopicByPage";  //全部轻聚团的全部主题

    /* 接口名:所有轻聚团列表
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:PageIndex	Int	是	页索引
                isIncludeCje	bool	否	是否包含Cje
         *
         * */
    public static final String Corp_all = StaticData.urlPre+ "ApiCorporation/NewAppGetCorporationList";  //全部轻聚团列表

    /* 接口名:轻聚团的主题
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorporationId	int	是	  轻聚团id
                IsIncludeTop	bool	是	是否包含置顶
                TopicType	int	否	    主题类型
                Status	int	是	        主题状态  默认-1全选 0-正在创建 1-创建完成 2-用户删除 3-团删除 4-发布中
                PageIndex	aoolean	是	页索引
         *
         * */
    public static final String CorTopicList_ByType = StaticData.urlPre+ "ApiTopic/AppGetCorpTopicByPage";  //轻聚团的主题列表

    /* 接口名:轻聚团成员
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorporationId	int	是	  轻聚团id
                pageIndex	int	是	页索引

         *
         * */
    public static final String Corp_member = StaticData.urlPre+ "ApiCorporation/AppGetCorpMemberList";  //轻聚团成员

    /* 接口名:根据ID获取轻聚团信息
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:Id	String	是	  ID
                UserId	String	否	发送位置地址，如有，科获取与用户关系

         *
         * */
    public static final String Corp_info = StaticData.urlPre+ "ApiCorporation/AppGetCorporationById";  //根据ID获取轻聚团信息

    /* 接口名:获取自己的轻聚团
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:UserId	int	是	  ID

         *
         * */
    public static final String Corp_my = StaticData.urlPre+ "ApiCorporation/AppGetMyCorporationList";  //获取自己的轻聚团

    /* 接口名:加入轻聚团
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:UserID:用户的Id
                 CorpId:轻聚团的id

         *
         * */
    public static final String Corp_join = StaticData.urlPre+ "ApiCorporation/AppJoinThisCorp";  //加入轻聚团

    /* 接口名:扩散
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:UserID:用户的Id
                 CorpId:轻聚团的id
                 MsgContent:消息

         *
         * */
    public static final String Corp_fan= StaticData.urlPre+ "ApiCorporation/AppFanThisCorp";  //扩散

    /* 接口名:申请创建轻聚团
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:ApplyerId:String 申请者Id
     *         CorpNickName:String 轻聚团名称
     *         CorpFullName:String 轻聚团全名
     *         LogoData: byte[] 轻聚团logo数据
     *         VillageId;String 乡Id
     *         CreateTime:String 创建时间
     *         CorpAreas:String 管理范围,为区县Id 用逗号分隔(暂定为1)
     *         CorpAimContent:String  创建目标
     *         CorpIntroContent :String  轻聚团简介
     *         CreateAimContent:String 创建目标
     *         CorpAdminTelNumber:String 创建者电话
     *         CorpTopicTypes:String 主题区块 用逗号分隔(从登陆者可选主题获取）
     *         CorpPriority:String 轻聚团优先级 无0或是1 (表示强制加入,且不能取消) *
     *
     * */
    public static final String Corp_apply= StaticData.urlPre+ "ApiCorporation/AppApplyCorporation";  //申请创建轻聚团

    /* 接口名:修改轻聚团信息
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorporationId:轻聚团Id
     *         ChangerId:String  操作者ID
     *         CorpIntroData :byte[] 轻聚团logo
     *         CorpNickName:String 轻聚团名称
     *         CorpFullName:String 轻聚团全名
     *         EnrollEndTime:String 申请结束时间
     *         CorpAreas:String 管理范围,为区县Id
     *         CorpIntroContent:String 轻聚团简介
     *         CorpAimContent:String 创建目标
     *         CorpAdminInfoPublishType:String 后台信息类型(转发还是新建)
     *         CorpUserSysJionType：String 用户加入方式 可以直接加入？需要申请？
     *
     *         CorpJionAlowEveryOne: 是否允许非当地人加入('0':允许 1:仅当地人)
     *         CorpAppTopicTypes: app接受主题
     *         CorpTopicTypes:轻聚团界面主题显示设置
     *
     * */
    public static final String Corp_edit= StaticData.urlPre+ "ApiCorporation/AppChangeCorporation";  //修改轻聚团信息

    /* 接口名:获取当前用户对应轻聚团成员信息
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorporationId	String	是	轻聚团id
                UserId	String	否	用户id如没有则获取当前用户

        返回值：
                CorpRoleType	int
                轻聚团角色 0轻聚团管理员 1轻聚团主管理员 2轻聚团指导
                CorpMenber	bool
                是否轻聚团成员
         *
         * */
    public static final String Corp_getMyRole= StaticData.urlPre+ "ApiCorporation/AppGetMyRole";  //获取当前用户对应轻聚团成员信息(管理员、超级管理员和成员)

    /* 接口名:获取管理界面成员信息
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorporationId	String	是	轻聚团id
                    UserId	String	否	用户id如没有则获取当前用户

             *
     *
     * */
    public static final String Corp_memberMgr= StaticData.urlPre+ "ApiCorporation/AppGetCorpMemberAll";  //获取管理界面成员信息
    /* 接口名:给管理员
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: OldId:管理员
     *        ChangerId:String  操作者ID
     *         NewId:用户
     *          corpId:String 轻聚团Id
     *
     *
     * */
    public static final String Corp_giveAdmin= StaticData.urlPre+ "ApiCorporation/AppGiveCorpAdmin";  //给团管理员
    /* 接口名:给协管
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId:轻聚团
     *        MebId:String  用户
     *
     * */
    public static final String Corp_giveMgr= StaticData.urlPre+ "ApiCorporation/AppGiveMgr";  //给成员协管
    /* 接口名:删除成员
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId:轻聚团
     *        MebId:String  用户
     *
     * */
    public static final String Corp_deletemeb= StaticData.urlPre+ "ApiCorporation/AppDeleteMeb";  //删除成员
    /* 接口名:取消协管
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId:轻聚团
     *        MebId:String  用户
     *
     * */
    public static final String Corp_cancelMgr= StaticData.urlPre+ "ApiCorporation/AppCancelMgr";  //取消协管
    /* 接口名:加入申请通过
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorpId:轻聚团
     *        UserId:String  用户
     *
     * */
    public static final String Corp_accessApply= StaticData.urlPre+ "ApiCorporation/AppAccessApply";  //加入申请通过
    /* 接口名:申请拒绝
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorpId:轻聚团
     *        UserId：String  用户
     *        OpearerId:String 操作者Id
     *
     * */
    public static final String Corp_refuseApplyr= StaticData.urlPre+ "ApiCorporation/AppRefuseApply";  //申请拒绝
    /* 接口名:协管的活动列表
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorpId:轻聚团
     *        PageIndex:int  页面索引
     *
     * */
    public static final String Corp_ActMgrList= StaticData.urlPre+ "ApiCorporation/AppGetCorpActList";  //协管的活动列表
    /* 接口名:发布轻聚团主题
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:CorporationId String	否	轻聚团Id
     *          TopicPictureData:byte[]  否	主图片二进制（先不用）
     *          Content:String 是 主题内容
     *          ExpandData：String 是  扩展数据（json）
     *          TopicType：byte 是 主题类型 0:普通主题 1:公告板 2:招募令
               PubliserId：String 否 发布者Id
               IsNeedTop：bool 否 是否置顶
               StartPlace：String 否 起点
               TargetPlace：String 否 目的地
               IsNeedUseShortMsg：bool 否 是否使用短信发送
               Money：String 否 经费
               StartTime：DateTime 否 开始日期
               EndTime：DateTime 否 结束日期
         *
         * */
    public static final String Publish_Corp_Topic= StaticData.urlPre+ "ApiTopic/AppCorpPublishTopic";  //发布轻聚团主题

    /* 接口名:协管发布的活动列表
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:UserID –string 协管id
     *         pageIndex int 页索引

         *
     *
     * */
    public static final String Corp_actmemberList = StaticData.urlPre+ "ApiCorporation/AppGetCorpActMebList";  //获取活动报名成员列表 – Corp
    /* 接口名:设置活动成员缴费
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:PayerId 缴费者Id
     *        ComfirmerId 确认人Id
     *        ActJionMebId 活动报名成员Id
     *        IsMemberPay 是否缴费
     * */
    public static final String Corp_actsetpay = StaticData.urlPre+ "ApiCorporation/AppActSetPay";  //设置活动成员缴费 Corp
    /* 接口名:删除协管活动成员
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId：string 轻聚团id
            * JionMebId：string 报名成员id
             *
     *
     * */
    public static final String Corp_actdeleteMeb = StaticData.urlPre+ "ApiCorporation/AppDeleteCorpJionMeb";  //删除协管报名
    /* 接口名:协管创建活动
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId：string 轻聚团Id
        PublishId：String  创建者（协管）Id，即当前登陆者
         *
     *
     * */
    public static final String Corp_actjion = StaticData.urlPre+ "ApiCorporation/AppJionAct";  //协管创建活动
    /* 接口名:关闭活动
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId：string 轻聚团Id
                 corpActId	String	是	轻聚团活动Id

     ***/
    public static final String Corp_actclose = StaticData.urlPre+ "ApiCorporation/AppCloseCorpAct";  //关闭活动
    /* 接口名:删除活动
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId：string 轻聚团Id
                 corpActId	String	是	轻聚团活动Id

     ***/
    public static final String Corp_actdelete = StaticData.urlPre+ "ApiCorporation/AppDeleteCorpAct";  //删除活动
    /* 接口名:导出报名人员
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: CorpId：string 轻聚团Id
                 corpActId	String	是	轻聚团活动Id

     ***/
    public static final String Corp_OutPutSingSheet = StaticData.urlPre+ "ApiCorporation/OutPutSingSheet";  //导出报名人员

 /************************************account通泡************************************/
    /* 接口名:通泡
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: PageIndex	Int	是	第几页
                 key	String	是	排序方式

     ***/
    public static final String Tongpao_GetAllTongpao = StaticData.urlPre+ "ApiAccount/AppGetAllUserData";  //通泡
    /* 接口名:我的创建
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: Key	String	是	    传入的字符串
                 isOffline	bool	否	是否离线
     ***/
    public static final String Tongpao_MyFan = StaticData.urlPre+ "ApiAccount/AppGetMyFocusUserData";  //我的创建
    /* 接口名:谁的创建(UserID)
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: UserId:String  是	    用户id
     ***/
    public static final String Tongpao_BeFan = StaticData.urlPre+ "ApiAccount/AppGetBeFocusUserData";  //谁的创建
    /* 接口名:创建（AppUserID,UserId）
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数: AppUserId:用户Id
                 TpUserId:通泡id
     ***/
    public static final String Tongpao_FanTP= StaticData.urlPre+ "ApiPersonal/AppFanTP";  //创建
    /* 接口名:取消创建（AppUserID,UserId）
     * 请求方式:application/x-www-form-urlencoded
     * 请求参数:AppUserId:用户Id
                 TpUserId:通泡id
     ***/
    public static final String Tongpao_CacnelFanTP= StaticData.urlPre+ "ApiPersonal/AppCacelFanTP";  //取消创建
    /* 接口名:获取所有通泡基本信息(UserId,AppUserID）
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：UserId,AppUserId
     ***/
    public static final String Tongpao_GetTongPaoDataById= StaticData.urlPre+ "ApiPersonal/AppGetTongPaoDataById";  //获取所有通泡基本信息(UserId,AppUserID）
    /* 接口名:获取全部主题（MyId)
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：UserId,AppUserId
     ***/
    public static final String Tongpao_AppGetTopicByPageOfUserId= StaticData.urlPre+ "ApiTopic/AppGetTopicByPageOfUserId";  //获取用户主题(pageIndex,UserId)
    /* 接口名:添加好友
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：HostId,FansId
     ***/
    public static final String Tongpao_AddFriedn= StaticData.urlPre+ "ApiPersonal/AppFriendToThisTP";  //添加好友
    /* 接口名:删除好友
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：HostId,FansId
     ***/
    public static final String Tongpao_DeleteFriedn= StaticData.urlPre+ "ApiPersonal/AppDeleteFriend";  //删除好友
    /* 接口名:接受好友请求
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：HostId,FansId
     ***/
    public static final String Tongpao_AppAccessFriend= StaticData.urlPre+ "ApiPersonal/AppAccessFriend";  //接受好友请求
    /* 接口名:拒绝好友请求
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：HostId,FansId
     ***/
    public static final String Tongpao_AppRefuseFriend= StaticData.urlPre+ "ApiPersonal/AppRefuseFriend";  //拒绝好友请求

    /* 接口名:获取所有好友信息(UserID)
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：MyId
     ***/
    public static final String Tongpao_GetAllFriends = StaticData.urlPre+ "ApiPersonal/AppGetAllFriends";  //获取所有好友信息(UserID)


 /************************************chat************************************/
    /*
     * 接口名:发送聊天记录
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：SendUserId,ReceiveUserId,Content

           返回值 1为成功，0为失败
     ***/
    public static final String Chat_AppLeaveMessage = StaticData.urlPre+ "ApiPersonal/AppLeaveMessage";  //发送聊天记录
      /*
     * 接口名:获取聊天记录
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：SendUserId,ReceiveUserId

          返回值：list<AppMessageData>  AppMessageData
     ***/
    public static final String Chat_AppGetMessage = StaticData.urlPre+ "ApiPersonal/AppGetMessage";  //获取聊天记录
       /*
     * 接口名:删除聊天记录
          * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：SendUserId,ReceiveUserId

                         返回值 1为成功，0为失败
     ***/
    public static final String Chat_AppDeleteMessage = StaticData.urlPre+ "ApiPersonal/AppDeleteMessage";  //删除聊天记录

 /************************************Hobby************************************/
    /*
     * 接口名:获取兴趣列表
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：PageIndex,key,SearchPlace,UserId
     ***/
    public static final String Hobby_get = StaticData.urlPre+ "ApiHobby/AppGetHobbyList";  //获取兴趣列表
   /*
     * 接口名:创建兴趣
     * 请求方式:application/x-www-form-urlencoded
              参数
              UploaderId	string
                上传者Id
              HobbyName	string
                兴趣名字
              Description	string
                描述
              Image	Byte[]
                图片
              AdminApplyCondition	String
                管理员申请条件
                MgrApplyCondition	String
                协管申请条件

     ***/
    public static final String Hobby_Create = StaticData.urlPre+ "ApiHobby/AppCreateHobby";  //创建兴趣

    /*
     * 接口名:关注兴趣
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：UserId,HobbyId
     ***/
    public static final String Hobby_Focus= StaticData.urlPre+ "ApiHobby/AppFocusHobby";  //关注兴趣
 /*
     * 接口名:取消关注兴趣
     * 请求方式:application/x-www-form-urlencoded
               用户基本信息参数：UserId,HobbyId
     ***/
    public static final String Hobby_UnFocus= StaticData.urlPre+ "ApiHobby/AppUnFocusHobby";  //取消关注兴趣

  /*
     * 接口名:申请兴趣管理员
     * 请求方式:application/x-www-form-urlencoded
              参数：申请者Id	applyerId
                  兴趣Id	hobbyId
                    申请说明	applyDesc
     ***/
    public static final String Hobby_ApplyAdmin= StaticData.urlPre+ "ApiHobby/AppApplyHobbyAdmin";  //申请兴趣管理员

  /*
     * 接口名:申请兴趣协管
     * 请求方式:application/x-www-form-urlencoded
              参数：申请者Id	applyerId
                  兴趣Id	hobbyId
                    申请说明	applyDesc
     ***/
    public static final String Hobby_ApplyMgr= StaticData.urlPre+ "ApiHobby/AppApplyHobbyMgr";  //申请兴趣协管

    /*
     * 接口名:获取兴趣主题列表
     * 请求方式:application/x-www-form-urlencoded
              参数：PageIndex	int	当前页
                    HobbyId	int	兴趣Id
                    UserId	String	用户Id
     ***/
    public static final String Hobby_TopicList= StaticData.urlPre+ "ApiHobby/AppGetHobbyTopicList";  //获取兴趣主题列表
     /*
     * 接口名:获取兴趣上部数据
     * 请求方式:application/x-www-form-urlencoded
              参数：
                    HobbyId	String	兴趣Id
                    UserId	String	用户Id
     ***/
    public static final String Hobby_GetHobbyByID= StaticData.urlPre+ "ApiHobby/AppGetHobbyByID";  //获取兴趣上部数据
     /*
     * 接口名:获取主题
     * 请求方式:application/x-www-form-urlencoded
              参数：
                    tpId	int	主题Id
                    UserId	String	用户Id
     ***/
    public static final String Hobby_GetHobbyTopicByID= StaticData.urlPre+ "ApiHobby/AppGetHobbyTopicByID";  //获取主题

     /*
     * 接口名:获取主题回复
     * 请求方式:application/x-www-form-urlencoded
              参数：
                    PageIndex	int
                    TopicId	    int
     ***/
    public static final String Hobby_GetHobbyTopicReply= StaticData.urlPre+ "ApiHobby/AppGetHobbyTopicReply";  //获取主题回复

     /*
     * 接口名:回复主题
     * 请求方式:application/x-www-form-urlencoded
              参数：
                    Content	        String
                    replyerId	    String
                    RepliedId	    String
                    RepliedType	      int

     ***/
    public static final String Reply_HobbyTopic= StaticData.urlPre+ "ApiHobby/AppReplyHobbyTopic";  //回复主题

     /*
     * 接口名:主题点赞
     * 请求方式:application/x-www-form-urlencoded
              参数：
                  topicId int

     ***/
    public static final String Topic_hobbyTopicPraise= StaticData.urlPre+ "ApiHobby/AppHobbyTopicPraise";  //主题点赞


     /*
     * 接口名:发布主题
     * 请求方式:application/x-www-form-urlencoded
              参数：
                  PublishId	    String	是	发布人id
                    Content	    String	是	正文内容
                    TpPicData	byte[]	否	图片二进制（选填）
                    WebUrl	    String	是	网页链接URL
                    HobbyId	    int	    是	指定发布的兴趣Id
     ***/
    public static final String Publish_hobby_Topic= StaticData.urlPre+ "ApiHobby/AppHobbyTopicPublish";  //发布主题



}
