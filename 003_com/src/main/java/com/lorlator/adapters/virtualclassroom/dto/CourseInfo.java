/*
 * Mutable course record filled through setters: code, title, count, start and end dates, and
 * free-text description. A new instance has count 0 and every other field null until it is set.
 */
package com.lorlator.adapters.virtualclassroom.dto;

import java.util.Date;

public class CourseInfo {

    private String code;
    private String title;
    private int count;
    /**
     * The Date objects are stored and returned as given, so a caller that changes one after
     * setting or getting it changes this course too.
     */
    private Date startDate;
    private Date endDate;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
