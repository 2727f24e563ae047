/*
 * Binds a userid element. Its text becomes value, and four optional attributes, useridtype,
 * password, pwencryptiontype and authenticationtype, become strings of the same name. Each
 * accessor reads or writes one field, with no checks or conversion.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "value"
})
@XmlRootElement(name = "userid")
public class Userid {

    // Every attribute here uses NormalizedStringAdapter. It replaces tab, carriage return and line
    // feed with spaces but keeps surrounding spaces, so "a\tb " becomes "a b ".
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String useridtype;
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String password;
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String pwencryptiontype;
    @XmlAttribute
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    protected String authenticationtype;
    // The text value has no adapter, so whitespace around it is kept exactly as it appears in the
    // document.
    @XmlValue
    protected String value;

    public String getUseridtype() {
        return useridtype;
    }

    public void setUseridtype(String useridtype) {
        this.useridtype = useridtype;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPwencryptiontype() {
        return pwencryptiontype;
    }

    public void setPwencryptiontype(String pwencryptiontype) {
        this.pwencryptiontype = pwencryptiontype;
    }

    public String getAuthenticationtype() {
        return authenticationtype;
    }

    public void setAuthenticationtype(String authenticationtype) {
        this.authenticationtype = authenticationtype;
    }

    public String getvalue() {
        return value;
    }

    public void setvalue(String value) {
        this.value = value;
    }

}
