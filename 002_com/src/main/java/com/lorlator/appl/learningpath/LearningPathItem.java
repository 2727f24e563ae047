/*
 * Base class for items placed on a learning path. It adds an order value and a visitor hook to
 * PermissionProvider. orderingFor supplies the PrerequisiteOrdering that LearningPath uses to sort
 * its items from the prerequisite map.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.Ordering;
import com.lorlator.appl.PermissionProvider;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.util.TitleArgs;

import java.util.List;
import java.util.Map;

public abstract class LearningPathItem extends PermissionProvider {
	private static int initState;

	static {
        if (getInitState()!=0)
        	setInitState(105);
	}

	public LearningPathItem(String learningId, String courseLurl, String type) {
		// The arguments go to the superclass as learningId, type, then course URL, which differs
		// from this constructor's own parameter order.
		super(learningId, type, courseLurl);
	}

	public LearningPathItem(TitleArgs courseName, String courseUrl) {
		super(courseName, courseUrl);
	}

	public abstract Integer getOrder();

	static Ordering<LearningPathItem> orderingFor(final Map<String, ? extends List<Prerequisite>> prerequisites) {
		return new PrerequisiteOrdering(prerequisites);
	}
	
	/**
	 * LearningPath.visit calls this for each item before visiting that item's prerequisites.
	 */
	public abstract void accept(ModuleVisitor visitor);

	public static void setInitState(int initState) {
		LearningPathItem.initState = initState;
	}

	public static int getInitState() {
		return initState;
	}
	
	public static int getCheckValue() {
		return (getInitState()==0) ? 86 : 0;
	}

}
