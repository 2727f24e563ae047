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
    "scheme",
    "typevalue"
})
@XmlRootElement(name = "grouptype")
public class Grouptype {

    // This is an optional element that precedes typevalue, as fixed by propOrder.
    protected String scheme;
    // The schema requires at least one typevalue, but an empty list still marshals with no error
    // and no element.
    @XmlElement(required = true)
    protected java.util.List<Typevalue> typevalue;

    /**
     * Gets the value of the scheme property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * Sets the value of the scheme property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setScheme(String value) {
        this.scheme = value;
    }

    /**
     * Gets the value of the typevalue property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the typevalue property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypevalue().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Typevalue }
     * 
     * 
     */
    public java.util.List<Typevalue> getTypevalue() {
        // The list is created lazily and never returned as null. There is no setter, so changes go
        // through this list.
        if (typevalue == null) {
            typevalue = new ArrayList<Typevalue>();
        }
        return this.typevalue;
    }

}
