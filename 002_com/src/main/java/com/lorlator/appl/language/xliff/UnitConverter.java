/*
 * Turns one map entry, keyed by unit id with a pair of source and target strings, into an XLIFF 2
 * Unit that holds a single segment. Every element is built through the parent format's
 * coreFactory. When a translation lookup is given, the attributes found for the id are applied to
 * the unit through the parent.
 */
package com.lorlator.appl.language.xliff;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.language.translation.TranslationLookup;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Map;

import oasis.names.tc.xliff.document._2.Segment;
import oasis.names.tc.xliff.document._2.Source;
import oasis.names.tc.xliff.document._2.Target;
import oasis.names.tc.xliff.document._2.Unit;

class UnitConverter implements Function<Map.Entry<String,Pair<String,String>>,Unit> {
	
	final XliffFormat parent;
	final TranslationLookup translations;
	private static final String tag = "";
	
	UnitConverter(XliffFormat parent, TranslationLookup translations) {
		this.parent=parent;
		this.translations=translations;
	}

	@Override
	public Unit apply(Map.Entry<String,Pair<String,String>> entry) {
		final String id=entry.getKey();
		final Pair<String,String> strings=entry.getValue();
		final Unit unit=parent.coreFactory.createUnit();
		unit.setId(id);
		final Segment segment=parent.coreFactory.createSegment();
		Source source=parent.coreFactory.createSource();
		// The pair's first string becomes the source content and its second the target content,
		// each taken as is.
		source.getContent().add(strings.first);
		segment.setSource(source);
		Target target=parent.coreFactory.createTarget();
		target.getContent().add(strings.second);
		segment.setTarget(target);
		unit.getSegmentOrIgnorable().add(segment);
		// A null lookup is allowed and skips attribute handling, so the unit then carries only its
		// id and segment.
		if (translations!=null) {
			Optional attributes=translations.lookup(id);
			parent.applyAttributes(attributes, unit);
		}
		// Without a current view context, the format's context is set to the tag
		if(ViewContext.current() == null) {
			XliffFormat.setContext(tag);
		}
		return unit;
	}
	

}
