package viewtracking;

import android.view.View;

import org.json.JSONObject;

/**
 * Receives each view a ViewVisitor walks to, with the visitor that walks on from it.
 */
public interface ChildVisitor {

    /**
     * Called once per view reached; visitor is the one to walk on from that view.
     */
    void visit(View view, ViewVisitor visitor, JSONObject parentInfo, boolean clearChildInfo);
}
