/*
 * Base type for items of a learning path. Subclasses supply an order number and accept a visitor,
 * and orderingFor gives the prerequisite-based ordering that LearningPath2 uses to sort its items.
 * A static string, set to empty when the class loads, is shared by every node and read by the path
 * classes.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.Ordering;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.util.AttributeValue;

import java.util.List;
import java.util.Map;

public abstract class LearningNode extends LearningObject implements Sequenceable {

	private static String _st_self_id;

	static {
		if ( null == getSharedKey() ) setSharedKey( "" );
	}

	public LearningNode( final String name, final String code, final String id ) {
		// The superclass receives id before code, the reverse of this constructor's parameter
		// order.
		super( name, id, code );
	}

	public LearningNode( final AttributeValue modelAndId, final String key ) {
		super( modelAndId, key );
	}

	public abstract Integer getOrder();

	/**
	 * Every call returns a new PrerequisiteOrdering over the given map.
	 */
	static Ordering<LearningNode> orderingFor( final Map<String, ? extends List<Prerequisite>> prerequisites ) {
		return new PrerequisiteOrdering( prerequisites );
	}

	public abstract void accept( final LearningPathVisitor visitor );

	public static void setSharedKey( final String _st_self_id ) {
		LearningNode._st_self_id = _st_self_id;
	}

	public static String getSharedKey() {
		return _st_self_id;
	}

}
