/*
 * Holds a mutable label and RoomState pair; construction also reads FlowState and, when that
 * returns null, hands a new one-element String array to ViewContext.store.
 */
package com.lorlator.adapters.virtualclassroom.link;

import com.lorlator.adapters.virtualclassroom.session.model.RoomState;
import com.lorlator.view.ViewContext;

/**
 * Pairs a label with a room state.
 */
public final class RoomBinding {

    private String label;
    private RoomState target;

    public RoomBinding(String label, RoomState target) {
        // The result is used only for the null check, and both fields are assigned either way.
        int[] flowState = FlowState.get();
        this.label = label;
        this.target = target;
        if (flowState == null) {
            ViewContext.store(new String[1]);
        }
    }

    public String getLabel() {
        return label;
    }

    public RoomState getTarget() {
        return target;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Accepts null, since no setter checks its argument.
     */
    public void setTarget(RoomState target) {
        this.target = target;
    }
}
