/*
 * Shows the chat with one peer. It loads the newest page of messages on a worker thread and passes
 * it to mHandler, which fills the adapter on the thread that created the activity. Older pages are
 * put at the front when the list comes to rest, or the finger lifts, with the header row in view.
 * lv_state only lets a load start from STATE_DEFAULT, and each trigger moves it to STATE_LOADING
 * first, so page requests cannot overlap. MsgController reports message changes through
 * onMsgChanged, and onStart/onStop tell it which peer is in the foreground.
 */
package com.brimero.yoyo.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.ChatController;
import com.brimero.yoyo.controller.custom.MsgController;
import com.brimero.yoyo.controller.utils.Log;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.entity.TMsg;
import com.brimero.yoyo.view.adapter.MsgAdapter;
import com.brimero.yoyo.view.customview.SendMessageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息对话页面
 */
public class MsgActivity extends BaseActivity implements MsgController.IMsgChangeListener {
	private static final String TAG = "MsgActivity";
	
	/**
	 * Local broadcast action that carries the peer's new "name" and "avatar" extras;
	 * NewBroadcastReceiver applies them to the title bar and the adapter.
	 */
	public final static String UPDATE_NAME = "UPDATE_NAME";
	
	private LinearLayout ll_header;
	
	private RelativeLayout rl_loading;
	
	private ListView mListView;
	private MsgAdapter mMsgAdapter;
	private SendMessageView sendMessageView;
	/**
	 * Static so that other classes can read the current peer without holding the activity; initUI
	 * sets these fields from intent extras, and onDestroy resets mToUserId to -1.
	 */
	public static String mToName,mUserAvatar;
	public static long mToUserId;
	
	private MsgController mMsgController;
	private ChatController mChatController;
	
	/**
	 * True from onCreate until the end of onDestroy.
	 */
	public static boolean MessageLive=false;
	
	private List<TMsg> allMsgs;// 全部聊天消息集合
	/**
	 * Offset passed to getPart for the next older page; LoadMoreThread computes it on its own
	 * thread.
	 */
	private long index;
	private ArrayList<String> pics;

	/**
	 * Page size. A page shorter than this means no older messages remain, so the load-more header
	 * is hidden.
	 */
	private int size = 20;
	/**
	 * Pixel top of the first message row, captured before a load so that the same row can be put
	 * back at the same height after the prepend.
	 */
	private int fromTop;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.msg_message_load_msg_list:
				lv_state = STATE_DEFAULT;
				
				allMsgs = (List<TMsg>) msg.obj;
				
				mMsgAdapter.setListData(allMsgs);
                // The header takes list position 0, so position getCount() is the last message
                // row.
                mListView.setSelection(mMsgAdapter.getCount());
                rl_loading.setVisibility(View.GONE);
                
                // For example, with size 20 a first page of 12 messages hides the header, because
                // nothing older exists.
                if(allMsgs != null && allMsgs.size() < size){
                	ll_header.setVisibility(View.GONE);
                }
				break;
			case R.id.msg_message_load_more_msg_list:
				List<TMsg> more = (List<TMsg>) msg.obj;
				if(more == null || more.size() == 0){
					// STATE_TOP stops all later loads, because both triggers require
					// STATE_DEFAULT.
					lv_state = STATE_TOP;
					ll_header.setVisibility(View.GONE);
				} else{
					int position = more.size();
					
					if(position < size){
						ll_header.setVisibility(View.GONE);
					}
					
					// The current messages go after the fetched page, so the fetched rows come
					// first in the list.
					more.addAll(allMsgs);
					allMsgs = more;
					lv_state = STATE_DEFAULT;
					
					mMsgAdapter.setListData(allMsgs);
					// The header is at 0 and the new rows fill 1..position, so the row that was on
					// top before is now at position + 1. With 20 new rows it sits at 21, placed
					// fromTop pixels down.
					mListView.setSelectionFromTop(position + 1, fromTop);
				}
				break;
			default:
				// Any other message code scrolls to the end and marks the list as at the bottom.
				mListView.setSelection(mMsgAdapter.getCount());
				isBottom = true;
				break;
			}
			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver newReceiver = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initUI();
		initData();
		
		MessageLive = true;
		MsgController.getInstance().getOfflineMsg();
	}

	protected void initUI() {
		// -1 when the extra is missing.
		mToUserId = getIntent().getLongExtra("extra_user_id", -1);
		mToName = getIntent().getStringExtra("extra_user_name");
		mUserAvatar = getIntent().getStringExtra("extra_user_avatar");
		rl_loading = (RelativeLayout)findViewById(R.id.rl_loading);
		rl_loading.setVisibility(View.VISIBLE);
		mListView = (ListView) findViewById(R.id.list_msg);
		sendMessageView = (SendMessageView) findViewById(R.id.send_message_view);
		sendMessageView.initView(this, null,mToUserId, SendMessageView.TYPE_MESSAGE);
	}

	protected void initData() {
		updateSubTitleBar(mToName, -1, null);
		
		if(mToUserId == ConfigDao.getInstance().getUID()){
			ToastUtil.showShortToast("您不能和自己聊天");
			this.finish();
		}
		Log.d(TAG, " [  toUserId=" + mToUserId + " ]");
		
		mMsgController = MsgController.getInstance();
		mChatController = ChatController.getInstance();
		mMsgAdapter = new MsgAdapter(this, mToUserId);
		mMsgAdapter.setAvatar(mUserAvatar);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is added before setAdapter, which older ListView versions require.
		View view = inflater.inflate(R.layout.header_msg_load_more, null);
		ll_header = (LinearLayout)view.findViewById(R.id.header_load_more);
		mListView.addHeaderView(view);
		
		mListView.setAdapter(mMsgAdapter);
		
		mListView.setOnScrollListener(onScrollListener);
		
		// Returning false lets the ListView still handle the touch and scroll. A down or move
		// hides the keyboard and the panel below the input, and a release may start a load.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                	touch_state = TOUCH_STATE_DOWN;
                	hideSoftKeyBoard(MsgActivity.this);
                	sendMessageView.hideDownView();
                        break;
                case MotionEvent.ACTION_UP:
                	touch_state = TOUCH_STATE_UP;
                	if(lv_state.equals(STATE_DEFAULT) && mListView.getFirstVisiblePosition() == 0 && mMsgAdapter.getCount() != 0){
                		// With position 0 visible, child 0 is the header, so child 1 is the top
                		// message row.
                		fromTop = mListView.getChildAt(1).getTop();
                		lv_state = STATE_LOADING;
                		loadMore();
                	}
                        break;
                default:
                        break;
				}
				return false;
			}
		});
		mMsgController.registerMsgListener(MsgActivity.this);
		
		firstLoad();
		registerNewReceivers();
        updateInfo();
        mMsgController.cancelUrsNewMsg();
	}

	private void firstLoad() {
		new LoadThread("msgLoadThread").start();
	}
	
	/**
	 * Fetches the newest page (offset 0). When it is not empty, it also refreshes the peer's name
	 * and avatar through ChatController.
	 */
	private class LoadThread extends Thread {

		public LoadThread(String threadName) {
			super(threadName);
		}
		
		@Override
		public void run() {
			List<TMsg> msgs = mMsgController.getPart(mToUserId, 0L, size);
			Message msg = mHandler.obtainMessage(R.id.msg_message_load_msg_list, msgs);
			msg.sendToTarget();
			
			if(msgs != null && !msgs.isEmpty()){
				mChatController.update(mToUserId, mToName, mUserAvatar);
			}
		}
	}
	
	private void loadMore() {
		new LoadMoreThread("msgLoadMoreThread").start();
	}
	
	private class LoadMoreThread extends Thread {
		
		public LoadMoreThread(String threadName) {
			super(threadName);
		}

		@Override
		public void run() {
			// Only entries with an empty formateTime are counted toward the offset; see
			// getMsgsSize.
			index = allMsgs == null ? 0 : getMsgsSize(allMsgs);
			List<TMsg> msgs = mMsgController.getPart(mToUserId, index, size);
			Message msg = mHandler.obtainMessage(R.id.msg_message_load_more_msg_list, msgs);
			// The result is applied 500 ms later.
			mHandler.sendMessageDelayed(msg, 500);
		}
		
	}
	
	private void updateInfo(){
		// The peer id is narrowed to int for this call.
		mMsgController.getUserProfile((int) mToUserId, MsgController.S_READED, "", false);
	}
	
	/**
	 * Whether the last message row was visible when scrolling last stopped; onMsgChanged scrolls
	 * to the end on new messages only while this is true.
	 */
	private boolean isBottom = true;
	private final String TOUCH_STATE_DOWN = "TOUCH_STATE_DOWN";
	private final String TOUCH_STATE_UP = "TOUCH_STATE_UP";
	private final String STATE_INIT = "STATE_INIT";//刚进入Activity，显示加载状态
	private final String STATE_DEFAULT = "STATE_DEFAULT";//默认状态
	private final String STATE_LOADING = "STATE_LOADING";//正在拉取数据
	private final String STATE_TOP = "STATE_TOP";//滑动到了顶部
	/**
	 * STATE_INIT lasts until the first page arrives, STATE_LOADING lasts while a page is in
	 * flight, and STATE_TOP holds once an empty page came back.
	 */
	private String lv_state = STATE_INIT;
	private String touch_state = TOUCH_STATE_UP;
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				// Requiring TOUCH_STATE_UP means that this trigger fires only for a fling that
				// stops after the finger is lifted; the release itself is handled by the touch
				// listener.
				if(lv_state.equals(STATE_DEFAULT) && touch_state.equals(TOUCH_STATE_UP) && mListView.getFirstVisiblePosition() == 0){
					fromTop = mListView.getChildAt(1).getTop();
					lv_state = STATE_LOADING;
					loadMore();
				}
				// The last visible position counts the header, so with 30 messages it equals 30
				// exactly when the last message row is showing.
				isBottom = mListView.getLastVisiblePosition() == mMsgAdapter.getCount() ? true : false;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sendMessageView != null) {
			sendMessageView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Removes all whitespace; a null input gives "". For example "a b\n" becomes "ab".
	 */
	public static String replaceBlank(String str) {
        String destString = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            destString = m.replaceAll("");
        }
        return destString;
    }
	
	/**
	 * Entries with a non-empty formateTime are left out of the count.
	 */
	private int getMsgsSize(List<TMsg> lst){
    	int len = 0;
    	for(TMsg item : lst){
    		if(TextUtils.isEmpty(item.formateTime)){
    			len++;
    		}
    	}
    	return len;
    }

	@Override
	public void onMsgChanged(TMsg msg) {
		// Messages that isNeedShow rejects for this peer are ignored. A known message is updated
		// in place, and an unknown one is appended.
		if (msg.isNeedShow(mToUserId)) {
			switch (msg.status) {
			case MsgController.S_UNREAD:
			case MsgController.S_SENDING:
			case MsgController.S_SUCCESS:
			case MsgController.S_FAILED:
			case MsgController.S_READED:
				if (mMsgAdapter.hasMsg(msg)) {
					mMsgAdapter.updateMsgStatus(msg);
				} else {
					mMsgAdapter.addMessage(msg);
				}
				if (isBottom) {// 监听消息是否需要滚动到底部
					mListView.setSelection(mMsgAdapter.getCount());
				} 
				break;
			case MsgController.S_RETRY:
				mMsgAdapter.onRetryMsgSucc(msg);
				// A retried message always scrolls to the end, whatever isBottom says.
				mListView.setSelection(mMsgAdapter.getCount());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks this peer as the one on screen; onStop sets it back to -1.
		mMsgController.setCurrentUserId(mToUserId);
	}

	@Override
	protected void onStop() {
		mMsgController.setCurrentUserId(-1L);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mMsgController != null) {
			// Marks the conversation read and stops listening before the adapter is released.
			mMsgController.markeAllMsgReaded(mToUserId);
			mMsgController.unregisterMsgListener(MsgActivity.this);
		}
		mMsgAdapter.realease();
		hideSoftKeyBoard(this);
		unregisterNewReceivers();
		super.onDestroy();
		
		// The static flags are reset only after super.onDestroy.
		MessageLive = false;
		mToUserId = -1;
	}

	@Override
	public void onResume() {
		if (mMsgController != null) {
			// Marks the conversation read each time the screen comes back.
			mMsgController.markeAllMsgReaded(mToUserId);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	void registerNewReceivers(){
		IntentFilter orderFilter = new IntentFilter();	
		orderFilter.addAction(UPDATE_NAME);
		
		newReceiver = new NewBroadcastReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(newReceiver, orderFilter);
	}
	
	void unregisterNewReceivers(){
		if(newReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(newReceiver);
		}
	}
	
	
	private class NewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(UPDATE_NAME)){
				updateSubTitleBar(intent.getStringExtra("name"), -1, null);
				mMsgAdapter.setAvatar(intent.getStringExtra("avatar"));
                mMsgAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// SendMessageView gets the first chance to use the back press; the activity closes only if
		// it declines.
		if (sendMessageView == null || !sendMessageView.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
