package com.lorlator.ims.ent.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The postal address of a person: post office box, extended address, street lines, locality,
 * region, postal code and country, in that order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "pobox",
        "extadd",
        "street",
        "locality",
        "region",
        "pcode",
        "country"
})
@XmlRootElement(name = "adr")
public class Adr {

    // FIELD access binds these fields directly, so no accessors are needed; output follows
    // propOrder.
    protected String pobox;
    protected String extadd;
    // One entry per street line, in document order.
    protected java.util.List<String> street;
    protected String locality;
    protected String region;
    protected String pcode;
    protected String country;

}
