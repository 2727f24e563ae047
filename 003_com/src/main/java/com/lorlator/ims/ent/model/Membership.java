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
    "member"
})
@XmlRootElement(name = "membership")
public class Membership {

    // Output order is comments, sourcedid, then the member elements.
    protected Comments comments;
    // A single required sourcedid, which is not checked when marshalling without validation.
    @XmlElement(required = true)
    protected Sourcedid sourcedid;
    // At least one member is required by the schema. The list is not checked in code.
    @XmlElement(required = true)
    protected java.util.List<Member> member;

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
     * Gets the value of the member property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the member property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMember().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Member }
     * 
     * 
     */
    public java.util.List<Member> getMember() {
        // The list is created on first access. Members are written in the order they were added.
        if (member == null) {
            member = new ArrayList<Member>();
        }
        return this.member;
    }

}
