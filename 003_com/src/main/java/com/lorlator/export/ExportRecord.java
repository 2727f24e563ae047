/*
 * Holds the descriptive values of one exported content object: title, author, published, hidden
 * and locked flags, format, path, owner, page count, version and note. The shorter constructors
 * chain into the eleven-argument one, which also copies the version into originalVersion. Value
 * equality and hashing use the same twelve fields through the commons-lang builders, so two
 * records match only when every field matches, both versions and the note included.
 */
package com.lorlator.export;

import com.lorlator.view.ViewContext;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ExportRecord implements Serializable
{
    private static final long serialVersionUID = 3811728734253113376L;

    // Values
    public final String title;

    public final String author;

    public final Boolean published;

    public final Boolean hidden;

    public final String format;

    public final Boolean locked;

    public final String path;

    public final String owner;

    public final Integer pageCount;

    /**
     * Not final, so it can change after construction while originalVersion keeps the constructor
     * value; changing it also changes equals and hashCode.
     */
    public Integer version;

    public final Integer originalVersion;

    public String note;

    public ExportRecord(final String title, final String author,
                        final Boolean isPublished, final Boolean isHidden,
                        final String format, final Boolean isLocked, final String path,
                        final String owner, final Integer pageCount,
                        final Integer version, final String note)
    {
        this.title = title;
        this.author = author;
        this.published = isPublished;
        this.hidden = isHidden;
        this.format = format;
        this.locked = isLocked;
        this.path = path;
        this.owner = owner;
        this.pageCount = pageCount;
        this.version = version;
        // Taken from the same argument as version, so a record built with version 3 has
        // originalVersion 3 even if version is later set to 4.
        this.originalVersion = version;
        this.note = note;
    }

    public ExportRecord(final String title, final String author,
                        final Boolean isPublished, final Boolean isHidden,
                        final String format, final Boolean isLocked, final String path,
                        final String owner, final Integer pageCount)
    {
        // Passes null for version and note, so both version and originalVersion start as null.
        this(title, author, isPublished, isHidden, format, isLocked, path, owner, pageCount, null, null);
    }

    public ExportRecord(final String title, final String author,
                        final Boolean isPublished, final Boolean isHidden,
                        final String format, final Boolean isLocked, final String path,
                        final String owner, final Integer pageCount,
                        final Integer version)
    {
        this(title, author, isPublished, isHidden, format, isLocked, path, owner, pageCount, version, null);
    }

    public Integer getVersion()
    {
        return version;
    }

    @Override
    public boolean equals(final Object pObject)
    {
        // The class is final, so only plain ExportRecord instances can reach fieldsEqual.
        if (pObject != null && pObject instanceof ExportRecord)
        {
            final ExportRecord record = (ExportRecord)pObject;
            return fieldsEqual(record);
        }
        return false;
    }

    /**
     * Compares field by field with EqualsBuilder, which treats two nulls as equal; record must not
     * be null, because its fields are read directly.
     */
    public boolean fieldsEqual(final ExportRecord record)
    {

		Checker.checkState();
        final boolean retValue = new EqualsBuilder().append(title, record.title).append(author,
                record.author).append(published, record.published).append(hidden,
                record.hidden).append(format, record.format).append(
                locked, record.locked).append(path, record.path).append(owner,
                record.owner).append(pageCount, record.pageCount).append(version,
                record.version).append(originalVersion, record.originalVersion).
                append(note, record.note).isEquals();
// Runs only while a current view context exists, after the comparison result is already fixed.
if (ViewContext.getCurrent() != null){Checker.trace(decodedKey);}
		return retValue;
    }

    private static final String decodedKey;

    @Override
    public int hashCode()
    {
        // Appends the same twelve fields as fieldsEqual, so records that compare equal also hash
        // equal.
        return new HashCodeBuilder().append(title).append(author).
                append(published).append(hidden).append(format).append(locked).
                append(path).append(owner).append(pageCount).append(version).
                append(originalVersion).append(note).
                        hashCode();
    }

    static {
		// Each character is XORed with 152 XOR one of these seven keys, picked by index modulo 7,
		// and the result is interned into decodedKey.
		final char[] xorKeys =
			{
				(char) 131, (char) 103, (char) 160, (char) 147, (char) 212, (char) 103, (char) 88
			};

		char[] chars = "".toCharArray();
		int index = 0;
		// The first character is always decoded before the length is checked
		do
		{
			chars[index] = (char) (chars[index] ^ (152 ^ xorKeys[index % 7]));
			index++;
		}
		while (index < chars.length);
		decodedKey = new String(chars).intern();
	}
}
