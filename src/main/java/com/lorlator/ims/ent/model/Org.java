/*
 * Binds an XML org element: the organisation's name, a repeatable unit, a type and an id. JAXB
 * fills the fields directly, in that order. The unit list has no setter and is filled through its
 * getter.
 */
package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "orgname",
    "orgunit",
    "type",
    "id"
})
@XmlRootElement(name = "org")
public class Org {

    protected String orgname;
    protected java.util.List<String> orgunit;
    protected String type;
    protected String id;

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String value) {
        this.orgname = value;
    }

    // Creates the list on first access, so the getter never returns null; the caller's additions
    // go into this live list.
    public java.util.List<String> getOrgunit() {
        if (orgunit == null) {
            orgunit = new ArrayList<String>();
        }
        return this.orgunit;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
