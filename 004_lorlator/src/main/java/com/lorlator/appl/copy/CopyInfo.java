/*
 * Holds a serializable entry made of key, value, kind, note and update timestamp. It also holds
 * one static guard integer shared by the whole process, which DocumentCopier reads before each of
 * its copy loops. The guard is 93 after class load until setGuard changes it, and getLockCode
 * turns it into 0 or 36.
 */
package com.lorlator.appl.copy;

import java.io.Serializable;
import java.sql.Timestamp;

public class CopyInfo
    implements Serializable
{

    /**
     * A fixed serialVersionUID keeps serialized instances readable for as long as the class keeps
     * this value.
     */
    private static final long serialVersionUID = -1933442993002649676L;
    private String key;
    private String value;
    private String kind;
    private Timestamp updatedAt;
    private String note;
    /**
     * Shared by every instance and every thread. An int static starts at 0, so the static block
     * below sees 0 at class load and sets it to 93.
     */
    private static int guard;

    static 
    {
        if (guard == 0)
            guard = 93;
    }

    public CopyInfo()
    {
        // Every String field starts as the empty string rather than null, so getters return "" on
        // a fresh instance; only updatedAt starts null.
        key = "";
        value = "";
        kind = "";
        updatedAt = null;
        note = "";
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getKind()
    {
        return kind;
    }

    public void setKind(String kind)
    {
        this.kind = kind;
    }

    public Timestamp getUpdatedAt()
    {
        return updatedAt;
    }

    public void setUpdatedAt(Timestamp timestamp)
    {
        updatedAt = timestamp;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    /**
     * Any value is accepted. Passing 0 makes getLockCode return 36, and every nonzero value makes
     * it return 0.
     */
    public static void setGuard(int i) {
        guard = i;
    }

    public static int getGuard() {
        return guard;
    }

    // 36 while the guard is unset, otherwise 0
    public static int getLockCode() {
        if (getGuard() == 0)
            return 36;
        return 0;
    }
}
