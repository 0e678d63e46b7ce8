// Stand-in for the product's server-side database function (not in the app, not to be had) that fans posts out to
// followers. profile-follow/<X>/pr/<Y> = time: X follows Y (ProfileActivity, DatabaseHelper.setFollowing; the
// feed's followed-profiles strip and its Follow tab read X's own pr). profile-follow/<X>/po/<post id> = the post's
// "cd": the posts of the profiles X follows, read by the Follow tab (DatabaseHelper.loadFilteredPosts). After a
// write to posts or to a pr node, every follower's po holds exactly the posts whose "aid" it follows (a post or a
// follow added copies them in, an unfollow or a removed post takes them out).
// It also stands in for the function that fills the Liked tab's index: profile-likes/<user>/<post id> = the post's
// "cd" (getPostList orders and pages by it, as for po) for each like post-likes/<post id>/<user> (createOrUpdateLike,
// deleteLike) of a post that exists; after a write to posts or post-likes it holds exactly those.
// And for the function that counts likes, as a trigger on each post-likes/<post id>/<user> node: its appearing
// adds 1 and its disappearing subtracts 1 (not below 0) to the post's "lc" (the row's count, the Best tab's order)
// and, when the author's profile exists, to profiles/<post's aid>/lc (which PostDetailsActivity's delete lowers by
// the post's lc, DatabaseHelper.decrementProfileLikesCount). Only writes to post-likes count, so counts written
// straight to posts or profiles stay as written.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class FollowFanOut {
    private FollowFanOut() {
    }

    /**
     * Runs synchronously inside each write, before set returns; real database triggers run on the
     * server after the write.
     */
    static void written(MemoryTree tree, String[] path, Object likesBefore) {
        if (path.length > 0 && path[0].equals("post-likes")) count(tree, likesBefore, tree.get(new String[] {"post-likes"}));
        if (path.length == 0 || path[0].equals("posts") || path[0].equals("post-likes")) likes(tree);
        boolean follows = path.length > 0 && path[0].equals("profile-follow") && (path.length < 3 || path[2].equals("pr"));
        if (path.length > 0 && !path[0].equals("posts") && !follows) return;
        Object all = tree.get(new String[] {"profile-follow"});
        Object posts = tree.get(new String[] {"posts"});
        if (!(all instanceof Map)) return;
        for (Map.Entry<String, Object> follower : ((Map<String, Object>) all).entrySet()) {
            if (!(follower.getValue() instanceof Map)) continue;
            Object pr = ((Map) follower.getValue()).get("pr");
            Map<String, Object> po = new LinkedHashMap<>();
            if (pr instanceof Map && posts instanceof Map)
                for (Map.Entry<String, Object> post : ((Map<String, Object>) posts).entrySet()) {
                    if (!(post.getValue() instanceof Map)) continue;
                    Map<?, ?> fields = (Map<?, ?>) post.getValue();
                    if (fields.get("cd") != null && ((Map) pr).containsKey(fields.get("aid"))) po.put(post.getKey(), fields.get("cd"));
                }
            Object want = po.isEmpty() ? null : po;
            if (!Objects.equals(want, ((Map) follower.getValue()).get("po")))
                tree.set(new String[] {"profile-follow", follower.getKey(), "po"}, want);
        }
    }

    private static void likes(MemoryTree tree) {
        Object all = tree.get(new String[] {"post-likes"});
        Object posts = tree.get(new String[] {"posts"});
        Map<String, Object> want = new LinkedHashMap<>();
        if (all instanceof Map && posts instanceof Map)
            for (Map.Entry<String, Object> likes : ((Map<String, Object>) all).entrySet()) {
                Object post = ((Map) posts).get(likes.getKey());
                Object cd = post instanceof Map ? ((Map) post).get("cd") : null;
                if (cd == null || !(likes.getValue() instanceof Map)) continue;
                for (Object user : ((Map) likes.getValue()).keySet())
                    ((Map<String, Object>) want.computeIfAbsent((String) user, u -> new LinkedHashMap<>())).put(likes.getKey(), cd);
            }
        Object index = want.isEmpty() ? null : want;
        if (!Objects.equals(index, tree.get(new String[] {"profile-likes"}))) tree.set(new String[] {"profile-likes"}, index);
    }

    private static void count(MemoryTree tree, Object before, Object after) {
        Map<String, Object> posts = new LinkedHashMap<>(before instanceof Map ? (Map<String, Object>) before : Map.of());
        if (after instanceof Map) posts.putAll((Map<String, Object>) after);
        for (String post : posts.keySet()) {
            Set<?> was = users(before, post), is = users(after, post);
            for (Object user : is) if (!was.contains(user)) add(tree, post, 1);
            for (Object user : was) if (!is.contains(user)) add(tree, post, -1);
        }
    }

    private static Set<?> users(Object likes, String post) {
        Object users = likes instanceof Map ? ((Map) likes).get(post) : null;
        return users instanceof Map ? ((Map) users).keySet() : Set.of();
    }

    /** Adds delta (not below 0) to the post's lc and to its author's profile lc, when they exist. */
    private static void add(MemoryTree tree, String post, int delta) {
        Object author = tree.get(new String[] {"posts", post, "aid"});
        if (author == null) return;
        for (String[] path : new String[][] {{"posts", post, "lc"}, {"profiles", (String) author, "lc"}}) {
            if (tree.get(new String[] {path[0], path[1]}) == null) continue;
            Object lc = tree.get(path);
            tree.set(path, Math.max(0, (lc instanceof Number ? ((Number) lc).longValue() : 0) + delta));
        }
    }
}
