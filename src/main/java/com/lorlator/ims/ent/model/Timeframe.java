package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * When a group or a role is in force: its begin and end dates and the administrative period it
 * belongs to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "begin",
    "end",
    "adminperiod"
})
@XmlRootElement(name = "timeframe")
public class Timeframe {

    // Each part is null where the document leaves it out; end carries its own restrict attribute.
    protected Begin begin;
    protected End end;
    protected String adminperiod;

    public Begin getBegin() {
        return begin;
    }

    public void setBegin(Begin value) {
        this.begin = value;
    }

    public End getEnd() {
        return end;
    }

    public void setEnd(End value) {
        this.end = value;
    }

    public String getAdminperiod() {
        return adminperiod;
    }

    public void setAdminperiod(String value) {
        this.adminperiod = value;
    }

}
