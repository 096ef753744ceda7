/*
 * Checks two local stores against the app's own use of them. DataBase keeps favourite news, their
 * stored content and reading history, and CityDataBase reads province, city and website lists from
 * its bundled data. Each test opens a store, drives it the way the screens do and closes it. The
 * favourites test writes with one DataBase instance, closes it and reads with a second, so the
 * rows must outlive the connection that wrote them. Queries with nothing to return give null
 * rather than an empty list, and several assertions rely on that.
 */
package com.zenretec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenretec.tool.CityDataBase;
import com.zenretec.tool.DataBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The local stores: news favourites and history (tool.DataBase), city look-ups (tool.CityDataBase). */
@RunWith(KsbTestRunner.class)
public class ToolsDataBaseTest {
    /**
     * Application context from Robolectric, passed to every store the tests open.
     */
    private Context context;

    @Before
    public void setUp() {
        TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one news row as the insert methods take it, a map keyed by column name. The appid is
     * fixed at "7", so lookups passing "7" match and lookups passing "8" do not, and the
     * description repeats the title.
     */
    private static HashMap<String, Object> news(String id, String title) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", id);
        info.put("appid", "7");
        info.put("title", title);
        info.put("shareurl", "");
        info.put("createdon", "2026-12-01 08:00");
        info.put("description", title);
        return info;
    }

    /** As news/AllNewsContent saves a favourite and ui/NewsShoucang lists and removes it. */
    @Test
    public void favouriteIsKeptWithItsContentUntilRemoved() {
        DataBase da = new DataBase(context);
        da.open();
        assertFalse(da.queryHasNL("42", "7"));
        assertTrue(da.insertNL(news("42", "报名通知")) > 0);
        assertTrue(da.insertNC("42", "<p>正文</p>", "7") > 0);
        da.close();

        // A fresh instance reads what the closed one wrote, so these checks show the data persists
        // past close().
        DataBase db = new DataBase(context);
        db.open();
        assertTrue(db.queryHasNL("42", "7"));
        // The same id under another appid is not found, so appid is part of the lookup.
        assertFalse(db.queryHasNL("42", "8"));
        ArrayList<HashMap<String, Object>> list = db.queryNLLimitData(20, 1);
        assertEquals(1, list.size());
        assertEquals("报名通知", list.get(0).get("title"));
        assertEquals("<p>正文</p>", db.queryNCContent("42", "7"));
        db.deleteNL("42");
        db.deleteNC("42");
        // With the only favourite deleted, the page query gives null instead of an empty list.
        assertNull(db.queryNLLimitData(20, 1));
        db.close();
    }

    /** As news/AllNewsContent records a read article and member/NewsHistoryList_Delete pages and clears it. */
    @Test
    public void historyIsPagedAndCleared() {
        DataBase da = new DataBase(context);
        da.open();
        for (int i = 1; i <= 3; i++) {
            // Inserts only when the id is not yet in history, so one article never gets two
            // history rows.
            if (!da.queryHasNL_history(String.valueOf(i), "7")) da.insertNL_history(news(String.valueOf(i), "新闻" + i));
        }
        assertTrue(da.queryHasNL_history("2", "7"));
        // The page size is 2. Page 1 holds ids 3 and 2, newest first, and page 2 starts with id 1
        // (新闻1), so the second argument is a 1-based page number.
        ArrayList<HashMap<String, Object>> page1 = da.queryNLLimitData_history(2, 1);
        assertEquals("3", page1.get(0).get("id"));
        assertEquals(2, page1.size());
        assertEquals("新闻1", da.queryNLLimitData_history(2, 2).get(0).get("title"));
        da.deleteNL_history("3");
        assertEquals(2, da.queryNLALLData_history().size());
        da.deleteNLAll_history();
        assertNull(da.queryNLLimitData_history(20, 1));
        // Favourites also read as null here, since this test adds none.
        assertNull(da.queryNLLimitData(20, 1));
        da.close();
    }

    @Test
    public void cityLookupsReadTheBundledDatabase() {
        CityDataBase cdb = new CityDataBase(context);
        cdb.open();
        assertArrayEquals(new String[] {"=请选择=", "北京市", "四川省", "广东省"}, cdb.queryProvince());
        // Index 2 picks the third entry of the province array: 0 is the placeholder, 1 is 北京市 and
        // 2 is 四川省. So the cities returned are Sichuan's, again led by the placeholder.
        assertArrayEquals(new String[] {"=请选择=", "成都市", "绵阳市", "自贡市"}, cdb.queryCity(2));
        // An index with no province gives null, not a placeholder-only array.
        assertNull(cdb.queryCity(99));
        assertArrayEquals(new String[] {"=请选择=", "北京市", "四川省", "广东省"}, cdb.queryWebsiteProvince());
        assertEquals(4, cdb.queryWebsite().size());
        cdb.close();
    }
}
