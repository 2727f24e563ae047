/*
 * Holds a report list paired with a fractional share, both fixed at construction. Building one
 * also touches static state: it reads Scope's shared session value and, when a current ViewContext
 * exists, overwrites that session value with this class's label, which every later Scope caller
 * then sees.
 */
package com.lorlator.external.skillsoft.olsa.records;

import com.lorlator.external.skillsoft.olsa.ReportList;
import com.lorlator.view.ViewContext;

import java.io.Serializable;

import org.apache.commons.lang3.math.Fraction;

public final class Allocation implements Serializable {
	private static final long serialVersionUID = 2095414504151966002L;
	
	/**
	 * Computed once in the static block below and interned; the constructor stores it as Scope's
	 * session value.
	 */
	private static final String label;
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// decodes the label in place; the first character is always processed
		do {
			int key;
			switch (index % 7) {
				case 0:
					key = 201;
					break;
				case 1:
					key = 193;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 119;
					break;
				case 4:
					key = 90;
					break;
				case 5:
					key = 155;
					break;
				default:
					key = 246;
					break;
			}
			chars[index] = (char) (chars[index] ^ (96 ^ key));
			index++;
		} while (index < length);

		label = new String(chars).intern();
	}
	public Allocation(ReportList reportList, Fraction share) {
		String before = Scope.getCurrentSession();
		this.target = reportList;
		this.share = share;
		if (ViewContext.getCurrent() != null) {
			// This write is shared by the whole class loader, so it replaces whatever session
			// another caller set.
			Scope.setCurrentSession(label);
		}
	}
	
	public final ReportList target;
	public final Fraction share;

}
