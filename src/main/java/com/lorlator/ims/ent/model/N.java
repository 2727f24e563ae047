/*
 * Binds a person's structured name in the XML n element, with JAXB reading and writing the fields
 * in the order shown. Single parts have plain getters and setters. The repeated parts, other and
 * partname, have only getters that return the live list for callers to fill.
 */
package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "family",
    "given",
    "other",
    "prefix",
    "suffix",
    "partname"
})
@XmlRootElement(name = "n")
public class N {

    protected String family;
    protected String given;
    protected java.util.List<String> other;
    protected String prefix;
    protected String suffix;
    protected java.util.List<Partname> partname;

    public String getFamily() {
        return family;
    }

    public void setFamily(String value) {
        this.family = value;
    }

    public String getGiven() {
        return given;
    }

    public void setGiven(String value) {
        this.given = value;
    }

    // Creates the list on first access and returns that same list on later calls, so entries added
    // to it are what gets marshalled.
    public java.util.List<String> getOther() {
        if (other == null) {
            other = new ArrayList<String>();
        }
        return this.other;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String value) {
        this.prefix = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String value) {
        this.suffix = value;
    }

    // Works the same way as getOther: the list is created on first access and entries are added to
    // the returned list.
    public java.util.List<Partname> getPartname() {
        if (partname == null) {
            partname = new ArrayList<Partname>();
        }
        return this.partname;
    }

}
