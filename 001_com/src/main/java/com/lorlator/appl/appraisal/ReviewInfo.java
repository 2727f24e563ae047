/*
 * Holds the settings of one review section as an immutable object that its constructor builds in
 * one step. Besides copying the plain values, the constructor resolves the start, mid and end
 * competency event keys through a CompetencyDataLoader on the given connection. It then picks the
 * active event from the results, so building one performs database lookups.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.competency.model.CompetencyItem;
import com.lorlator.dao.competency.CompetencyDataLoader;

import java.sql.Connection;

public class ReviewInfo {

    public final String title;
    public final String description;
    public final int periodStart;
    public final int periodEnd;
    public final String name;
    public final String status;
    public final String category;
    public final String code;
    public final String note;
    public final CompetencyItem startEvent ;
    public final CompetencyItem midEvent;
    public final CompetencyItem endEvent;
    public final CompetencyItem activeEvent;
    public final String startKey;
    public final String midKey;
    public final String endKey;
    /**
     * Holds the constructor's contextId argument.
     */
    public final commentOptions context;
    public final AppraisalStatus owner;
    public final String label;
    public final float weight;
    public final SectionType kind;

    /**
     * All field assignments and lookups happen here; the connection is used only during
     * construction and is not kept.
     */
    public ReviewInfo(Connection conn,
                      commentOptions contextId,
                      String name, int periodKeyStart,
                      int periodKeyEnd, String title,
                      String description,
                      String status,
                      String category,
                      String code,
                      String note,
                      String startCompetencyEvent,
                      String midCompetencyEvent,
                      String endCompetencyEvent,
                      AppraisalStatus owner,
                      String label,
                      float weight,
                      SectionType kind) {
        this.context = contextId;
        this.name = name;
        this.periodStart = periodKeyStart;
        this.periodEnd = periodKeyEnd;
        this.title = title;
        this.description = description;
        this.status = status;
        this.category = category;
        this.code = code;
        this.note = note;
        // Up to four lookups run: three by key, and one by id for the active event.
        CompetencyDataLoader dao = new CompetencyDataLoader(conn);
        startEvent = dao.findByKey(startCompetencyEvent);
        midEvent = dao.findByKey(midCompetencyEvent);
        endEvent = dao.findByKey(endCompetencyEvent);
        // The active event is the earliest stage whose key resolved, reloaded by its id; e.g. a
        // missing start event but a found mid event makes it the mid event. If none resolve, it
        // stays null.
        if (startEvent != null) {
            activeEvent = dao.findById(startEvent.getId());
        } else if (midEvent != null) {
            activeEvent = dao.findById(midEvent.getId());
        } else if (endEvent != null) {
            activeEvent = dao.findById(endEvent.getId());
        } else {
            activeEvent = null;
        }
        // The raw keys are kept even when their lookup returned null, so a key can be set while
        // its event field is null.
        this.startKey = startCompetencyEvent;
        this.midKey = midCompetencyEvent;
        this.endKey = endCompetencyEvent;
        this.owner = owner;
        this.label = label;
        this.weight = weight;
        this.kind = kind;
    }
}
