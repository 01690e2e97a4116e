/*
 * Runs one queued service request on whatever thread executes it: run() switches on the request's
 * numeric action code, reads that action's arguments out of the request's parameter map by fixed
 * string keys, calls the matching method on the ServerApi singleton and passes the returned map to
 * deliverResult. deliverResult adds the caller's "activityName" parameter to that map, posts it to
 * the Handler as a Message whose what is the action code, and then removes the task from
 * RequestCenter. Any exception raised while reading parameters, calling the server or delivering
 * is caught in run() and replaced by a map with status -1000 and a localized network message,
 * which goes out through the same delivery path. An action code with no case sends no message at
 * all.
 */
package com.alsania.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alsania.domain.DeviceInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.db.MessageInfo;
import com.alsania.net.ApiPaths;
import com.alsania.net.NetClient;
import com.alsania.net.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.utils.DebugLog;
import com.bradavio.ui.R;

import java.util.Date;
import java.util.HashMap;

/**
 * One instance carries one ServiceTask from construction to delivery; run() may execute on any
 * thread, and the Handler decides which thread finally receives the result Message.
 */
public class RequestTask implements Runnable {
	/**
	 * The request being executed: its action selects the switch case, and its parameter map
	 * supplies every argument, including the "activityName" value that deliverResult copies into
	 * the reply.
	 */
	private ServiceTask request;
	/**
	 * Destination for result Messages; when null, deliverResult sends nothing and also leaves the
	 * request registered in RequestCenter.
	 */
	private Handler handler;
	/**
	 * Application context, used for the error string in the catch block and passed to most
	 * ServerApi calls.
	 */
	private Context context;

	/**
	 * The context argument must be non-null, because getApplicationContext is called on it
	 * straight away.
	 */
	public RequestTask(Context context,Handler handler,ServiceTask request){
		this.request=request;
		this.handler=handler;
		// Keeps the application context rather than the caller's context, so a long network call
		// does not keep an Activity passed in here reachable.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized on this instance, so two deliveries from the same task cannot interleave;
	 * separate RequestTask objects do not block each other. result must be a HashMap: any other
	 * type throws ClassCastException and null throws NullPointerException at the put, and when
	 * called from run() either one lands in run()'s catch block. Every call in run() passes 0 for
	 * error, so failures are signalled through the status key in the map, not through arg1.
	 */
	public synchronized void deliverResult(ServiceTask task, Object result,
										   int error) {
		// With no handler the whole delivery is skipped, including the removal from RequestCenter.
		if (handler != null) {
			Message msg = new Message();
			// The Handler tells replies apart by what: a request with action 1004 comes back as a
			// Message whose what is 1004.
			msg.what = task.getAction();
			// The unchecked cast only checks the raw HashMap type; the element types are not
			// verified.
			HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
			// Mutates the map it was given, so every result map, whether from ServerApi or from
			// the catch block, gains an "activityName" entry; if the caller never set that
			// parameter the value is null, which HashMap accepts.
			resultMap.put("activityName", task.getParams().get("activityName"));
			msg.obj = resultMap;
			msg.arg1 = error;
			// sendMessage only enqueues; the Handler processes the Message later on its own Looper
			// thread.
			handler.sendMessage(msg);
			// Runs after the Message is already queued, so the request is unregistered only once
			// its reply is on its way.
			RequestCenter.removeRequest(task);
		}
	}

    /**
     * Each case returns right after delivering, so no case falls through into the next. Parameters
     * are read with unchecked casts: a missing key read into an int throws NullPointerException on
     * unboxing, and a value of another type throws ClassCastException; both reach the catch block
     * and become the -1000 reply.
     */
    @Override
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			// Cases are matched by value, so their order in the source has no effect; several
			// codes run the same ServerApi call with different fixed arguments.
			switch (request.getAction()) {
			// Account login: account, password and roomid are required, and roomid is unboxed, so
			// a missing roomid fails before any network call is made.
			case 1000: {
				String account = (String) request.getParams().get("account");
				String password = (String) request.getParams().get("password");
				int roomid = (Integer) request.getParams().get("roomid");
				deliverResult(request, ServerApi.getInstance().loginWithAccount(account, password, roomid, context), 0);
				return;
			}
			// The value under the "gender" key is what getBoardWithGender receives as its second
			// argument.
			case 1001: {
				int area_id = (Integer) request.getParams().get("area_id");
				int pectype = (Integer) request.getParams().get("gender");
				deliverResult(request, ServerApi.getInstance().getBoardWithGender
						(area_id, pectype, context), 0);
				return;
			}
			// subcategory, gender and area_id fall back to 0 and refresh_type to "" only when the
			// key is absent; a key that is present with a null value passes containsKey, then
			// fails on unboxing.
			case 1002: {
				// containsKey is tested rather than the value, so {subcategory: null} throws
				// NullPointerException here while a map without subcategory yields 0.
				int order = request.getParams().containsKey("subcategory") ?
						(Integer) request.getParams().get("subcategory") : 0;
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				int sex = request.getParams().containsKey("gender") ? (Integer) request.getParams().get("gender") : 0;
				int cid = (Integer) request.getParams().get("category");
				int rank_scope = (Integer) request.getParams().get("type");
				int area_id = request.getParams().containsKey("area_id") ? (Integer) request.getParams().get("area_id") : 0;
				int city_id = (Integer) request.getParams().get("city");
				String refresh_type = request.getParams().containsKey("refresh_type") ? (String) request.getParams().get("refresh_type") : "";
				// Argument order differs from read order: the subcategory value (order) goes in
				// after category (cid), and type (rank_scope) follows it.
				HashMap<Object, Object> singleBoard = ServerApi.getInstance().getSingleBoard(offset, count, sex, cid, order, rank_scope, area_id, city_id, context);
				// Copies the request's refresh_type into the reply so the receiver can see which
				// refresh produced it; this put runs before delivery and would throw if
				// getSingleBoard returned null.
				singleBoard.put("refresh_type", refresh_type);
				deliverResult(request, singleBoard, 0);
				return;
			}
			// Third-party login: type, roomid, account, accesstoken and expiretime are required;
			// nickname, gender and avatar are read only for type 2 and stay null otherwise.
			case 1003: {
				int logintype = (Integer) request.getParams().get("type");
				String nickname = null;
				String avatar = null;
				String usersex = null;
				int roomid = (Integer) request.getParams().get("roomid");
				// For any type other than 2, the three profile strings reach loginWithWeibo as
				// null.
				if (logintype == 2) {
					nickname = (String) request.getParams().get("nickname");
					usersex = (String) request.getParams().get("gender");
					avatar = (String) request.getParams().get("figureurl_2");
				}
				// The token sent to the server is taken from the "account" key.
				String token = (String) request.getParams().get("account");
				String accesstoken = (String) request.getParams().get("accesstoken");
				// expiretime must be stored as a Long; an Integer value under that key throws
				// ClassCastException on this cast.
				long expiretime = (Long) request.getParams().get("expiretime");
				HashMap<Object, Object> resulttemp = ServerApi.getInstance().loginWithWeibo(logintype, token, accesstoken, expiretime, nickname, usersex, avatar, roomid, context);
				deliverResult(request, resulttemp, 0);
				return;
			}
			// Only fuid is read; it must be present as an Integer.
			case 1004: {
				int fuid = (Integer) request.getParams().get("fuid");
				deliverResult(request, ServerApi.getInstance().getProfileWithUid(fuid, context), 0);
				return;
			}
			// Every input except imagePath has a default: duration 0, aid -1, type -1, tags,
			// audiopath and note null, dynspace and showLocation 0.
			case 1005: {
				int time = 0;
				int actid = -1;
				int acttype = -1;
				String tags = null;
				String audiopath = null;
				String note = null;
				int dynspace = 0;
				int showLocation = 0;
				// These checks test get() != null rather than containsKey, so a key present with a
				// null value simply keeps its default instead of failing on unboxing.
				if (request.getParams().get("aid") != null) {
					actid = (Integer) request.getParams().get("aid");
				}
				if (request.getParams().get("type") != null) {
					acttype = (Integer) request.getParams().get("type");
				}
				if (request.getParams().get("tags") != null) {
					tags = (String) request.getParams().get("tags");
				}
				if (request.getParams().get("duration") != null) {
					time = (Integer) request.getParams().get("duration");
				}
				if (request.getParams().get("audiopath") != null) {
					audiopath = (String) request.getParams().get("audiopath");
				}
				if (request.getParams().get("note") != null) {
					note = (String) request.getParams().get("note");
				}
				if (request.getParams().get("dynspace") != null) {
					dynspace = (Integer) request.getParams().get("dynspace");
				}
				if (request.getParams().get("showLocation") != null) {
					showLocation = (Integer) request.getParams().get("showLocation");
				}
				// imagePath has no default handling; an absent key passes null on to
				// uploadPhotoWithAudio.
				String imagepath = (String) request.getParams().get("imagePath");
				// Positional order for uploadPhotoWithAudio: note first, then image path, activity
				// id, activity type, tags, audio path, duration, dynspace, showLocation.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadPhotoWithAudio(note, imagepath, actid, acttype, tags, audiopath, time, dynspace, showLocation, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Action codes 1006, 1009 and 10013 run the same updateProfile call with the same
			// keys; they differ only in the what value the Handler receives.
			case 1006: {
				UserPageInfo info = (UserPageInfo) request.getParams().get("userInfo");
				String password = (String) request.getParams().get("password");
				String old_password = (String) request.getParams().get("old_password");
				String imagePath = (String) request.getParams().get("imagePath");
				// avatar_type defaults to 0 when the key is absent; userInfo, the passwords and
				// imagePath may be null and are passed through as they are.
				int avatar_type = request.getParams().containsKey("avatar_type") ?
						(Integer) request.getParams().get("avatar_type") : 0;
				HashMap<Object, Object> updateRet = ServerApi.getInstance().updateProfile(info, password, old_password, imagePath, avatar_type, context);
				deliverResult(request, updateRet, 0);
				return;
			}
			// searchUser gets a fixed 0 as its fourth argument; keyword, startindex and recordnum
			// come from the request, and the two counts are required.
			case 1007: {
				String keyword = (String) request.getParams().get("keyword");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().searchUser(keyword, startindex, recordnum, 0, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 1008: {
				// Here "type" is read as a String, unlike most cases that read it as an Integer;
				// an Integer under this key throws ClassCastException.
				String showId = (String) request.getParams().get("type");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				String type2 = (String) request.getParams().get("subcategory");
				// act_id and roomid default to -1 when absent, not 0 as in other cases.
				int actId = request.getParams().containsKey("act_id") ? (Integer) request.getParams().get("act_id") : -1;
				int roomId = request.getParams().containsKey("roomid") ? (Integer) request.getParams().get("roomid") : -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSystemProducts(showId, startindex, recordnum, type2, actId, roomId, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 1009: {
				UserPageInfo info = (UserPageInfo) request.getParams().get("userInfo");
				String password = (String) request.getParams().get("password");
				String old_password = (String) request.getParams().get("old_password");
				String imagePath = (String) request.getParams().get("imagePath");
				int avatar_type = request.getParams().containsKey("avatar_type") ?
						(Integer) request.getParams().get("avatar_type") : 0;
				HashMap<Object, Object> updateRet = ServerApi.getInstance().updateProfile(info, password, old_password, imagePath, avatar_type, context);
				deliverResult(request, updateRet, 0);
				return;
			}
			// pid is required; money defaults to 0.
			case 1010: {
				int pid = (Integer) request.getParams().get("pid");
				// fuid and actid stay Integer objects, left null when the key is absent, instead
				// of being unboxed here.
				Integer fuid = null;
				Integer actid = null;
				if (request.getParams().containsKey("fuid")) {
					fuid = (Integer) request.getParams().get("fuid");
				}
				if (request.getParams().containsKey("actid")) {
					actid = (Integer) request.getParams().get("actid");
				}
				int rmb = request.getParams().containsKey("money") ? (Integer) request.getParams().get("money") : 0;
				HashMap<Object, Object> orderRet = ServerApi.getInstance().orderProduct(pid, fuid, actid, rmb, context);
				deliverResult(request, orderRet, 0);
				return;
			}
			// The "gender" key supplies the mode argument; all five keys are required Integers.
			case 1011: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				int mode = (Integer) request.getParams().get("gender");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				deliverResult(request, ServerApi.getInstance().getUserAlbum(fuid, type, mode, startindex, recordnum, context), 0);
				return;
			}
			// Same getSingleBoard call as 1002, but the reply carries no refresh_type entry.
			case 1012: {
				int offset = (Integer) request.getParams().get("startindex");
				int subcategory = request.getParams().containsKey("subcategory") ?
						(Integer) request.getParams().get("subcategory") : 0;
				int count = (Integer) request.getParams().get("recordnum");
				int gender = request.getParams().containsKey("gender") ?
						(Integer) request.getParams().get("gender") : 0;
				int category = (Integer) request.getParams().get("category");
				int typestr = (Integer) request.getParams().get("type");
				if (request.getParams().containsKey("area_id")) {
					int area_id = (Integer) request.getParams().get("area_id");
				}
				// area_id and city are unboxed unconditionally, so both keys must be present with
				// Integer values.
				int area_id = (Integer) request.getParams().get("area_id");
				int city = (Integer) request.getParams().get("city");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSingleBoard(offset, count, gender, category, subcategory, typestr, area_id, city, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Actions 1013 and 1014 upload the image at imagePath through the same method, to
			// ApiPaths.uploadAvatarPath here and ApiPaths.uploadCoverPath in 1014.
			case 1013: {
				String imagePath = (String) request.getParams().get("imagePath");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().updateProfileWithUser(ApiPaths.uploadAvatarPath, imagePath, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 1014: {
				String imagePath = (String) request.getParams().get("imagePath");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().updateProfileWithUser(ApiPaths.uploadCoverPath, imagePath, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10013: {
				UserPageInfo info = (UserPageInfo) request.getParams().get("userInfo");
				String password = (String) request.getParams().get("password");
				String old_password = (String) request.getParams().get("old_password");
				String imagePath = (String) request.getParams().get("imagePath");
				int avatar_type = request.getParams().containsKey("avatar_type") ?
						(Integer) request.getParams().get("avatar_type") : 0;
				HashMap<Object, Object> updateRet = ServerApi.getInstance().updateProfile(info, password, old_password, imagePath, avatar_type, context);
				deliverResult(request, updateRet, 0);
				return;
			}
			// The "category" key supplies the type argument to getProfileValue.
			case 10014: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("category");
				deliverResult(request, ServerApi.getInstance().getProfileValue(fuid, type, context), 0);
				return;
			}
			// fuid, type, startindex and recordnum are all required Integers.
			case 10015: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getFriendsWithUid(fuid, type, offset, count, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// "type" is read as a String here and passed on as the note argument.
			case 10018: {
				int fuid = (Integer) request.getParams().get("fuid");
				String note = (String) request.getParams().get("type");
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getMemberList(fuid, note, offset, count, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// pid, type and note are read directly; fuid, proid and position have 0 defaults, and
			// interactWithObjectId gets a fixed 0 as its fourth argument.
			case 10021: {
				int pid = (Integer) request.getParams().get("pid");
				String type = (String) request.getParams().get("type");
				String note = (String) request.getParams().get("note");
				// fuid is tested with get() != null while proid and position use containsKey, so a
				// present-but-null fuid becomes 0 while a present-but-null proid throws.
				int fuid = request.getParams().get("fuid") != null ?
						(Integer) request.getParams().get("fuid") : 0;
				int proid = request.getParams().containsKey("proid") ?
						(Integer) request.getParams().get("proid") : 0;
				int position = request.getParams().containsKey("position") ?
						(Integer) request.getParams().get("position") : 0;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().interactWithObjectId(pid, type, note, 0, fuid, proid, context);
				// position is never sent to the server; it is copied onto the reply so the
				// receiver can find the item it acted on. When the map is null this put is
				// skipped, but deliverResult then throws and the -1000 reply is sent instead.
				if (resultMap != null) {
					resultMap.put("position", position);
				}
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10027 and 10028 call interactWithObjectId with a fixed operation string
			// ("deleteimage" or "reportimage") and zeros for the numeric arguments; only 10028
			// sends a note.
			case 10027: {
				int pid = (Integer) request.getParams().get("pid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().interactWithObjectId(pid, "deleteimage", null, 0, 0, 0, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10028: {
				int pid = (Integer) request.getParams().get("pid");
				String note = (String) request.getParams().get("note");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().interactWithObjectId(pid, "reportimage", note, 0, 0, 0, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same getUserAlbum call as 1011, with type and mode fixed at 0.
			case 10029: {
				int fuid = (Integer) request.getParams().get("fuid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getUserAlbum(fuid, 0, 0, startindex, recordnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Registration: birthday must be a java.util.Date, and the image path comes from the
			// "avatar" key.
			case 10030: {
				String account = (String) request.getParams().get("account");
				String password = (String) request.getParams().get("password");
				String type = (String) request.getParams().get("type");
				String nickname = (String) request.getParams().get("nickname");
				String imagepath = (String) request.getParams().get("avatar");
				Date birthday = (Date) request.getParams().get("birthday");
				int roomid = (Integer) request.getParams().get("roomid");
				int mode = (Integer) request.getParams().get("gender");
				String location_full_str = (String) request.getParams().get("location");
				String promo_code = (String) request.getParams().get("promocode");
				// referee_showid defaults to "" when absent, while promocode and the other String
				// keys pass null.
				String referee_id = request.getParams().containsKey("referee_showid") ?
						(String) request.getParams().get("referee_showid") : "";
				// registerAccount takes the gender (mode) right after nickname, so the positional
				// order differs from the read order.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().registerAccount(account, password, type, nickname, mode, birthday, imagepath, location_full_str, referee_id, roomid, promo_code, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The client version comes from the DeviceInfo singleton, not from the request; "type"
			// supplies the rate.
			case 10031: {
				int rate = (Integer) request.getParams().get("type");
				String old_version = DeviceInfo.getInstance().getClientVersion();
				String note = (String) request.getParams().get("note");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().feedBackVersion(rate, old_version, note, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// nt, uid and version_str are all required; the first two are unboxed.
			case 10032: {
				int nt = (Integer) request.getParams().get("nt");
				int uid = (Integer) request.getParams().get("uid");
				String version_str = (String) request.getParams().get("version_str");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().feedBackAndCheckVersion(nt, uid, version_str, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Password-only profile update: updateProfile gets null for both the user info and the
			// image path.
			case 10033: {
				String password = (String) request.getParams().get("password");
				String old_password = (String) request.getParams().get("old_password");
				int avatar_type = request.getParams().containsKey("avatar_type") ?
						(Integer) request.getParams().get("avatar_type") : 0;
				HashMap<Object, Object> updateRet = ServerApi.getInstance().updateProfile(null, password, old_password, null, avatar_type, context);
				deliverResult(request, updateRet, 0);
				return;
			}
			// 10034 requests a verification code for mobile and account; 10035 sends it back under
			// the "yz" key; type is required in both.
			case 10034: {
				int type = (Integer) request.getParams().get("type");
				String mobile = (String) request.getParams().get("mobile");
				String account = (String) request.getParams().get("account");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getIdentifyingCode(mobile, type, account, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10035: {
				int type = (Integer) request.getParams().get("type");
				String yz = (String) request.getParams().get("yz");
				String mobile = (String) request.getParams().get("mobile");
				String account = (String) request.getParams().get("account");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().submitIdentifyingCode(mobile, type, account, yz, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same getActivityDetailInfo call as 10037 and 10038, with start index and record
			// count fixed at 0.
			case 10036: {
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityDetailInfo(aid, 0, 0, fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10037 and 10038 are identical apart from their action code, so the Handler alone can
			// tell them apart.
			case 10037: {
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityDetailInfo(aid, startindex, recordnum, fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10038: {
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityDetailInfo(aid, startindex, recordnum, fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10039: {
				int fuid = (Integer) request.getParams().get("fuid");
				int aid = (Integer) request.getParams().get("aid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityUserInfo(aid, fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10040 and 10041 differ only in the fixed first argument given to getActivityList (12
			// here, 2 there); recordnum supplies the total count.
			case 10040: {
				int startindex = (Integer) request.getParams().get("startindex");
				int totalnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityList(12, startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10041: {
				int startindex = (Integer) request.getParams().get("startindex");
				int totalnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityList(2, startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// aid, fuid, auid and buid must all be present as Integers; the nicknames and note may
			// be null.
			case 10042: {
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				int auid = (Integer) request.getParams().get("auid");
				String a_nickname = (String) request.getParams().get("anickname");
				int buid = (Integer) request.getParams().get("buid");
				String b_nickname = (String) request.getParams().get("bnickname");
				String note = (String) request.getParams().get("note");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().replyActivityComment(aid, fuid, auid, a_nickname, buid, b_nickname, note, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// All four keys are required Integers.
			case 10043: {
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityUserComments(aid, fuid, startindex, recordnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10044: {
				// The "type" key supplies the flag, which getActivityVotersInfo takes last, after
				// the paging arguments.
				int flag = (Integer) request.getParams().get("type");
				int aid = (Integer) request.getParams().get("aid");
				int fuid = (Integer) request.getParams().get("fuid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getActivityVotersInfo(aid, fuid, startindex, recordnum, flag, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Uses keys different from 1005 for the same upload: audioPath, mTag and
			// et_picture_discrible instead of audiopath, tags and note, and the activity type is
			// fixed at 0.
			case 10045: {
				int actid = (Integer) request.getParams().get("aid");
				String path = (String) request.getParams().get("imagePath");
				String audiopath = null;
				// Unlike 1005, duration is required here: an absent key fails on unboxing.
				int time = (Integer) request.getParams().get("duration");
				String note = null;
				if (request.getParams().get("audioPath") != null) {
					audiopath = (String) request.getParams().get("audioPath");
				}
				String tag = null;
				if (request.getParams().get("mTag") != null) {
					tag = (String) request.getParams().get("mTag");
				}
				if (request.getParams().get("et_picture_discrible") != null) {
					note = (String) request.getParams().get("et_picture_discrible");
				}
				int dynspace = 0;
				if (request.getParams().get("dynspace") != null) {
					dynspace = (Integer) request.getParams().get("dynspace");
				}
				int showLocation = 0;
				if (request.getParams().get("showLocation") != null) {
					showLocation = (Integer) request.getParams().get("showLocation");
				}
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadPhotoWithAudio(note, path, actid, 0, tag, audiopath, time, dynspace, showLocation, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same operation style as 10027, with "delete_act_image" and the request's fuid.
			case 10046: {
				int pid = (Integer) request.getParams().get("pid");
				int fuid = (Integer) request.getParams().get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().interactWithObjectId(pid, "delete_act_image", null, 0, fuid, 0, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The value under "pids" is what reaches applyJoinActivity as its path argument.
			case 10047: {
				int aid = (Integer) request.getParams().get("aid");
				String path = (String) request.getParams().get("pids");
				String mids = (String) request.getParams().get("mids");
				String content = (String) request.getParams().get("declaration");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().applyJoinActivity(aid, path, mids, content, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// type defaults to 0 when null or absent and is passed first, ahead of pid.
			case 10050: {
				int pid = (Integer) request.getParams().get("pid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				int type = request.getParams().get("type") != null ?
						(Integer) request.getParams().get("type") : 0;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getPhotoComments(type, pid, startindex, recordnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Reply to a photo comment: pid, fuid, auid and buid are required, type defaults to 0
			// and is passed first.
			case 10051: {
				int pid = (Integer) request.getParams().get("pid");
				int fuid = (Integer) request.getParams().get("fuid");
				int auid = (Integer) request.getParams().get("auid");
				String a_nickname = (String) request.getParams().get("anickname");
				int buid = (Integer) request.getParams().get("buid");
				String b_nickname = (String) request.getParams().get("bnickname");
				String note = (String) request.getParams().get("note");
				int type = request.getParams().get("type") != null ?
						(Integer) request.getParams().get("type") : 0;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().replyPhotoComment(type, pid, fuid, auid, a_nickname, buid, b_nickname, note, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// app_show defaults to 0 when the key is absent.
			case 10052: {
				int fuid = (Integer) request.getParams().get("fuid");
				int operationType = (Integer) request.getParams().get("type");
				int app_show = request.getParams().containsKey("app_show") ?
						(Integer) request.getParams().get("app_show") : 0;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().updateFriendship(fuid, operationType, app_show, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Both value and type are read as Strings and may be null.
			case 10054: {
				String value = (String) request.getParams().get("value");
				String type = (String) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().checkAccountOnly(value, type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Reads both values through toString, so they may be stored as any type; an absent key
			// gives a null token and a param1 of 0.
			case 10055: {
				String token;
				int param1;
				Object oToken = request.getParams().get("type");
				if (oToken != null) {
					token = oToken.toString();
				} else {
					token = null;
				}
				Object oParam1 = request.getParams().get("param1");
				if (oParam1 == null) {
					param1 = 0;
				} else {
					// Accepts an Integer or a numeric String: both 12 and "12" become 12, while
					// "x" throws NumberFormatException, which the catch block turns into the -1000
					// reply.
					param1 = Integer.parseInt(oParam1.toString());
				}
				HashMap<Object, Object> resultMap = ServerApi.getInstance().activate(token, param1, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Uses camel-case keys startIndex and recordNum; longitude and latitude must be
			// Doubles, so a Float under either key throws ClassCastException.
			case 10056: {
				int type = (Integer) request.getParams().get("type");
				int startindex = (Integer) request.getParams().get("startIndex");
				int totalnum = (Integer) request.getParams().get("recordNum");
				double longitude = (Double) request.getParams().get("longitude");
				double latitude = (Double) request.getParams().get("latitude");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getNearByUsersWithType(type, startindex, totalnum, longitude, latitude, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Camel-case startIndex and recordNum keys, as in 10056.
			case 10058: {
				int startindex = (Integer) request.getParams().get("startIndex");
				int totalnum = (Integer) request.getParams().get("recordNum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getBlockUserInfo(startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// fuid and type are both required Integers.
			case 10059: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().setBlockState(fuid, type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// changeActivityDeclaration gets a fixed 0 as its second argument.
			case 10060: {
				int aid = (Integer) request.getParams().get("aid");
				String declaration = (String) request.getParams().get("declaration");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().changeActivityDeclaration(aid, 0, declaration, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10062 and 10063 read lower-case startindex and recordnum; 10063 also needs type.
			case 10062: {
				int startindex = (Integer) request.getParams().get("startindex");
				int totalnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGloryList(startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10063: {
				int type = (Integer) request.getParams().get("type");
				int startindex = (Integer) request.getParams().get("startindex");
				int totalnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getMyAttention(type, startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// type defaults to 0 when null or absent and is passed before comment_id.
			case 10065: {
				int comment_id = (Integer) request.getParams().get("comment_id");
				int type = request.getParams().get("type") == null ?
						0 : (Integer) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().deleteComment(type, comment_id, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10069 to 10072 read at most two keys each; 10070 takes no request parameters.
			case 10069: {
				int fuid = (Integer) request.getParams().get("fuid");
				deliverResult(request, ServerApi.getInstance().checkPrivateCallState(fuid, context), 0);
				return;
			}
			case 10070: {
				deliverResult(request, ServerApi.getInstance().getPrivateCallDetail(context), 0);
				return;
			}
			case 10071: {
				int status = (Integer) request.getParams().get("status");
				int rateid = (Integer) request.getParams().get("rateid");
				deliverResult(request, ServerApi.getInstance().changePrivateCallDetail(status, rateid, context), 0);
				return;
			}
			case 10072: {
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				deliverResult(request, ServerApi.getInstance().getPrivateCallRecords(offset, count, context), 0);
				return;
			}
			case 10073: {
				// The three values come from keys type, pushid and foxid.
				int net_type = (Integer) request.getParams().get("type");
				int pushid = (Integer) request.getParams().get("pushid");
				int foxyid = (Integer) request.getParams().get("foxid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().statisticsMessage(net_type, pushid, foxyid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10074 and 10075 each read a single required Integer.
			case 10074: {
				int pid = (Integer) request.getParams().get("pid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGiftPackage(pid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10075: {
				int type = (Integer) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRechargeValues(type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// fuid, type, product_id and category are required; vip_productid defaults to 0.
			case 10076: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				int product_id = (Integer) request.getParams().get("product_id");
				int category = (Integer) request.getParams().get("category");
				int vip_productid = request.getParams().containsKey("vip_productid") ?
						(Integer) request.getParams().get("vip_productid") : 0;
				String cardnum = (String) request.getParams().get("cardnum");
				String password = (String) request.getParams().get("password");
				// recharge takes category before product_id and vip_productid after the card
				// password, so the positional order differs from the read order.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().recharge(fuid, type, category, product_id, cardnum, password, vip_productid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// orderid is read as a String, not a number.
			case 10077: {
				String orderid = (String) request.getParams().get("orderid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRechargeResult(orderid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10078 to 10080 each read one required Integer.
			case 10078: {
				int gender = (Integer) request.getParams().get("gender");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getVipDetail(gender, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10079: {
				int vid = (Integer) request.getParams().get("vid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().vipExchangeGold(vid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10080: {
				int product_id = (Integer) request.getParams().get("product_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().goldExchangeVip(product_id, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// In 10082 the task_id key supplies the second argument of getTaskAward.
			case 10081: {
				int fuid = (Integer) request.getParams().get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getTaskList(fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10082: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("task_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getTaskAward(fuid, type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10083: {
				int type = (Integer) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getPropsList(type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// admin_pid, uid and fuid are all required.
			case 10084: {
				int admin_pid = (Integer) request.getParams().get("admin_pid");
				int uid = (Integer) request.getParams().get("uid");
				int fuid = (Integer) request.getParams().get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().useProp(admin_pid, uid, fuid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The "used" key gives the quantity; type defaults to -1 by containsKey, roomid to -1
			// only when null or absent, and app_show to 0 as the backpack-gift flag.
			case 10085: {
				int admin_pid = (Integer) request.getParams().get("admin_pid");
				int uid = (Integer) request.getParams().get("uid");
				int fuid = (Integer) request.getParams().get("fuid");
				int buy_num = (Integer) request.getParams().get("used");
				int type = request.getParams().containsKey("type") ?
						(Integer) request.getParams().get("type") : -1;
				int roomId = request.getParams().get("roomid") == null ?
						-1 : (Integer) request.getParams().get("roomid");
				int isBackpackGift = request.getParams().containsKey("app_show") ?
						(Integer) request.getParams().get("app_show") : 0;
				// buyProp takes roomId and the backpack flag before type, which goes last.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().buyProp(admin_pid, uid, fuid, buy_num, roomId, isBackpackGift, type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// This action uses the snake-case keys start_index and record_num.
			case 10086: {
				int admin_pid = (Integer) request.getParams().get("admin_pid");
				int startindex = (Integer) request.getParams().get("start_index");
				int totalnum = (Integer) request.getParams().get("record_num");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getPropUsageDetail(admin_pid, startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// reward_ids is passed first, ahead of fuid and day.
			case 10087: {
				int fuid = (Integer) request.getParams().get("fuid");
				int day = (Integer) request.getParams().get("day");
				String reward_ids = (String) request.getParams().get("reward_ids");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().commitAward(reward_ids, fuid, day, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The "type" key is the scene; task_id and share_type default to 0 when null or
			// absent, and scene is passed second.
			case 10088: {
				int scene = (Integer) request.getParams().get("type");
				int task_id = request.getParams().get("task_id") == null ?
						0 : (Integer) request.getParams().get("task_id");
				int share_type = request.getParams().get("share_type") == null ?
						0 : (Integer) request.getParams().get("share_type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().shareCallBack(task_id, scene, share_type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10089 to 10092 send no request parameters; they only pass the context.
			case 10089: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGridReward(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10090: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getPropSort(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10091: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getHobbies(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10092: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getIntegralWall(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 10093 and 10094 read fuid and gid; 10094 also needs money and addrate.
			case 10093: {
				int fuid = (Integer) request.getParams().get("fuid");
				int gid = (Integer) request.getParams().get("gid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAuctionInfo(fuid, gid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10094: {
				int fuid = (Integer) request.getParams().get("fuid");
				int gid = (Integer) request.getParams().get("gid");
				int money = (Integer) request.getParams().get("money");
				int addrate = (Integer) request.getParams().get("addrate");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().auctionGift(fuid, gid, money, addrate, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The "tags" value reaches uploadVideoInfo as its second argument and "mediopath" as
			// the media path; duration is required.
			case 10096: {
				int aid = (Integer) request.getParams().get("aid");
				String token = (String) request.getParams().get("tags");
				String descript = (String) request.getParams().get("note");
				String path = (String) request.getParams().get("mediopath");
				int time = (Integer) request.getParams().get("duration");
				String imgpath = (String) request.getParams().get("imagePath");
				// vid defaults to "" when null or absent.
				String vid = request.getParams().get("vid") != null
						? (String) request.getParams().get("vid") : "";
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadVideoInfo(aid, token, descript, path, time, imgpath, vid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same getBoardWithGender call as 1001.
			case 10111: {
				int area_id = (Integer) request.getParams().get("area_id");
				int gender = (Integer) request.getParams().get("gender");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getBoardWithGender(area_id, gender, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// getSmsList in 10113 takes the context first, unlike most ServerApi calls here.
			case 10112: {
				int task_id = (Integer) request.getParams().get("task_id");
				int oprId = (Integer) request.getParams().get("opr_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSmsValues(task_id, oprId, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10113: {
				int oprId = (Integer) request.getParams().get("opr_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSmsList(context, oprId);
				deliverResult(request, resultMap, 0);
				return;
			}
			// All five keys are required Integers.
			case 10114: {
				int fuid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				int gender = (Integer) request.getParams().get("gender");
				int startindex = (Integer) request.getParams().get("startindex");
				int totalnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance()
						.getUserAlbumByType(fuid, type, gender, startindex, totalnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// uid defaults to 0, imagePath and messageInfo to null.
			case 10116: {
				int uid = request.getParams().get("uid") != null ?
						(Integer) request.getParams().get("uid") : 0;
				String imgpath = request.getParams().get("imagePath") != null ?
						(String) request.getParams().get("imagePath") : null;
				// The null test short-circuits, so an absent newHandle gives false without
				// unboxing; a present non-Boolean value throws ClassCastException.
				boolean resend = request.getParams().get("newHandle") != null
						&& (Boolean) request.getParams().get("newHandle");
				MessageInfo info = null;
				if (request.getParams().get("messageInfo") != null) {
					info = (MessageInfo) request.getParams().get("messageInfo");
				}
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadPhoto(uid, imgpath, context, info, resend);
				deliverResult(request, resultMap, 0);
				return;
			}
			// compressed follows the same null-safe Boolean rule as newHandle in 10116.
			case 10117: {
				String vpath = request.getParams().get("videoPath") != null ?
						(String) request.getParams().get("videoPath") : null;
				boolean compress = request.getParams().get("compressed") != null
						&& (Boolean) request.getParams().get("compressed");
				MessageInfo info = null;
				if (request.getParams().get("messageInfo") != null) {
					info = (MessageInfo) request.getParams().get("messageInfo");
				}
				HashMap<Object, Object> result = ServerApi.getInstance().uploadVideo(vpath, compress, context, info);
				deliverResult(request, result, 0);
				return;
			}
			// The "fuid" key supplies the suid argument; type is required.
			case 10118: {
				int suid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().changeDancerRelation(suid, type, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10119: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getTodayLuck(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10120: {
				int suid = (Integer) request.getParams().get("fuid");
				int type = (Integer) request.getParams().get("type");
				// startindex and recordnum default to -1 when absent.
				int startIndex = request.getParams().containsKey("startindex") ?
						(Integer) request.getParams().get("startindex") : -1;
				int recordNum = request.getParams().containsKey("recordnum") ?
						(Integer) request.getParams().get("recordnum") : -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getDancerPartner(suid, type, startIndex, recordNum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// category is required; sub_category and pushid default to 0. The arguments are
			// evaluated left to right inside the call.
			case 10121: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSpecialNews(
						(Integer) request.getParams().get("category"),
						request.getParams().containsKey("sub_category") ?
								(Integer) request.getParams().get("sub_category") : 0,
						request.getParams().containsKey("pushid") ?
								(Integer) request.getParams().get("pushid") : 0, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// getShareContent takes no context; pid and roomid default to -1, and the String
			// fields are passed as they are, null when absent.
			case 10124: {
				HashMap<Object, Object> params = request.getParams();
				HashMap<Object, Object> resultMap = ServerApi.getInstance()
						.getShareContent((Integer) params.get("type"), (Integer) params.get("subtype")
								, params.containsKey("pid") ? (Integer) params.get("pid") : -1
								, (String) params.get("target"), (String) params.get("token")
								, (String) params.get("anickname"), (String) params.get("bnickname")
								, (String) params.get("act_name")
								, params.containsKey("roomid") ? (Integer) params.get("roomid") : -1);
				deliverResult(request, resultMap, 0);
				return;
			}
			// type and game_id are both required Integers.
			case 10125: {
				int type = (Integer) request.getParams().get("type");
				int gameId = (Integer) request.getParams().get("game_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGameInfo(type, gameId, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The "type" key, not "fuid", supplies the first argument; 100134 does the same and
			// also needs openid.
			case 100132: {
				int fuid = (Integer) request.getParams().get("type");
				int product_id = (Integer) request.getParams().get("product_id");
				deliverResult(request, ServerApi.getInstance().tencentRechargeSave(fuid, product_id, context), 0);
				return;
			}
			case 100133: {
				int suid = (Integer) request.getParams().get("fuid");
				// Local names do not match keys; only position matters. tencentDeduct receives the
				// values of fuid, orderid, retcode, sessionId, flag, sessionType, openid, openkey,
				// pf, pfkey, paytoken, amt, product_id and Isqquser in that order.
				int openDate = (Integer) request.getParams().get("retcode");
				String orderno = (String) request.getParams().get("orderid");
				String apps = (String) request.getParams().get("sessionId");
				String dateType = (String) request.getParams().get("sessionType");
				String regphone = (String) request.getParams().get("openid");
				String openkey = (String) request.getParams().get("openkey");
				String payfromhost = (String) request.getParams().get("pf");
				String payfrom = (String) request.getParams().get("pfkey");
				String paytoken = (String) request.getParams().get("paytoken");
				int rmb = (Integer) request.getParams().get("flag");
				int coins = (Integer) request.getParams().get("amt");
				int qqtype = (Integer) request.getParams().get("Isqquser");
				int app_product_id = (Integer) request.getParams().get("product_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().tencentDeduct(suid, orderno
						, openDate, apps, rmb, dateType, regphone, openkey, payfromhost
						, payfrom, paytoken, coins, app_product_id, qqtype, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 100134: {
				int fuid = (Integer) request.getParams().get("type");
				int product_id = (Integer) request.getParams().get("product_id");
				String openid = (String) request.getParams().get("openid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().tencentRecharge(fuid, product_id, openid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Takes no request parameters.
			case 100135: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getProductInfo(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 10130: {
				int type = (Integer) request.getParams().get("type");
				String gender = null;
				String location = null;
				String nickname = null;
				// profile fields are only sent for login type 2
				if (type != 1) {
					if (type == 2) {
						location = (String) request.getParams().get("location_full_str");
						gender = (String) request.getParams().get("gender");
						nickname = (String) request.getParams().get("nickname");
					}
				}
				// For type 1 or any type other than 2, gender, nickname and location reach
				// loginWithRapid as null.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().loginWithRapid(type, gender, nickname, location, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// The account, password and token values are read as Strings and may be null.
			case 10131: {
				String user = (String) request.getParams().get("account");
				String password = (String) request.getParams().get("password");
				String token = (String) request.getParams().get("token");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().loginWithRapidChange(user, password, token, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Neither room-message call passes the context; the text comes from the "text" key.
			case 20050: {
				String msg = (String) request.getParams().get("text");
				int roomid = (Integer) request.getParams().get("roomid");
				int uid = (Integer) request.getParams().get("uid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().sendRoomMessage(roomid, uid, msg);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20051: {
				String msg = (String) request.getParams().get("text");
				int roomid = (Integer) request.getParams().get("roomid");
				int uid = (Integer) request.getParams().get("uid");
				// tuid and flag are required in addition to roomid and uid.
				int tuid = (Integer) request.getParams().get("tuid");
				int flag = (Integer) request.getParams().get("flag");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().sendRoomMessageWithFlag(roomid, uid, tuid, flag, msg);
				deliverResult(request, resultMap, 0);
				return;
			}
			// All three keys are required Integers.
			case 20002: {
				int roomid = (Integer) request.getParams().get("roomid");
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getDisplayUsers(roomid, offset, count, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20003: {
				int roomid = (Integer) request.getParams().get("roomid");
				// The offset comes from the "msgid" key, not startindex.
				int offset = (Integer) request.getParams().get("msgid");
				int count = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getMasterHistoryMessages(roomid, offset, count, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// roomid becomes 0 only when null or absent; fuid, app_show and def_anonymous default
			// to 0 by containsKey; action is required.
			case 20004: {
				int roomid = request.getParams().get("roomid") == null ? 0 :
						(Integer) request.getParams().get("roomid");
				int tuid = request.getParams().containsKey("fuid") ?
						(Integer) request.getParams().get("fuid") : 0;
				int isAnonymous = request.getParams().containsKey("app_show") ?
						(Integer) request.getParams().get("app_show") : 0;
				int defaultAnonymous = request.getParams().containsKey("def_anonymous") ?
						(Integer) request.getParams().get("def_anonymous") : 0;
				int reqType = (Integer) request.getParams().get("action");
				String note = request.getParams().containsKey("note") ? (String) request.getParams().get("note") : null;
				String note1 = request.getParams().containsKey("note1") ? (String) request.getParams().get("note1") : null;
				String type = request.getParams().containsKey("type") ? (String) request.getParams().get("type") : null;
				// The inner conditional has type Object and is cast to Integer before unboxing: a
				// stored 3 gives 3, a stored null gives -1, and an absent key also gives -1.
				int flag = request.getParams().containsKey("flag") ? (Integer) (request.getParams().get("flag") == null ? -1 : request.getParams().get("flag")) : -1;
				int gameId = request.getParams().containsKey("gameid") ? (Integer) (request.getParams().get("gameid") == null ? -1 : request.getParams().get("gameid")) : -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().sendPrivilegeRequest(roomid, tuid, reqType, note, note1, flag, gameId, defaultAnonymous, isAnonymous, context);
				// type, isBackpackGift and giftId are taken from the request, not from the server,
				// and echoed on the reply; there is no null check, so a null map sends the -1000
				// reply instead.
				resultMap.put("type", type);
				resultMap.put("isBackpackGift", request.getParams().get("isBackpackGift"));
				resultMap.put("giftId", request.getParams().get("giftId"));
				deliverResult(request, resultMap, 0);
				return;
			}
			// The "type" key supplies the sort order; getShowMembers takes no context.
			case 20005: {
				int roomid = (Integer) request.getParams().get("roomid");
				int sort = (Integer) request.getParams().get("type");
				int offset = (Integer) request.getParams().get("startindex");
				int count = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getShowMembers(roomid, sort, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Gift sending: category, send_num, app_show and giftcount are optional with defaults
			// null, -1, 0 and -1; roomid, fuid, giftid and gifttpl_id are required.
			case 20006: {
				String param1 = null;
				int param3 = -1;
				int isAnonymous = 0;
				HashMap<Object, Object> param = request.getParams();
				int protocolType = (Integer) param.get("type");
				if (param.containsKey("category")) {
					param1 = (String) param.get("category");
				}
				if (param.containsKey("send_num"))
					param3 = (Integer) param.get("send_num");
				if (param.containsKey("app_show"))
					isAnonymous = (Integer) param.get("app_show");

				int param4 = -1;
				if (param.containsKey("giftcount"))
					param4 = (Integer) param.get("giftcount");
				int roomid = (Integer) param.get("roomid");
				int param6 = (Integer) param.get("fuid");
				int param7 = (Integer) param.get("giftid");
				int param8 = (Integer) param.get("gifttpl_id");
				// sendShowGift receives type, roomid, fuid, send_num, giftcount, giftid,
				// gifttpl_id, category and app_show in that order.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().sendShowGift(protocolType, roomid, param6, param3,
						param4, param7, param8, param1, isAnonymous);
				// Adds the request's giftid only if the server map has none, so a giftid supplied
				// by the server takes precedence.
				if (!resultMap.containsKey("giftid")) {
					resultMap.put("giftid", param7);
				}
				// giftcount is copied only when the server omitted it and the request had it.
				if (!resultMap.containsKey("giftcount") && param.containsKey("giftcount")) {
					// The cast is wrapped so that, should it fail, the failure is only logged and
					// delivery goes on without giftcount.
					try {
						resultMap.put("giftcount", (Integer) param.get("giftcount"));
					}
					catch (Exception e) {
						DebugLog.logInfo("showself", "Can't convert value of 'giftcount' to an integer. Exception details:    " + e.getMessage());
					}
				}
				resultMap.put("isBackpackGift", param.get("isBackpackGift"));
				// "giftId" and "giftid" are different HashMap keys, since keys are case-sensitive,
				// so the reply can hold both.
				resultMap.put("giftId", param7);
				deliverResult(request, resultMap, 0);
				return;
			}
			// anchor_uid is a required Integer; no context is passed.
			case 20007: {
				int anchor_uid = (Integer) request.getParams().get("anchor_uid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getPropListByAnchor(anchor_uid);
				deliverResult(request, resultMap, 0);
				return;
			}
			// type defaults to 0 and app_show (used as the recall flag) to 0 when absent.
			case 21001: {
				int roomid = (Integer) request.getParams().get("roomid");
				int roomtype = request.getParams().containsKey("type") ?
						(Integer) request.getParams().get("type") : 0;
				int isRecall = request.getParams().containsKey("app_show") ?
						(Integer) request.getParams().get("app_show") : 0;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().enterShowRoom(roomid, roomtype, isRecall, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 21002 and 21003 take no request parameters.
			case 21002: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getMoneyFromServer(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 21003: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getOtherSwitch(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 21004: {
				HashMap<Object, Object> param = request.getParams();
				// The product id is read from the "roomid" key.
				int product_id = (Integer) param.get("roomid");
				boolean onlyGetFreeTimes = false;
				if (param.containsKey("onlyGetFreeTimes")) {
					// A present onlyGetFreeTimes must be a non-null Boolean, or unboxing fails.
					onlyGetFreeTimes = (Boolean) param.get("onlyGetFreeTimes");
				}
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getProductDetail(product_id);
				// The flag is never sent; it is echoed onto the reply, false when the request
				// lacked it.
				resultMap.put("onlyGetFreeTimes", onlyGetFreeTimes);
				deliverResult(request, resultMap, 0);
				return;
			}
			// 30000 and 30007 are admin list calls with the same three required keys; 30001 and
			// 30008 add isAnchor.
			case 30000: {
				int roomId = (Integer) request.getParams().get("roomid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAdminSongList(roomId, startindex, recordnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 30001: {
				int roomId = (Integer) request.getParams().get("roomid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				int isAnchor = (Integer) request.getParams().get("isAnchor");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSongList(roomId, startindex, recordnum, isAnchor, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 30002: {
				int roomId = (Integer) request.getParams().get("roomid");
				int uid = (Integer) request.getParams().get("uid");
				// The "nickname" key fills showid; pointName defaults to "" and songId to -1 when
				// absent.
				String showid = (String) request.getParams().get("nickname");
				String channelId = request.getParams().containsKey("pointName") ?
						(String) request.getParams().get("pointName") : "";
				int songid = request.getParams().containsKey("songId") ?
						(Integer) request.getParams().get("songId") : -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().userPointSong(roomId, uid, showid, channelId, songid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 30006: {
				int roomId = (Integer) request.getParams().get("roomid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getSongSwitch(roomId, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 30007: {
				int roomId = (Integer) request.getParams().get("roomid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAdminDanceList(roomId, startindex, recordnum, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 30008: {
				int roomId = (Integer) request.getParams().get("roomid");
				int startindex = (Integer) request.getParams().get("startindex");
				int recordnum = (Integer) request.getParams().get("recordnum");
				int isAnchor = (Integer) request.getParams().get("isAnchor");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getDanceList(roomId, startindex, recordnum, isAnchor, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same key handling as 30002, sent through userPointSongDance.
			case 30009: {
				int roomId = (Integer) request.getParams().get("roomid");
				int uid = (Integer) request.getParams().get("uid");
				String showid = (String) request.getParams().get("nickname");
				String channelId = request.getParams().containsKey("pointName") ?
						(String) request.getParams().get("pointName") : "";
				int songid = request.getParams().containsKey("songId") ?
						(Integer) request.getParams().get("songId") : -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().userPointSongDance(roomId, uid, showid, channelId, songid, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Reports a media upload status with the flag true; status is required, and fail_descr
			// and vid are passed through.
			case 10126: {
				int status = (Integer) request.getParams().get("status");
				String reason = (String) request.getParams().get("fail_descr");
				String vid_id = (String) request.getParams().get("vid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadMediaStatus(status, reason, vid_id, true, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Sends status 0, an empty reason and the flag false for the id under "mid".
			case 10127: {
				String vid_id = (String) request.getParams().get("mid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().uploadMediaStatus(0, "", vid_id, false, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Takes no request parameters.
			case 10128: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().logout(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20009: {
				HashMap<Object, Object> params = request.getParams();
				int offset = (Integer) params.get("startindex");
				int count = (Integer) params.get("recordnum");
				// type stays an Integer object, null when absent, instead of being unboxed here.
				Integer type = (Integer) params.get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getFollowRoomList(type, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20010: {
				HashMap<Object, Object> params = request.getParams();
				// Every value except search has a fallback when null or absent: type, startindex
				// and recordnum use -1, keyword uses "" and uid uses 0.
				int type = (Integer) (params.get("type") == null ?
						-1 : params.get("type"));
				String searchString = (String) (params.get("keyword") == null ?
						"" : params.get("keyword"));
				int offset = (Integer) (params.get("startindex") == null ?
						-1 : params.get("startindex"));
				int recordNum = (Integer) (params.get("recordnum") == null
						? -1 : params.get("recordnum"));
				int uid = (Integer) (params.get("uid") == null ?
						0 : params.get("uid"));
				// search has no fallback, so an absent key throws NullPointerException on
				// unboxing.
				boolean search = (Boolean) params.get("search");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().searchShowRooms(type, searchString, offset, recordNum, uid, search);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20011: {
				// The id comes from the "c_id" key.
				int bean_id = (Integer) request.getParams().get("c_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().convertCoin(bean_id);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20012: {
				HashMap<Object, Object> params = request.getParams();
				int offset = (Integer) params.get("startindex");
				int count = (Integer) params.get("recordnum");
				// 20012 and 20013 share getShowHistory: page type 1 pages with a room id of -1,
				// page type 2 takes a room id with offset and count fixed at -1.
				int pageType = 1;
				int roomId = -1;
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getShowHistory(pageType, roomId, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20013: {
				int pageType = 2;
				int offset = -1;
				int count = -1;
				int roomId = (Integer) request.getParams().get("roomid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getShowHistory(pageType, roomId, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20014: {
				HashMap<Object, Object> params = request.getParams();
				// getGiftNotice takes offset before count, the reverse of the read order.
				int pageType = (Integer) params.get("type");
				int roomId = (Integer) params.get("roomid");
				int count = (Integer) params.get("recordnum");
				int offset = (Integer) params.get("startindex");

				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGiftNotice(pageType, roomId
						, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Visitor login needs only the context.
			case 20015: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().loginWithVisitor(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20016: {
				HashMap<Object, Object> params = request.getParams();
				// fuid is the only key read.
				int suid = (Integer) params.get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getCardAchievement(suid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20017: {

				HashMap<Object, Object> params = request.getParams();
				int offset = (Integer) params.get("startindex");
				int count = (Integer) params.get("recordnum");
				int tagId = (Integer) params.get("tag_id");
				// The conditional yields an Object that is cast to String, so a non-String
				// refresh_type throws ClassCastException.
				String position = (String) (request.getParams().containsKey("refresh_type") ?
						request.getParams().get("refresh_type") : "");
				HashMap<Object, Object> resultMap = ServerApi.getInstance()
						.getHomepageThemeRooms(tagId, offset, count);
				// Echoes refresh_type like case 1002; 200091 makes the same call without this
				// entry.
				resultMap.put("refresh_type", position);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20018: {
				HashMap<Object, Object> params = request.getParams();
				// theme_id stays an Integer object and is passed last, after the camel-case paging
				// values.
				Integer theme_id = (Integer) params.get("theme_id");
				int startIndex = (Integer) params.get("startIndex");
				int recordNum = (Integer) params.get("recordNum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance()
						.getThemeRooms(startIndex, recordNum, theme_id);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20019: {
				String phone = (String) request.getParams().get("mobile");
				String account = (String) request.getParams().get("account");
				String pin = (String) request.getParams().get("yz");
				// This action reads "promo_code", while registration in 10030 reads "promocode".
				String invite_code = (String) request.getParams().get("promo_code");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().checkPin(account, phone, pin, invite_code, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20020: {
				HashMap<Object, Object> params = request.getParams();
				int startindex = (Integer) params.get("startindex");
				int recordnum = (Integer) params.get("recordnum");
				final int armyGroupType = (Integer) params.get("type");
				int armyId = (Integer) params.get("uid");
				// getArmyList takes recordnum before startindex; the army id comes from the "uid"
				// key.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getArmyList(armyGroupType, recordnum, startindex, armyId);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20023: {
				HashMap<Object, Object> params = request.getParams();
				// String.valueOf turns a missing value into the text "null": an absent recordnum
				// is sent as "null" rather than failing.
				String armyGroupId = String.valueOf(params.get("armyGroupId"));
				String startindex = String.valueOf(params.get("startindex"));
				String recordnum = String.valueOf(params.get("recordnum"));
				HashMap<Object, Object> resultMap = ServerApi.getInstance()
						.getArmyContributionByGroup(armyGroupId, startindex, recordnum);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20024: {
				// The parameters are fetched but unused; getArmyPosters takes no arguments, as
				// does getAffinityRules in 20029 and getRedPacketSettings in 200026.
				request.getParams();
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getArmyPosters();
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20025: {
				HashMap<Object, Object> params = request.getParams();
				// The gift id comes from the "fuid" key.
				int pid = (Integer) params.get("fuid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getGiftDetail(pid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20026: {
				HashMap<Object, Object> param = request.getParams();
				// category is optional and stays null when absent; fuid, giftid, gifttpl_id and
				// giftcount are required.
				String languageStr = null;
				if (param.containsKey("category")) {
					languageStr = (String) param.get("category");
				}
				int suid = (Integer) param.get("fuid");
				int giftid = (Integer) param.get("giftid");
				int gifttplid = (Integer) param.get("gifttpl_id");
				int con = (Integer) param.get("giftcount");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().sendChatGift(suid, giftid, gifttplid, con, languageStr);
				deliverResult(request, resultMap, 0);
				return;
			}
			// type is read as a String here; getAffinityAnnouncement takes it before forHomepage.
			case 20028: {
				HashMap<Object, Object> params = request.getParams();
				int uid = (Integer) params.get("uid");
				int start = (Integer) params.get("start");
				int count = (Integer) params.get("count");
				int forHomepage = (Integer) params.get("forHomepage");
				String type = (String) params.get("type");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAffinityAnnouncement(uid, start, count, type, forHomepage);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20029: {
				request.getParams();
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAffinityRules();
				deliverResult(request, resultMap, 0);
				return;
			}
			// uid and targetUid are both required Integers.
			case 20030: {
				HashMap<Object, Object> params = request.getParams();
				int uid = (Integer) params.get("uid");
				int targetUid = (Integer) params.get("targetUid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getAffinity(uid, targetUid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20031: {
				// "field" holds the name of the key whose value is sent
				String field = (String) request.getParams().get("field");
				// A second lookup with the key name just read: a field of "nickname" sends the
				// value under "nickname"; the stored value must be a String.
				String value = (String) request.getParams().get(field);
				HashMap<Object, Object> resultMap = ServerApi.getInstance().updateProfileForUser(field, value, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Takes no request parameters.
			case 10141: {
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getDynSpaceShow(context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// All six keys are required Integers; getDynSpaceMessages takes fuid before spaceType.
			case 200046: {
				HashMap<Object, Object> params = request.getParams();
				int space_type = (Integer) params.get("spaceType");
				int suid = (Integer) params.get("fuid");
				int startindex = (Integer) params.get("startindex");
				int recordnum = (Integer) params.get("recordnum");
				int forward = (Integer) params.get("forward");
				int lastrid = (Integer) params.get("lastRid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getDynSpaceMessages(suid, space_type
						, startindex, recordnum, forward, lastrid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 20209: {
				HashMap<Object, Object> params = request.getParams();
				int pkid = (Integer) params.get("pkid");
				// giftid is read as a String here, unlike the Integer giftid in 20006 and 20026.
				String giftid = (String) params.get("giftid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().punishGift(pkid, giftid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 200080: {
				// roomId defaults to 0 when null or absent; disable is required.
				int roomId = request.getParams().get("roomId") == null ? 0
						: (Integer) request.getParams().get("roomId");
				int disable = (Integer) request.getParams().get("disable");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().setGiftTrackState(roomId, disable, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			// Same getHomepageThemeRooms call as 20017, with tag_id kept as an Integer object and
			// no refresh_type echo.
			case 200091: {
				HashMap<Object, Object> params = request.getParams();
				int offset = (Integer) params.get("startindex");
				int count = (Integer) params.get("recordnum");
				Integer tagId = (Integer) params.get("tag_id");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getHomepageThemeRooms(tagId, offset, count);
				deliverResult(request, resultMap, 0);
				return;
			}
			// uid is required for 200029, armyId with paging for 200030.
			case 200029: {
				int uid = (Integer) request.getParams().get("uid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getArmyMemberInfo(uid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 200030: {
				HashMap<Object, Object> params = request.getParams();
				int armyId = (Integer) params.get("armyId");
				int startindex = (Integer) params.get("startindex");
				int recordnum = (Integer) params.get("recordnum");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getArmyContribution(armyId, startindex, recordnum);
				deliverResult(request, resultMap, 0);
				return;
			}
			// gender is required; the second getParams call has no effect on the result.
			case 200025: {
				HashMap<Object, Object> params = request.getParams();
				int sex = (Integer) params.get("gender");
				request.getParams();
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getStoreInfo(sex, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 200026: {
				request.getParams();
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRedPacketSettings();
				deliverResult(request, resultMap, 0);
				return;
			}
			// Reads camel-case roomId and gameId; getRedPacketList takes uid, gameId, roomId and
			// reqType in that order.
			case 200027: {
				HashMap<Object, Object> params = request.getParams();
				int roomid = (Integer) params.get("roomId");
				int gameid = (Integer) params.get("gameId");
				int uid = (Integer) params.get("uid");
				String requestType = (String) params.get("reqType");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRedPacketList(uid, gameid, roomid, requestType);
				deliverResult(request, resultMap, 0);
				return;
			}
			// This action reads lower-case "roomid", unlike 200027.
			case 200028: {
				HashMap<Object, Object> params = request.getParams();
				int roomid = (Integer) params.get("roomid");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRedPacketCountdown(roomid);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 200056: {
				HashMap<Object, Object> params = request.getParams();
				Integer uid = (Integer) params.get("uid");
				// roomId defaults to 0 when absent; uid has no default, so an absent uid fails at
				// intValue.
				Integer roomId = params.containsKey("roomId") ? (Integer) params.get("roomId") : Integer.valueOf(0);
				String saleKey = (String) params.get("saleKey");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getRechargeDialogState(uid.intValue(), roomId.intValue(), saleKey);
				// trackerAction is never sent; it is copied from the request onto the reply.
				resultMap.put("trackerAction", params.get("trackerAction"));
				deliverResult(request, resultMap, 0);
				return;
			}
			case 200057: {
				HashMap<Object, Object> params = request.getParams();
				// version is read as a String and passed through.
				String version = (String) params.get("version");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().searchRecommend(version);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 21008: {
				HashMap<Object, Object> params = request.getParams();
				int type = (Integer) params.get("type");
				// The "skin_type" key supplies the gift template id; type and action are required.
				int gift_tplid = (Integer) params.get("skin_type");
				int action = (Integer) params.get("action");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().feedBackSkin(type, gift_tplid, action, context);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 21009: {
				HashMap<Object, Object> params = request.getParams();
				// The whole parameter map is handed over, so getHomepageTags reads its own keys,
				// including any "activityName" entry.
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getHomepageTags(params);
				deliverResult(request, resultMap, 0);
				return;
			}
			case 21010: {
				// 取得请求参数
				HashMap<Object, Object> params = request.getParams();
				// The Activity comes from the request parameters and is passed to getBannerAd; it
				// is separate from the application context stored on this task.
				Activity activity = (Activity) params.get("activity");
				String userAgent = (String) params.get("useragent");
				HashMap<Object, Object> resultMap = ServerApi.getInstance().getBannerAd(activity, userAgent);
				deliverResult(request, resultMap, 0);
				return;
			}
			case -1001: {
				// The String under "appver" is logged, then posted as form data to a fixed
				// address, and only the status of the response is parsed.
				String payjsonStr = (String) request.getParams().get("appver");
				DebugLog.logInfo("showself", "payjsonStr=========" + payjsonStr);
				HashMap<Object, Object> resultMap = ResponseParser.parseStatusOnly(NetClient.postForm("http://aaa.com", payjsonStr));
				deliverResult(request, resultMap, 0);
				return;
			}
			// Unknown codes send no Message, so deliverResult never runs and the request stays
			// registered in RequestCenter.
			default:
				return;
		}
		}catch(Exception ex){
			// any failure is reported to the caller as a network error
			HashMap<Object, Object> resultMap=new HashMap<Object, Object>();
			// -1000 in the status key is how receivers tell this failure apart from a server
			// reply.
			resultMap.put(ApiPaths.statusCodeKey, -1000);
			// The message comes from the app resources through the stored application context.
			resultMap.put(ApiPaths.messageKey, context.getString(R.string.network_cannot_use));
			// Goes through deliverResult like a normal reply, so it also carries activityName and
			// arrives with arg1 0; with a null handler nothing is sent.
			deliverResult(request,resultMap, 0);
			// The stack trace is printed only after the error reply has been handed to
			// deliverResult.
			ex.printStackTrace();
		}
	}

}
