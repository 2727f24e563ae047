package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The identifier a record has in the system it comes from: that system's name (source) and the
 * id there, with an optional type telling whether the id is new, a duplicate or an update.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "sourcedidtype",
        "source",
        "id"
})
@XmlRootElement(name = "sourcedid")
public class Sourcedid {

    // Optional; null where the record gives no type.
    protected String sourcedidtype;
    // required marks source and id as mandatory in the generated schema; the setters still accept
    // null.
    @XmlElement(required = true)
    protected String source;
    @XmlElement(required = true)
    protected String id;

    public String getSourcedidtype() {
        return sourcedidtype;
    }

    public void setSourcedidtype(String value) {
        this.sourcedidtype = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
