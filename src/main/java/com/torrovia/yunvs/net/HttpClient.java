/*
 * Wraps the server endpoints behind static methods. Each one builds a RequestParams form from its
 * arguments and passes it to one shared asynchronous client through get or post. Those two resolve
 * the relative path against a base URL, read from a system property with a built-in default. So no
 * call blocks, and results arrive only through the handler passed in. Several methods turn the
 * literal string "null" for the user into an anonymous request. Paged lists send PageNum as the
 * page size next to the caller's page index.
 */
package com.torrovia.yunvs.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 进行http网络交互的类；
 */

public class HttpClient {
	/**
	 * Default root for every request. getAbsoluteUrl looks up the yunvs.base_url system property
	 * on each call and uses this value only when that property is unset.
	 */
	private static final String BASE_URL = "https://stocknews.example/";
	/**
	 * Relative endpoint paths. Each query string already carries the m, c and a values that pick
	 * the server handler, and the methods below add their own fields through RequestParams.
	 */
	private static final String USER_LOGIN_URL = "/index.php?m=mobile&c=user&a=login_new";
	private static final String USER_FIND_PORE = "/index.php?m=mobile&c=user&a=find_login_info";
	private static final String GET_SMSPWD_URL = "/index.php?m=mobile&c=user&a=get_chkcode";
	private static final String REGISTER_PHONE_URL = "/index.php?m=mobile&c=user&a=register";
	private static final String GETBACK_PWD_URL = "/index.php?m=mobile&c=user&a=getback_pwd";
	
	private static final String GET_MYSTOCK = "/index.php?m=mobile&c=stock&a=get_mystock";
	private static final String GET_MYSTOCKGROUP = "/index.php?m=mobile&c=stock&a=get_groups";
	private static final String SET_MYSTOCK = "/index.php?m=mobile&c=stock&a=set_mystock";
	private static final String GET_STOCK_GROUP = "/index.php?m=mobile&c=stock&a=get_stock_group";
	private static final String GET_MYSTOCKNEWS = "/index.php?m=mobile&c=stock&a=get_mystock_news";
	private static final String GET_STOCK_TIME = "/index.php?m=mobile&c=svr&a=stk_update_check";
	private static final String GET_STOCK_UPDATE = "/index.php?m=mobile&c=svr&a=stk_update";
	private static final String GET_UPDATENUM = "/index.php?m=mobile&c=stock&a=get_updatenews_num";
	private static final String SET_STOCK_GROUP = "/index.php?m=mobile&c=stock&a=set_group";
	private static final String SET_STOCK = "/index.php?m=mobile&c=stock&a=set_stock";
	private static final String SET_STOCK_COLLECT = "index.php?m=mobile&c=search&a=init";
	private static final String GET_STOCK_MARKET = "/index.php?m=mobile&c=stock&a=get_stock_market";
	private static final String GET_SPC_STOCK_MARKET = "/index.php?m=mobile&c=stock&a=get_market_index";
	private static final String GET_STOCK_INSIDER = "/index.php?m=mobile&c=stock&a=get_stock_insider";
	private static final String GET_STOCK_TOPNEWS = "/index.php?m=mobile&c=stock&a=get_top_news";
	private static final String GET_STOCK_NEWS = "/index.php?m=mobile&c=stock&a=get_stock_news";
	private static final String GET_STOCK_THEME = "/index.php?m=mobile&c=stock&a=get_stock_theme";
	private static final String GET_STOCK_WARM = "/index.php?m=mobile&c=stock&a=get_stock_tips";
	private static final String GET_INFOCENTER_NEWS = "/index.php?m=mobile&c=stock&a=get_insiders";
	private static final String GET_To_Predict = "/index.php?m=mobile&c=stock&a=get_panqian_list";
	private static final String GET_RANK = "/index.php?m=mobile&c=stock&a=get_rank_info";
	private static final String GET_NEWS_CONTENT = "/index.php?m=mobile&c=stock&a=get_news";
	private static final String GET_STOCK_ALL = "/index.php?m=mobile&c=stock&a=get_all_stk";
	private static final String SET_FAV = "/index.php?m=mobile&c=stock&a=set_fav";
	private static final String GET_K_LINE = "/index.php?m=mobile&c=stock&a=get_k_line";
	private static final String GET_TIME_LINE = "/index.php?m=mobile&c=stock&a=get_time_chart2";
	private static final String GET_5TIME_LINE = "/index.php?m=mobile&c=stock&a=get_fund";
	private static final String GET_MAI_LINE = "/index.php?m=mobile&c=stock&a=get_mai";

	private static final String GET_IS_VIP = "/index.php?m=mobile&c=user&a=chkvip";
	private static final String GET_THEME_RANK = "/index.php?m=mobile&c=theme&a=get_thm_rank";
	private static final String GET_THEME_INFO = "/index.php?m=mobile&c=theme&a=get_thm";
	private static final String GET_THEME_NEWS = "/index.php?m=mobile&c=theme&a=get_thm_ins";
	private static final String GET_THEME_STOCK = "/index.php?m=mobile&c=theme&a=get_thm_stk";
	private static final String GET_THEME_SEARCH = "/index.php?m=mobile&c=theme&a=get_thm_search";
	private static final String GET_VIP_PRODUCTS = "/index.php?m=mobile&c=svr&a=get_svr_list";
	private static final String GET_USER_INFO = "/index.php?m=mobile&c=user&a=get_user_info";
	private static final String GET_wlecome_num = "/index.php?m=mobile&c=svr&a=ck_check";
	private static final String GET_CHAT = "/index.php?m=chat&c=mobile&a=main";
	private static final String GET_CHAT_DETALIED = "/index.php?m=chat&c=mobile&a=reloadmsg";
	private static final String GET_NUM= "/index.php?m=chat&c=mobile&a=get_not_read_num";
	private static final String SEND_CHAT_DETALIED = "/index.php?m=chat&c=mobile&a=sendmsg";
	private static final String GET_STOCK_PUSH_SETTING = "/index.php?m=mobile&c=push_setting&a=get_setting_info";
	private static final String SET_STOCK_PUSH_SETTING = "/index.php?m=mobile&c=push_setting&a=set_neican";
	private static final String SET_MYSTOCK_PUSH_SETTING = "index.php?m=mobile&c=push_setting&a=set_stk";
	private static final String SET_TAlK_PUSH_SETTING = "index.php?m=mobile&c=push_setting&a=set_chat";


	/**
	 * Page size sent as page_num by every paged request. It is public and mutable, so changing it
	 * alters the size of all later pages for every caller, not only the one that changed it.
	 */
	public static int PageNum = 10; // 每页条数
	/**
	 * One client shared by all methods. Requests run asynchronously and may overlap, so nothing
	 * here waits for a reply or keeps per-request state.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Issues an asynchronous GET with params added to the resolved URL. It returns at once, and
	 * the handler is told of success or failure later.
	 */
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * POST counterpart of get. The params are sent as the request form, and as with get the result
	 * reaches only the handler.
	 */
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
		
	}

	/**
	 * Joins the base and the relative path by plain string concatenation, adding or removing no
	 * slash. Setting yunvs.base_url before a call redirects that call and every later one without
	 * rebuilding the client.
	 */
	public static String getAbsoluteUrl(String relativeUrl) {
		return System.getProperty("yunvs.base_url", BASE_URL) + relativeUrl;
	}

	/**
	 * 用户登录
	 */
	public static void UserLogin(String username, String password, AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		System.out.println("usernaem:"+username);
		
		// The login name goes under user_input here, unlike the user_name key that FindPworEmail
		// uses for the same value.
		params.put("user_input", username);
		params.put("user_password", password);
		post(USER_LOGIN_URL, params, responsehandler);
	}

	/**
	 * 找回密码以及邮箱
	 */
	public static void FindPworEmail(String username, String password, AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		System.out.println("usernaem:"+username);
		
		// Sends the same two values as UserLogin, but the name goes under user_name and the form
		// is posted to the find-login-info path.
		params.put("user_name", username);
		params.put("user_password", password);
		post(USER_FIND_PORE, params, responsehandler);
	}

	/**
	 * 根据手机号获得验证码
	 */
	public static void GetSmsPwd(String phonenum, AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		// Only the phone number is sent; whatever the server returns reaches the handler.
		params.put("user_phone", phonenum);
		post(GET_SMSPWD_URL, params, responsehandler);
	}

	/**
	 * 用户根据手机号登陆
	 */
	public static void LoginWitSms(String userphone, String key, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Posts to the register path rather than the login path, with key sent under
		// user_password.
		params.put("user_phone", userphone);
		params.put("user_password", key);
		post(REGISTER_PHONE_URL, params, responseHandler);
	}

	/**
	 * 通过邮箱和手机号找回密码
	 */
	public static void GetBackPwd(String user_phone, String mail, AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		// Both identifiers are sent together; neither is checked here for being empty.
		params.put("user_phone", user_phone);
		params.put("user_mail", mail);
		post(GETBACK_PWD_URL, params, responseHandler);
	}

	/**
	 * 获得我的自选股，如果没有登录，token传"null"，
	 */
	public static void GetMyStockInfo(String token, String user_id, String group_id,
			AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		// token must not be null, since equals is called on it. The literal string "null" marks a
		// signed-out caller, and both token and user_id are then replaced by real null before
		// being put, while group_id is kept. Example: token "null", user_id "42", group_id "3"
		// puts null for the first two and "3" for group_id.
		if (token.equals("null")) {
			token = null;
			user_id = null;
		}
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("group_id", group_id);
		get(GET_MYSTOCK, params, responsehandler);
	}
	
	/**
	 * 获得我的私信总未读
	 */
	public static void GetMyChatAllNum(String token, String user_id, AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		
		// Unlike GetMyStockInfo, no "null" check happens here, so token and user_id go out as
		// given.
		params.put("token", token);
		params.put("user_id", user_id);
		
		post(GET_NUM, params, responsehandler);
	}
	
	/**
	 * 获得我的私信列表
	 */
	public static void GetMyChat(String token, String user_id, AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		
		// Posted rather than fetched with GET, as all four chat calls in this class are.
		post(GET_CHAT, params, responsehandler);
	}
	/**
	 * 获得我的私信详细
	 */
	public static void GetMyChatDetalied(String token, String user_id, String relation_id,String msg_id,String action,AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// relation_id picks the conversation; msg_id and action are passed through unchanged, so
		// their meaning is settled by the server.
		params.put("relation_id", relation_id);
		params.put("msg_id", msg_id);
		params.put("action", action);
		
		post(GET_CHAT_DETALIED, params, responsehandler);
	}
	/**
	 * 发送私信
	 */
	public static void SendMyChatDetalied(String token, String user_id, String relation_id,String content,AsyncHttpResponseHandler responsehandler) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// The conversation id goes under send_relation_id here, not relation_id as in
		// GetMyChatDetalied.
		params.put("send_relation_id", relation_id);
		params.put("content", content);
		post(SEND_CHAT_DETALIED, params, responsehandler);
	}
	
	
	
	/**
	 * 获得自选股组的名字
	 */
	public static void GetMyStockGroup(String token, String user_id, AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		
		
		
		get(GET_MYSTOCKGROUP, params, response);
	}
	
	/**
	 * 获得某只股票所属的组
	 */
	public static void getStockGroup(String token, String user_id,String stk_code, AsyncResponse response) {
		// Takes an AsyncResponse, which get accepts as its handler, so that type must be an
		// AsyncHttpResponseHandler subtype.
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("stk_code", stk_code);
		
		
		get(GET_STOCK_GROUP, params, response);
	}
	
	/**
	 * 获得我的自选股新闻/选股新闻
	 */
	public static void GetMyStockNews(String token, String user_id, int page_num,int type, AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// The names are swapped: page_count carries the caller's page index and page_num carries
		// the page size PageNum. Example: page_num 2 with the default PageNum sends page_count=2,
		// page_num=10.
		params.put("page_count", String.valueOf(page_num));
		params.put("page_num", String.valueOf(PageNum));
		// type is sent as its decimal text, so 0 becomes "0".
		params.put("type", String.valueOf(type));
		
		get(GET_MYSTOCKNEWS, params, response);
	}
	
	
	/**
	 * 设置自选股
	 */
	public static void SetMyStock(String token, String user_id, String stk_coke,String remark,String group_id,String is_attention, AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// The stk_coke argument is sent under the stk_code key. remark, group_id and is_attention
		// go through as the caller's strings.
		params.put("stk_code", stk_coke);
		params.put("remark", remark);
		params.put("group_id", group_id);
		params.put("is_attention", is_attention);
		
		
		post(SET_MYSTOCK, params, response);
	}
	
	/**
	 * 获得股票时间戳
	 */
	public static void GetStockTime(AsyncHttpResponseHandler response) {
		// Sends an empty form rather than null, unlike getVipProduct.
		RequestParams params = new RequestParams();
		
		
		get(GET_STOCK_TIME, params, response);
	}
	
	/**
	 * 获得全市场股票
	 */
	public static void GetStockUpdate(AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		// A POST with no fields; the full market list comes back only through the handler.
		post(GET_STOCK_UPDATE, params, response);
	}
	
	
	/**
	 * 获得自选股新闻的更新数
	 */
	public static void GetUpdateNum(String token, String user_id,String time_secret,String time_notic, AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// Both timestamps are passed exactly as the caller holds them; this method does no
		// formatting.
		params.put("time_secret", time_secret);
		params.put("time_notic", time_notic);
		
		get(GET_UPDATENUM, params, response);
	}
	
	/**
	 * 创建，重命名，删除，自选股组的改变位置
	 */
	public static void setStockGroup(String token, String user_id,String type,String group_name,String group_id,String group_order, AsyncHttpResponseHandler response) {
		// Shared by the four group wrappers below. They fix type to "1" to add, "2" to rename, "3"
		// to reorder or "4" to delete, and pass null for fields that operation does not use.
		// Example: deleteGroup sends type "4" with group_id set, and group_name and group_order
		// null.
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("type", type);
		params.put("group_name", group_name);
		params.put("group_id", group_id);
		params.put("group_order", group_order);
		
		post(SET_STOCK_GROUP, params, response);
	}
	/**
	 * 增加新的自选股组
	 */
	public static void addNewGroup(String token, String user_id,String group_name, AsyncHttpResponseHandler response) {
		// Only the name is given; group_id and group_order are passed as null.
		setStockGroup(token,user_id,"1",group_name,null,null,response);
	}
	/**
	 * 重命名
	 */
	public static void renameGroup(String token, String user_id,String group_name,String group_id, AsyncResponse response) {
		// Sends both the new name and the id of the group being renamed.
		setStockGroup(token,user_id,"2",group_name,group_id,null,response);
	}
	/**
	 * 删除自选股组
	 */
	public static void deleteGroup(String token, String user_id,String group_id, AsyncResponse response) {
		// Only group_id identifies what to remove.
		setStockGroup(token,user_id,"4",null,group_id,null,response);
	}
	/**
	 * 更改自选股组的位置
	 */
	public static void newGroupOredr(String token, String user_id,String group_order, AsyncResponse response) {
		// group_order is passed as one string and goes out unchanged.
		setStockGroup(token,user_id,"3",null,null,group_order,response);
	}
	
	/**
	 * 更改自选股的顺序
	 */
	public static void newGroupOredrs(String token, String user_id,String stk_order, AsyncResponse response) {
		// Delegates to setStockGroups. That method posts to the set_stock path, not set_group, so
		// stock order does not use setStockGroup's type codes.
		setStockGroups(token,user_id,stk_order,response);
	}
	/**
	 * 更改自选股的顺序
	 */
	public static void setStockGroups(String token, String user_id,String stk_order, AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// stk_order is passed as one string; any encoding of the order is left to the caller.
		params.put("stk_order", stk_order);
		
		
		
		post(SET_STOCK, params, response);
	}
	
	
	/**
	 * 股票搜索
	 */
	public static void getCodeAndCollect(String token, String user_id,String keyword, AsyncResponse respon) {
		RequestParams params = new RequestParams();
		
		params.put("token", token);
		params.put("user_id", user_id);
		// The keyword is sent under the key keywork. The request goes to the search path, which is
		// used without a leading slash.
		params.put("keywork", keyword);
		
		
		System.out.println("user_id："+user_id+"+"+keyword);
		
		get(SET_STOCK_COLLECT, params, respon);
	}
	
	/**
	 * 个股行情
	 */
	public static void getStockMarket(String token, String userId, String stkCode,
			AsyncResponse respon) {
		RequestParams params = new RequestParams();
		// token and user_id go as given next to the stock code.
		params.put("token", token);
		params.put("user_id", userId);
		params.put("stk_code", stkCode);

		get(GET_STOCK_MARKET, params, respon);
		
	}
	
	/**
	 * 指数行情
	 */
	public static void getStockSpeMarket(String stkCode,String id,String token, AsyncResponse respon) {
		RequestParams params = new RequestParams();
		params.put("stk_code", stkCode);
		
		// id must not be null, because equals is called on it. When id is the string "null", only
		// stk_code goes out; otherwise user_id and token are added. Example: id "null" sends just
		// stk_code.
		if(!id.equals("null")){
			params.put("user_id", id);
			params.put("token", token);
		}
		
		get(GET_SPC_STOCK_MARKET, params, respon);
		
	}
	
	/**
	 * 获得个股内参
	 */
	public static void getStockInsider(String token, String user_id, String stk_code,int pageNum,
			AsyncResponse resopon) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("stk_code", stk_code);
		// Same paging scheme as GetMyStockNews: the caller's page index goes under page_count and
		// PageNum under page_num.
		params.put("page_count", String.valueOf(pageNum));
		params.put("page_num", String.valueOf(PageNum));
		
		
		get(GET_STOCK_INSIDER, params, resopon);
		
	}
	

	
	/**
	 * 获得头条
	 */
	public static void getStockTopNews(int pageNum, AsyncResponse resopon) {
		RequestParams params = new RequestParams();
		// No user fields: top news is requested with paging only. Example: pageNum 1 sends
		// page_count=1, page_num=10 with the default PageNum.
		params.put("page_count", String.valueOf(pageNum));
		params.put("page_num", String.valueOf(PageNum));
		
		
		get(GET_STOCK_TOPNEWS, params, resopon);
		
	}
	/**
	 * 获得个股新闻
	 */
	public static void getStockNews(String token, String user_id, String stk_code,
			int pageNum, String type,AsyncResponse resopon) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("stk_code", stk_code);
		params.put("page_count", String.valueOf(pageNum));
		params.put("page_num", String.valueOf(PageNum));
		// type is already a string here, unlike GetMyStockNews, where an int is converted.
		params.put("type", type);
		
		
		get(GET_STOCK_NEWS, params, resopon);
		
	}
	
	
	/**
	 * 获得个股主题概念
	 */
	public static void getStockTheme(String token, String user_id, String stk_code,int pageNum,
			AsyncResponse resopon) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("stk_code", stk_code);
		params.put("page_count", String.valueOf(pageNum));
		params.put("page_num", String.valueOf(PageNum));
		
		
		get(GET_STOCK_THEME, params, resopon);
		
	}
	
	/**
	 * 获得个股提醒
	 */
	public static void getStockWarm(String token, String user_id, String stk_code,AsyncResponse resopon) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("stk_code", stk_code);
		
		
		get(GET_STOCK_WARM, params, resopon);
		
	}
	
	/**
	 * 选股/组合---资讯中心
	 */
	public static void getInformationCenter(String token, String user_id,String type,int page,AsyncResponse resepon){
			RequestParams params = new RequestParams();
			
			// The signed-out check looks at user_id here, not token as in GetMyStockInfo, so
			// user_id must be non-null. When it is "null", both fields become null, while paging
			// and type are still sent.
			if(user_id.equals("null")){
				token =null;
				user_id =null;
			}
			
			params.put("token", token);
			params.put("user_id", user_id);
			params.put("page_num", String.valueOf(PageNum));
			params.put("page_count", String.valueOf(page));
			params.put("type",type);
			
			
			get(GET_INFOCENTER_NEWS, params, resepon);
			
	}
	
	/**
	 * 盘前推荐
	 */
	public static void getInformationToPredict(String token, String user_id,int page,AsyncResponse resepon){
		RequestParams params = new RequestParams();
		
		// Same user_id check as getInformationCenter, but no type field is added.
		if(user_id.equals("null")){
			token =null;
			user_id =null;
		}
		
		params.put("token", token);
		params.put("user_id", user_id);
		params.put("page_num", String.valueOf(PageNum));
		params.put("page_count", String.valueOf(page));
		
		
		get(GET_To_Predict, params, resepon);
		
}
	
	/**
	 * 决策---开盘/收盘
	 */
	public static void getRank(int type,AsyncResponse resepon){
		RequestParams params = new RequestParams();
		
		// The int type is sent as its decimal text.
		params.put("type", String.valueOf(type));
		
		
		get(GET_RANK, params, resepon);
		
	}
	
	/**
	 * 获得资讯内容
	 */
	public static void getNewsContent(String token, int type,String id,String userId,AsyncResponse resepon){
		RequestParams params = new RequestParams();
		
		params.put("type", String.valueOf(type));
		
		params.put("id",id);
		
		// token is put only when non-null, while user_id is always put, so a signed-out caller can
		// pass a null token.
		if(token != null){
			params.put("token", token);
		}
		params.put("user_id", userId);
		
		
		get(GET_NEWS_CONTENT, params, resepon);
		
	}
	/**
	 * 返回所有股票列表
	 */
	public static void getAllStock(String time,AsyncResponse resepon){
		RequestParams params = new RequestParams();
		
		// Sends the caller's time string unchanged under time_update.
		params.put("time_update", time);
		
		
		get(GET_STOCK_ALL, params, resepon);
		
	}
	/**
	 * 收藏/取消收藏，type为当前状态，提交相反的值
	 */
	public static void setFav(int type,String id,String token,String user_id,AsyncResponse response){
		RequestParams params = new RequestParams();
		// type is the current state and the opposite is sent. 1 becomes 2, and every other value,
		// including 0 and 2, becomes 1. Example: type 2 sends "1".
		if(type ==1){
			params.put("type", String.valueOf(2));
		}else{
			params.put("type", String.valueOf(1));
		}
		params.put("token", token);
		
		params.put("id", id);
		params.put("user_id", user_id);
		
		post(SET_FAV, params, response);
		
	}
	
	/**
	 * 个股---K线
	 */
	public static void getKLine(String code,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Each chart request below sends only stk_code and no user fields.
		params.put("stk_code", code);
		
		get(GET_K_LINE, params, response);
		
	}
	
	/**
	 * 个股---Time分时走势
	 */
	public static void getTimeLine(String code,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Same single-field form as getKLine, sent to the time-chart path.
		params.put("stk_code", code);
		
		get(GET_TIME_LINE, params, response);
		
	}
	
	/**
	 * 个股---5Time分时走势
	 */
	public static void get5TimeLine(String code,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Same single-field form, sent to the fund path.
		params.put("stk_code", code);
		
		get(GET_5TIME_LINE, params, response);
		
	}
	
	/**
	 * 个股---Mai毫秒成交
	 */
	public static void getMaiLine(String code,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Same single-field form, sent to the mai path.
		params.put("stk_code", code);
		
		get(GET_MAI_LINE, params, response);
		
	}
	
	
	/**
	 * 判断是否是VIP
	 */
	public static void getIsVIP(String userId,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Only user_id is sent; no token goes with this check.
		params.put("user_id", userId);
		
		get(GET_IS_VIP, params, response);
		
	}
	
	/**
	 * 主题库---主题排行
	 */
	public static void getThemeRank(int type,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Adds one to the caller's value before sending. So 0 is sent as "1" and 2 as "3".
		params.put("type", String.valueOf(type+1));
		
		get(GET_THEME_RANK, params, response);
		
	}
	
	/**
	 * 主题库---主题基本信息
	 */
	public static void getThemeInfo(String id,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// Only the theme id is sent.
		params.put("id", id);
		
		get(GET_THEME_INFO, params, response);
		
	}
	
	/**
	 * 主题库---主题成分股
	 */
	public static void getThemeStock(String id,AsyncResponse resopon){
		RequestParams params = new RequestParams();
		
		params.put("id", id);
		
		get(GET_THEME_STOCK, params, resopon);
		
	}
	
	/**
	 * 主题库---主题新闻
	 */
	public static void getThemeNews(String id,String userId, String token,int pageNum,AsyncResponse resopon){
		RequestParams params = new RequestParams();
		
		// The theme id and the user fields go together. Paging follows the same page_count index
		// and PageNum size pair as the other lists.
		params.put("id", id);
		
		params.put("user_id", userId);
		params.put("token", token);
		
		params.put("page_count", String.valueOf(pageNum));
		params.put("page_num", String.valueOf(PageNum));
		
		get(GET_THEME_NEWS, params, resopon);
		
	}
	
	/**
	 * 主题库---主题搜索
	 */
	public static void searchTheme(String key,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// The search text is sent under key_word.
		params.put("key_word", key);
		
		get(GET_THEME_SEARCH, params, response);
		
	}
	
	
	/**
	 * 获得VIP产品
	 */
	public static void getVipProduct(AsyncResponse response) {
		
		
		
		get(GET_VIP_PRODUCTS, null, response);
	}
	
	
	/**
	 * 获得用户信息
	 */
	public static void getUserInfo(String id,AsyncResponse response) {
		RequestParams params = new RequestParams();
		
		// Only user_id is sent; no token accompanies it.
		params.put("user_id", id);
		
		get(GET_USER_INFO, params, response);
	}
	
	/**
	 * 获得欢迎页更新的内容
	 */
	public static void getWelcomeNum(String id,String ct,String num,AsyncHttpResponseHandler response) {
		RequestParams params = new RequestParams();
		
		// This call uses userid without an underscore and posts. ct and num go through as the
		// caller's strings.
		params.put("userid", id);
		params.put("ct", ct);
		params.put("num", num);
		
		
		
		post(GET_wlecome_num, params, response);
	}
	
	/**
	 * 获得消息推送设置
	 */
	public static void getPushStockSetting(String token,String userid,AsyncResponse response){
		RequestParams params = new RequestParams();
		
		// token and user_id are both sent as given, with no "null" check.
		params.put("token", token);
		params.put("user_id", userid);
		
		get(GET_STOCK_PUSH_SETTING, params, response);
	}
	
	/**
	 * 更改消息推送设置
	 */
	public static void setPusthStockSetting(String token,String userid,String action,String type,AsyncResponse re){
		RequestParams params = new RequestParams();
		
		// action and type are passed as strings. This setting change goes by GET, as do the two
		// below.
		params.put("token", token);
		params.put("user_id", userid);
		params.put("action", action);
		params.put("type", type);
		
		get(SET_STOCK_PUSH_SETTING, params, re);
	}
	
	/**
	 * 更改自选股推送设置
	 */
	public static void setPusthMyStockSetting(String token,String userid,String action,String type,AsyncResponse re){
		RequestParams params = new RequestParams();
		
		// Same four fields as setPusthStockSetting; only the path differs.
		params.put("token", token);
		params.put("user_id", userid);
		params.put("action", action);
		params.put("type", type);
		
		get(SET_MYSTOCK_PUSH_SETTING, params, re);
	}
	
	/**
	 * 更改私信推送设置
	 */
	public static void setPusthTalkSetting(String token,String userid,String action,String type,AsyncResponse re){
		RequestParams params = new RequestParams();
		
		// Same four fields again, sent to the chat push-setting path.
		params.put("token", token);
		params.put("user_id", userid);
		params.put("action", action);
		params.put("type", type);
		
		get(SET_TAlK_PUSH_SETTING, params, re);
	}
}
