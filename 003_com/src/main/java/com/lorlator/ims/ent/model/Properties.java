/*
 * Binds a properties element with an optional lang attribute plus comments, datasource, repeatable
 * target, type, datetime and extension children, written in that order. Scalars have getter and
 * setter pairs. target has only a getter, which creates its list on demand.
 */
package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "comments",
        "datasource",
        "target",
        "type",
        "datetime",
        "extension",
})
@XmlRootElement(name = "properties")
public class Properties {

    // lang keeps its leading and trailing spaces, because NormalizedStringAdapter only replaces
    // tabs and line breaks with spaces.
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String lang;
    protected Comments comments;
    protected String datasource;
    protected java.util.List<Target> target;
    protected String type;
    // datetime is held as the text of the element, with no parsing or format check, so any string
    // passes through unchanged.
    @XmlElement(required = true)
    protected String datetime;
    protected Extension extension;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    // Never returns null. The list it returns is the field itself, so entries added to it appear
    // when the object is marshalled.
    public java.util.List<Target> getTarget() {
        if (target == null) {
            target = new ArrayList<>();
        }
        return this.target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Extension getExtension() {
        return extension;
    }

    public void setExtension(Extension extension) {
        this.extension = extension;
    }

}
