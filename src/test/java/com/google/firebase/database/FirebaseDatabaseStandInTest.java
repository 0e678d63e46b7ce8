package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The in-memory database stand-in (stubs/lib/java): paths, push keys, queries, transactions, listeners. */
public class FirebaseDatabaseStandInTest {

    private static DataSnapshot read(Query query) {
        final DataSnapshot[] out = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return out[0];
    }

    private static List<String> keys(DataSnapshot snapshot) {
        List<String> keys = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) keys.add(child.getKey());
        return keys;
    }

    @Test
    public void childrenOrderingRangesAndLimits() {
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference("test1/posts");
        for (int i = 1; i <= 15; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("cd", (long) (i * 10));
            post.put("aid", i % 2 == 0 ? "even" : "odd");
            posts.child("p" + i).setValue(post);
        }
        DataSnapshot page = read(posts.limitToLast(10).endAt(100).orderByChild("cd"));
        assertEquals(10, page.getChildrenCount());
        assertEquals("p1", keys(page).get(0));
        assertEquals("p10", keys(page).get(9));
        assertEquals(5, read(posts.orderByChild("cd").limitToLast(5)).getChildrenCount());
        assertTrue(keys(read(posts.orderByChild("cd").limitToLast(5))).contains("p15"));
        assertEquals(8, read(posts.orderByChild("aid").equalTo("odd")).getChildrenCount());
        assertEquals("p1", keys(read(posts.orderByKey().limitToFirst(1))).get(0));
        assertEquals(6, read(posts.orderByChild("cd").startAt(100)).getChildrenCount());
        assertFalse(read(posts.child("p99")).exists());
        assertEquals(30L, read(posts.child("p3/cd")).getValue());
    }

    @Test
    public void pushKeysSortInOrderAndRemovalPrunes() {
        DatabaseReference list = FirebaseDatabase.getInstance().getReference("test2/list");
        String a = list.push().getKey(), b = list.push().getKey(), c = list.push().getKey();
        assertEquals(20, a.length());
        assertTrue(a.compareTo(b) < 0 && b.compareTo(c) < 0);
        list.child(a).setValue(true);
        list.child(a).removeValue();
        assertNull(read(FirebaseDatabase.getInstance().getReference("test2")).getValue());
    }

    @Test
    public void transactionsAndListeners() {
        DatabaseReference count = FirebaseDatabase.getInstance().getReference("test3/posts/x/wc");
        final List<Object> seen = new ArrayList<>();
        ValueEventListener listener = FirebaseDatabase.getInstance().getReference("test3/posts").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        for (int i = 0; i < 3; i++) {
            count.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData data) {
                    Integer n = data.getValue(Integer.class);
                    data.setValue(n == null ? 1 : n + 1);
                    return Transaction.success(data);
                }

                @Override
                public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
                }
            });
        }
        assertEquals(3L, read(count).getValue());
        assertEquals(4, seen.size());
    }
}
