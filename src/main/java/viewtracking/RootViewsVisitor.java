/*
 * Acts as a virtual top node above every window tracked by SessionRegistry. visit ignores the view
 * it is given and gathers the distinct, shown decor views of all sessions, sorted by Z. It passes
 * each one to the ChildVisitor with the delegate as the visitor for that subtree. getBounds
 * reports an empty rectangle plus screen information rather than any real view's size.
 */
package viewtracking;

import android.view.View;

import viewutil.JsonUtils;
import viewutil.ScreenInfo;
import viewutil.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import registry.SessionRegistry;
import session.TrackedSession;

public class RootViewsVisitor implements ViewVisitor {
    private final ViewVisitor delegate;

    public RootViewsVisitor(ViewVisitor delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getBounds(View view) {
        // The view argument is ignored; every call yields zero position and size, with screen info
        // added.
        JSONObject boundsJson = JsonUtils.createBounds(0, 0, 0, 0);
        JsonUtils.addScreenInfo(boundsJson, ScreenInfo.current());
        return boundsJson;
    }

    // Collects the distinct root views of all tracked sessions, ordered by ascending Z
    ArrayList collectRootViews() {
        ArrayList rootViews = new ArrayList();
        SessionRegistry registry = SessionRegistry.getInstance();
        if (registry != null) {
            Collection<TrackedSession> sessions = registry.getSessions();
            // Sizes the identity map for its expected maximum. For example, 4 sessions give 4*2+3
            // = 11, so it does not need to grow while at most one entry per session is added.
            int capacity = (sessions.size() * 2) + 3;
            Map seenRootViews = new IdentityHashMap(capacity);
            for (TrackedSession session : sessions) {
                View rootView = session.getView();
                if (!(rootView == null || !ViewUtils.isShown(rootView))) {
                    View decorView = rootView.getRootView();
                    // Identity comparison means two sessions sharing one decor view add it only
                    // once; the first session in iteration order wins.
                    if (!(decorView == null || seenRootViews.containsKey(decorView))) {
                        seenRootViews.put(decorView, decorView);
                        float viewZ = ViewUtils.getZ(decorView);
                        int insertionIndex = rootViews.size();
                        // Insertion sort step: it steps left past only strictly greater Z values,
                        // so ties keep arrival order. For example, with Zs [0, 2], a new 1 lands
                        // at index 1, while a new 2 goes after the existing 2.
                        while (insertionIndex > 0 && ViewUtils.getZ((View) rootViews.get(insertionIndex - 1)) > viewZ) {
                            insertionIndex--;
                        }
                        rootViews.add(insertionIndex, decorView);
                    }
                }
            }
        }
        return rootViews;
    }

    @Override
    public void visit(View view, JSONObject parentInfo, ChildVisitor childVisitor, boolean orderByDepth, boolean clearChildInfo) {
        Iterator rootViewsIterator = collectRootViews().iterator();
        while (rootViewsIterator.hasNext()) {
            // orderByDepth is not used here. Each root is visited with the delegate as its visitor
            // and the same parentInfo, so the delegate serializes each window's tree.
            childVisitor.visit((View) rootViewsIterator.next(), this.delegate, parentInfo, clearChildInfo);
        }
    }
}
