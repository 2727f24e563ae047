package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "comments",
    "sourcedid",
    "idtype",
    "role"
})
@XmlRootElement(name = "member")
public class Member {

    // propOrder fixes the output order as comments, sourcedid, idtype, role.
    protected Comments comments;
    // sourcedid here is a single element, unlike Group, which holds a list of them.
    @XmlElement(required = true)
    protected Sourcedid sourcedid;
    // required is not enforced on marshal without a schema. A null idtype is just omitted.
    @XmlElement(required = true)
    protected String idtype;
    // The schema requires at least one role, yet an empty list marshals to no role element without
    // error.
    @XmlElement(required = true)
    protected java.util.List<Role> role;

    /**
     * Gets the value of the comments property.
     * 
     * @return
     *     possible object is
     *     {@link Comments }
     *     
     */
    public Comments getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     * 
     * @param value
     *     allowed object is
     *     {@link Comments }
     *     
     */
    public void setComments(Comments value) {
        this.comments = value;
    }

    /**
     * Gets the value of the sourcedid property.
     * 
     * @return
     *     possible object is
     *     {@link Sourcedid }
     *     
     */
    public Sourcedid getSourcedid() {
        return sourcedid;
    }

    /**
     * Sets the value of the sourcedid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Sourcedid }
     *     
     */
    public void setSourcedid(Sourcedid value) {
        this.sourcedid = value;
    }

    /**
     * Gets the value of the idtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdtype() {
        return idtype;
    }

    /**
     * Sets the value of the idtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdtype(String value) {
        this.idtype = value;
    }

    /**
     * Gets the value of the role property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the role property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRole().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Role }
     * 
     * 
     */
    public java.util.List<Role> getRole() {
        // This is lazily allocated and never returns null. Add roles through the returned list.
        if (role == null) {
            role = new ArrayList<Role>();
        }
        return this.role;
    }

}
