/*
 * Builds the tab bar from TAB_PAGES and TAB_NAMES, whose order differs from the pager's page
 * order, so every lookup between a tab index and a page scans TAB_PAGES. A tab click moves the
 * pager and a page change recolours the names; the dots are recomputed from UserConfigDao flags on
 * create, on resume and on any of the registered local broadcasts. Back quits only when pressed
 * twice within QUIT_DUR, finishing every screen through FINISH_ALL.
 */
package com.brimero.yoyo.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimero.yoyo.R;
import com.brimero.yoyo.controller.custom.AccountController;
import com.brimero.yoyo.controller.custom.PushController;
import com.brimero.yoyo.controller.utils.ToastUtil;
import com.brimero.yoyo.model.dao.ConfigDao;
import com.brimero.yoyo.model.dao.UserConfigDao;
import com.brimero.yoyo.view.fragment.main.MainTabPageAdapter;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

/**
 * The main screen: MainTabPageAdapter's pages in a pager, with a tab bar below. A tab shows a dot
 * from UserConfigDao when its page has something new.
 */
public class MainTabActivity extends BaseActivity {

	/**
	 * Milliseconds allowed between the two Back presses that quit.
	 */
	private static final long QUIT_DUR = 3000;

	/** Pages of MainTabPageAdapter */
	private static final int PAGE_NEWS = 0;
	private static final int PAGE_CIRCLE = 1;
	private static final int PAGE_MAIN = 2;
	private static final int PAGE_BIANMIN = 3;
	private static final int PAGE_ME = 4;
	private static final int PAGE_CHAT = 5;
	private static final int PAGE_LINGLI = 6;

	/** The tab bar, left to right: the page of each tab and its name. */
	private static final int[] TAB_PAGES = { PAGE_NEWS, PAGE_MAIN, PAGE_BIANMIN, PAGE_LINGLI, PAGE_CIRCLE, PAGE_CHAT, PAGE_ME };
	/**
	 * Parallel to TAB_PAGES: the name at index 1, 门禁, labels the tab for page 2.
	 */
	private static final String[] TAB_NAMES = { "物业", "门禁", "便民", "邻里", "动态", "聊天", "我的" };

	private ViewPager mPager;
	/**
	 * Both arrays are indexed by tab position, not by page.
	 */
	private TextView[] tabNames = new TextView[TAB_PAGES.length];
	private View[] tabDots = new View[TAB_PAGES.length];
	/**
	 * Time of the last hinted Back; 0 makes the first press always show the hint.
	 */
	private long quitTime = 0;

	private BroadcastReceiver tabNewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTabDots();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		mPager = (ViewPager) findViewById(R.id.vp_main_tab);
		MainTabPageAdapter adapter = new MainTabPageAdapter(getSupportFragmentManager());
		// The pages are single instances; keeping them all alive spares their recreation.
		mPager.setOffscreenPageLimit(adapter.getCount() - 1);
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});

		LinearLayout ll_main_tabs = (LinearLayout) findViewById(R.id.ll_main_tabs);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_PAGES.length; i++) {
			View tab = inflater.inflate(R.layout.item_main_tab, ll_main_tabs, false);
			tabNames[i] = (TextView) tab.findViewById(R.id.tv_tab_name);
			tabNames[i].setText(TAB_NAMES[i]);
			tabDots[i] = tab.findViewById(R.id.iv_tab_new);
			// The page, not i, is captured: tab 3 (邻里) opens page 6.
			final int page = TAB_PAGES[i];
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// False jumps straight to the page without scrolling across those between.
					mPager.setCurrentItem(page, false);
				}
			});
			ll_main_tabs.addView(tab);
		}
		// Colours the starting tab, as no page-change event comes for it here.
		selectTab(mPager.getCurrentItem());

		// Every one of these actions re-reads all three dots, whatever its source.
		IntentFilter filter = new IntentFilter("ACTION_TAB_NEW");
		filter.addAction("ACTION_CIRCLE_MESSAGE_CHANGED");
		// A notice, guide or news push sets its flag and sends one of these.
		filter.addAction(NewsFragment.HAS_NEW_NEWS);
		filter.addAction(NewsFragment.UPDATE_NEWS_DOT);
		LocalBroadcastManager.getInstance(this).registerReceiver(tabNewReceiver, filter);
		updateTabDots();

		// Push work starts only when a user id above 0 is stored.
		if (ConfigDao.getInstance().getUID() > 0) {
			PushController.getInstance().startWork();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the flags each time this screen returns to the front.
		updateTabDots();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(tabNewReceiver);
		super.onDestroy();
	}

	private void selectTab(int page) {
		for (int i = 0; i < TAB_PAGES.length; i++) {
			// The tab of the current page turns blue, all others grey.
			int color = TAB_PAGES[i] == page ? android.R.color.holo_blue_dark : android.R.color.darker_gray;
			tabNames[i].setTextColor(getResources().getColor(color));
		}
	}

	/** The property tab: notices, guides or news; the circle tab: circle messages; the chat tab: unread chats. */
	private void updateTabDots() {
		UserConfigDao dao = UserConfigDao.getInstance();
		setTabDot(PAGE_NEWS, dao.getNoticeNew() || dao.getGuideNew() || dao.getNewsNew());
		// A circle message count above 0 shows the circle dot.
		setTabDot(PAGE_CIRCLE, dao.getCircleMessageNew() > 0);
		setTabDot(PAGE_CHAT, dao.getChatNew());
	}

	private void setTabDot(int page, boolean hasNew) {
		for (int i = 0; i < TAB_PAGES.length; i++) {
			// Maps page to tab: PAGE_CIRCLE (1) is tab 4, PAGE_CHAT (5) is tab 5.
			if (TAB_PAGES[i] == page) {
				tabDots[i].setVisibility(hasNew ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (isNeedQuit()) {
			// FINISH_ALL closes every BaseActivity, this one included, through its receiver.
			AccountController.finishAll();
			super.onBackPressed();
		}
	}

	/** Quits only on a second Back within QUIT_DUR. */
	private boolean isNeedQuit() {
		// With the hint shown at 10000 ms, a press at 12000 quits (2000 < 3000); one at 14000
		// hints again.
		if (System.currentTimeMillis() - quitTime < QUIT_DUR) {
			return true;
		}
		quitTime = System.currentTimeMillis();
		ToastUtil.showShortToast("再按一次退出程序");
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Also runs when FINISH_ALL finishes this screen, since the receiver calls finish().
		overridePendingTransition(R.anim.anim_activity_stay, R.anim.anim_activity_main_out);
	}
}
