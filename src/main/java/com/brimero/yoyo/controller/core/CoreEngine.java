/*
 * Sends the app's server calls through one process-wide engine. Most public methods ask the shared
 * CoreDataHandler to build the parameters, wrap them with an endpoint URL in a CustomRequest, set
 * a Volley retry policy, and pass the request to addToRequestQueue. addToRequestQueue tags the
 * request and adds it to a single RequestQueue that is created on first use. Results reach the
 * caller only through the Response.Listener and Response.ErrorListener it supplies, since nothing
 * is returned or cached here. Multipart uploads skip the queue and run an UploadTask with an
 * UploadCallback, and image downloads run a DownloadTask.
 */
package com.brimero.yoyo.controller.core;

import android.text.TextUtils;

import com.brimero.yoyo.MainApplication;
import com.brimero.yoyo.MainConfig;
import com.brimero.yoyo.controller.utils.DownloadTask;
import com.brimero.yoyo.controller.utils.UploadTask;
import com.brimero.yoyo.controller.volley.CustomRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * The only state is the data handler and the request queue, so any number of callers can share the
 * instance without setup calls beyond getInstance.
 */
public class CoreEngine {

	/**
	 * Used as the Volley tag for every request queued here, because each caller in this class
	 * passes a null tag. RequestQueue.cancelAll(TAG) would therefore drop all of them together.
	 */
	public static final String TAG = "CoreEngine";
	/**
	 * Created once in the constructor and reused by every call. Each endpoint method calls exactly
	 * one of its builders to turn its arguments into a request body.
	 */
	private CoreDataHandler mDHandler;
	/**
	 * Stays null until the first getRequestQueue call, so constructing the engine never touches
	 * the network stack.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * The JVM loads this holder class only when getInstance first reads sEngine. That makes
	 * creation lazy, and class initialization guarantees one instance even if several threads call
	 * getInstance at once.
	 */
	private static class EngineHolder {
		private static CoreEngine sEngine = new CoreEngine();
	}

	public static CoreEngine getInstance() {
		return EngineHolder.sEngine;
	}

	/**
	 * Private, so getInstance is the only way to obtain the engine. It needs no Context, which
	 * lets the holder build it before anything else is ready.
	 */
	private CoreEngine() {
		mDHandler = new CoreDataHandler();
	}

	public RequestQueue getRequestQueue() {
		// Built from the application context rather than an Activity, so the queue does not keep a
		// screen alive. Volley.newRequestQueue also starts the dispatcher threads, and every later
		// call returns this same queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(MainApplication.getContext());
		}
		return mRequestQueue;
	}

	/**
	 * Generic over the response type, so any Volley Request subtype can be queued here, not only
	 * CustomRequest. For example, a null or "" tag becomes "CoreEngine", while a tag of "chat" is
	 * kept as "chat".
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// VolleyLog.d prints only when Volley debug logging is enabled, so this line costs nothing
		// in normal builds.
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * Only the two push-binding calls retry. With a 30000 ms timeout, one retry and multiplier
	 * 1.0, Volley raises the timeout by current times multiplier, so the retry waits 60000 ms.
	 * That gives up to about 90 s before the error listener fires.
	 */
	public void bind2Server(String clientId, String channelId, int devId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Push/bind", mDHandler.getBind2ServerParams(clientId, channelId, devId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no identifiers of its own: getUnbind2ServerParams builds the whole body, so any user
	 * or device data comes from the handler.
	 */
	public void unBind2Server(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/PushService/unbind", mDHandler.getUnbind2ServerParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The 20000, 0, 1f policy used from here on means a single attempt that reports a TimeoutError
	 * after 20 s. The multiplier has no effect with zero retries. Because nothing is resent, a
	 * call that reached the server but timed out is not duplicated by this layer.
	 */
	public void getPayList(long pid, int status, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Payment/payments", mDHandler.getPayListParams(pid, status), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Queries the Advertisment/check endpoint. Its parameters come entirely from the handler.
	 */
	public void checkUpdate(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/check", mDHandler.getCheckUpdateParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * startIndex and amount are forwarded unchanged to the handler, so paging arithmetic such as
	 * the next start being startIndex plus amount belongs to the caller.
	 */
	public void getCircleMessages(int startIndex, int amount, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/messages", mDHandler.getCircleMessagesParams(startIndex, amount), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Pages by a starting thread id instead of an index, so the caller passes an id taken from an
	 * earlier response rather than a count.
	 */
	public void getLoveTimeLine(long startTid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/loveTimeline", mDHandler.getLoveTimeLineParams(startTid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The multipart entity carries the message, the image files named in imgPaths, the sharing
	 * flag and positions. The UploadTask receives the URL as its single argument and reports
	 * through cb. No Volley tag or retry policy applies to it.
	 */
	public void updateStatus(String message, String[] imgPaths, int is_shared_school, String positions, UploadTask.UploadCallback cb) {
		MultipartEntity entity = mDHandler.getUpdateStatusParams(message, imgPaths, is_shared_school, positions);
		final UploadTask uploadTask = new UploadTask(entity, cb);
		uploadTask.execute(new String[] { MainConfig.newBaseUrl + "/V1/Circle/post" });
	}

	/**
	 * Uses the same upload path as updateStatus with a single image file, so cancelAll(TAG) on the
	 * queue cannot stop it.
	 */
	public void saveAvatar(String imgPath, UploadTask.UploadCallback cb) {
		MultipartEntity entity =  mDHandler.getSaveAvatarParams(imgPath);
		final UploadTask uploadTask = new UploadTask(entity, cb);
		uploadTask.execute(new String[] { MainConfig.newBaseUrl + "/V1/User/setUserAvatarNew" });
	}

	/**
	 * Sends only the thread id to the love endpoint. The server response, not this method, decides
	 * the resulting state.
	 */
	public void loveClassCircle(final long threadId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/love", mDHandler.loveClassCircleParams(threadId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Same startIndex and amount paging as getCircleMessages, but it lists threads instead of
	 * messages.
	 */
	public void getCircle(int startIndex, int amount, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/threads", mDHandler.getSchoolCircleParams(startIndex, amount), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Combines a thread id with paging, so one thread's replies can be fetched in slices of amount
	 * starting at startIndex.
	 */
	public void getCircleDetail(final long threadId, int startIndex, int amount, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/view", mDHandler.getCircleDetailParams(threadId, startIndex, amount), response,
				error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * pid is a String here while threadId is a long. Both are passed to the handler exactly as
	 * given.
	 */
	public void sendClassCircleReply(long threadId, String pid, String message, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/comment", mDHandler.sendClassCircleReplyParams(threadId, pid, message), response,
				error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes a String id, unlike delCircleMessage, which takes a long. Pairs with delReply, which
	 * hits removeComment instead of removePost.
	 */
	public void delPost(String postId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/removePost", mDHandler.delPostParams(postId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
	/**
	 * Deletes one circle message by tid, whereas clearCircleMessages below removes messages in
	 * bulk up to a given message id.
	 */
	public void delCircleMessage(long tid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/deleteMessage", mDHandler.delCircleMessageParams(tid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
	/**
	 * latestMid is forwarded as given. How far the clear reaches is decided by the server from
	 * that id.
	 */
	public void clearCircleMessages(long latestMid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/clearMessages", mDHandler.clearCircleMessagesParams(latestMid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Same shape as delPost but targets removeComment, so the id passed must be a reply's id.
	 */
	public void delReply(String postID, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Circle/removeComment", mDHandler.delReplyParams(postID), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
	/**
	 * type selects the list and startIndex/size page it. All three are forwarded unchanged to the
	 * handler.
	 */
	public void getNewsList(int type,int startIndex, int size, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Message/getAll", mDHandler.getNewsList(type,startIndex,size), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Builds its URL through MainConfig.host with its own path prefix and does not reference
	 * newBaseUrl. Changing newBaseUrl therefore does not move this call.
	 */
	public void getNewsDetail(long msgId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.host("http://203.0.113.10") + "/api.php/V1/Message/find", mDHandler.getNewsDetail(msgId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * One of three single-field profile updates. Each sends just its value to its own User
	 * endpoint with the standard non-retrying policy.
	 */
	public void saveName(String name, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/updateMyNickName", mDHandler.saveName(name), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The signature text goes to the server unmodified, and no length or empty check is made here.
	 */
	public void saveIntro(String intro, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/updateSignature", mDHandler.saveIntro(intro), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The int is passed through as given, so the value meaning each choice is fixed by the handler
	 * and server, not here.
	 */
	public void saveGander(int gander, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/updateMySex", mDHandler.saveGander(gander), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments. The body comes entirely from getAllDoorsParams.
	 */
	public void getAllDoors(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/getAllow", mDHandler.getAllDoorsParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Posts to the bare base URL with no path appended. It differs from getMyAssets below, which
	 * takes no ids and posts to Community/getUserAssets, even though the names differ by one
	 * letter.
	 */
	public void getMyAsssets(int id, int communityID, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl, mDHandler.getMyAssetsParams(id, communityID), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * type is forwarded with the phone number so one endpoint can serve different code-sending
	 * cases.
	 */
	public void getCode(String phone, int type, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/CheckNumber/sendCheckCode", mDHandler.getCode(phone, type), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The three location lookups that follow are independent calls. This one takes no arguments,
	 * getCities takes one code, and getCommunities takes all three codes at once.
	 */
	public void getProvinces(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/City/getProvinceList", mDHandler.getProvinces(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * A single code is sent to getCityOrAreaList, so the same call is used for both levels below a
	 * province.
	 */
	public void getCities(int code, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/City/getCityOrAreaList", mDHandler.getCities(code), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * All three codes are forwarded together, and none is validated here.
	 */
	public void getCommunities(int pcode, int ccode, int acode, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/City/getCommunityList", mDHandler.getCommunities(pcode, ccode, acode), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and posts to Community/getUserAssets, unlike getMyAsssets above.
	 */
	public void getMyAssets(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Community/getUserAssets", mDHandler.getMyAssets(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Removes one asset by id through the User endpoint.
	 */
	public void delMyAssets(long assetId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/delMyAssets", mDHandler.delMyAssets(assetId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and fetches from City/getAssetsProperty.
	 */
	public void getAssetTypes(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/City/getAssetsProperty", mDHandler.getAssetTypes(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * level, floorCode and pid are forwarded unchanged to City/getAssetsList.
	 */
	public void getHouseNumber(int level, String floorCode, long pid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/City/getAssetsList", mDHandler.getHouseNumber(level, floorCode, pid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Phone and password go to the handler's login builder. The response listener receives the
	 * server's JSON as-is.
	 */
	public void login(String phone, String pwd, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Login/login", mDHandler.login(phone, pwd), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Verifies a code through CheckNumber/checkCodeByType, unlike checkCode, which goes to the
	 * login endpoint.
	 */
	public void checkRegisterCode(String phone, String code, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/CheckNumber/checkCodeByType", mDHandler.checkRegisterCode(phone, code), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Posts to the same Login/login URL as login. The two calls differ only in the body built by
	 * checkCode versus login.
	 */
	public void checkCode(String phone, String code, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Login/login", mDHandler.checkCode(phone, code), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Registration with an asset, phone, name and type, sent to Register/register.
	 */
	public void register(long assetId, String phone, String name, int type, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Register/register", mDHandler.register(assetId, phone, name, type), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * This overload does not hit the register endpoint. It sends cid to Login/updateUser instead.
	 */
	public void register(long cid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Login/updateUser", mDHandler.register(cid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes the same arguments as the four-argument register but posts to UserAssets/addAddAssets
	 * through the handler's addAsset builder.
	 */
	public void addAsset(long assetId, String phone, String name, int type, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/UserAssets/addAddAssets", mDHandler.addAsset(assetId, phone, name, type), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Fetches Community/index with handler-built parameters only.
	 */
	public void getNewsMain(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Community/index", mDHandler.getNewsMain(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and reads the current user's info from User/getMyInfo.
	 */
	public void getPersonalInfo(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/User/getMyInfo", mDHandler.getPersonalInfo(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Shares getMsgParams with sendChatRequest. The only difference is the endpoint, send here and
	 * firstSend there.
	 */
	public void sendTxtMsg(long fromUserId, long toUserId, int type, long msgId, String msg, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/ChatMessage/send", mDHandler.getMsgParams(fromUserId, toUserId, type, msgId, msg), response,
				error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Posts to the bare base URL with no path. ac, op and msgId are all passed to getRecParams as
	 * given.
	 */
	public void sendReceipt(String ac, String op, long msgId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl, mDHandler.getRecParams(ac, op, msgId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and fetches the chat friend list.
	 */
	public void fetchMsgList(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/ChatMessage/getFriendList", mDHandler.getFetchMsgParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Image messages are sent as multipart through UploadTask to the same ChatMessage/send URL as
	 * text messages, and the result comes back through cb rather than a Volley listener.
	 */
	public void sendImageMsg(long fromUserId, long toUserId, int type, long msgId, String filePath, UploadTask.UploadCallback cb) {
		MultipartEntity entity = mDHandler.getUploadEntity(fromUserId, toUserId, type, msgId, filePath);
		final UploadTask uploadTask = new UploadTask(entity, cb);
		uploadTask.execute(new String[] { MainConfig.newBaseUrl + "/V1/ChatMessage/send" });
	}

	public void downloadImageMsg(String url, String savePath, DownloadTask.DownloadCallback cb) {

		// A null or empty url returns at once without starting a task, so cb is never invoked in
		// that case.
		if (!TextUtils.isEmpty(url)) {
			new DownloadTask(savePath, cb).execute(new String[] { url });
		}
	}

	/**
	 * time is forwarded as given to ChatMessage/receive.
	 */
	public void pullOfflineMsg(long time, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/ChatMessage/receive", mDHandler.getMsgUnreadParams(time), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Sends one user id to UserBase/profileView.
	 */
	public void requestViewProfile(final long userId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/UserBase/profileView", mDHandler.getProfileParams(userId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Lists the users tied to one asset id.
	 */
	public void getUserList(long assetId, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Community/getAssetsUsers", mDHandler.getUserList(assetId), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Same body as sendTxtMsg, sent to firstSend.
	 */
	public void sendChatRequest(long fromUserId, long toUserId, int type, long msgId, String msg, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/ChatMessage/firstSend", mDHandler.getMsgParams(fromUserId, toUserId, type, msgId, msg), response,
				error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and lists the current user's communities.
	 */
	public void getUserCommunities(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Community/getUserComunity", mDHandler.getUserCommunities(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * lift_num and data are forwarded unchanged, and no format check is made on data here.
	 */
	public void callLift(long lift_num, String data, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Lift/callLiftNew", mDHandler.callLift(lift_num, data), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * The four repair calls follow the same pattern as the circle calls: list, view by id, post,
	 * and comment on a thread.
	 */
	public void getRepairList(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Guarantee/guarantees", mDHandler.getRepairList(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Fetches one repair record by tid.
	 */
	public void getRepairDetail(final long tid, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Guarantee/view", mDHandler.getRepairDetail(tid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Posts a new repair tied to assetId with message as its text.
	 */
	public void sendRepair(long assetId, String message, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Guarantee/post", mDHandler.sendRepair(assetId, message), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Replies on an existing repair thread by threadId.
	 */
	public void replyRepair(long threadId, String message, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Guarantee/comment", mDHandler.replyRepair(threadId, message), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * communityId is a String here, and type is forwarded with it to getAreaIDParams.
	 */
	public void Advertisment(String communityId, int type, final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/carousel", mDHandler.getAreaIDParams(communityId, type), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}

	/**
	 * Takes no arguments and fetches Advertisment/classify.
	 */
	public void Eighticon(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/classify", mDHandler.getIconParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * round is forwarded unchanged to getTwoParams.
	 */
	public void Twoinfo(int round,final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/twoNotices", mDHandler.getTwoParams(round), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f)); 
		addToRequestQueue(postRequest, null); 
	}
	/**
	 * Not to be confused with Typedetail below, whose name differs only in letter case. This one
	 * fetches a single notice by id from noticeInfo.
	 */
	public void TypeDetail(int noticeID,final Response.Listener<JSONObject> response, Response.ErrorListener error){
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/noticeInfo", mDHandler.getTypeDetailParams(noticeID), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f)); 
		addToRequestQueue(postRequest, null); 
	}
	/**
	 * amount and page are passed through unchanged to getTypedetailParams. No bounds are checked
	 * here, so zero or negative values reach the server as given.
	 */
	public void Typedetail(int classifyID, int amount, int page,final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/showNotices", mDHandler.getTypedetailParams(classifyID, amount, page), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * Pages comments with the same amount and page scheme as Typedetail, keyed by NoticeID.
	 */
	public void Comments(int NoticeID, int amount, int page,final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/showComments", mDHandler.getCommentsParams(NoticeID, amount, page), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * NoticeID is a String here while Comments takes an int. Content, images and IsPraise travel
	 * in one multipart body through UploadTask.
	 */
	public void AddComment(String NoticeID, String Content, String[] imgPaths, int IsPraise, String communityId, UploadTask.UploadCallback cb) {
		MultipartEntity entity = mDHandler.getAddCommentParams(NoticeID, Content, imgPaths, IsPraise, communityId);
		final UploadTask uploadTask = new UploadTask(entity, cb);
		uploadTask.execute(new String[] { MainConfig.newBaseUrl + "/V1/Advertisment/addComment" });
	}
	/**
	 * Takes no arguments and posts to openAppCount.
	 */
	public void Logincount(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/openAppCount", mDHandler.getLogincountParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * Sends one ad id to clickAdver.
	 */
	public void Clickadnum(int adid,final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/clickAdver", mDHandler.getClickadnumParams(adid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * Sends one notice id to clickNotice.
	 */
	public void Clicknoticenum(int noticeid,final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/clickNotice", mDHandler.getClicknoticenumParams(noticeid), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * Its body comes from getFristimageParams, and the name is used as the handler spells it.
	 */
	public void Firstimage(final Response.Listener<JSONObject> response, Response.ErrorListener error) {
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/firstImage", mDHandler.getFristimageParams(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	/**
	 * advice is sent unchanged, and an empty string is not filtered out here.
	 */
	public void sendFeedBack(String advice,final Response.Listener<JSONObject> response, Response.ErrorListener error){

		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/feedback", mDHandler.getFeedBack(advice), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
	/**
	 * seat and fun are forwarded unchanged to getClick. This method adds no checks of its own.
	 */
	public void openDoorClick(String seat,String fun,final Response.Listener<JSONObject> response, Response.ErrorListener error){
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/openDoorClick", mDHandler.getClick(seat,fun), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
	/**
	 * Takes no arguments and fetches the news classifications.
	 */
	public void newsClassifys(final Response.Listener<JSONObject> response, Response.ErrorListener error){
		CustomRequest postRequest = new CustomRequest(MainConfig.newBaseUrl + "/V1/Advertisment/newsClassifys", mDHandler.getnewsClassifys(), response, error);
		postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
		addToRequestQueue(postRequest, null);
	}
	
}
