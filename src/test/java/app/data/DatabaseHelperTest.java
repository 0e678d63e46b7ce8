/*
 * Robolectric tests of DatabaseHelper covering filtered post paging, the hiding of complained
 * posts, and the round trip of posts and profiles. Each test gets a helper from Social.start(),
 * writes posts with createOrUpdatePost and reads them back through callbacks. It calls
 * Social.idle() before checking what the callbacks collected. tearDown puts the static PostFilter
 * back to NEWEST, since that setting carries over into the next test.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrarel.coloringforadults.android.model.Post;
import com.talrarel.coloringforadults.android.model.PostListResult;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.utils.PostFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import callbacks.PostActionCallback;
import callbacks.PostListCallback;
import callbacks.ProfileCallback;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        helper = Social.start();
    }

    @After
    public void tearDown() {
        PostFilter.setFilter(PostFilter.FILTER.NEWEST);
    }

    /**
     * Stores one post with the sort fields cd (created date), lc (likes count) and f. f is set by
     * writing it into the post's map form and reading that back with fromMap before the post is
     * saved.
     */
    private Post post(String id, long cd, long lc, long f, boolean complained) {
        Post post = new Post();
        post.setId(id);
        post.setCategory("Animals");
        post.setName("cat");
        post.setImagePath("animals/cat_1");
        post.setAuthorId("author-" + id);
        post.setCreatedDate(cd);
        post.setLikesCount(lc);
        post.setHasComplain(complained);
        Map<String, Object> map = post.toMap();
        map.put("f", f);
        post.fromMap(map);
        helper.createOrUpdatePost(post);
        return post;
    }

    /** One page as MainFeedAdapter asks for it: 0 for the first, else one below the last value. */
    private PostListResult page(long cursor) {
        final List<PostListResult> got = new ArrayList<>();
        helper.loadFilteredPosts(new PostListCallback() {
            @Override
            public void onResult(PostListResult result, boolean fromServer) {
                got.add(result);
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        }, cursor);
        // Exactly one onResult is expected for each request; getting none or two fails here.
        Social.idle();
        assertEquals(1, got.size());
        return got.get(0);
    }

    private static List<Long> values(PostListResult result) {
        List<Long> values = new ArrayList<>();
        for (Post post : result.getPosts())
            values.add(PostFilter.getSortValue(post));
        return values;
    }

    /**
     * Returns an inclusive list that counts down, for example range(25, 16) gives 25, 24, ... 16,
     * which are the ten values of one page.
     */
    private static List<Long> range(long from, long downTo) {
        List<Long> values = new ArrayList<>();
        for (long v = from; v >= downTo; v--)
            values.add(v);
        return values;
    }

    @Test
    public void newBestAndFancyPageTenAtATimeByTheirKeys() {
        // 25 posts; cd, lc and f are three different orders of the same posts
        for (int i = 0; i < 25; i++)
            post("p" + i, 1_000_000L + i, (i * 7) % 25 + 1, (i * 11) % 25 + 1, false);
        // 7 and 11 share no factor with 25, so (i*7)%25+1 and (i*11)%25+1 each take every value
        // from 1 to 25 exactly once. Under BEST and FANCY the pages are therefore 25..16, 15..6
        // and 5..1; under NEWEST they run from 1_000_024 down to 1_000_000.
        for (PostFilter.FILTER filter : new PostFilter.FILTER[]{PostFilter.FILTER.NEWEST, PostFilter.FILTER.BEST, PostFilter.FILTER.FANCY}) {
            PostFilter.setFilter(filter);
            long top = filter == PostFilter.FILTER.NEWEST ? 1_000_024L : 25;
            PostListResult first = page(0);
            assertEquals(filter.name(), range(top, top - 9), values(first));
            assertTrue(first.isMoreDataAvailable());
            assertEquals(top - 9, first.getLastItemValue());
            // The next cursor is one below the last value: 16 - 1 = 15 asks for the page starting
            // at 15.
            PostListResult second = page(first.getLastItemValue() - 1);
            assertEquals(filter.name(), range(top - 10, top - 19), values(second));
            PostListResult last = page(second.getLastItemValue() - 1);
            assertEquals(filter.name(), range(top - 20, top - 24), values(last));
            // The third page has only five posts, so no more data is reported.
            assertFalse(last.isMoreDataAvailable());
        }
    }

    @Test
    public void complainedPostsAreHiddenAndAWholeHiddenPageIsSkipped() {
        // Five old posts at cd 100..104 with old0 complained, then ten complained posts at
        // 200..209, then ten good posts at 300..309.
        for (int i = 0; i < 5; i++)
            post("old" + i, 100 + i, 0, 0, i == 0);
        for (int i = 0; i < 10; i++)
            post("bad" + i, 200 + i, 0, 0, true);
        for (int i = 0; i < 10; i++)
            post("good" + i, 300 + i, 0, 0, false);
        PostFilter.setFilter(PostFilter.FILTER.NEWEST);
        PostListResult first = page(0);
        assertEquals(range(309, 300), values(first));
        // the next ten are all hidden: the same reply brings the page after them
        PostListResult next = page(first.getLastItemValue() - 1);
        // After 300 the cursor is 299. All of 200..209 are hidden, and old0 at 100 is hidden too,
        // so only 104 down to 101 come back and nothing follows.
        assertEquals(range(104, 101), values(next));
        assertFalse(next.isMoreDataAvailable());
    }

    @Test
    public void aPageEndingAtZeroOrOneIsNotServedAgain() {
        // the cursor one below such a page is 0 or less, which asks for the first page again
        for (int i = 0; i < 12; i++)
            post("p" + i, 500 + i, i < 10 ? i + 1 : 0, i < 3 ? i + 1 : 0, false);
        // lc is 1..10 for p0..p9 and 0 for the rest, and f is 1..3 then 0. Under BEST the first
        // page ends at 1, and under FANCY it ends at 0, so the cursor one below is 0 or -1.
        for (PostFilter.FILTER filter : new PostFilter.FILTER[]{PostFilter.FILTER.BEST, PostFilter.FILTER.FANCY}) {
            PostFilter.setFilter(filter);
            PostListResult first = page(0);
            assertEquals(10, first.getPosts().size());
            // The second page is requested only when more data is reported; otherwise the page
            // size is the only thing checked.
            if (first.isMoreDataAvailable())
                for (Post post : page(first.getLastItemValue() - 1).getPosts())
                    for (Post seen : first.getPosts())
                        assertFalse(filter.name(), post.getId().equals(seen.getId()));
        }
    }

    @Test
    public void postAndProfileSurviveTheDatabase() {
        Post written = post("p1", 123456789L, 4, 7, false);
        written.setCommentsCount(3);
        written.setWatchersCount(9);
        written.setGoogleId("g-9");
        written.setServerId(42);
        helper.createOrUpdatePost(written);
        final Post[] read = new Post[1];
        helper.getSinglePost("p1", new PostActionCallback() {
            @Override
            public void onPost(Post post) {
                read[0] = post;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        Social.idle();
        Post post = read[0];
        assertNotNull(post);
        assertEquals("p1", post.getId());
        // The whole map is compared, not just the id, so a field lost in storage shows up here.
        assertEquals(written.toMap(), post.toMap());
        assertEquals("http://images.coloring.example/animals/cat1.png", post.getOriginalImagePath());
        assertEquals("http://images.coloring.example/animals/cat1s.png", post.getImagePath());
        Map<String, Object> noComplaint = written.toMap(); // "hc" is optional
        noComplaint.remove("hc");
        assertTrue(post.fromMap(noComplaint));
        assertFalse(post.isHasComplain());

        Profile profile = new Profile("u-7");
        profile.setUsername("Ann");
        profile.setFc(5);
        profile.setFollowPostN(true);
        profile.setLikeN(false);
        profile.setPhotoUrl("http://p/1.png");
        profile.setActive(false);
        // The profile is written straight under profiles/u-7 through the root reference, then read
        // back through getProfileSingleValue.
        helper.getRootReference().child("profiles/u-7").setValue(profile.toMap());
        final Profile[] got = new Profile[1];
        helper.getProfileSingleValue("u-7", new ProfileCallback<Profile>() {
            @Override
            public void onResult(Profile p) {
                got[0] = p;
            }
        });
        Social.idle();
        assertNotNull(got[0]);
        assertEquals(profile.toMap(), got[0].toMap());
    }

    @Test
    public void sortKeyAndSortValueNameTheSameField() {
        Post post = post("p1", 11, 22, 33, false);
        for (PostFilter.FILTER filter : new PostFilter.FILTER[]{PostFilter.FILTER.NEWEST, PostFilter.FILTER.BEST, PostFilter.FILTER.FANCY}) {
            PostFilter.setFilter(filter);
            // The key used to query and the value used for cursors must name one field: with this
            // post, for example, NEWEST gives 11 from cd for both.
            assertEquals(filter.name(), post.toMap().get(PostFilter.getSortKey()), PostFilter.getSortValue(post));
        }
    }
}
