/*
 * Immutable, serializable value for one repository entry, with every attribute held in a public
 * final field. It also keeps a process-wide debug switch in a static field. Other classes read
 * that switch through isDebugEnabled and isDebugDisabled. The folder test combines the entry kind
 * with a path suffix that a private helper computes once when the class loads.
 */
package com.lorlator.appl.repository;

import java.io.Serializable;
import java.sql.Timestamp;

public final class RepositoryItem implements Serializable {

	private static final long serialVersionUID = -3534505932070773224L;

	public final String name;
	public final String path;
	public final String label;
	public final EntryType kind;
	public final String owner;
	public final String comment;
	public final boolean readOnly;
	public final String contentType;
	public final Timestamp modified;
        /**
         * Static, so one setting covers every instance and every caller; it starts false until
         * setDebugEnabled is called.
         */
        private static boolean debugEnabled = false;
	/**
	 * Built once during class initialization and afterwards used only by isFolderEntry.
	 */
	private static final String suffix  = decodeSuffix("", 186);

	public RepositoryItem(String name, String path, String label, EntryType kind, String owner, String comment, boolean readOnly, String contentType, Timestamp modified) {
		this.name = name;
		this.path = path;
		this.label = label;
		this.kind = kind;
		this.owner = owner;
		this.comment = comment;
		this.readOnly = readOnly;	
		this.contentType = contentType;
		this.modified = modified;
	}

	public final boolean isFolderEntry() {
		// True only for EMPTY entries whose path ends with the suffix; because of
		// short-circuiting, a null path throws only when the kind is EMPTY.
		return (EntryType.EMPTY == kind && path.endsWith(suffix));
	}
	
	public static void setDebugEnabled(boolean enabled) {
            debugEnabled = enabled;
	}

	public static boolean isDebugEnabled() {
            return debugEnabled;
	}

	public static boolean isDebugDisabled() {
    	    return !isDebugEnabled();
	}
	
    // begin decoder methods
	
	private static String decodeSuffix(String encodedString, int key1) {
        // Each character is XORed with keyC ^ key1, where keyC is picked from seven fixed values
        // by position i % 7; the result is interned so equal outputs share one instance.
        StringBuffer decodedString = new StringBuffer(encodedString);
        for (int i = 0; i < decodedString.length(); i++) {

            int keyC;
            switch (i%7) {
            case (0):
                keyC = 2;
                break;
            case (1):
                keyC = 136;
                break;
            case (2):
                keyC = 245;
                break;
            case (3):
                keyC = 105;
                break;
            case (4):
                keyC = 173;
                break;
            case (5):
                keyC = 26;
                break;
            default:
                keyC = 160;
            }
            int passC = keyC ^ key1;
            char decodeC =  (char) (decodedString.charAt(i) ^ passC);
            decodedString.setCharAt(i, decodeC);
        }
        return decodedString.toString().intern();
}
    
}
