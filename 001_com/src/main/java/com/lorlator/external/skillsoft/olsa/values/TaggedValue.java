/*
 * Holds an immutable serializable pair of a tag and a value. A static initializer builds a shared
 * interned message string once per class load. Each constructor call reports that message through
 * ViewContext.report only while the static holders array is non-null, so Weighting, which sets
 * that array, controls whether later TaggedValue instances report.
 */
package com.lorlator.external.skillsoft.olsa.values;

import com.lorlator.view.ViewContext;

import java.io.Serializable;

/**
 * A generic name-value pair.
 */
public final class TaggedValue implements Serializable {            
	private static final long serialVersionUID = 5782388194755045415L;
	public final String tag;
    public final Object value;
	/**
	 * Shared by all instances; only its null check matters, because the array's contents are never
	 * read.
	 */
	private static ViewContext[] holders;
	private static final String decoded;

	static {
		setHolders(null);
		char[] chars = "".toCharArray();
		int i = 0;
		// XOR-decodes the message text; the body always runs at least once
		do {
			int key;
			// The key repeats every seven indexes, so index 9 takes case 2, key 40.
			switch (i % 7) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 216;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 237;
					break;
				case 4:
					key = 149;
					break;
				case 5:
					key = 121;
					break;
				default:
					key = 70;
					break;
			}
			chars[i] = (char) (chars[i] ^ (20 ^ key));
			i++;
		} while (i < chars.length);
		// Interning returns the pooled canonical instance of the string.
		decoded = new String(chars).intern();
	}

	public static void setHolders(ViewContext[] ph) { holders = ph; } public static ViewContext[] getHolders() { return holders; }

    public TaggedValue(String tag, Object value) {
        super();
        this.tag = tag;
        ViewContext[] current = getHolders();
        this.value = value;
        if(current != null) {
        	ViewContext.report(decoded); 
        }
    }
}
