package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.Map;

@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonVerb {
    private String id;
    private Map<String, String> display;

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the display
     */
    public Map<String, String> getDisplay() {
        return display;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param display the display to set
     */
    public void setDisplay(Map<String, String> display) {
        this.display = display;
    }
}
