/*
 * Mutable bean holding a report's name, title, description, note and enabled flag. It also has a
 * class-wide int array exposed through static accessors.
 */
package com.lorlator.appl.transcript.report;

public class ReportMetadata
{

    protected String name;
    protected String title;
    protected String description;
    /**
     * Public, so it can be changed directly as well as through setNote.
     */
    public String note;
    /**
     * Defaults to false until setEnabled is called.
     */
    private boolean enabled;
    /**
     * Static, so one array is shared by all instances, and any caller of setCache replaces it for
     * everyone.
     */
    private static int[] cache;

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    static
    {
        if(getCache()!=null)
        {
            setCache(new int[1]);
        }
    }

    public static void setCache(int[] cache)
    {
        ReportMetadata.cache = cache;
    }

    public static int[] getCache()
    {
        return cache;
    }
}
