/*
 * Holds the settings of one review section: name, optional template, scope, visibility, edit, lock
 * and visible flags, history option, rating scale and text, copy flags, sort order and page size.
 * Most fields have setters, but sortOrder and pageSize are set only through the full constructor
 * and are 0 after the no-argument one. Identity rests on the name alone: equals and hashCode
 * ignore every other field. Two options with the same name but different settings therefore
 * compare equal and share a hash code.
 */
package com.lorlator.appl.appraisal;

public class ReviewOptions
{
    private int sortOrder;

    private String name;

    /**
     * Null by default; getTemplateName checks for this and returns null instead of calling the
     * template.
     */
    private FieldValue template = null;

    /**
     * These defaults apply only with the no-argument constructor; the full constructor overwrites
     * every field with its arguments, nulls included.
     */
    private ReviewScope scope = ReviewScope.BOTH;

    private AccessScope visibility = AccessScope.ALL;

    private boolean editable = false;

    private boolean locked = false;

    private boolean visible = false;

    /**
     * Each instance gets its own new NaOption built with false, so instances from the default
     * constructor do not share one.
     */
    private NaOption history = new NaOption(false);

    private boolean required = true;

    private boolean defaultFlag = true;

    private RatingBasis ratingScale = RatingBasis.NONE;

    private String ratingText = "";

    private boolean copyable = false;

    private boolean autoCopy = false;

    private int pageSize;

    public ReviewOptions()
    {
    }

    public ReviewOptions(String name, FieldValue template, ReviewScope scope, AccessScope visibility,
            boolean editable, boolean locked, boolean visible, NaOption history, boolean required,
            boolean defaultFlag, RatingBasis ratingScale, String ratingText, boolean copyable,
            boolean autoCopy, int sortOrder, int pageSize)
    {
        this.name = name;
        this.template = template;
        this.scope = scope;
        this.visibility = visibility;
        this.editable = editable;
        this.locked = locked;
        this.visible = visible;
        this.history = history;
        this.required = required;
        this.defaultFlag = defaultFlag;
        this.ratingScale = ratingScale;
        this.ratingText = ratingText;
        this.copyable = copyable;
        this.autoCopy = autoCopy;
        this.sortOrder = sortOrder;
        this.pageSize = pageSize;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTemplateName()
    {
        if (template == null)
        {
            return null;
        }
        return template.getName();
    }

    public ReviewScope getScope()
    {
        return scope;
    }

    public void setScope(ReviewScope scope)
    {
        this.scope = scope;
    }

    public AccessScope getVisibility()
    {
        return visibility;
    }

    /**
     * Calls getCode on visibility directly, so visibility must be non-null here.
     */
    public String getVisibilityName()
    {
        return visibility.getCode();
    }

    public void setVisibility(AccessScope visibility)
    {
        this.visibility = visibility;
    }

    public FieldValue getTemplate()
    {
        return template;
    }

    public void setTemplate(FieldValue template)
    {
        this.template = template;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public NaOption getHistory()
    {
        return history;
    }

    public void setHistory(NaOption history)
    {
        this.history = history;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public boolean isDefaultFlag()
    {
        return defaultFlag;
    }

    public void setDefaultFlag(boolean defaultFlag)
    {
        this.defaultFlag = defaultFlag;
    }

    public RatingBasis getRatingScale()
    {
        return ratingScale;
    }

    /**
     * A null ratingScale, which can come from the full constructor or from setRatingScale(null),
     * reports the code of RatingBasis.NONE instead of throwing.
     */
    public String getRatingScaleName()
    {
        if (ratingScale == null)
        {
            return RatingBasis.NONE.getCode();
        }
        return ratingScale.getCode();
    }

    public void setRatingScale(RatingBasis ratingScale)
    {
        this.ratingScale = ratingScale;
    }

    public String getRatingText()
    {
        return ratingText;
    }

    public void setRatingText(String ratingText)
    {
        this.ratingText = ratingText;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only name feeds the hash, which keeps it consistent with equals; a null name gives 31 *
        // 1 + 0 = 31.
        result = prime * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Uses instanceof rather than comparing classes, so a subclass instance with the same name
        // also compares equal.
        if (!(obj instanceof ReviewOptions))
        {
            return false;
        }
        ReviewOptions other = (ReviewOptions) obj;
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // StringBuilder appends a null name as the text null.
        return (new StringBuilder(
                TO_STRING_PREFIX)).append(name).append(
                "").toString();
    }

    private static final String TO_STRING_PREFIX;

    /**
     * Runs when the class initializes, so the prefix is ready before any call to toString.
     */
    static
    {
        TO_STRING_PREFIX = decode("".toCharArray());
    }

    /**
     * Unmasks an XOR-encoded string constant.
     */
    private static String decode(char[] chars)
    {
        // Each character is XORed with 62 ^ mask, where mask cycles through seven values by
        // position. The array passed in is overwritten, and the resulting string is interned.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 187;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 230;
                    break;
                case 3:
                    mask = 172;
                    break;
                case 4:
                    mask = 178;
                    break;
                case 5:
                    mask = 191;
                    break;
                default:
                    mask = 179;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (62 ^ mask));
        }
        return new String(chars).intern();
    }

    public boolean isCopyable()
    {
        return copyable;
    }

    public void setCopyable(boolean copyable)
    {
        this.copyable = copyable;
    }

    public boolean isAutoCopy()
    {
        return autoCopy;
    }

    public void setAutoCopy(boolean autoCopy)
    {
        this.autoCopy = autoCopy;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public int getPageSize()
    {
        return pageSize;
    }
}
