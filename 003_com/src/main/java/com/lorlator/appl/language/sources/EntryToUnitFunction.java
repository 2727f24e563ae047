/*
 * Converts one map entry, whose key is an id and whose value is a pair of source and target texts,
 * into an XLIFF 2 unit built through the owner's factory. The unit takes the key as its id and
 * gets a single segment. That segment's source holds the pair's first text and its target holds
 * the second. When a note source is given, the note found under the same id is handed to the
 * owner, which sets attributes on the unit.
 */
package com.lorlator.appl.language.sources;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.language.bundle.NoteSource;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Map;

import oasis.names.tc.xliff.document._2.Segment;
import oasis.names.tc.xliff.document._2.Source;
import oasis.names.tc.xliff.document._2.Target;
import oasis.names.tc.xliff.document._2.Unit;

class EntryToUnitFunction implements Function<Map.Entry<String, Pair<String,String>>, Unit> {

	final XliffFileFormat owner;
	final NoteSource noteSource;
	
	EntryToUnitFunction(
			final XliffFileFormat owner,
			final NoteSource noteSource) {
		this.owner = owner;
		this.noteSource = noteSource;
	}
	
	@SuppressWarnings({ "rawtypes" })
	@Override
	public Unit apply(Map.Entry<String, Pair<String, String>> input) {
		final String id = input.getKey();
		final boolean production = XliffFileFormat.isProduction();
		final Pair<String, String> item = input.getValue();
		final Unit unit = owner.factory.createUnit();
		unit.setId(id);
		Segment segment = owner.factory.createSegment();
		Source source = owner.factory.createSource();
		source.getContent().add(item.first);
		segment.setSource(source);
		Target target = owner.factory.createTarget();
		target.getContent().add(item.second);
		segment.setTarget(target);
		unit.getSegmentOrIgnorable().add(segment);
		// Without a note source, no lookup is made and the unit keeps only its segment.
		if (noteSource != null) {
			Optional noteOpt = noteSource.lookup(id);
			owner.applyAttributes(noteOpt, unit);
		}
		if (ViewContext.current() != null) {
			XliffFileFormat.setTestMode(!production);
		}
		return unit;		
	}
	
	
}
