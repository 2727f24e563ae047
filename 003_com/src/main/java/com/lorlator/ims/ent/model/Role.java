/*
 * Binds a role element with recstatus and roletype attributes and eleven child elements, written
 * in the order given by propOrder. Scalar children have getter and setter pairs. interimresult and
 * finalresult are repeatable and expose only getters, which create their lists on first use. The
 * roletype getter supplies "01" when the attribute is absent, without writing that value back into
 * the field.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "subrole",
        "status",
        "userid",
        "comments",
        "datetime",
        "timeframe",
        "interimresult",
        "finalresult",
        "email",
        "datasource",
        "extension",
})
@XmlRootElement(name = "role")
public class Role {

    // Both attributes pass through CollapsedStringAdapter, so trimming and inner whitespace
    // collapsing happen before the getters see them.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String recstatus;
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String roletype;
    protected String subrole;
    // status is the only child flagged required. The flag shapes the generated schema and is not
    // checked during unmarshalling without a schema.
    @XmlElement(required = true)
    protected String status;
    // Unlike Person, a Role holds a single Userid rather than a list.
    protected Userid userid;
    protected Comments comments;
    // datetime is kept as raw text, and no date parsing takes place.
    protected String datetime;
    protected Timeframe timeframe;
    protected java.util.List<Interimresult> interimresult;
    protected java.util.List<Finalresult> finalresult;
    protected String email;
    protected String datasource;
    protected Extension extension;

    public String getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(String recstatus) {
        this.recstatus = recstatus;
    }

    // Falls back to "01" only when roletype is null; an empty string read from the document is
    // returned as is. Because marshalling reads the field, an unset roletype is still left out of
    // the output.
    public String getRoletype() {
        if (roletype == null) {
            return "01";
        } else {
            return roletype;
        }
    }

    public void setRoletype(String roletype) {
        this.roletype = roletype;
    }

    public String getSubrole() {
        return subrole;
    }

    public void setSubrole(String subrole) {
        this.subrole = subrole;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Userid getUserid() {
        return userid;
    }

    public void setUserid(Userid userid) {
        this.userid = userid;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public Timeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(Timeframe timeframe) {
        this.timeframe = timeframe;
    }

    // Returns the field's own list, created empty on the first call, so callers fill interimresult
    // by adding to it. getFinalresult works the same way.
    public java.util.List<Interimresult> getInterimresult() {
        if (interimresult == null) {
            interimresult = new ArrayList<>();
        }
        return this.interimresult;
    }

    public java.util.List<Finalresult> getFinalresult() {
        if (finalresult == null) {
            finalresult = new ArrayList<>();
        }
        return this.finalresult;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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
