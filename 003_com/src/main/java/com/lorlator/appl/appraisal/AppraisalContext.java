package com.lorlator.appl.appraisal;

import java.util.HashMap;
import java.util.Map;

import com.lorlator.appl.appraisal.score.ScoreResult;

public class AppraisalContext {
    Map<String, ScoreResult> entriesByKey = new HashMap<String, ScoreResult>();
    RatingBand settings = null;
    String title;

    private AppraisalContext(Map<String, ScoreResult> entriesByKey, RatingBand settings, String title) {
        this.entriesByKey = entriesByKey;
        this.settings = settings;
        this.title = title;
    }

    public Map<String, ScoreResult> getEntriesByKey() {
        return entriesByKey;
    }

    public RatingBand getSettings() {
        return settings;
    }

    public String getTitle() {
        return title;
    }
}
