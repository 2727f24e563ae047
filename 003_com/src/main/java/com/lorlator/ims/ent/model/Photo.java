/*
 * Binds a photo element with an optional imgtype attribute and one extref child element, accessed
 * by field through JAXB.
 */
package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "extref"
})
@XmlRootElement(name = "photo")
public class Photo {

    // On unmarshalling, NormalizedStringAdapter turns tab, carriage return and line feed
    // characters in imgtype into spaces but keeps leading and trailing spaces.
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String imgtype;
    // extref is stored as the element's text without any whitespace processing.
    @XmlElement(required = true)
    protected String extref;

    public String getImgtype() {
        return imgtype;
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    public String getExtref() {
        return extref;
    }

    public void setExtref(String extref) {
        this.extref = extref;
    }

}
