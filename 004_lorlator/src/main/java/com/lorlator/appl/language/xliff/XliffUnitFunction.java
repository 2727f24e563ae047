/*
 * Turns one map entry, a message id mapped to a pair of strings, into an XLIFF 2 unit. The key
 * becomes the unit id, and the pair goes into one segment as source and target. Every element
 * comes from the owning format's XliffFactory. When an entry filter is given, whatever it looks up
 * for the id is passed to the format's applyAttributes, which adds it to the finished unit.
 */
package com.lorlator.appl.language.xliff;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.lorlator.appl.language.translation.EntryFilter;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;

import java.util.Map;

import oasis.names.tc.xliff.document._2.Segment;
import oasis.names.tc.xliff.document._2.Source;
import oasis.names.tc.xliff.document._2.Target;
import oasis.names.tc.xliff.document._2.Unit;

class XliffUnitFunction implements Function<Map.Entry<String, Pair<String, String>>, Unit> {

	final EntryFilter translator;
	final  XliffFormat          format;

	XliffUnitFunction( final XliffFormat frm, final EntryFilter trans ) {
		this.format = frm;
		translator = trans;
	}

	@Override
	public Unit apply( final Map.Entry<String, Pair<String, String>> entry ) {
		final ViewContext[] _st_ids = XliffFormat.getLogSink();
		final String id = entry.getKey();
		final Pair<String, String> strings = entry.getValue();

		// create the unit
		final Unit unit = format.XliffFactory.createUnit();
		unit.setId( id );

		// create the segment
		final Segment segment = format.XliffFactory.createSegment();
		final Source source = format.XliffFactory.createSource();
		// The pair's first string is the source text and its second is the target, so swapping
		// them in the caller's map would swap the languages in the output.
		source.getContent().add( strings.first );
		segment.setSource( source );
		final Target target = format.XliffFactory.createTarget();
		target.getContent().add( strings.second );
		segment.setTarget( target );

		// store the segment in the unit.
		unit.getSegmentOrIgnorable().add( segment );

		// Without a filter the unit keeps only its id and the single segment.
		if ( null != translator ) {
			final Optional dom = translator.lookup( id );
			format.applyAttributes( dom, unit );
		}

		if ( null == ViewContext.getCurrent() ) XliffFormat.setLogSink( new ViewContext[2] );

		return unit;
	}

}
