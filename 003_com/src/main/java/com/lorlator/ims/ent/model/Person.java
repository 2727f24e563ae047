/*
 * Maps a person XML element to fields through JAXB, binding one recstatus attribute and fourteen
 * child elements that are written in the order given by propOrder on the class. Single-valued
 * children have plain getter and setter pairs. The repeatable ones (sourcedid, userid, tel,
 * institutionrole) have only getters, which create their list on first call. Access is by field,
 * so JAXB reads and writes the fields directly and does not call these methods for binding; logic
 * added to an accessor affects Java callers only.
 */
package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Each propOrder entry must name a bound field, so renaming a field means changing its entry here
 * too. The trailing comma in the array is legal Java.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "comments",
        "sourcedid",
        "userid",
        "name",
        "demographics",
        "email",
        "url",
        "tel",
        "adr",
        "photo",
        "systemrole",
        "institutionrole",
        "datasource",
        "extension",
})
@XmlRootElement(name = "person")
public class Person {

    // On unmarshalling, CollapsedStringAdapter trims recstatus and reduces each inner run of
    // whitespace to one space, so "  a   b " arrives as "a b".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String recstatus;
    protected Comments comments;
    // The required flag describes the generated schema; a document without any sourcedid still
    // unmarshals unless a schema is set for validation.
    @XmlElement(required = true)
    protected java.util.List<Sourcedid> sourcedid;
    protected java.util.List<Userid> userid;
    protected Name name;
    protected Demographics demographics;
    // email and url keep the raw element text with no adapter, so surrounding whitespace is
    // preserved.
    protected String email;
    protected String url;
    protected java.util.List<Tel> tel;
    protected Adr adr;
    protected Photo photo;
    protected Systemrole systemrole;
    protected java.util.List<Institutionrole> institutionrole;
    protected String datasource;
    protected Extension extension;

    public String getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(String recstatus) {
        this.recstatus = recstatus;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    // Returns the live list held in the field, creating an empty ArrayList when it is null. The
    // result is never null, and callers add or remove sourcedid entries on it directly, since
    // there is no setter.
    public java.util.List<Sourcedid> getSourcedid() {
        if (sourcedid == null) {
            sourcedid = new ArrayList<>();
        }
        return this.sourcedid;
    }

    public java.util.List<Userid> getUserid() {
        if (userid == null) {
            userid = new ArrayList<>();
        }
        return this.userid;
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    public Demographics getDemographics() {
        return demographics;
    }

    public void setDemographics(Demographics demographics) {
        this.demographics = demographics;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public java.util.List<Tel> getTel() {
        if (tel == null) {
            tel = new ArrayList<>();
        }
        return this.tel;
    }

    public Adr getAdr() {
        return adr;
    }

    public void setAdr(Adr adr) {
        this.adr = adr;
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
    }

    public Systemrole getSystemrole() {
        return systemrole;
    }

    public void setSystemrole(Systemrole systemrole) {
        this.systemrole = systemrole;
    }

    // Uses the same lazy creation as getSourcedid, so a Person with no institutionrole gives an
    // empty list rather than null.
    public java.util.List<Institutionrole> getInstitutionrole() {
        if (institutionrole == null) {
            institutionrole = new ArrayList<>();
        }
        return this.institutionrole;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }


    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

}
