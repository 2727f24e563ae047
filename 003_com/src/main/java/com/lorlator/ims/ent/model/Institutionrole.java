package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "institutionrole")
public class Institutionrole {

    /**
     * Both attributes are required only at schema level. A null value is simply not written when
     * marshalling without validation.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String primaryrole;
    /**
     * This is an attribute-only type with an empty propOrder, so adding an element field would
     * also need a propOrder entry.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String institutionroletype;

    /**
     * Gets the value of the primaryrole property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryrole() {
        return primaryrole;
    }

    /**
     * Sets the value of the primaryrole property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryrole(String value) {
        this.primaryrole = value;
    }

    /**
     * Gets the value of the institutionroletype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstitutionroletype() {
        return institutionroletype;
    }

    /**
     * Sets the value of the institutionroletype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstitutionroletype(String value) {
        this.institutionroletype = value;
    }

}
