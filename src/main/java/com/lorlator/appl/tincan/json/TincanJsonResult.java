/*
 * Holds a statement result as bound from JSON, with a getter and a setter for each property.
 * Success and completion are Boolean objects, so a property the statement leaves out stays null
 * instead of becoming false. The score and extensions are null when absent, and ResultConverter
 * copies each field into an xAPI Result.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.Map;

/**
 * The result of a Tin Can statement: whether it succeeded and completed, the response, the
 * duration and the score.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonResult {
    private Boolean success;
    private Boolean completion;
    private String response;
    /**
     * Kept as the text the statement gives; nothing here parses it.
     */
    private String duration;
    private TincanJsonScore score;
    /**
     * Extension values are untyped and keyed by name; JsonMapConverter turns each value into a
     * JSON tree.
     */
    private Map<String, Object> extensions;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public Boolean getCompletion() {
        return completion;
    }

    public void setCompletion(Boolean completion) {
        this.completion = completion;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public TincanJsonScore getScore() {
        return score;
    }

    public void setScore(TincanJsonScore score) {
        this.score = score;
    }

    public Map<String, Object> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, Object> extensions) {
        this.extensions = extensions;
    }
}
