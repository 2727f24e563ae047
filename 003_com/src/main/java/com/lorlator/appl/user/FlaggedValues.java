/*
 * Serializable mutable pair of a string array and a nullable Boolean flag. The getter returns the
 * stored array itself, so the caller's changes to it show in the object.
 */
package com.lorlator.appl.user;

import java.io.Serializable;

public
class FlaggedValues
  implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -4093613006459167040L;

    String[] values;
    Boolean flag;

    public
    FlaggedValues(final String[] values, final Boolean flag)
    {
        this.values = values;
        this.flag   = flag;
    }

    public
    String[] getValues()
    {
        return values;
    }
    public
    void setValues(final String[] values)
    {
        this.values = values;
    }

    public
    Boolean getFlag()
    {
        return flag;
    }
    public
    void setFlag(final Boolean flag)
    {
        this.flag = flag;
    }
}
