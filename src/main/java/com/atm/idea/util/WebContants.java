/*
 * Holds string constants for remote service calls, grouped by feature into namespace URLs, module
 * names and method names. Several values recur across groups under different constant names, so
 * editing one constant leaves its twins unchanged. Method values such as "praise", "collect" and
 * "getGoodsList" appear under more than one module, so a method constant alone does not identify
 * its module. Besides the constants, the class has two mutable statics: a service URL and a debug
 * flag.
 */
package com.atm.idea.util;

public class WebContants {

    /**
     * Non-final and null at start, so it can be reassigned at runtime, and any read before
     * assignment yields null.
     */
    public static String sServiceUrl = null;
    /**
     * Non-final switch that stays false unless reassigned at runtime.
     */
    public static boolean DEBUG = false;
    // 个人资料
    public static final String PERSON_DETAIL_METHOD = "getAccountDetails";
    public static final String PERSON_EDIT_METHOD = "modifyPersonalInfo";
    /**
     * Same value as FRIEND_MODULE, so personal-detail and friend constants name one module.
     */
    public static final String PERSON_MODULE = "friendManagementService";
    /**
     * This namespace string is repeated verbatim in the CHANGE, FRIEND, NEWS, ORDER, BILL, CYGL
     * and ATTEND groups.
     */
    public static final String PERSON_NAMESPACE = "http://account.service.platform.example/";
    /**
     * Equals CHANGE_MODULE, so profile editing and the password and phone settings share a module
     * name.
     */
    public static final String PERSON_EDIT_MODULE = "securitySettingsService";

    // 登陆
    public static final String LOGIN_NAMESPACE = "http://login.service.platform.example/";
    public static final String LOGIN_MODULE = "login";
    public static final String LOGIN_METHOD = "login";
    // 注册
    public static final String REGIST_MODULE = "register";
    /**
     * The register group and the password-reset methods below declare no namespace constant of
     * their own.
     */
    public static final String REGIST_METHED = "register";
    // 找回密码 邮箱
    public static final String EMAIL_METHED = "resetPwdByEmail";
    // 找回密码 手机
    public static final String PHONE_METHED = "resetPwdByCellphone";
    // 提交新密码
    public static final String PASSWORD_SUBMIT_METHED = "submitResetPwd";
    // 设置 修改密码，绑定手机
    public static final String CHANGE_MODULE = "securitySettingsService";
    /**
     * CHANGE_MODULE matches PERSON_EDIT_MODULE, and this namespace matches PERSON_NAMESPACE.
     */
    public static final String CHANGE_NAMESPACE = "http://account.service.platform.example/";
    public static final String CHANGE_PHONE_METHOD = "bindTelephone";
    public static final String CHANGE_PASSWORD_METHOD = "modifyPassword";
    public static final String CHANGE_SEND_METHOD = "getCheckCode";
    // 善友
    public static final String FRIEND_MODULE = "friendManagementService";
    public static final String FRIEND_NAMESPACE = "http://account.service.platform.example/";
    public static final String FRIEND_METHOD = "getFriendOrFansList";
    public static final String FRIEND_DETELE_METHOD = "deleteFriendOrFans";
    public static final String FRIEND_FOCUSON_METHOD = "focusOnEachOther";
    /**
     * Same value as PERSON_DETAIL_METHOD, and both groups use the friendManagementService module
     * string.
     */
    public static final String FRIEND_DETAIL_METHOD = "getAccountDetails";
    // 消息
    public static final String NEWS_MODULE = "messageManagementService";
    /**
     * Shares the account namespace value with the groups above, although NEWS_MODULE is a separate
     * module name.
     */
    public static final String NEWS_NAMESPACE = "http://account.service.platform.example/";
    public static final String NEWS_METHOD = "getMessageList";
    public static final String NEWS_DELETE_METHOD = "deleteMessage";
    public static final String NEWS_DETAIL_METHOD = "getMessageDetails";
    // 消息回复
    public static final String NEWS_HUIFU_METHOD = "replyMessage";
    // 消息赠送
    public static final String NEWS_SEND_METHOD = "specialPush";
    // 赠送确认提交
    public static final String NEWS_CONFIRM_METHOD = "confirmPresent";

    // 订单
    public static final String ORDER_MODULE = "orderManagementService";
    public static final String ORDER_NAMESPACE = "http://account.service.platform.example/";
    public static final String ORDER_METHOD = "getOrderList";
    public static final String ORDER_DETAIL_METHOD = "getOrderDetails";
    // 订单物流信息
    public static final String ORDER_WULIU_METHOD = "submitLogistics";
    // 订单退换货
    public static final String ORDER_RETURN_METHOD = "submitChangingOrRefunding";
    // 订单物流查询
    public static final String ORDER_QUERY_METHOD = "queryStatus";
    // 订单换货完结
    public static final String ORDER_COMMFIT_METHOD = "finishChanging";
    public static final String ORDER_DETELE_METHOD = "deleteOrder";
    // 订单退换货提交
    public static final String ORDER_CHANGORRETURN_METHOD = "submitChangingOrRefunding";
    /**
     * Equals ORDER_COMMFIT_METHOD, just as ORDER_CHANGORRETURN_METHOD equals ORDER_RETURN_METHOD,
     * so each pair holds one string under two names.
     */
    public static final String ORDER_FINISHMETHOD = "finishChanging";

    // 结算
    public static final String BILL_MODULE = "billManagementService";
    /**
     * Again the account namespace, paired here with the billManagementService module.
     */
    public static final String BILL_NAMESPACE = "http://account.service.platform.example/";
    public static final String BILL_METHOD = "getTotalBill";
    public static final String BILL_DETAIL_METHOD = "getBillDetails";
    public static final String BIll_TICASH_METHOD = "withdraw";

    // TODO 商城
    // 商城购物车
    public static final String SHOPCAR_MODULE = "shoppingCartService";
    /**
     * Has no trailing slash, unlike CYSC_NAMESPACE. SEARCH, MYATTENSION, UPDATE and PAY use this
     * slash-less form, so the two variants are distinct strings.
     */
    public static final String SHOPCAR_NAMESPACE = "http://ideamall.service.platform.example";
    public static final String SHOPCAR_METHED = "getShoppingCartList";
    public static final String SHOPCAR_DETELE_METHED = "delete";
    public static final String SHOPCAR_CHANGE_METHED = "change";
    public static final String SHOPCAR_SUBMIT_METHED = "submitOrder";
    /**
     * "collect" is also the value of CYSC_SHOPDETAIL_COLLECT_METHED and CYZS_COLLECT_METHED under
     * other modules.
     */
    public static final String SHOPCAR_COLLECT_METHED = "collect";
    public static final String SHOPCAR_ADDSHOPCAR_METHED = "putIntoShoppingCart";
    // 商城购物车地址列表
    public static final String SHOPCAR_ADDRESS_MODULE = "receiveAddressService";
    /**
     * Although it is named _MODULE, it holds a verb-form value like SHOPCAR_ADDRESS_METHED, as do
     * the delete and last-address constants that follow.
     */
    public static final String SHOPCAR_NEW_ADDRESS_MODULE = "submitNewAddress";
    public static final String SHOPCAR_ADDRESS_METHED = "getAddressList";
    public static final String SHOPCAR_ADDRESS_DETELE_MODULE = "deleteAddress";
    public static final String SHOPCAR_LAST_ADDRESS_MODULE = "setAdressAtLast";

    // 搜索
    public static final String SEARCH_MODULE = "searchService";
    public static final String SEARCH_NAMESPACE = "http://ideamall.service.platform.example";
    public static final String SEARCH_METHED = "search";

    // 设计院
    public static final String DESIN_MODULE = "productDesignService";
    /**
     * The design group has no namespace constant, and its "praise" value is shared with the CYSC,
     * PRO_NAME and CYZS groups.
     */
    public static final String DESIN_METHED = "getProductDesignList";
    public static final String DESIN_DETAIL_METHED = "getProductDesignDetails";
    public static final String DESIN_PRESE_METHED = "praise";

    // TODO 创意实验场
    public static final String CYSC_MODULE = "goodsService";
    /**
     * The mall namespace with a trailing slash, which differs as a string from SHOPCAR_NAMESPACE.
     */
    public static final String CYSC_NAMESPACE = "http://ideamall.service.platform.example/";
    public static final String CYSC_METHED = "getGoodsList";
    // 创意商城详情
    public static final String CYSC_SHOPDETAIL_METHED = "getGoodsDetails";
    public static final String CYSC_SHOPDETAIL_COLLECT_METHED = "collect";
    /**
     * "deleteCollect" is also the value of CYGL_DEL_COLLECT_METHED in the account-side idea group.
     */
    public static final String CYSC_SHOPDETAIL_DELCOLLECT_METHED = "deleteCollect";
    public static final String CYSC_SHOPDETAIL_COMMENTLIST_METHED = "getGoodsCommentList";
    public static final String CYSC_SHOPDETAIL_COMMENTSUB_METHED = "comment";
    public static final String CYSC_SHOPDETAIL_PRAISE_METHED = "praise";
    // 自主研发商城详情
    public static final String CYSC_ZZYFDETAIL_METHED = "getSelfDevelopmentGoodsDetails";
    public static final String CYSC_ZZYFDETAILPAYBACK_METHED = "getReturnType";
    // 我的助力项目
    public static final String CYSC_SHOPSUPPORT_METHED = "mySupport";

    // TODO 名字
    public static final String PRO_NAME_MODULE = "productNamingService";
    /**
     * The naming group declares a module and methods but no namespace.
     */
    public static final String PRO_NAME_METHED = "getProductList";
    public static final String PRO_NAMESUB_METHED = "submitNewNaming";
    public static final String PRO_NAME_PRESE_METHED = "praise";

    // TODO 创意征收
    public static final String CYZS_MODULE = "ideaShowService";
    /**
     * The CYZS and CYTJ groups share both the ideaShowService module value and this namespace
     * string.
     */
    public static final String CYZS_NAMESPACE = "http://ideashow.service.platform.example/";
    public static final String CYZS_LIST_METHED = "getIdeaList";
    public static final String CYZS_COLLECT_METHED = "collect";
    public static final String CYZS_COMMENT_LIST_METHED = "getIdeaCommentList";
    public static final String CYZS_COMMENT_METHED = "comment";
    public static final String CYZS_PRAISE_METHED = "praise";
    // TODO个人中心-我的关注
    public static final String MYATTENSION_MODULE = "myAttensionService";
    public static final String MYATTENSION_NAMESPACE = "http://ideamall.service.platform.example";
    /**
     * Same value as CYSC_METHED but paired with a different module name.
     */
    public static final String MYATTENSION_METHED = "getGoodsList";
    public static final String MYATTENSION_DETELE_METHED = "deleteGoods";

    // TODO个人中心-我的创意
    public static final String CYGL_MODULE = "ideaManagementService";
    public static final String CYGL_NAMESPACE = "http://account.service.platform.example/";
    /**
     * Same value as CYZS_LIST_METHED, while the module and namespace here differ from that
     * group's.
     */
    public static final String CYGL_METHED = "getIdeaList";
    public static final String CYGL_DETAIL_METHED = "getIdeaDetails";
    public static final String GYGL_DETELE_METHED = "deleteIdea";
    public static final String CYGL_EDIT_METHED = "submitModify";
    public static final String CYGL_DELETEIMG_METHED = "deletePicture";
    public static final String CYGL_DEL_COLLECT_METHED = "deleteCollect";

    // TODO个人中心-我的创意参与
    public static final String ATTEND_MODULE = "participantIdeaService";
    public static final String ATTEND_NAMESPACE = "http://account.service.platform.example/";
    public static final String ATTEND_METHOD = "getParticipantIdeaList";
    public static final String ATTEND_QUESTION_METHOD = "getLinkList";
    // 更新
    public static final String UPDATE_MODULE = "versionUpdateService";
    /**
     * Slash-less form of the mall namespace, matching SHOPCAR_NAMESPACE.
     */
    public static final String UPDATE_NAMESPACE = "http://ideamall.service.platform.example";
    public static final String UPDATE_METHED = "updateInfo";

    // TODO创意提交
    public static final String CYTJ_MODULE = "ideaShowService";
    /**
     * Identical to CYZS_NAMESPACE.
     */
    public static final String CYTJ_NAMESPACE = "http://ideashow.service.platform.example/";
    public static final String CYTJ_METHED = "submitIdea";

    // TODO创意进展
    public static final String CYJG_MODULE = "ideaProcessService";
    /**
     * The only group that uses this namespace value.
     */
    public static final String CYJG_NAMESPACE = "http://ideaprocess.service.platform.example/";
    public static final String CYJG_METHED = "getIdeaProcessList";
    public static final String CYJGDetail_METHED = "getIdeaProcessDetails";

    // TODO问卷调查
    public static final String QUESTION_MODULE = "questionnaireSurveyService";
    /**
     * The questionnaire group declares no namespace constant.
     */
    public static final String QUESTION_ANSWER_METHED = "submitQuestionnaire";
    public static final String QUESTION_METHED = "getQuestionnaireList";

    // 获取支付的tn序号
    public static final String GET_PAYNO = "getTnOnly";
    // 支付
    public static final String PAY_NAMESPACE = "http://ideamall.service.platform.example";
    /**
     * Equals SHOPCAR_MODULE, and PAY_NAMESPACE equals SHOPCAR_NAMESPACE, so the payment constants
     * name the cart module. GET_PAYNO above has no module of its own.
     */
    public static final String PAY_MODULE = "shoppingCartService";
    public static final String PAY_METHED = "payForOrder";

}
