/*
 * Drives the article pager AllNewsContent the way the feed opens it: with a signed-in user, a list
 * of news rows as the serializable source extra, and the index of the tapped row. The static
 * helpers open, pageOf and menu are also used by FeedShareTest. menu passes the dialog's result
 * back to the article by hand, because Robolectric does not deliver activity results between built
 * activities. The tests check the follow button against the server's follow list, the favourites
 * kept in DataBase, and how the pager index allows for an ad row.
 */
package com.zenretec;

import static com.zenretec.TestSupport.get;
import static com.zenretec.TestSupport.texts;
import static com.zenretec.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.news.NewsDialog;
import com.zenretec.stub.Users;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reading an article in news.AllNewsContent, opened as the feed opens it. */
@RunWith(KsbTestRunner.class)
public class FeedArticleTest {
    /**
     * Each row is an id and a title. open uses the title as both title and description, and uses
     * the id to build the share link.
     */
    static final String[][] NEWS = {{"1005", "成都事业单位笔试准考证打印"}, {"1006", "成都职称计算机考试模块说明"}, {"1007", "成都公务员面试资格复审通知"}};
    private String server;
    private AllNewsContent page;

    @Before
    public void setUp() {
        server = TestSupport.server();
        page = open(server);
    }

    /** Logs zhangsan in and opens the articles of NEWS at the first, with the extras the feed sends. */
    static AllNewsContent open(String server) {
        return open(server, NEWS, 0);
    }

    /** Opens the articles of news at row index; a {null} row stands for the feed's ad (type 99). */
    static AllNewsContent open(String server, String[][] news, int index) {
        Context c = RuntimeEnvironment.getApplication();
        // A session token for the user found by name and the login uid 1001 are stored before the
        // activity is built, so the page acts as signed in. The follow list checked later belongs
        // to uid 1001.
        LmqTools.setSessionToken(c, Users.login(Users.find("zhangsan")));
        LmqTools.setLoginUId(c, "1001");
        ArrayList<HashMap<String, Object>> source = new ArrayList<>();
        for (String[] n : news) {
            // An ad row keeps only type 99 and its own position in source; for example, {null} as
            // the fourth entry gets index 3.
            if (n[0] == null) {
                HashMap<String, Object> ad = new HashMap<>();
                ad.put("type", 99);
                ad.put("index", source.size());
                source.add(ad);
                continue;
            }
            HashMap<String, Object> row = new HashMap<>();
            // The other keys of a news row are given empty strings, so every news row carries the
            // same twelve keys.
            for (String k : new String[] {"attr", "catid", "click", "shorttitle", "imageurl", "appid"}) row.put(k, "");
            row.put("type", 0);
            row.put("id", n[0]);
            row.put("title", n[1]);
            row.put("description", n[1]);
            row.put("createdon", "2030-03-27 11:00:00");
            // The share link is server + share/news?id=<id>; FeedShareTest expects exactly this
            // string in what gets shared.
            row.put("shareurl", server + "share/news?id=" + n[0]);
            source.add(row);
        }
        Intent it = new Intent(c, AllNewsContent.class).putExtra("isshoucang", false).putExtra("source", source).putExtra("index", index);
        return Robolectric.buildActivity(AllNewsContent.class, it).setup().get();
    }

    /** The page (fragment view) of the pager showing article id. */
    static View pageOf(Activity a, String id) {
        // The pager holds only the pages it has made, so this walks its children and matches each
        // page by the URL its WebView last loaded, which ends in newsview2?id=<id>. It returns
        // null while the page for that id is not made yet.
        ViewGroup pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            String url = shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.webkitWebView1)).getLastLoadedUrl();
            if (url != null && url.endsWith("newsview2?id=" + id)) return pager.getChildAt(i);
        }
        return null;
    }

    /** Opens the menu and presses one of its items. */
    static void menu(Activity a, int item) throws InterruptedException {
        Thread.sleep(600); // taps closer than half a second apart count as one (LmqTools.isFastClick)
        a.findViewById(R.id.action).performClick();
        // The menu is a NewsDialog started for result. It is built from that same intent, the item
        // is clicked, and the dialog's result code and intent are handed back to the article as
        // onActivityResult would receive them.
        Intent dialogIntent = shadowOf(a).getNextStartedActivityForResult().intent;
        NewsDialog dialog = Robolectric.buildActivity(NewsDialog.class, dialogIntent).setup().get();
        dialog.findViewById(item).performClick();
        shadowOf(a).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void articleLoadsSwipesFollowsExamAndIsKeptAsFavourite() throws Exception {
        View first = pageOf(page, "1005");
        assertTrue(first != null);
        View follow = first.findViewById(R.id.btn_gzrc), followed = first.findViewById(R.id.tv_ygz);
        waitFor(() -> follow.getVisibility() == View.VISIBLE); // 1005 is about exam 102, not yet followed
        assertTrue(texts(first).contains("关注"));
        follow.performClick();
        waitFor(() -> followed.getVisibility() == View.VISIBLE);
        assertTrue(texts(first).contains("已关注")); // shown, not hidden with the follow bar
        // The server's follow list for uid 1001 must hold exam 102 after the first tap and must
        // lose it after the tap on the followed label.
        assertTrue(get(server + "newapi/myatten?uid=1001").contains("\"id\":102"));
        followed.performClick();
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertFalse(get(server + "newapi/myatten?uid=1001").contains("\"id\":102"));

        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        waitFor(() -> pageOf(page, "1007") != null); // the page after the next one is made ready
        // The favourite goes to the current page, which is 1006 after moving to item 1, and not to
        // the article the pager opened with.
        menu(page, R.id.new_shoucang);
        DataBase db = new DataBase(page);
        db.open();
        assertTrue(db.queryHasNL("1006", ""));
        assertFalse(db.queryHasNL("1005", ""));
        db.close();
    }

    @Test
    public void recreatedArticleShowsTheSameNews() {
        // A second activity is built from the same intent, so the recreate acts on a fresh
        // controller rather than on page.
        ActivityController<AllNewsContent> a = Robolectric.buildActivity(AllNewsContent.class, page.getIntent()).setup();
        a.recreate(); // as on turning the phone: the pages come back through their no-argument constructor
        waitFor(() -> pageOf(a.get(), "1005") != null && pageOf(a.get(), "1005").findViewById(R.id.btn_gzrc).getVisibility() == View.VISIBLE);
    }

    @Test
    public void articleBelowTheFeedsAdIsTheOneKept() throws Exception {
        // The ad sits at row 3, so asking for row 4 (1008) shows pager item 3; the ad takes no
        // page of its own.
        String[][] feed = {NEWS[0], NEWS[1], NEWS[2], {null}, {"1008", "成都事业单位考试成绩发布"}};
        AllNewsContent below = open(server, feed, 4);
        assertEquals(3, ((ViewPager) below.findViewById(R.id.viewpager)).getCurrentItem());
        // Keeping the current article must store 1008, the article at the shifted item, and not
        // whatever is at row 3 of the feed.
        menu(below, R.id.new_shoucang);
        DataBase db = new DataBase(below);
        db.open();
        assertTrue(db.queryHasNL("1008", ""));
        db.close();
    }
}
