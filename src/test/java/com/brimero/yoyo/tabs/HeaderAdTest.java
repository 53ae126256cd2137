/*
 * Robolectric tests for the community header shared by the news, doors, bianmin and lingli tab
 * pages, and for each page's ad carousel. Each test adds any rows it needs to the in-memory SERVER
 * tables (ads, users, communities) before logging in, then finds views inside the tab fragments,
 * clicks them and checks the intents that get started. Server-side effects such as ad click counts
 * are read back through the clicks helper. Because results arrive asynchronously, each expected
 * state is awaited with waitFor before the next step relies on it.
 */
package com.brimero.yoyo.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimero.yoyo.AppTestBase;
import com.brimero.yoyo.R;
import com.brimero.yoyo.view.activity.CommunityIntroActivity;
import com.brimero.yoyo.view.activity.MainTabActivity;
import com.brimero.yoyo.view.activity.MyCommunityListActivity;
import com.brimero.yoyo.view.activity.NewsListActivity;
import com.brimero.yoyo.view.activity.ShowPicActivity;
import com.brimero.yoyo.view.fragment.main.BianminFragment;
import com.brimero.yoyo.view.fragment.main.HomeFragment_1;
import com.brimero.yoyo.view.fragment.main.LingliFragment;
import com.brimero.yoyo.view.fragment.main.MainFragment;
import com.brimero.yoyo.view.fragment.main.MeFragment;
import com.brimero.yoyo.view.fragment.main.NewsFragment;

import java.util.Arrays;

import org.junit.Test;

/** The community header of four tabs, and each tab's ad carousel. */
public class HeaderAdTest extends TabsTestBase {

    /**
     * Returns the clicks column of the first ads row whose id equals adId; get() on an empty
     * Optional throws NoSuchElementException, so an unknown id fails the test instead of reading
     * as zero.
     */
    private static long clicks(long adId) {
        return SERVER.rows("ads").stream().filter(a -> a.get("id").getAsLong() == adId)
                .findFirst().get().get("clicks").getAsLong();
    }

    /**
     * Reads, through the Robolectric shadow, the drawable resource that the background of dot
     * number page was created from, so it can be compared with R.drawable.icon_press or icon_nor.
     */
    private static int dot(ViewGroup dots, int page) {
        return shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId();
    }

    /** The view of the carousel page showing the tab's ad at a position. */
    private static View adPage(Fragment tab, int position) {
        // A one-element array lets the waitFor lambda store its result, since a lambda cannot
        // assign a local variable.
        View[] page = new View[1];
        waitFor(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // Rescanned on each check because the carousel's child fragments and their views
                // appear later; only a HomeFragment_1 with the requested position and a created
                // view counts, and if several match, the last one wins.
                if (f instanceof HomeFragment_1 && ((HomeFragment_1) f).position == position && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void headersNameTheCommunityAndOpenItsIntro() {
        MainTabActivity main = login(OWNER);
        Fragment[] pages = {NewsFragment.newInstance(), MainFragment.newInstance(), BianminFragment.newInstance(),
                LingliFragment.newInstance()};
        for (Fragment page : pages) {
            TextView title = (TextView) page.getView().findViewById(R.id.tv_tel);
            // The title is the city and the community name separated by two spaces.
            waitFor(() -> "沈阳  阳光花园".equals(title.getText().toString()));
            page.getView().findViewById(R.id.title_layout).performClick();
            // Every header tap must start an activity whose intro extra is the community's
            // description.
            assertEquals("阳光花园物业服务中心", nextStarted(main).getStringExtra("intro"));
        }
        // A second tap on the lingli header is followed into CommunityIntroActivity; the back
        // label is stripped so that only the intro content is compared.
        LingliFragment.newInstance().getView().findViewById(R.id.title_layout).performClick();
        CommunityIntroActivity intro = follow(main, CommunityIntroActivity.class);
        assertEquals("社区介绍\n社区名称\n阳光花园\n社区简介\n阳光花园物业服务中心\n物业地址\n阳光花园3号楼底商\n"
                + "物业电话\n024-23456789\n办公时间\n08:30-17:30", visibleTexts(intro).replace("返回\n", ""));
    }

    @Test
    public void aHeaderTapBeforeTheCommunityIsKnownOpensNothing() throws Exception {
        newTabPages();
        // This user's cid is 99, so the header taps below happen while no community is shown for
        // them.
        SERVER.addRow("users", "uid", row("mobile", "13600000073", "nick_name", "赵新", "img", "", "cid", 99));
        MainTabActivity main = login("13600000073");
        // Waiting until every reply has landed means the taps test the settled state, not a race
        // with the community load.
        waitFor(AppTestBase::repliesLanded);
        for (Fragment page : new Fragment[] {NewsFragment.newInstance(), MainFragment.newInstance(),
                BianminFragment.newInstance(), LingliFragment.newInstance()}) {
            page.getView().findViewById(R.id.title_layout).performClick();
        }
        // A null here means none of the four header taps started an activity.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void aCommunitySwitchReloadsEveryHeaderAndTheCarousels() {
        MainTabActivity main = login("13800000004");
        // The Me tab's manage button opens MyCommunityListActivity; main is paused while that
        // screen is in front and resumed afterwards, as a real switch back would do.
        MeFragment.newInstance().getView().findViewById(R.id.btn_mana_asset).performClick();
        screen(main).pause();
        MyCommunityListActivity mine = follow(main, MyCommunityListActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.lv_list);
        waitFor(() -> list.getChildCount() == 2);
        // Row 1 is the second of the user's two communities, the one switched to.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The list screen starting an activity is taken as the sign that the switch has been
        // handled.
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        screen(main).resume();

        for (Fragment page : new Fragment[] {NewsFragment.newInstance(), MainFragment.newInstance(),
                BianminFragment.newInstance(), LingliFragment.newInstance()}) {
            TextView title = (TextView) page.getView().findViewById(R.id.tv_tel);
            waitFor(() -> "沈阳  翠湖小区".equals(title.getText().toString()));
        }
        LingliFragment.newInstance().getView().findViewById(R.id.title_layout).performClick();
        assertEquals("翠湖小区物业", nextStarted(main).getStringExtra("intro"));
        // The doors carousel shows 翠湖小区's one ad, and a tap counts that ad.
        ViewPager doors = (ViewPager) MainFragment.newInstance().getView().findViewById(R.id.main_pager);
        waitFor(() -> doors.getAdapter().getCount() == 1);
        adPage(MainFragment.newInstance(), 0).findViewById(R.id.img).performClick();
        // The click count is written on the server after the tap, so it is awaited rather than
        // asserted at once.
        waitFor(() -> clicks(7) == 1);
    }

    @Test
    public void carouselsShowTheirTypeRotateAndCountTaps() {
        // The new ads reuse the first ad's image URL.
        String picture = SERVER.rows("ads").get(0).get("imageurl").getAsString();
        // A type 1 ad in area 1 with sortid 99 and a link lacking a scheme; the later tap on news
        // page 2 expects its link, so it is shown on that page.
        long linkedId = SERVER.addRow("ads", "id", row("advertiserid", 9, "areaid", 1, "type", 1, "imageurl", picture,
                "linkurl", "www.example.com/yoyo", "sortid", 99, "isdelete", 0, "clicks", 0)).get("id").getAsLong();
        // A type 3 ad with sortid 0, which the bianmin carousel shows first.
        SERVER.addRow("ads", "id", row("advertiserid", 9, "areaid", 1, "type", 3, "imageurl", picture,
                "linkurl", "https://shop.example.com/yoyo", "sortid", 0, "isdelete", 0, "clicks", 0));

        MainTabActivity main = login(OWNER);
        View news = NewsFragment.newInstance().getView();
        ViewGroup dots = (ViewGroup) news.findViewById(R.id.view_group);
        waitFor(() -> dots.getChildCount() == 3);
        // With ads present, the default picture img_def stays hidden.
        assertEquals(View.GONE, news.findViewById(R.id.img_def).getVisibility());
        ViewGroup doorDots = (ViewGroup) MainFragment.newInstance().getView().findViewById(R.id.view_group);
        ViewGroup bianminDots = (ViewGroup) BianminFragment.newInstance().getView().findViewById(R.id.view_group);
        // The doors carousel has 2 pages and bianmin has 3, counting the type 3 ad added above.
        waitFor(() -> doorDots.getChildCount() == 2 && bianminDots.getChildCount() == 3);
        adPage(BianminFragment.newInstance(), 0).findViewById(R.id.img).performClick();
        assertEquals("https://shop.example.com/yoyo", nextStarted(main).getDataString());

        ViewPager pager = (ViewPager) news.findViewById(R.id.News_pager);
        // No swipe is made, so reaching page 1 with its dot pressed proves automatic rotation; the
        // previous dot must then go back to icon_nor.
        waitFor(() -> pager.getCurrentItem() == 1 && dot(dots, 1) == R.drawable.icon_press);
        assertEquals(R.drawable.icon_nor, dot(dots, 0));

        adPage(NewsFragment.newInstance(), 2).findViewById(R.id.img).performClick();
        Intent link = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/yoyo", link.getDataString());
        waitFor(() -> clicks(linkedId) == 1);

        long first = SERVER.rows("ads").get(0).get("id").getAsLong();
        long before = clicks(first);
        // The first ad tapped opens ShowPicActivity with its image URL in imgPath, and its count
        // rises by exactly one.
        adPage(NewsFragment.newInstance(), 0).findViewById(R.id.img).performClick();
        Intent show = nextStarted(main);
        assertEquals(ShowPicActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(picture, show.getStringExtra("imgPath"));
        waitFor(() -> clicks(first) == before + 1);
    }

    @Test
    public void aPauseAndResumeKeepOneRotationOnTheLingliCarousel() throws Exception {
        newTabPages();
        // This thread is never started; it only takes the next thread id, so rotations counts only
        // threads created later.
        long before = new Thread(() -> { }).getId();
        MainTabActivity main = login(OWNER);
        ViewGroup dots = (ViewGroup) LingliFragment.newInstance().getView().findViewById(R.id.view_group);
        waitFor(() -> dots.getChildCount() > 0);
        screen(main).pause();
        screen(main).resume();
        // Exactly one: pause then resume must not leave the old rotation loop running beside a new
        // one.
        assertEquals(1, rotations(before));
    }

    /** The live rotation loops of 邻里's carousel in threads made after the one numbered before. */
    private static long rotations(long before) {
        // Counts live threads newer than before whose stack contains a frame from a class nested
        // in LingliFragment (a class name beginning with LingliFragment$).
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getId() > before
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(LingliFragment.class.getName() + "$")))
                .count();
    }

    @Test
    public void aNewCommunityShowsItsNameTheDefaultPictureAndNoNotices() {
        // The new community gets no ads or notices; its generated id becomes the new user's cid.
        long cid = SERVER.addRow("communities", "id", row("full_name", "新建小区", "city", "沈阳")).get("id").getAsLong();
        SERVER.addRow("users", "uid", row("mobile", "13600000071", "nick_name", "王新", "img", "", "cid", cid));

        MainTabActivity main = login("13600000071");
        View news = NewsFragment.newInstance().getView();
        TextView title = (TextView) news.findViewById(R.id.tv_tel);
        waitFor(() -> "沈阳  新建小区".equals(title.getText().toString()));
        ViewPager pager = (ViewPager) news.findViewById(R.id.News_pager);
        waitFor(() -> pager.getAdapter().getCount() == 0);
        // With an empty carousel, the default picture shows and no dots are created.
        assertEquals(View.VISIBLE, news.findViewById(R.id.img_def).getVisibility());
        assertEquals(0, ((ViewGroup) news.findViewById(R.id.view_group)).getChildCount());

        clickTile(news, "社区公告");
        NewsListActivity notices = follow(main, NewsListActivity.class);
        waitFor(() -> notices.findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        // The empty notice list shows its tips panel instead of rows.
        assertEquals("一条信息也没有\n换个时间再来吧", text(notices, R.id.tv_tips));
    }
}
