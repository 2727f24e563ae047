/*
 * Turns one map entry of a key and a source/target text pair into an XLIFF unit. The key becomes
 * the unit id. The pair's first and second values become the source and target content of one
 * segment. Every object is built through the object factory of the XliffFormat passed in, and that
 * format also applies attributes from the content-mode lookup when there is one. While a view
 * context is current, each call also sets XliffFormat's static current key.
 */
package com.lorlator.appl.language.xliff;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.language.memory.ContentMode;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Map.Entry;

import oasis.names.tc.xliff.document._2.Segment;
import oasis.names.tc.xliff.document._2.Source;
import oasis.names.tc.xliff.document._2.Target;
import oasis.names.tc.xliff.document._2.Unit;

class XliffUnitConverter implements Function<Entry<String, Pair<String, String>>, Unit> {
	
	XliffUnitConverter(final XliffFormat context, final ContentMode translationMemory) {
		super();
		this.context = context;
		this.translationMemory = translationMemory;
	}

	@Override
	public Unit apply(final Entry<String, Pair<String, String>> src) {
	    String previousContext = XliffFormat.getCurrentKey();
		String key = src.getKey();
        Pair<String, String> seg = src.getValue();
		Unit result = context.objectFactory.createUnit();
		result.setId(key);
		Segment segment = context.objectFactory.createSegment();

		Source source = context.objectFactory.createSource();
		source.getContent().add(seg.first);
		segment.setSource(source);

		Target target = context.objectFactory.createTarget();
		target.getContent().add(seg.second);
		segment.setTarget(target);

		result.getSegmentOrIgnorable().add(segment);
		
		// Without a translation memory the unit keeps only its id and segment. With one, whatever
		// Optional the lookup for the same key returns is handed to applyAttributes.
		if(translationMemory != null) {
            Optional languageMemoryEntry = translationMemory.lookup(key);
            context.applyAttributes(languageMemoryEntry, result);
		}
		// The static current key changes only while a view context exists, so conversion outside a
		// view leaves it untouched.
		if(ViewContext.getCurrent() != null) 
		    XliffFormat.setCurrentKey(currentKeyValue);
		return result;
	}
	
	final ContentMode translationMemory;
	final XliffFormat context;
	private static final String currentKeyValue = decode("".toCharArray());

	// XOR-decodes an encoded string constant in place.
	private static String decode(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 227;
					break;
				case 1:
					key = 137;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 159;
					break;
				case 4:
					key = 187;
					break;
				case 5:
					key = 12;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ (67 ^ key));
		}
		// Interning makes equal decoded constants share one String instance.
		return new String(chars).intern();
	}

}
