/*
 * Forwards input, rendering, colour and update calls to whichever registered tool is active, so
 * callers can drive the whole tool set as one BaseTool. Tools are stored by ToolId. selectTool
 * hides the old tool, shows the new one and passes it the current colour. The onChange callback
 * runs only after a touch-down or stroke-start that the active tool reports as handled.
 */
package com.galratec.framework.coloring.tools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.painting.BaseTool;
import app.bridge.Analytics;

public class ToolSwitcher extends BaseTool {
    public enum ToolId {
        FLOOD, PEN, ERASER, COLOR_REPICK
    }

    /**
     * Placeholder that is active before any selection and for ids with no registered tool; each of
     * its overrides does nothing.
     */
    static BaseTool NO_COMMAND_TOOL = new BaseTool() {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onRender() {

        }

        @Override
        public String toString() {
            return "NO_COMMAND";
        }

        @Override
        public void dispose() {

        }
    };

    private Runnable onChange;
    private final Map tools = new HashMap();
    /**
     * Keeps the requested id even when selection fell back to NO_COMMAND_TOOL.
     */
    private ToolId currentId = null;
    private BaseTool activeTool = NO_COMMAND_TOOL;

    public ToolSwitcher(Runnable onChange) {
        this.onChange = onChange;
    }

    @Override
    public boolean onTouchDown(InputEvent event, float x, float y, int pointer, int button) {
        boolean handled = activeTool.onTouchDown(event, x, y, pointer, button);
        if (handled) {
            onChange.run();
        }
        return handled;
    }

    @Override
    public boolean onStrokeStart(InputEvent event, float x, float y, int pointer, int button) {
        boolean handled = activeTool.onStrokeStart(event, x, y, pointer, button);
        if (handled) {
            onChange.run();
        }
        return handled;
    }

    @Override
    public void onStrokeEnd(InputEvent event, float x, float y, int pointer, int button) {
        activeTool.onStrokeEnd(event, x, y, pointer, button);
    }

    public BaseTool selectTool(ToolId tool) {
        Analytics.logDebug("Tools", tool.toString());

        BaseTool cmd = (BaseTool) tools.get(tool);
        if (cmd == null) cmd = NO_COMMAND_TOOL;

        // The old tool is hidden before the new one is shown, so a tool never sees onShow while
        // the previous tool is still shown.
        activeTool.onHide();
        activeTool = cmd;
        activeTool.onShow();
        // The newly active tool gets this switcher's current colour.
        activeTool.setColor(color);
        currentId = tool;
        return cmd;
    }

    public ToolId getCurrentToolId() {
        return currentId;
    }

    /**
     * A second registration for the same id replaces the earlier tool without disposing it.
     */
    public void registerTool(ToolId tool, BaseTool cmd) {
        tools.put(tool, cmd);
    }

    @Override
    public void dispose() {
        // Only registered tools are disposed; the shared static NO_COMMAND_TOOL is left alone.
        for(Iterator it=tools.values().iterator();it.hasNext();) {
            BaseTool c=(BaseTool)it.next();
            c.dispose();
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onReset() {
        for(Iterator it=tools.values().iterator();it.hasNext();) {
            BaseTool c=(BaseTool)it.next();
            c.onReset();
        }
    }

    @Override
    public void onRender() {
        for(Iterator it=tools.values().iterator();it.hasNext();) {
            BaseTool c = (BaseTool) it.next();
            // Inactive tools that are still locked keep rendering, so a flood fill left running
            // after a switch still completes. The active tool renders last.
            if (c.isLocked() && c != activeTool) {
                c.onRender();
            }
        }
        activeTool.onRender();
    }

    @Override
    public boolean isLocked() {
        // Reflects only the active tool, even if an inactive tool is still locked.
        return activeTool.isLocked();
    }

    @Override
    public void setColor(Color color) {
        // The colour is stored on the switcher as well, so selectTool can hand it to tools
        // selected later.
        super.setColor(color);
        activeTool.setColor(color);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        activeTool.onUpdate();
    }

    @Override
    public void onStrokeDrag(InputEvent event, float x, float y, float deltaX, float deltaY) {
        activeTool.onStrokeDrag(event, x, y, deltaX, deltaY);
    }

    @Override
    public void onTouchCancel(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        activeTool.onTouchCancel(event, initialPointer1, initialPointer2, pointer1, pointer2);
    }

}
