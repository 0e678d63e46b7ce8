package viewtracking;

import android.view.View;

import org.json.JSONObject;

/**
 * One step of a view-tree walk: the bounds of a view, and which children of it are walked next.
 */
public interface ViewVisitor {

    /**
     * The view's bounds as a JSON object.
     */
    JSONObject getBounds(View view);

    /**
     * Walks on from view, handing each chosen child to childVisitor.
     */
    void visit(View view, JSONObject parentInfo, ChildVisitor childVisitor, boolean orderByDepth, boolean clearChildInfo);
}
