/*
 * Binds the XML end element of a time frame: its text becomes value and its restrict attribute
 * becomes restrict, with JAXB reading and writing the fields directly in both directions.
 */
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
 * The end date of a time frame; restrict tells whether the date is enforced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "value"
})
@XmlRootElement(name = "end")
public class End {

    // On unmarshalling, the adapter turns each tab, carriage return and line feed in the attribute
    // into a space before the text is stored.
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String restrict;
    // Holds the element's own text content; the element has no child elements.
    @XmlValue
    protected String value;

    public String getRestrict() {
        return restrict;
    }

    public void setRestrict(String value) {
        this.restrict = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
