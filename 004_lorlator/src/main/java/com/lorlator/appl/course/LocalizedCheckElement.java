/*
 * Renders one checkable course entry. At class load a resource key is computed once; each render
 * looks that key up in the view context to get an image string. It then passes that string, the
 * text, the link, the checked state and the first/last flags to CourseElements.create, which
 * builds the element.
 */
package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;
import com.lorlator.view.course.elements.CourseElements;

import org.apache.ecs.Element;

public class LocalizedCheckElement implements Renderable {
    private boolean flagFirst;
    private boolean flagLast;
	private  String text;
	private  String link;
	private  boolean checked;
	private static final String resourceKey = decode("".toCharArray());

	// XOR-decodes the obfuscated string; at least one character is always processed
	private static String decode(char[] chars) {
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0: mask = 156; break;
				case 1: mask = 191; break;
				case 2: mask = 104; break;
				case 3: mask = 61; break;
				case 4: mask = 162; break;
				case 5: mask = 33; break;
				default: mask = 182; break;
			}
			// The mask cycles every seven positions and is combined with 245 before each character
			// is XORed in place.
			chars[i] = (char) (chars[i] ^ (245 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * The parameter order (text, checked, link, ...) differs from the field order, so callers must
	 * pass checked before link.
	 */
	public LocalizedCheckElement(String text, boolean checked, String link, boolean flagFirst, boolean flagLast) {
	    this.text=text;
	    this.link=link;
	    this.flagFirst=flagFirst;
	    this.flagLast=flagLast;
	    this.checked=checked;
	}
	
	@Override
	public Element render(ViewContext z) {
		// The key is resolved on every render, so the image string follows the context's current
		// resources.
		String img = z.getResourceString(resourceKey);
		return CourseElements.create(z, img, text, link, checked, flagFirst, flagLast);
	}
  
 	
}
