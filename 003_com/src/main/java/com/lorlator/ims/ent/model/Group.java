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
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "comments",
    "sourcedid",
    "grouptype",
    "description",
    "org",
    "timeframe",
    "enrollcontrol",
    "email",
    "url",
    "relationship",
    "datasource",
    "extension"
})
@XmlRootElement(name = "group")
public class Group {

    // The CollapsedStringAdapter trims recstatus and collapses inner whitespace. For example, " 1
    // " reads as "1". It is an attribute, so it is not part of propOrder.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String recstatus;
    // Every element field must appear in propOrder with the same name. A missing or extra name
    // makes JAXBContext creation fail.
    protected Comments comments;
    // required is not checked on marshal without a schema, so an empty sourcedid list silently
    // emits no sourcedid element.
    @XmlElement(required = true)
    protected java.util.List<Sourcedid> sourcedid;
    protected java.util.List<Grouptype> grouptype;
    // A null description is likewise emitted as nothing rather than rejected.
    @XmlElement(required = true)
    protected Description description;
    // This is optional. Leaving it null omits the element.
    protected Org org;
    protected Timeframe timeframe;
    protected Enrollcontrol enrollcontrol;
    // email, url and datasource are plain element text and are not trimmed or normalized.
    protected String email;
    protected String url;
    // This is lazily created like sourcedid and grouptype. It has no setter, so it is mutated
    // through the returned list.
    protected java.util.List<Relationship> relationship;
    protected String datasource;
    // The extension may hold arbitrary mixed content, and bound objects in it can be any class
    // known to the context.
    protected Extension extension;

    /**
     * Gets the value of the recstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecstatus() {
        return recstatus;
    }

    /**
     * Sets the value of the recstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecstatus(String value) {
        this.recstatus = value;
    }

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
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sourcedid property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSourcedid().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Sourcedid }
     * 
     * 
     */
    public java.util.List<Sourcedid> getSourcedid() {
        // The first call allocates the list, so after a read, null and empty are no longer
        // distinguishable.
        if (sourcedid == null) {
            sourcedid = new ArrayList<Sourcedid>();
        }
        return this.sourcedid;
    }

    /**
     * Gets the value of the grouptype property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the grouptype property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGrouptype().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Grouptype }
     * 
     * 
     */
    public java.util.List<Grouptype> getGrouptype() {
        // Each entry is one grouptype element, written in list order.
        if (grouptype == null) {
            grouptype = new ArrayList<Grouptype>();
        }
        return this.grouptype;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link Description }
     *     
     */
    public Description getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link Description }
     *     
     */
    public void setDescription(Description value) {
        this.description = value;
    }

    /**
     * Gets the value of the org property.
     * 
     * @return
     *     possible object is
     *     {@link Org }
     *     
     */
    public Org getOrg() {
        return org;
    }

    /**
     * Sets the value of the org property.
     * 
     * @param value
     *     allowed object is
     *     {@link Org }
     *     
     */
    public void setOrg(Org value) {
        this.org = value;
    }

    /**
     * Gets the value of the timeframe property.
     * 
     * @return
     *     possible object is
     *     {@link Timeframe }
     *     
     */
    public Timeframe getTimeframe() {
        return timeframe;
    }

    /**
     * Sets the value of the timeframe property.
     * 
     * @param value
     *     allowed object is
     *     {@link Timeframe }
     *     
     */
    public void setTimeframe(Timeframe value) {
        this.timeframe = value;
    }

    /**
     * Gets the value of the enrollcontrol property.
     * 
     * @return
     *     possible object is
     *     {@link Enrollcontrol }
     *     
     */
    public Enrollcontrol getEnrollcontrol() {
        return enrollcontrol;
    }

    /**
     * Sets the value of the enrollcontrol property.
     * 
     * @param value
     *     allowed object is
     *     {@link Enrollcontrol }
     *     
     */
    public void setEnrollcontrol(Enrollcontrol value) {
        this.enrollcontrol = value;
    }

    /**
     * Gets the value of the email property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the relationship property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the relationship property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getRelationship().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Relationship }
     * 
     * 
     */
    public java.util.List<Relationship> getRelationship() {
        // The order of relationships in the list is the order they appear in the output.
        if (relationship == null) {
            relationship = new ArrayList<Relationship>();
        }
        return this.relationship;
    }

    /**
     * Gets the value of the datasource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatasource() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatasource(String value) {
        this.datasource = value;
    }

    /**
     * Gets the value of the extension property.
     * 
     * @return
     *     possible object is
     *     {@link Extension }
     *     
     */
    public Extension getExtension() {
        return extension;
    }

    /**
     * Sets the value of the extension property.
     * 
     * @param value
     *     allowed object is
     *     {@link Extension }
     *     
     */
    public void setExtension(Extension value) {
        this.extension = value;
    }

}
