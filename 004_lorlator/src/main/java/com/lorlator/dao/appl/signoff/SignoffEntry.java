/*
 * Holds one sign-off record as read from storage and builds a display path for it on demand. The
 * constructor fills every field except pathParts, which must be set before getPath is called.
 * getPath joins the parts once, caches the text and returns the cached text on later calls.
 */
package com.lorlator.dao.appl.signoff;

import java.sql.Timestamp;
import java.util.List;

public class SignoffEntry {

	final String code;
	final String title;
	final Timestamp signedDate;
	final String signerName;
	final String signerTitle;
	final String comment;
	final boolean approved;
	final int pageCount;
	final boolean complete;
	/**
	 * Must be set and non-empty before getPath runs, because getPath reads the first part without
	 * a check.
	 */
	List<String> pathParts;
	/**
	 * Null until the first getPath call; later changes to pathParts or to the sequence flag do not
	 * alter it.
	 */
	String cachedPath;
	final Timestamp updatedDate;

	private static final String separator;

	// the separator text is stored masked and unmasked once on class load
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 9;
					break;
				case 1:
					mask = 214;
					break;
				case 2:
					mask = 215;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 115;
					break;
				case 5:
					mask = 250;
					break;
				default:
					mask = 88;
					break;
			}
			chars[index] = (char) (chars[index] ^ (188 ^ mask));
			index++;
		} while (index < chars.length);
		separator = new String(chars).intern();
	}

	/**
	 * updatedDate comes before complete in this parameter list, unlike the field order.
	 */
	SignoffEntry(String code, String title, Timestamp signedDate, String signerName, String signerTitle, String comment, boolean approved,
			int pageCount, Timestamp updatedDate, boolean complete) {
		this.code = code;
		this.title = title;
		this.signedDate = signedDate;
		this.signerName = signerName;
		this.signerTitle = signerTitle;
		this.comment = comment;
		this.approved = approved;
		this.pageCount = pageCount;
		this.updatedDate = updatedDate;
		this.complete = complete;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public Timestamp getSignedDate() {
		return signedDate;
	}

	public String getSignerName() {
		return signerName;
	}

	public String getSignerTitle() {
		return signerTitle;
	}

	public String getComment() {
		return comment;
	}

	public boolean isApproved() {
		return approved;
	}

	public int getPageCount() {
		return pageCount;
	}

	public boolean isComplete() {
		return complete;
	}

	public String getPath() {
		int flag = SequenceCounter.flag();
		if (cachedPath == null) {
			StringBuilder sb = new StringBuilder(pathParts.get(0));
			// With a zero flag, fewer than four parts are joined in full with '/', so [a, b, c]
			// gives "a/b/c".
			boolean shortPath = pathParts.size() < 4;
			if (shortPath) {
				for (int i = 1; i < pathParts.size(); i++) {
					sb.append('/');
					sb.append(pathParts.get(i));
					if (flag != 0) {
						break;
					}
				}
				shortPath = flag == 0;
			}
			// Four or more parts keep only the first, second and last, so [a, b, c, d, e] gives
			// "a/b", the separator, then "e"; the loop and flag are skipped.
			if (!shortPath) {
				sb.append('/');
				sb.append(pathParts.get(1));
				sb.append(separator);
				sb.append(pathParts.get(pathParts.size() - 1));
			}
			cachedPath = sb.toString();
		}
		return cachedPath;
	}

	public Timestamp getUpdatedDate() {
		return updatedDate;
	}

}
