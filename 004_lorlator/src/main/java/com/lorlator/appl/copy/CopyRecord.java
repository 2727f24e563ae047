/*
 * Holds ten fields of one copied record, all set at once by the constructor and each readable and
 * writable through getters and setters. toString joins a static prefix, built once when the class
 * loads, with the label and an optional memo. clearRemark and isRemarkEmpty work on the remark
 * field, which has no plain getter, and clearRemark also reads the shared CopyInfo guard.
 */
package com.lorlator.appl.copy;

import com.lorlator.util.Validate;

import java.sql.Timestamp;

public class CopyRecord
{

    private String code;
    private String title;
    private String category;
    private String subject;
    private Timestamp date;
    private String status;
    private String label;
    private String memo;
    private String remark;
    private String owner;

    /**
     * Stores every argument as given, with no null checks or copying, so a null here stays null
     * until a setter replaces it.
     */
    public CopyRecord(String code, String title, String category, String subject, Timestamp date, String status, String label, String memo, String remark, String owner)
    {
        this.code = code;
        this.title = title;
        this.category = category;
        this.subject = subject;
        this.date = date;
        this.status = status;
        this.label = label;
        this.memo = memo;
        this.remark = remark;
        this.owner = owner;
    }

    public String toString()
    {
        // The memo is appended only when Validate.isBlank(memo) is false. For example, label "A"
        // with memo "B" gives prefix + "AB", and label "A" with a blank memo gives prefix + "A". A
        // null label is appended as the text "null".
        return prefix + label + (Validate.isBlank(memo) ? "" : "" + memo + "");
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public Timestamp getDate()
    {
        return date;
    }

    public void setDate(Timestamp date)
    {
        this.date = date;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    public boolean isRemarkEmpty()
    {
        // True only for a remark that is non-null and exactly ""; a null remark gives false.
        return remark != null && remark.equals("");
    }

    /**
     * Leaves remark as "" for every combination of empty and guard. When empty is true and the
     * guard is nonzero, the early return only skips a second, identical assignment.
     */
    public void clearRemark(boolean empty)
    {
		int g = CopyInfo.getGuard();
        if(empty)
        {
            remark = "";
			if(g != 0) return;
        }
		remark = "";
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    /**
     * Assigned once by the static block below and then shared, read-only, by every toString call.
     */
    private static final String prefix;

    // Decodes the prefix: each char is XORed with 42 and a key cycling over seven values
    static 
    {
        char[] chars = "".toCharArray();
        // The position's remainder mod 7 selects the key, so indices 0, 7 and 14 all use 89, and
        // index 8 uses 180.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 7)
            {
            case 0:
                key = 89;
                break;
            case 1:
                key = 180;
                break;
            case 2:
                key = 128;
                break;
            case 3:
                key = 21;
                break;
            case 4:
                key = 201;
                break;
            case 5:
                key = 69;
                break;
            default:
                key = 7;
                break;
            }
            // XORing with 42 ^ key gives the same result as XORing with 42 and then with key. Both
            // values are below 256, so only the low byte of each char can change.
            chars[i] = (char)(chars[i] ^ (42 ^ key));
        }
        // intern returns the pooled instance of the result, so equal strings share one object.
        prefix = (new String(chars).intern());
    }
}
