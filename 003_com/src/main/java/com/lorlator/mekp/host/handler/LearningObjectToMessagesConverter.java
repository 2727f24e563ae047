package com.lorlator.mekp.host.handler;

import com.google.common.base.Function;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CompositeEnrollment;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.ContextManager;
import com.lorlator.mekp.common.messages.LearningObjectMessage;
import com.lorlator.report.labels.LabelMapBuilder;
import com.lorlator.report.labels.NameCache;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Function object that converts a single <code>Enrollment</code> that has one or many CourseSession objects
 * to a collection of LearningObjectMessages.
 */
class LearningObjectToMessagesConverter implements Function<Enrollment, List<LearningObjectMessage>>
{
	private final NameCache nameCache;
	private final ContextSettings config;
	private final ContextManager appContext;
	private final ResourceBundle bundle;

	LearningObjectToMessagesConverter(NameCache nameCache, ContextSettings config, ContextManager appContext, ResourceBundle bundle)
	{
		this.nameCache = nameCache;
		this.config = config;
		this.appContext = appContext;
		this.bundle = bundle;
	}

	/**
	 * This returns a collection of the LearningObjectMessages. If the enrollment is a curriculum, one message is
	 * returned for each of its CourseSessions. Otherwise a list of a single object is returned.
	 *
	 * @param learningObject The object being converted.
	 * @return a collection containing all the LearningObjectMessages that this object converts to.
	 */
	@Override
	public List<LearningObjectMessage> apply(Enrollment learningObject)
	{
		LabelMapBuilder mapBuilder = new LabelMapBuilder(nameCache, appContext, bundle);
		List<LearningObjectMessage> messages = new ArrayList<LearningObjectMessage>();

		if (Module.fromKey(learningObject.getType()))
		{
			CompositeEnrollment curriculum = (CompositeEnrollment)learningObject;
			for (CourseSession session : curriculum.getCourseSessions())
			{
				messages.add(new LearningObjectMessage(learningObject, mapBuilder.courseLabels(curriculum, session,
						config)));
			}
		}
		else
		{
			messages.add(new LearningObjectMessage(learningObject, mapBuilder.userLabels(learningObject, config)));

		}
		return messages;
	}
}
