/*
 * Holds the values of one report record in mutable fields that callers fill through setters and
 * read back through matching getters, with no checks beyond Java's default null and zero.
 * Alongside the per-record data it keeps one static initialized flag shared by every instance. The
 * static block sets the flag to true when the class loads, and the static accessors let any caller
 * read it or set it again.
 */
package com.lorlator.newreports.generators.dao;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

public class GeneratorR509Dto {
    private String region;
    private String owner;
    private UserName user;
    private String title;
    private String status;
    private String format;
    /**
     * A primitive, so a record never given a count reports 0 rather than null.
     */
    private int pageCount;
    private Module period;
    private Timestamp startTime;
    private Timestamp endTime;
    private Timestamp createdTime;
    private Timestamp updatedTime;
    private String description;
    private CourseStatus filter;
    private String name;
    /**
     * Static, so there is one value for the whole class rather than one per record; it starts
     * false until the static block below runs.
     */
    private static boolean initialized;
    private String reportCode;

    static {
        // When the class loads the flag still has its default false, so this test always passes
        // and the flag is true before any static method or constructor can be called.
        if (!isInitialized()) {
            setInitialized(true);
        }
    }


    public void setName(String name){
        this.name = name;
    }
    public void setFilter(CourseStatus filter) {
        this.filter = filter;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdatedTime(Timestamp updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public void setPeriod(Module period) {
        this.period = period;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser(UserName user) {
        this.user = user;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Writes the same reportCode field that getReportCode returns; the class has no setter named
     * setReportCode.
     */
    public void setReportCode2(String reportCode) {
        this.reportCode = reportCode;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName(){
        return this.name;
    }

    public CourseStatus getFilter() {
        return filter;
    }

    public String getDescription() {
        return description;
    }

    public Timestamp getUpdatedTime() {
        return updatedTime;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public Module getPeriod() {
        return period;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getFormat() {
        return format;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public UserName getUser() {
        return user;
    }

    public String getRegion() {
        return region;
    }

    public String getReportCode() {
        return reportCode;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Because the field is static, this changes the flag seen through every instance and every
     * caller, not just one record.
     */
    public static void setInitialized(boolean initialized) {
        GeneratorR509Dto.initialized = initialized;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns the negation of isInitialized, so it is true only while the flag is false, for
     * example after setInitialized(false).
     */
    public static boolean isNotInitialized() {
        if (!isInitialized()) return true;
        else
        return false;
    }

}
