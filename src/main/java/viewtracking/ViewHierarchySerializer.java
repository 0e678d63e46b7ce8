/*
 * Walks one level of an Android view tree for a serialization pass that a ChildVisitor drives.
 * visit hands each child of a ViewGroup back to the ChildVisitor with this object as the visitor,
 * so recursion continues through the same serializer. Children go either in index order or grouped
 * by ascending Z. getBounds reports a view's on-screen position and size.
 */
package viewtracking;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import viewutil.JsonUtils;

public class ViewHierarchySerializer implements ViewVisitor {
    /**
     * Reused by every getBounds call; its values are read immediately after getLocationOnScreen
     * fills them.
     */
    private final int[] location = new int[2];

    private void visitChildren(ViewGroup parent, JSONObject childInfo, ChildVisitor childVisitor, boolean clearChildInfo) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // Passes this as the visitor so that nested ViewGroups are also expanded by this
            // class.
            childVisitor.visit(parent.getChildAt(i), this, childInfo, clearChildInfo);
        }
    }

    // Visits children grouped by Z, lowest first
    private void visitChildrenByDepth(ViewGroup parent, JSONObject childInfo, ChildVisitor childVisitor, boolean clearChildInfo) {
        Map<Float, List<View>> viewsByDepth = new HashMap<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Float keys follow Float.equals, so only children with exactly the same Z share a
            // bucket.
            List<View> viewsWithSameElevation = viewsByDepth.get(Float.valueOf(child.getZ()));
            if (viewsWithSameElevation == null) {
                viewsWithSameElevation = new ArrayList<>();
                viewsByDepth.put(Float.valueOf(child.getZ()), viewsWithSameElevation);
            }
            viewsWithSameElevation.add(child);
        }
        List<Float> elevations = new ArrayList<>(viewsByDepth.keySet());
        // Sorting the distinct Z values ascending gives back-to-front order, while each bucket
        // keeps child-index order. For example, children with Z [4, 0, 4, 1] are visited as
        // indexes 1, 3, 0, 2.
        Collections.sort(elevations);
        for (Float elevation : elevations) {
            for (View view : viewsByDepth.get(elevation)) {
                childVisitor.visit(view, this, childInfo, clearChildInfo);
            }
        }
    }

    @Override
    public JSONObject getBounds(View view) {
        if (view == null) {
            return JsonUtils.createBounds(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // Gives the view's top-left corner in screen coordinates, so bounds from different windows
        // share one coordinate space.
        view.getLocationOnScreen(this.location);
        return JsonUtils.createBounds(this.location[0], this.location[1], width, height);
    }

    @Override
    public void visit(View view, JSONObject viewBounds, ChildVisitor childVisitor, boolean orderByDepth, boolean clearChildInfo) {
        // Views that are not ViewGroups have no children, so the call does nothing and the walk
        // ends there. viewBounds is passed on as the child info.
        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            if (orderByDepth) {
                visitChildrenByDepth(parent, viewBounds, childVisitor, clearChildInfo);
            } else {
                visitChildren(parent, viewBounds, childVisitor, clearChildInfo);
            }
        }
    }
}
