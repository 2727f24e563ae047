/*
 * Binds an empty systemrole element whose only data is the required systemroletype attribute.
 */
package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "systemrole")
public class Systemrole {

    /**
     * CollapsedStringAdapter trims and collapses whitespace, so " a  b " is stored as "a b". The
     * required flag marks the attribute as mandatory in the generated schema.
     */
    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String systemroletype;

    public String getSystemroletype() {
        return systemroletype;
    }

    public void setSystemroletype(String systemroleType) {
        this.systemroletype = systemroleType;
    }

}
