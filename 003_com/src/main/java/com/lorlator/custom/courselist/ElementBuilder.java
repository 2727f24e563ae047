package com.lorlator.custom.courselist;

import com.lorlator.config.context.ContextSettings;
import org.apache.ecs.Element;

abstract class ElementBuilder {

    public abstract Element toElement();

    /**
     * Returns the label to use.
     * 
     * @return always null.
     */
    protected static final String label(ContextSettings cfg) {
        return null;
    }
}
