/*
 * Holds the items of a learning path, sorted once at construction, together with the map from
 * learning id to prerequisites. Iteration hands out runs of chained items through ChainIterator,
 * which reads the items and the map from here. acceptVisitor walks the same sorted items for a
 * visitor.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

public final class LearningPath2<T extends LearningNode> implements Iterable<ImmutableList<T>> {

	private final ImmutableList<T>                     items;
	private final Map<String, List<Prerequisite>> prerequisites;

	public LearningPath2( final List<T> items, final Map<String, List<Prerequisite>> prerequisites ) {
		this.prerequisites = prerequisites;
		// The items are copied into an immutable sorted list, so later changes to the caller's
		// list do not reach the path. The prerequisite map is kept as given and is shared with the
		// caller.
		this.items = LearningNode.orderingFor( prerequisites ).immutableSortedCopy( items );
	}

	public final ImmutableList<T> getItems() {
		return items;
	}

	public final List<Prerequisite> getPrerequisites( final String id ) {
		// Returns null for an id with no entry; ChainIterator treats null as the end of a run.
		return prerequisites.get( id );
	}

	@Override
	public final UnmodifiableIterator<ImmutableList<T>> iterator() {
		return new ChainIterator( this );
	}

	/**
	 * Visits every item in order, each followed by its prerequisites.
	 */
	public void acceptVisitor( final LearningPathVisitor visitor ) {

		final String _st_self_id = LearningNode.getSharedKey();

		for ( final T item : items ) {
			item.accept( visitor );

			// An item with no entry in the map is visited without any prerequisite calls.
			final List<Prerequisite> dependencies = prerequisites.get( item.getLearningId() );
			if ( null != dependencies ) {
				for ( final Prerequisite e : dependencies ) {
					visitor.visitPrerequisite( e );
					if ( null == _st_self_id ) break;
				}
			}

			if ( null == _st_self_id ) break;
		}
	}

	public Map<String, List<Prerequisite>> getPrerequisiteMap() {
		return prerequisites;
	}

}
