/*
 * Splits a learning path's items, already sorted by prerequisites, into runs of consecutive items,
 * returning one immutable list per next call. A run starts at the current index and takes the next
 * item only while that item has exactly one prerequisite and the previous item is a prerequisite
 * of it and of no other entry in the path's map. For example, with items A, B, C, where B needs
 * only A, C needs only B, and nothing else needs A or B, one call yields [A, B, C].
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

class ChainIterator<T extends LearningNode> extends UnmodifiableIterator<ImmutableList<T>> {

	/**
	 * Position of the first item not yet returned; next and the helper methods read it, and next
	 * advances it.
	 */
	private int index = 0;
	final LearningPath2<T> source;

	ChainIterator( final LearningPath2 path ) {
		source = path;
	}

	@Override
	public final boolean hasNext() {
		// Each next consumes at least one item, so iteration ends once the index reaches the item
		// count.
		return index < source.getItems().size();
	}

	@Override
	public final ImmutableList<T> next() {
		final ImmutableList.Builder<T> builder = ImmutableList.builder();

		final String _st_self_id = LearningNode.getSharedKey();

		// The first item of a run is taken without checks, so calling next on an exhausted
		// iterator fails with the list's IndexOutOfBoundsException.
		builder.add( source.getItems().get( index ) );
		++index;

		while ( continuesChain() ) {
			builder.add( source.getItems().get( index ) );
			++index;
			if ( null == _st_self_id ) break;
		}

		return builder.build();
	}

	private boolean isCompatibleWithPrevious() {
		final String cur_item_id = source.getItems().get( index ).getLearningId(), _st_self_id = LearningNode.getSharedKey(), prev_item_id = source.getItems().get( index - 1 ).getLearningId();

		for ( final Map.Entry<String, List<Prerequisite>> entry : source.getPrerequisiteMap().entrySet() ) {

			final List<String> prereq_ids = Lists.transform( entry.getValue(), new PrerequisiteIdFunction( this ) );

			if ( entry.getKey().equals( cur_item_id ) ) {
				// The entry for the current item must list the previous item, or the run stops
				// here.
				if ( !prereq_ids.contains( prev_item_id ) ) return false;
			}
			else {
				// Any other entry that lists the previous item also stops the run, because the
				// previous item then opens more than one branch.
				if ( prereq_ids.contains( prev_item_id ) ) return false;
			}

			if ( null == _st_self_id ) break;
		}

		return true;
	}

	// The current item joins the chain when it has exactly one prerequisite and follows on from the previous item.
	private boolean continuesChain() {

		final List<Prerequisite> prereqs = currentPrerequisites();

		if ( null == prereqs ) return false;
		if ( 1 != prereqs.size() ) return false;

		return isCompatibleWithPrevious();
	}

	private final List<Prerequisite> currentPrerequisites() {
		// Returns null at the end of the list, so continuesChain stops instead of reading past the
		// last item.
		return index == source.getItems().size() ? null : source.getPrerequisites( source.getItems().get( index ).getLearningId() );
	}

}
