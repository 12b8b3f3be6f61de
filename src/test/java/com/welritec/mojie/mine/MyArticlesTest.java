/*
 * Tests for the My articles screen opened from the Mine tab, covering its 20-row paging, opening
 * and deleting an article, publishing a new one, and reloading when the screen comes back.
 * openArticles seeds the publications table before the app starts, opens the list and waits until
 * either rows or the empty layout appear. Each test then checks both the adapter contents and the
 * server store's table.
 */
package com.welritec.mojie.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.mine.MyArticleActivity;
import com.welritec.mojie.vm.plaza.CreateArticleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MyArticlesTest extends MineTestBase {

    /** Alice has the seeded article (id 1) and 24 more (ids 2..25). */
    ActivityController<MyArticleActivity> openArticles(String uid) {
        // The articles are always added for u1003, whatever uid is passed, so u1004 ends up with
        // none.
        for (int id = 2; id <= 25; id++) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("uid", "u1003");
            p.addProperty("title", "Cut " + id);
            p.addProperty("nickname", "Alice");
            server.store().table("publications").add(p);
        }
        SplashActivity a = openMine(uid);
        a.mineFragment.svArticle.performClick();
        ActivityController<MyArticleActivity> c = Robolectric.buildActivity(MyArticleActivity.class, next(a)).setup();
        // The wait ends either when rows arrive or when the list is hidden because there are none.
        waitFor(() -> c.get().adapter.getCount() > 0 || c.get().refreshLayout.getVisibility() == View.GONE);
        return c;
    }

    View row(MyArticleActivity m, int i) {
        // Builds the row view directly from the adapter, so no layout pass is needed before
        // clicking it.
        return m.adapter.getView(i, null, m.listView);
    }

    @Test
    public void pagesOpenDeleteAndPublish() {
        MyArticleActivity m = openArticles("u1003").get();
        // The first page holds 20 rows, newest first.
        assertEquals(20, m.adapter.getCount());
        m.refreshLayout.autoLoadMore();
        // 25 articles and one extra entry make 26, and the extra last entry has id -1.
        waitFor(() -> m.adapter.getCount() == 26);
        assertEquals(-1, m.articles.get(25).getId());

        row(m, 0).performClick();
        Intent web = next(m);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Row 0 is id 25, and its detail URL carries that id and the language.
        assertEquals(StrUtils.getPublishDetailUrl() + "id=25&language=en", web.getStringExtra("url"));

        // The first long click's dialog is cancelled, so deletion takes effect only after the
        // second confirm.
        row(m, 0).performLongClick();
        m.dialog.cancelButton.performClick();
        row(m, 0).performLongClick();
        m.dialog.confirmButton.performClick();
        waitFor(() -> server.store().find("publications", "id", "25") == null);
        // After deletion the list reloads from page 1, so 20 rows start at id 24 and the table
        // holds 24 rows.
        waitFor(() -> m.adapter.getCount() == 20 && m.articles.get(0).getId() == 24);
        assertEquals(24, server.store().table("publications").size());

        m.publishButton.performClick();
        Intent publish = next(m);
        assertEquals(CreateArticleActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("1", publish.getStringExtra("ARTICLE_TYPE"));
    }

    @Test
    public void comingBackFromAnArticleReloadsWithoutDoubleRows() {
        ActivityController<MyArticleActivity> c = openArticles("u1003");
        MyArticleActivity m = c.get();
        m.refreshLayout.autoLoadMore();
        waitFor(() -> m.adapter.getCount() == 26);
        // Coming back runs the full stop and restart cycle, and the list must reload from page 1
        // rather than append.
        c.pause().stop().restart().start().resume();
        waitFor(() -> m.adapter.getCount() == 20);
        m.refreshLayout.autoLoadMore();
        waitFor(() -> m.adapter.getCount() == 26);
        // In descending order, ids 25 down to 1 fill indices 0 to 24, so id 1 at index 24 shows
        // that no row was doubled.
        assertEquals(1, m.articles.get(24).getId());
    }

    @Test
    public void aUserWithoutArticlesSeesTheEmptyView() {
        MyArticleActivity m = openArticles("u1004").get();
        assertEquals(View.VISIBLE, m.emptyView.getVisibility());
        assertEquals(View.GONE, m.refreshLayout.getVisibility());
    }
}
