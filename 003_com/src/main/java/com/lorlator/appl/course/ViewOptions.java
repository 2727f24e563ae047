/*
 * Carries display settings for a view: the action state and cacheable flag are fixed at
 * construction, and a fullscreen flag can be set later.
 */
package com.lorlator.appl.course;

import com.lorlator.view.util.ActionState;

public class ViewOptions {

    private final ActionState view;
    private final boolean cacheable;
    /**
     * Not final, and false until setFullscreen is called; the setter returns this so calls can be
     * chained.
     */
    private boolean fullscreen;

    private ViewOptions(ActionState view, boolean cacheable) {
        this.view = view;
        this.cacheable = cacheable;
    }

    public ViewOptions setFullscreen(boolean val) {
        this.fullscreen = val;
        return this;
    }

    public ActionState getView() {
        return view;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }
}
