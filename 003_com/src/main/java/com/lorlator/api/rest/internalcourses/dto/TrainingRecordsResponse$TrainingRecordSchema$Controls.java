/*
 * Holds the action links and a session-change flag attached to one training record in a JSON
 * response. Jackson writes the three URL fields under underscore-prefixed keys, and the matching
 * setter annotations read them back from the same keys. Null URLs are dropped from the output, but
 * changeSession is a primitive and is always written.
 */
package com.lorlator.api.rest.internalcourses.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * NON_NULL applies only to the three String fields; changeSession is written on every instance and
 * is false unless set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrainingRecordsResponse$TrainingRecordSchema$Controls
{
    /**
     * The same underscore-prefixed key is declared on the setter below, so both serialization and
     * deserialization use this name.
     */
    @JsonProperty("_launchContentUrl")
    private String launchContentUrl;
    @JsonProperty("_viewKCUrl")
    private String viewKCUrl;
    @JsonProperty("_viewTranscriptDetailsUrl")
    private String viewTranscriptDetailsUrl;
    private boolean changeSession;

    /**
     * Lets Jackson create an empty instance and fill it through the setters; every URL starts null
     * and changeSession starts false.
     */
    public TrainingRecordsResponse$TrainingRecordSchema$Controls()
    {
    }

    /**
     * Stores the arguments as given with no checks; a null URL passed here is simply left out of
     * the JSON.
     */
    public TrainingRecordsResponse$TrainingRecordSchema$Controls(String launchContentUrl, String viewKCUrl, String viewTranscriptDetailsUrl, boolean changeSession)
    {
        this.launchContentUrl = launchContentUrl;
        this.viewKCUrl = viewKCUrl;
        this.viewTranscriptDetailsUrl = viewTranscriptDetailsUrl;
        this.changeSession = changeSession;
    }

    public String getLaunchContentUrl()
    {
        return launchContentUrl;
    }

    public String getViewKCUrl()
    {
        return viewKCUrl;
    }

    public String getViewTranscriptDetailsUrl()
    {
        return viewTranscriptDetailsUrl;
    }

    public boolean isChangeSession()
    {
        return changeSession;
    }

    @JsonProperty("_launchContentUrl")
    public void setLaunchContentUrl(String launchContentUrl)
    {
        this.launchContentUrl = launchContentUrl;
    }

    @JsonProperty("_viewKCUrl")
    public void setViewKCUrl(String viewKCUrl)
    {
        this.viewKCUrl = viewKCUrl;
    }

    @JsonProperty("_viewTranscriptDetailsUrl")
    public void setViewTranscriptDetailsUrl(String viewTranscriptDetailsUrl)
    {
        this.viewTranscriptDetailsUrl = viewTranscriptDetailsUrl;
    }

    public void setChangeSession(boolean changeSession)
    {
        this.changeSession = changeSession;
    }
}
