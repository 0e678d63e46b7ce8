package com.talrarel.coloringforadults.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.data.NavigationHelper;

/** Issue 9: the social feed and its activities, driven from the launcher like the start command. */
@RunWith(GlRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SocialFeedTest {

    private final AppHost host = new AppHost();

    private MainActivity openFeed() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        return tapGetInspired();
    }

    private MainActivity tapGetInspired() {
        host.frames(5);
        host.tap(400, 40);
        host.waitFor("MainActivity", () -> host.activity() instanceof MainActivity);
        host.frames(10);
        return (MainActivity) host.activity();
    }

    private Post post(String id, long cd) {
        Post post = new Post();
        post.setId(id);
        post.setCategory("Animals");
        post.setName("cat");
        post.setImagePath("animals/cat_1");
        post.setAuthorId("author-" + id);
        post.setCreatedDate(cd);
        NavigationHelper.getInstance(host.activity()).createOrUpdatePost(post);
        return post;
    }

    private RecyclerView feed() {
        return host.activity().findViewById(R.id.recycler_view);
    }

    @Test
    public void feedShowsNewestFirstTenAtATimeAndCountsNewPosts() {
        host.launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        for (int i = 0; i < 25; i++)
            post("p" + i, 1_000_000L + i);
        MainActivity feed = tapGetInspired();
        RecyclerView list = feed();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("p24".hashCode(), list.getAdapter().getItemId(0));
        list.scrollToPosition(9);
        host.frames(10);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("p14".hashCode(), list.getAdapter().getItemId(10));

        post("late1", System.currentTimeMillis() + 1000);
        post("late2", System.currentTimeMillis() + 1000);
        host.frames(5);
        TextView badge = feed.findViewById(R.id.newPostsCounterTextView);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(badge.getText().toString(), badge.getText().toString().contains("2"));
        badge.performClick();
        host.frames(10);
        assertEquals("late2".hashCode(), list.getAdapter().getItemId(0));
    }
}
