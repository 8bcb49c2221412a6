/*
 * Builds the request parameters for the server endpoints behind bus tickets, charter buses, user
 * accounts, the help centre and payments, and hands them to the inherited sendRequest. sendRequest
 * receives a service path, the caller's string listener, an optional tag and the parameter map.
 * Most methods fill a fresh HashMap with string values: numbers go through String.valueOf, and
 * free text such as city names is URL-encoded as UTF-8. A few methods forward a map the caller
 * built, and the parameterless ones pass null. Where a progress tag is taken, the inherited
 * showProgress is always called after sendRequest. getAD alone checks getDataFromCache first, and
 * the three getScheduleList overloads all feed one private builder.
 */
package com.norsaro.net;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.norsaro.activity.LJFApplication;
import com.norsaro.utils.ManifestMetaData;
import com.norsaro.utils.StringUtils;
import com.sz12308.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求接口类
 * 
 * 约定：每个接口拼接好参数后，在内部使用父类sendRequest方法进行请求数据
 * 
 */
public class WebAPI extends NetHelper {

	/**
	 * 
	 * @param versionCode
	 *            当前版本
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getVersion(int versionCode, String UmEventTag, Response.Listener<String> listener) {
		// appVersion is the int turned into a decimal string, e.g. 57 becomes "57"; osType and
		// softLocalName are fixed values. Like the other lookups near the top, this uses the
		// sendRequest overload that names no HTTP method.
		Map<String, String> params = new HashMap<String, String>();
		params.put("appVersion", String.valueOf(versionCode));
		params.put("osType", "android");
		params.put("softLocalName", "dbdpzs");
		sendRequest("/version/versionCache.srv", listener, UmEventTag, params);
	}

	/**
	 * 获取起点站
	 * 
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getStartCity(String UmEventTag, Response.Listener<String> listener) {
		// The endpoint is called without parameters, so null is passed in place of a map.
		sendRequest("/city/allStartCityList.srv", listener, UmEventTag, null);
	}

	/**
	 * 获取终点站
	 * 
	 * @param departureStation
	 *            出发站
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getEndCity(String departureStation, String UmEventTag, Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// URLEncoder escapes characters that cannot travel raw, e.g. "a b&c" becomes
			// "a+b%26c", and non-ASCII text becomes percent-escaped UTF-8 bytes. sendRequest sits
			// inside the try, so if encoding throws, no request is sent and the listener is never
			// called.
			params.put("startCityName", URLEncoder.encode(departureStation, "utf-8"));
			sendRequest("/city/getEndCityByStartCityName.srv", listener, UmEventTag, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询班次信息列表
	 * 
	 * @param departureStation
	 *            出发站点名
	 * @param arriveStation
	 *            目的站站点名
	 * @param startDate
	 *            发车日期
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getScheduleInfo(String departureStation, String arriveStation, String startDate, String UmEventTag,
			Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Both city names are encoded, but startDate is sent exactly as the caller formatted
			// it.
			params.put("startCityName", URLEncoder.encode(departureStation, "utf-8"));
			params.put("endCityName", URLEncoder.encode(arriveStation, "utf-8"));
			params.put("startDate", startDate);
			sendRequest("/schedule/scheduleList.srv", listener, UmEventTag, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取班次余票信息(剩余席位、票价)
	 * 
	 * @param scheduleId
	 *            车次号
	 * @param ProgressTag
	 *            统计progressDialog的tag
	 * @param listener
	 */
	public void getRemainingTicket(String scheduleId, String ProgressTag, Response.Listener<String> listener) {
		// Sends scheduleId to a /schedule path, whereas getRemainTicket sends scheduleCode to a
		// /bus path. The progress tag goes only to showProgress; sendRequest gets null in its tag
		// slot.
		Map<String, String> params = new HashMap<String, String>();
		params.put("scheduleId", scheduleId);
		sendRequest(Request.Method.POST, "/schedule/remainTicket.srv", listener, null, params);
		showProgress(R.string.loading, ProgressTag);
	}

	/**
	 * 模糊查询站点
	 * 
	 * @param key
	 *            搜索关键字
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getBlurStation(String key, String UmEventTag, Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// Only the search key is sent; an encoding failure means nothing is sent.
			params.put("searchName", URLEncoder.encode(key, "utf-8"));
			sendRequest("/station/blurStation.srv", listener, UmEventTag, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取站点评论
	 * 
	 * @param stationId
	 *            站点ID
	 * @param pageSize
	 * @param pageNum
	 * @param UmEventTag
	 * @param listener
	 */
	public void getStationEvaluation(long stationId, int pageSize, int pageNum, String UmEventTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The long station id and both paging ints are converted with String.valueOf, e.g.
		// stationId 12, pageSize 10, pageNum 1 become "12", "10", "1".
		params.put("evalObjectId", String.valueOf(stationId));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));
		sendRequest("/station/stationComment.srv", listener, UmEventTag, params);
	}

	/**
	 * 添加评分和评论內容
	 * 
	 * @param stationId
	 * @param starNum
	 * @param UserId
	 * @param UserName
	 * @param content
	 * @param ProgressTag
	 * @param listener
	 */
	public void addStationEvaluation(long stationId, int starNum, String UserId, String UserName, String content,
			String ProgressTag, Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// evalType is always 0 here. userName and userId are sent raw; only content is
			// encoded.
			params.put("evalObjectId", String.valueOf(stationId));
			params.put("starNum", String.valueOf(starNum));
			params.put("evalType", String.valueOf(0));
			params.put("userName", UserName);
			params.put("userId", UserId);
			// Content is added only when non-empty, so a rating without text sends only the star
			// count and the identity fields.
			if (!StringUtils.isNullOrEmpty(content)) {
				params.put("content", URLEncoder.encode(content, "utf-8"));
			}
			sendRequest(Request.Method.POST, "/station/addComment.srv", listener, null, params);
			showProgress(R.string.submiting, ProgressTag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第三方（微信、QQ）登录 *
	 * 
	 * @param userType
	 *            类型枚举 2-QQ 3-微信
	 * @param openId
	 * @param photo
	 * @param nickname
	 * @param registerId
	 * @param UmEventTag
	 *            统计事件tag
	 */
	public void login(int userType, String openId, String photo, String nickname, String registerId, String UmEventTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// userType is sent as a decimal string under "type"; the doc comment lists which values
		// mean which provider.
		params.put("type", String.valueOf(userType));
		params.put("openId", openId);
		try {
			// The channel is read from manifest meta-data under the key "UMENG_CHANNEL" using the
			// application singleton's context, so LJFApplication must already be initialised. If
			// encoding throws, only downloadSource is skipped; the login request is still sent.
			String channel = ManifestMetaData.getString(LJFApplication.getInstance().getApplicationContext(), "UMENG_CHANNEL");
			params.put("downloadSource", URLEncoder.encode(channel, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Each optional field is added only when non-empty, so an absent value leaves its key out
		// of the map entirely.
		if (!StringUtils.isNullOrEmpty(registerId)) {
			params.put("clientId", registerId);
		}
		// photo is encoded in its own try, so a failure drops just the photo. nickname, by
		// contrast, is sent raw.
		if (!StringUtils.isNullOrEmpty(photo)) {
			try {
				params.put("photo", URLEncoder.encode(photo, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		if (!StringUtils.isNullOrEmpty(nickname)) {
			params.put("nickName", nickname);
		}

		// Third-party login passes its event tag to sendRequest and shows no progress dialog,
		// unlike the password login below.
		sendRequest(Request.Method.POST, "/user/openApiLogin.srv", listener, UmEventTag, params);
	}

	/**
	 * 登录 *
	 * 
	 * @param mobilephone
	 * @param pwd
	 *            md5之后的密码
	 * @param registerId
	 * @param ProgressTag
	 * @param listener
	 */
	public void login(String mobilephone, String pwd, String registerId, String ProgressTag,
			Response.Listener<String> listener) {
		// pwd is forwarded unchanged; hashing is the caller's job here, unlike changePassword,
		// which hashes both values itself.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", mobilephone);

		try {
			// Same channel lookup as the third-party login: an encoding failure drops only
			// downloadSource.
			String channel = ManifestMetaData.getString(LJFApplication.getInstance().getApplicationContext(), "UMENG_CHANNEL");
			params.put("downloadSource", URLEncoder.encode(channel, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if (!StringUtils.isNullOrEmpty(registerId)) {
			params.put("clientId", registerId);
		}
		params.put("password", pwd);

		sendRequest(Request.Method.POST, "/user/login.srv", listener, null, params);
		// The dialog uses the logining string and is shown after the request is queued, with the
		// progress tag never reaching sendRequest.
		showProgress(R.string.logining, ProgressTag);
	}

	/**
	 * 该用户下的乘客列表
	 * 
	 * @param pageSize
	 * @param pageNum
	 * @param userID
	 * @param UmEventTag
	 *            统计事件tag
	 * @param listener
	 */
	public void getMyPassenger(int pageSize, int pageNum, String userID, String UmEventTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The parameter named userID is sent under the key "userId".
		params.put("userId", userID);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));
		sendRequest(Request.Method.POST, "/user/passengerList.srv", listener, UmEventTag, params);
	}

	/**
	 * 新增/修改乘车人信息
	 * 
	 * @param userId
	 *            <font color=red>必须</font>
	 * @param passengerId
	 *            如果有passengerId值就是修改,否则是新增
	 * @param passengerName
	 *            <font color=red>必须</font>
	 * @param certificateNo
	 *            <font color=red>必须</font>
	 * @param mobilePhone
	 * @param ProgressTag
	 *            进度progressdialog tag
	 * @param listener
	 */
	public void addPassenger(String userId, String passengerId, String passengerName, String certificateNo,
			String mobilePhone, String ProgressTag, Response.Listener<String> listener) {
		// Whether passengerId is present decides the operation, as the doc comment says.
		// certificateType is always sent as "01", whatever the caller holds.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		if (!StringUtils.isNullOrEmpty(passengerId)) {
			params.put("passengerId", passengerId);
		}
		try {
			// Only passengerName is encoded. If encoding fails, that key is missing but the
			// request and dialog still go ahead.
			params.put("passengerName", URLEncoder.encode(passengerName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		params.put("certificateNo", certificateNo);
		params.put("certificateType", "01");
		if (!StringUtils.isNullOrEmpty(mobilePhone)) {
			params.put("mobilePhone", mobilePhone);
		}
		sendRequest(Request.Method.POST, "/user/mergePassenger.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 删除乘车人信息
	 * 
	 * @param userId
	 * @param passengerId
	 * @param ProgressTag
	 * @param listener
	 */
	public void delPassenger(String userId, String passengerId, String ProgressTag, Response.Listener<String> listener) {
		// An empty passengerId is left out, so the request then carries only userId.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		if (!StringUtils.isNullOrEmpty(passengerId)) {
			params.put("passengerId", passengerId);
		}
		sendRequest(Request.Method.POST, "/user/deletePassenger.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 分页获取我的提问
	 * 
	 * @param userId
	 * @param queryType
	 * @param pageNum
	 * @param pageSize
	 * @param listener
	 */
	public void getHelpListByCondition(String userId, int queryType, int pageNum, int pageSize, String UmEventTag,
			Response.Listener<String> listener) {
		// queryType travels under the key "status". keyword, typeId and sort are always included
		// with empty values rather than left out.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("status", String.valueOf(queryType));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));
		params.put("keyword", "");
		params.put("typeId", "");
		params.put("sort", "");

		sendRequest(Request.Method.POST, "/help/myAsk.srv", listener, UmEventTag, params);
	}

	/**
	 * 帮助中心问题分类 *
	 * 
	 * @param isSpecial
	 *            1-常见问题 2-专题
	 * @param source
	 *            1-网站 2-app
	 * @param UmEventTag
	 * @param listener
	 */
	public void getHelpType(int isSpecial, int source, String UmEventTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Both ints are sent as decimal strings, e.g. isSpecial 1 and source 2 become "1" and "2".
		params.put("isSpecial", String.valueOf(isSpecial));
		params.put("source", String.valueOf(source));
		sendRequest(Request.Method.POST, "/help/helpType.srv", listener, UmEventTag, params);
	}

	/**
	 * 提问
	 * 
	 * @param userId
	 * @param typeId
	 * @param title
	 * @param desc
	 * @param listener
	 */
	public void postNewQuestion(String userId, String typeId, String title, String desc, String ProgressTag,
			Response.Listener<String> listener) {
		// The title goes under the key "question". Neither desc nor title is URL-encoded here,
		// unlike comment and feedback text elsewhere in this class.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("typeId", typeId);
		params.put("desc", desc);
		params.put("question", title);

		sendRequest(Request.Method.POST, "/help/ask.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 展示广告
	 * 
	 * @param advertise
	 * @param listener
	 * 
	 *            模块类别枚举 0-首页,1-用车城市 2-修改密码,3-用户基本信息 4-乘车人信息,5-我的订单列表 6-注册用户,7-微信 8-QQ,9-新浪微博 10-常见问题,11-常用乘车地点--安卓 100广告主页
	 */
	public void getAD(final String advertise, Response.Listener<String> listener) {

		// The cache key and the module parameter both come from advertise, e.g. "0" gives key
		// "getAD_0" and module "0". getDataFromCache receives the listener; only when it returns
		// false is a request sent, with no tag.
		String key = "getAD_" + advertise;
		Map<String, String> params = new HashMap<String, String>();
		params.put("module", advertise);
		if (!getDataFromCache(key, listener)) {
			sendRequest("/sys/activeAdvert.srv", listener, null, params);
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param userId
	 * @param oldPWD
	 * @param newPWD
	 * @param ProgressTag
	 * @param listener
	 */
	public void changePassword(String userId, String oldPWD, String newPWD, String ProgressTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", userId);
		// Both passwords are hashed here with StringUtils.getMD5Str, so callers must pass plain
		// text, not the pre-hashed value that login and registerUser take.
		params.put("oldPassword", StringUtils.getMD5Str(oldPWD));
		params.put("newPassword", StringUtils.getMD5Str(newPWD));

		sendRequest(Request.Method.POST, "/user/changePassword.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 修改用户信息(无密码)接口
	 * 
	 * @param params
	 * @param ProgressTag
	 * @param listener
	 */
	public void updateInfo(Map<String, String> params, String ProgressTag, Response.Listener<String> listener) {
		// The caller's map is sent as is; no encoding or defaulting happens here, so any text
		// needing URL-encoding must already be encoded.
		sendRequest(Request.Method.POST, "/user/updateUser.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 获取分享信息 *
	 * 
	 * @param type
	 *            1、首页 2、车站界面 3、优惠 4、购买车票成功 5、用车
	 * @param listener
	 */
	public void getShares(int type, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// type is one of the numbered screens in the doc comment, and softLocalName is the same
		// fixed value used by getVersion and getPayment.
		params.put("type", String.valueOf(type));
		params.put("softLocalName", "dbdpzs");
		sendRequest(Request.Method.POST, "/sys/share.srv", listener, null, params);
	}

	/**
	 * 退票须知 *
	 * 
	 * @param scheduleCode
	 * @param listener
	 */
	public void getRefundKnows(String scheduleCode, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The schedule code is forwarded raw as the only parameter.
		params.put("scheduleCode", scheduleCode);
		sendRequest(Request.Method.POST, "/bus/refundAbout.srv", listener, null, params);
	}

	/**
	 * 获取支付方式
	 * 
	 * @param appVersion
	 * @param listener
	 */
	public void getPayment(int appVersion, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The map holds only the fixed softLocalName.
		params.put("softLocalName", "dbdpzs");
		sendRequest(Request.Method.POST, "/pay/clientPayType.srv", listener, null, params);
	}

	/***
	 * 获取订单列表
	 * 
	 * @param userId
	 * @param startMakeDate
	 *            订单生成查询时间段 开始 yyyy-MM-dd
	 * @param endMakeDate
	 *            订单生成查询时间段 结束 yyyy-MM-dd
	 * @param pageNum
	 * @param pageSize
	 * @param UmEventTag
	 * @param listener
	 * @return
	 */
	public StringRequest myOrder(String userId, String startMakeDate, String endMakeDate, int pageNum, int pageSize,
			String UmEventTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		// Either date bound may be omitted independently; each is added only when non-empty, in
		// the yyyy-MM-dd form given in the doc.
		if (!StringUtils.isNullOrEmpty(startMakeDate)) {
			params.put("startMakeDate", startMakeDate);
		}
		if (!StringUtils.isNullOrEmpty(endMakeDate)) {
			params.put("endMakeDate", endMakeDate);
		}
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));

		// The only method here that returns the StringRequest from sendRequest, giving the caller
		// the Volley request object.
		return sendRequest(Request.Method.POST, "/user/myOrderList.srv", listener, UmEventTag, params);
	}

	/**
	 * 开始购票/预定车票流程，提交乘客+余票（小）
	 * 
	 * @param params
	 * @param ProgressTag
	 * @param listener
	 */
	public void applyOrder(Map<String, String> params, String ProgressTag, Response.Listener<String> listener) {
		// The caller supplies the full passenger and ticket map; this method only picks the path
		// and shows the submit dialog.
		sendRequest(Request.Method.POST, "/order/confirmOrder.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 我的订单详情 *
	 * 
	 * @param orderId
	 * @param UmEventTag
	 * @param listener
	 */
	public void myOrderDetail(String orderId, String UmEventTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// queryType is always 1 for this detail lookup.
		params.put("queryType", String.valueOf(1));
		params.put("orderId", orderId);
		sendRequest(Request.Method.POST, "/order/orderStatus.srv", listener, UmEventTag, params);
	}

	/**
	 * 取消订单 *
	 * 
	 * @param orderId
	 * @param orderNo
	 * @param listener
	 */
	public void cancelOrder(String orderId, String orderNo, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends both orderId and orderNo to the /order release path; cancelBusOrder instead sends
		// only orderNo to the /bus path.
		params.put("orderId", orderId);
		params.put("orderNo", orderNo);
		sendRequest(Request.Method.POST, "/order/releaseOrder.srv", listener, null, params);
	}

	/**
	 * toNoPay 待支付接口 *
	 * 
	 * @param orderNo
	 * @param ProgressTag
	 * @param listener
	 */
	public void toNoPay(String orderNo, String ProgressTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The submit dialog is shown once the request is queued.
		params.put("orderNo", orderNo);
		sendRequest(Request.Method.POST, "/pay/toNoPay.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 取消租车订单 *
	 * 
	 * @param orderNo
	 * @param listener
	 */
	public void cancelBusOrder(String orderNo, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Only orderNo is sent, to the /bus release endpoint rather than the /order one used by
		// cancelOrder.
		params.put("orderNo", orderNo);
		sendRequest(Request.Method.POST, "/bus/releaseOrder.srv", listener, null, params);
	}

	/**
	 * 删除我的订单 *
	 * 
	 * @param orderNo
	 * @param userId
	 * @param orderType
	 *            6 表示租车页面
	 * @param listener
	 */
	public void deleteMyOrder(String orderNo, String userId, String orderType, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// orderType is passed through as a string, e.g. "6" for the rental page as the doc notes.
		params.put("orderNo", orderNo);
		params.put("userId", userId);
		params.put("orderType", orderType);
		sendRequest(Request.Method.POST, "/user/deleteMyOrder.srv", listener, null, params);
	}

	/**
	 * 去支付宝支付 *
	 * 
	 * @param orderNo
	 *            订单号
	 * @param listener
	 */
	public void getAlipay(String orderNo, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Each payment-prep call, this one and the two below, sends only orderNo to its own /pay
		// endpoint; the listener gets the raw response string.
		params.put("orderNo", orderNo);
		sendRequest(Request.Method.POST, "/pay/alipay.srv", listener, null, params);
	}

	/**
	 * 获取微信支付接口 *
	 * 
	 * @param orderno
	 *            订单号
	 * @param listener
	 */
	public void getWxPay(String orderno, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The parameter orderno is sent under the key "orderNo", the same key the other payment
		// calls use.
		params.put("orderNo", orderno);
		sendRequest(Request.Method.POST, "/pay/wxPrepayId.srv", listener, null, params);
	}

	/**
	 * 获取手机QQ拉起支付所需的TokenId *
	 * 
	 * @param orderno
	 *            订单号
	 * @param listener
	 */
	public void getMobileQPayTokenId(String orderno, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Same single-key shape as the two payment calls above, for a different /pay endpoint.
		params.put("orderNo", orderno);
		sendRequest(Request.Method.POST, "/pay/mobileQPayId.srv", listener, null, params);
	}

	/***
	 * Union支付,返回给客户端tn
	 * 
	 * @param params
	 * @param listener
	 */
	public void getUnionMessageNew(Map<String, String> params, Response.Listener<String> listener) {

		// The caller builds the whole parameter map; it is forwarded unchanged.
		sendRequest(Request.Method.POST, "/pay/unionMessage.srv", listener, null, params);
	}

	/*****************************************
	 *
	 * 用户注册接口
	 *****************************************/

	/**
	 * 获取验证码
	 * 
	 * @param mobilePhone
	 * @param token
	 *            UUID（注册界面初始化，或者监听手机输入，变化即更新，用于注册的时候判定是否前后一致）
	 * @param listener
	 */
	public void registerUser(String mobilePhone, String token, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Requests the verification code. The token sent here must be sent again, unchanged, by
		// the five-string registerUser overload, which adds password and validateCode.
		params.put("mobilePhone", mobilePhone);
		params.put("token", token);
		sendRequest(Request.Method.POST, "/user/registerCode.srv", listener, null, params);
	}

	/**
	 * 注册*
	 * 
	 * @param pwd
	 *            md5加密用户密码
	 * @param authCode
	 *            验证码
	 * @param mobilePhone
	 *            手机号码
	 * @param token
	 *            上述的token值
	 * @param ProgressTag
	 * @param listener
	 */
	public void registerUser(String pwd, String authCode, String mobilePhone, String token, String ProgressTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", mobilePhone);
		params.put("password", pwd);
		// authCode travels under the key "validateCode". pwd is forwarded unhashed here, per the
		// doc's note that it arrives already hashed.
		params.put("validateCode", authCode);
		params.put("token", token);
		sendRequest(Request.Method.POST, "/user/register.srv", listener, null, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * 忘记密码
	 * 
	 * @param mobilePhone
	 * @param listener
	 */
	public void forgetPassword(String mobilePhone, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends only the phone number; the three-argument overload below posts to the same path
		// and adds the code.
		params.put("mobilePhone", mobilePhone);
		sendRequest(Request.Method.POST, "/user/forgetPassword.srv", listener, null, params);
	}

	/***************************************
	 *
	 * 班车相关接口
	 **************************************/
	/**
	 * 订单退款 *
	 * 
	 * @param orderNo
	 *            订单号
	 * @param userId
	 *            用户ID
	 * @param refundType
	 *            退款方式
	 * @param refundReason
	 *            退款理由
	 * @param refundDesc
	 *            退款描述
	 * @param listener
	 */
	public void refundOrder(String orderNo, int userId, String refundType, String refundReason, String refundDesc,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", orderNo);
		// The int userId is stringified. refundDesc is included only when it differs from "", so a
		// blank description leaves the key out.
		params.put("userId", String.valueOf(userId));
		params.put("refundType", refundType);
		params.put("refundReason", refundReason);
		if (!refundDesc.equals("")) {
			params.put("refundDesc", refundDesc);
		}
		sendRequest(Request.Method.POST, "/bus/refundOrder.srv", listener, null, params);
	}

	/**
	 * 获取所有的班车座位类*
	 * 
	 * @param carNum
	 * @param listener
	 */
	public void getBusType(int carNum, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// carNum travels under the key "personCount".
		params.put("personCount", String.valueOf(carNum));
		sendRequest(Request.Method.POST, "/bus/getAllBusType.srv", listener, null, params);
	}

	/**
	 * 获取请注意信息*
	 * 
	 * @param listener
	 */
	public void getNoticeInfo(Response.Listener<String> listener) {
		// A parameterless POST; the tag slot is also null.
		sendRequest(Request.Method.POST, "/bus/getNoticeInfo.srv", listener, null, null);
	}

	/**
	 * 获取重要告知 *
	 * 
	 * @param listener
	 */
	public void getAgreeInfo(Response.Listener<String> listener) {
		// Same parameterless shape as getNoticeInfo, for a different /bus endpoint.
		sendRequest(Request.Method.POST, "/bus/getAgreeInfo.srv", listener, null, null);
	}

	/**
	 * 计算租车费用 *
	 * 
	 * @param busType
	 *            车型代码
	 * @param startTime
	 *            用车时间
	 * @param arrivalTime
	 *            返回日期
	 * @param isBack
	 *            是否返回
	 * @param startCity
	 *            起点市
	 * @param startPlace
	 *            起点
	 * @param endCity
	 *            终点市
	 * @param arrivalPlace
	 *            终点
	 * @param listener
	 */
	public void calculateBusRentPrice(String busType, String startTime, String arrivalTime, int isBack,
			String startCity, String startPlace, String endCity, String arrivalPlace, String startLongLat,
			String endLongLat, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// busType goes under "rentBusInfo". The four place strings are UTF-8 encoded and then
			// trimmed.
			params.put("rentBusInfo", busType);
			params.put("startTime", startTime);
			params.put("isBack", String.valueOf(isBack));
			params.put("startCity", URLEncoder.encode(startCity, "utf-8").trim());
			params.put("startPlace", URLEncoder.encode(startPlace, "utf-8").trim());
			params.put("endCity", URLEncoder.encode(endCity, "utf-8").trim());
			params.put("arrivalPlace", URLEncoder.encode(arrivalPlace, "utf-8").trim());

			// Coordinates are sent only when both are non-null; supplying just one drops both.
			if (startLongLat != null && endLongLat != null) {
				params.put("startLongLat", URLEncoder.encode(startLongLat, "utf-8").trim());// 起点经纬度信息
				params.put("endLongLat", URLEncoder.encode(endLongLat, "utf-8").trim());
			}
			// arrivalTime is included only when isBack is 2; e.g. with isBack 1 any arrivalTime
			// passed in is ignored.
			if (String.valueOf(isBack).equals("2")) {
				params.put("arrivalTime", arrivalTime);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// sendRequest is outside the try, so if encoding throws, the request still goes out with
		// whatever keys were put before the failure.
		sendRequest(Request.Method.POST, "/bus/calculateBusRentPrice.srv", listener, null, params);
	}

	/**
	 * 租车订单确认 *
	 * 
	 * @param userId
	 * @param userName
	 * @param mobilePhone
	 * @param startTime
	 * @param startCity
	 * @param startPlace
	 * @param endCity
	 * @param arrivalPlace
	 * @param personCount
	 * @param isBack
	 * @param arrivalTime
	 * @param invoice
	 * @param invoiceTitle
	 * @param recipients
	 * @param address
	 * @param busType
	 * @param startLongLat
	 *            起点经纬度信息
	 * @param endLongLat
	 *            终点经纬度信息
	 * @param copuonId
	 * @param progressTag
	 * @param listener
	 */
	public void confirmRentBusOrder(String userId, String userName, String mobilePhone, String startTime,
			String startCity, String startPlace, String endCity, String arrivalPlace, int personCount, int isBack,
			String arrivalTime, int invoice, String invoiceTitle, String recipients, String address, String busType,
			String startLongLat, String endLongLat, String copuonId, String progressTag,
			Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Here sendRequest and showProgress sit inside the try, so an encoding failure sends
		// nothing and shows no dialog.
		try {
			params.put("userId", userId);
			params.put("userName", URLEncoder.encode(userName, "utf-8").trim());
			params.put("mobilePhone", mobilePhone);
			// "app" is always sent as the client type.
			params.put("source", "app");// 客户端类型变量 web-网页端 app-客户端
										// ios-苹果手机
			params.put("startTime", startTime);
			params.put("startCity", URLEncoder.encode(startCity, "utf-8").trim());
			params.put("startPlace", URLEncoder.encode(startPlace, "utf-8").trim());
			params.put("endCity", URLEncoder.encode(endCity, "utf-8").trim());
			params.put("arrivalPlace", URLEncoder.encode(arrivalPlace, "utf-8").trim());

			params.put("personCount", String.valueOf(personCount));
			params.put("isBack", String.valueOf(isBack));

			params.put("invoice", String.valueOf(invoice));
			// Only when invoice is 1 are invoiceTitle, recipients and address added, all
			// unencoded. For any other value, only the invoice flag is sent.
			if (String.valueOf(invoice).equals("1")) {
				params.put("invoiceTitle", invoiceTitle);
				params.put("recipients", recipients);
				params.put("address", address);
			}
			params.put("rentBusInfo", busType);
			// Same coordinate and return-trip rules as calculateBusRentPrice: both coordinates or
			// neither, and arrivalTime only for isBack 2.
			if (startLongLat != null && endLongLat != null) {
				params.put("startLongLat", URLEncoder.encode(startLongLat, "utf-8").trim());// 起点经纬度信息
				params.put("endLongLat", URLEncoder.encode(endLongLat, "utf-8").trim());
			}
			if (String.valueOf(isBack).equals("2")) {
				params.put("arrivalTime", arrivalTime);
			}
			// The coupon is added whenever copuonId is non-null, even if empty, under the key
			// "couponCode".
			if (copuonId != null) {
				params.put("couponCode", copuonId);
			}
			sendRequest(Request.Method.POST, "/bus/confirmRentBusOrder.srv", listener, null, params);
			showProgress(R.string.submiting, progressTag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits the phone number with the received code under the key "code", to the same path as
	 * the one-argument forgetPassword.
	 */
	public void forgetPassword(String mobilePhone, String validateCode, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobilePhone", mobilePhone);
		params.put("code", validateCode);
		sendRequest(Request.Method.POST, "/user/forgetPassword.srv", listener, null, params);
	}

	/**
	 * 提交app问题反馈 *
	 * 
	 * @param userName
	 * @param mobilePhone
	 * @param qq
	 * @param content
	 * @param progressTag
	 * @param listener
	 */
	public void getFeedback(String userName, String mobilePhone, String qq, String content, String progressTag,
			Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// A null phone or QQ becomes "", so both keys are always present. userName is sent
			// raw, and only content is encoded; an encoding failure sends nothing.
			params.put("mobilePhone", mobilePhone == null ? "" : mobilePhone);
			params.put("qq", qq == null ? "" : qq);
			params.put("userName", userName);
			params.put("content", URLEncoder.encode(content, "utf-8"));
			sendRequest(Request.Method.POST, "/user/addFeedback.srv", listener, null, params);
			showProgress(R.string.submiting, progressTag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新公告
	 * 
	 * @param listener
	 */
	public void getLatesNews(Response.Listener<String> listener) {
		// A parameterless POST with no tag and no dialog.
		sendRequest(Request.Method.POST, "/sys/latestNews.srv", listener, null, null);
	}

	/**
	 * 租车提前下单时间
	 * 
	 * @param listener
	 */
	public void getAheadHour(Response.Listener<String> listener) {
		// A parameterless POST; the response is handed straight to the listener.
		sendRequest(Request.Method.POST, "/bus/getAheadHour.srv", listener, null, null);
	}

	/* 获取常见问题 */
	public void getHelpByTypeIdAndSpecial(int queryNums, long isSpecial, long typeId, Response.Listener<String> listener) {
		// queryNums is sent under the singular key "queryNum". Both long values are stringified,
		// e.g. typeId 3 becomes "3".
		Map<String, String> params = new HashMap<String, String>();
		params.put("queryNum", String.valueOf(queryNums));
		params.put("typeId", String.valueOf(typeId));
		params.put("isSpecial", String.valueOf(isSpecial));

		sendRequest(Request.Method.POST, "/help/commonHelp.srv", listener, null, params);
	}

	/**
	 * 获取信息展示模块内容 *
	 * 
	 * @param listener
	 */
	public void getModules(Response.Listener<String> listener) {
		// A parameterless POST like getLatesNews.
		sendRequest(Request.Method.POST, "/sys/modules.srv", listener, null, null);
	}

	/**
	 * 获取班次信息列表
	 * 
	 * @param scheduleType
	 *            1代表接送机，2代表单程票
	 * @param activatedCity
	 *            出发地点
	 * @param startDate
	 * @param orderCol
	 *            排序字段 (1是时间排序，2是价格排序，3是时长排序，4是车站排序)
	 * @param pageNum
	 * @param pageSize
	 * @param showProgress
	 * @param UmengEventTag
	 * @param listener
	 */
	public void getScheduleList(int scheduleType, String activatedCity, String startDate, int orderCol, int pageNum,
			int pageSize, boolean showProgress, String UmengEventTag, Response.Listener<String> listener) {
		// Passes activatedCity as the from-city and null as the to-city, keeping the caller's
		// scheduleType. E.g. (1, "A", ...) reaches the builder as fromCity "A", toCity null,
		// scheduleType 1, so no endCityName is sent.
		getScheduleList(activatedCity, null, startDate, scheduleType, orderCol, pageNum, pageSize, showProgress,
				UmengEventTag, listener);
	}

	/**
	 * 获取单程票班次信息列表
	 * 
	 * @param fromCity
	 *            票的出发地
	 * @param toCity
	 *            票的目的地
	 * @param startDate
	 * @param orderCol
	 *            排序字段 (1是时间排序，2是价格排序，3是时长排序，4是车站排序)
	 * @param pageNum
	 * @param pageSize
	 * @param showProgress
	 */
	public void getScheduleList(String fromCity, String toCity, String startDate, int orderCol, int pageNum,
			int pageSize, boolean showProgress, String ProgressTag, Response.Listener<String> listener) {
		// Fixes scheduleType to 2 and passes both cities. The Java overload is chosen by the first
		// argument: an int selects the method above, a String selects this one.
		getScheduleList(fromCity, toCity, startDate, 2, orderCol, pageNum, pageSize, showProgress, ProgressTag,
				listener);
	}

	/**
	 * 获取班次信息列表
	 * 
	 * @param fromCity
	 *            票的出发地
	 * @param toCity
	 *            票的目的地
	 * @param startDate
	 * @param scheduleType
	 *            '票类型 1接送机 2单程票',必传
	 * @param orderCol
	 *            排序字段 1是时间排序，2是价格排序，3是时长排序，4是车站排序)
	 * @param pageNum
	 * @param pageSize
	 * @param showProgress
	 * @param ProgressTag
	 * @param listener
	 */
	private void getScheduleList(String fromCity, String toCity, String startDate, int scheduleType, int orderCol,
			int pageNum, int pageSize, boolean showProgress, String ProgressTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// Empty cities are skipped. Because sendRequest is outside the try, an encoding
			// failure still sends the request without the failed key.
			if (!StringUtils.isNullOrEmpty(fromCity)) {
				params.put("startCityName", URLEncoder.encode(fromCity, "utf-8"));
			}
			if (!StringUtils.isNullOrEmpty(toCity)) {
				params.put("endCityName", URLEncoder.encode(toCity, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// startDate is optional; the ordering, paging and type keys below are always sent.
		if (!StringUtils.isNullOrEmpty(startDate)) {
			params.put("startDate", startDate);
		}
		params.put("orderCol", String.valueOf(orderCol));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));
		params.put("scheduleType", String.valueOf(scheduleType));

		// Unlike most progress-tag methods, this passes ProgressTag in sendRequest's tag slot; the
		// dialog itself appears only when showProgress is true.
		sendRequest(Request.Method.POST, "/bus/newScheduleList.srv", listener, ProgressTag, params);
		if (showProgress) {
			showProgress(R.string.loading, ProgressTag);
		}
	}

	/**
	 * 获取班次余票信息(剩余席位、票价)
	 * 
	 * @param scheduleCode
	 *            车次号
	 * @param ProgressTag
	 *            统计progressDialog的tag
	 * @param listener
	 */
	public void getRemainTicket(String scheduleCode, String ProgressTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The /bus counterpart of getRemainingTicket, keyed by scheduleCode, with the loading
		// dialog shown after the request is queued.
		params.put("scheduleCode", scheduleCode);
		sendRequest(Request.Method.POST, "/bus/newRemainTicket.srv", listener, null, params);
		showProgress(R.string.loading, ProgressTag);
	}

	/**
	 * 车票order确认接口(返回多种信息) 传组装好的map
	 * 
	 * @param params
	 *            订单信息和乘客信息
	 * @param ProgressTag
	 * @param UmEventTag
	 * @param listener
	 */
	public void confirmBusOrder(Map<String, String> params, String ProgressTag, String UmEventTag,
			Response.Listener<String> listener) {
		// Takes both tags: the event tag goes to sendRequest and the progress tag to showProgress.
		sendRequest(Request.Method.POST, "/bus/newConfirmBusOrder.srv", listener, UmEventTag, params);
		showProgress(R.string.submiting, ProgressTag);
	}

	/**
	 * @param orderNo
	 * @param UmEventTag
	 * @param listener
	 */
	public void busOrderDetail(String orderNo, String UmEventTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Looks up by orderNo only, passing the event tag through.
		params.put("orderNo", orderNo);
		sendRequest(Request.Method.POST, "/bus/orderDetail.srv", listener, UmEventTag, params);
	}

	/**
	 * @param UserId
	 * @param ScheduleType
	 *            1企业包车 2拼车
	 * @param startDate
	 * @param endDate
	 * @param pageSize
	 * @param pageNum
	 * @param UmEventTag
	 * @param listener
	 */
	public void busOrderList(String UserId, int ScheduleType, String startDate, String endDate, int pageSize,
			int pageNum, String UmEventTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// scheduleType is stringified, and the date bounds are added only when non-empty, each
		// independently.
		params.put("userId", UserId);
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNum", String.valueOf(pageNum));
		params.put("scheduleType", String.valueOf(ScheduleType));
		if (!StringUtils.isNullOrEmpty(startDate)) {
			params.put("startDate", startDate);
		}
		if (!StringUtils.isNullOrEmpty(endDate)) {
			params.put("endDate", endDate);
		}
		sendRequest(Request.Method.POST, "/bus/userOrderList.srv", listener, UmEventTag, params);
	}

	/**
	 * 获取出发城市列表
	 * 
	 * @param scheduleType
	 *            1接送机 2单程票
	 * @param listener
	 */
	public void getCitys(int scheduleType, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// scheduleType selects the city list, e.g. 1 or 2 as the doc describes.
		params.put("scheduleType", String.valueOf(scheduleType));
		sendRequest(Request.Method.POST, "/bus/startCityList.srv", listener, null, params);
	}

	/**
	 * Uses the overload without an HTTP method, sending levelType as a decimal string with the
	 * event tag.
	 */
	public void getMapCity(int levelType, String umengTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("levelType", String.valueOf(levelType));
		sendRequest("/city/getCitys.srv", listener, umengTag, params);
	}

	/**
	 * The city name is encoded. If encoding throws, sendRequest inside the try is skipped and the
	 * listener is never called.
	 */
	public void getLineEndCity(String cityName, int scheduleType, String umengTag, Response.Listener<String> listener) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("startCityName", URLEncoder.encode(cityName, "utf-8"));
			params.put("scheduleType", String.valueOf(scheduleType));// 2表示单程
			sendRequest("/bus/endCityList.srv", listener, umengTag, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取优惠券列表
	 * 
	 * 
	 * @param userId
	 * @param totalPrice
	 * @param source
	 * @param couponType
	 *            1接送机 2拼车
	 * @param customerId
	 * @param status
	 * @param progressTag
	 * @param umengTag
	 * @param listener
	 */
	public void getCoupons(String userId, String totalPrice, String source, String couponType, int customerId,
			String status, String progressTag, String umengTag, Response.Listener<String> listener) {
		Map<String, String> params = new HashMap<>();
		params.put("userId", userId);
		// The four string filters are sent, together with customerId, only when all four are
		// non-empty. If any one is blank, only userId is sent and customerId is dropped too.
		if (!StringUtils.isNullOrEmpty(totalPrice) && !StringUtils.isNullOrEmpty(source)
				&& !StringUtils.isNullOrEmpty(couponType) && !StringUtils.isNullOrEmpty(status)) {
			params.put("totalPrice", totalPrice);
			params.put("source", source);
			params.put("couponType", couponType);
			params.put("status", status);
			params.put("customerId", String.valueOf(customerId));
		}

		sendRequest("/user/myCoupon.srv", listener, umengTag, params);
		// The loading dialog appears only when a progress tag is given; it is never passed to
		// sendRequest, which gets the event tag instead.
		if (!StringUtils.isNullOrEmpty(progressTag)) {
			showProgress(R.string.loading, progressTag);
		}
	}
}
