/*
 * Binds a relationship element that carries a relation attribute, one sourcedid child and a label
 * child.
 */
package com.lorlator.ims.ent.model;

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
        "sourcedid",
        "label",
})
@XmlRootElement(name = "relationship")
public class Relationship {

    // Whitespace in relation is collapsed on unmarshalling, so " 2 " is stored as "2".
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String relation;
    @XmlElement(required = true)
    protected Sourcedid sourcedid;
    @XmlElement(required = true)
    protected String label;

    // Reports "1" when no relation was read or set, but the field stays null. JAXB marshals from
    // the field, so such an object is written without a relation attribute.
    public String getRelation() {
        if (relation == null) {
            return "1";
        } else {
            return relation;
        }
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public Sourcedid getSourcedid() {
        return sourcedid;
    }

    public void setSourcedid(Sourcedid sourcedId) {
        this.sourcedid = sourcedId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
