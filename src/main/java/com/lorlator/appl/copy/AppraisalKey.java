package com.lorlator.appl.copy;

/**
 * The key of an appraisal an appraisal action works on: its primary and its secondary part.
 */
public class AppraisalKey
{
    /**
     * Both parts are kept exactly as given; nothing here checks them.
     */
    private final String primary;
    private final String secondary;

    public AppraisalKey(String primary, String secondary)
    {
        this.primary = primary;
        this.secondary = secondary;
    }

    public String getPrimary()
    {
        return primary;
    }

    public String getSecondary()
    {
        return secondary;
    }
}
