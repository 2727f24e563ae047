/*
 * Binds a values element with a required valuetype attribute and the child elements list, min and
 * max, in that order.
 */
package com.lorlator.ims.ent.model;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "list",
        "min",
        "max",
})
@XmlRootElement(name = "values")
public class Values {

    @XmlAttribute(required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String valuetype;
    // The element type here is the package's own List class. java.util.List is written out in full
    // so the two names do not clash.
    protected java.util.List<List> list;
    // min and max are kept as text, with no numeric parsing and no check that min is below max.
    protected String min;
    protected String max;

    public String getValuetype() {
        return valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    // Creates the list on first call and returns the field itself, so callers add entries to it,
    // since no setter exists.
    public java.util.List<List> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return this.list;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

}
