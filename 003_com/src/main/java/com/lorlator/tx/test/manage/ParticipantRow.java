/*
 * Immutable row holding a title, code, exam type and a start and end id, all fixed in the
 * constructor and read through getters.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.quiz.ExamType;

public class ParticipantRow {
    
    private final String title;
    private final String code;
    private final ExamType kind;
    /**
     * Boxed, so either bound may be null; callers must check before unboxing.
     */
    private final Integer startId;
    private final Integer endId;

    /**
     * No argument is checked, so nulls are stored and later returned unchanged by the getters.
     */
    public ParticipantRow(String title, String code, ExamType kind, Integer startId,
            Integer endId)
    {
        this.title = title;
        this.code = code;
        this.kind = kind;
        this.startId = startId;
        this.endId = endId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getCode()
    {
        return code;
    }

    public ExamType getKind()
    {
        return kind;
    }

    public Integer getStartId()
    {
        return startId;
    }

    public Integer getEndId()
    {
        return endId;
    }
}
