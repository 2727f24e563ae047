package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "begin")
public class Begin {

    // Tabs, carriage returns and line feeds in the restrict attribute become spaces on unmarshal,
    // so compare against a single-line form.
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String restrict;
    // Text content of the begin element. A class with an XmlValue field may carry only attributes
    // besides it, so no child element can be added here.
    @XmlValue
    protected String value;

    /**
     * Gets the value of the restrict property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRestrict() {
        return restrict;
    }

    /**
     * Sets the value of the restrict property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRestrict(String value) {
        this.restrict = value;
    }

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getvalue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setvalue(String value) {
        this.value = value;
    }

}
