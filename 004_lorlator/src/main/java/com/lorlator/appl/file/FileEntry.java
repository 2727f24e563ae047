/*
 * Immutable record of one file row (key, title, folder, kind, parent, label, hidden flag,
 * description, modification time) that FileRowProcessor builds from query results. A class-wide
 * int array lives in a static field behind setKeys and getKeys. The static initializer sets it to
 * null, and FileRowProcessor and FileSummary read it to choose branches. isSystemFile checks the
 * title against a suffix that decode produces once, at class load.
 */
package com.lorlator.appl.file;

import java.io.Serializable;
import java.sql.Timestamp;

    public final class FileEntry implements Serializable {

	private static final long serialVersionUID = -3534505932070773224L;
	static { setKeys(null);
	};
	
	public final String key;
	public final String title;
	public final String folder;
	public final Entity kind;
	public final String parent;
	public final String label;
	public final boolean hidden;
	public final String description;
	public final Timestamp modified;


	public FileEntry(final String key, final String title, final String folder, final Entity kind, final String parent, final String label, final boolean hidden, String description, final Timestamp modified) {
		this.key = key;
		this.title = title;
		this.folder = folder;
		this.kind = kind;
		this.parent = parent;
		this.label = label;
		this.hidden = hidden;
		this.description = description;
		this.modified = modified;
	}

	/**
	 * True only for FILE entries whose title ends with the decoded suffix; the kind test runs
	 * first, so a non-FILE entry with a null title returns false instead of throwing.
	 */
	public final boolean isSystemFile() {
		return (Entity.FILE == this.kind && this.title.endsWith(FileEntry.suffix));
	}

	private static final String suffix = decode("");
	/**
	 * Shared by every instance; null after class initialization until setKeys stores the caller's
	 * array reference.
	 */
	private static int[] keys;
	public static void setKeys(int[] keys) {
		FileEntry.keys = keys;
	}

	public static int[] getKeys() {
		return FileEntry.keys;
	}

	// XOR-decodes a stored string
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask is picked by i % 7, so positions 0, 7, 14 and so on share one mask.
			switch (i % 7) {
			case 0:
				mask = 216;
				break;
			case 1:
				mask = 43;
				break;
			case 2:
				mask = 25;
				break;
			case 3:
				mask = 219;
				break;
			case 4:
				mask = 48;
				break;
			case 5:
				mask = 89;
				break;
			default:
				mask = 79;
				break;
			}
			// XOR is its own inverse, so the same per-position key applied twice restores each
			// character; output length always equals input length.
			chars[i] = (char) (chars[i] ^ (225 ^ mask));
		}
		return new String(chars).intern();
	}

}
