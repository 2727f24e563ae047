/*
 * Orders Named objects by the natural String order of their names, and reports a fixed label to
 * ViewContext on each comparison while SortKeys holds a non-null key array.
 */
package com.lorlator.util.order;

import com.lorlator.view.ViewContext;

import java.util.Comparator;

class NameComparator implements Comparator<Named> {
	private static final String label;

	static {
		// Decodes the label in place; every character is XORed with 189 and a rotating key.
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 7) {
				case 0:
					key = 201;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 253;
					break;
				case 4:
					key = 102;
					break;
				case 5:
					key = 52;
					break;
				default:
					key = 250;
					break;
			}
			chars[i] = (char) (chars[i] ^ (189 ^ key));
			i++;
		} while (i < chars.length);
		label = new String(chars).intern();
	}

	@Override
	public int compare(Named n1, Named n2) {
		int keys[] = SortKeys.getKeys();
		// The key array never changes the result; being non-null only triggers the report, so the
		// ordering is the same either way.
		int v = n1.getName().compareTo(n2.getName());
		if (keys != null) {
			ViewContext.report(label);
		}
		return(v);
	}

}
