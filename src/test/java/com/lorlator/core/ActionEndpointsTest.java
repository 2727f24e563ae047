package com.lorlator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.config.app.AppSettings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The exam and learning record endpoints of the context's action page factory turn a request into
 * an action of their group, for the user the rest of the path names, with the request's parameters.
 */
class ActionEndpointsTest {

	/**
	 * getSettings answers with the app settings; all other non-default calls answer null.
	 */
	private final ActionPageFactory factory = ((ContextManager) Proxy.newProxyInstance(
			ContextManager.class.getClassLoader(), new Class<?>[] { ContextManager.class },
			(cm, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(cm, method, args)
					: method.getName().equals("getSettings") ? AppSettings.getInstance() : null))
			.getActionPageFactory();

	/**
	 * "course" has two values; only the first reaches the action.
	 */
	private final Map<String, String[]> params = Map.of("course", new String[] { "c1", "c2" });

	@Test
	void examEndpointAnswersWithAnExamActionForThePathsUser() {
		ActionRequest request = (ActionRequest) new ExamDefaultPageD(factory).handle(params, "/jdoe");
		assertEquals(ActionCategory.EXAM_ACTIONS, request.category);
		assertEquals("jdoe", request.userName);
		assertEquals(Map.of("course", "c1"), request.parameters);
	}

	@Test
	void learningEndpointIsOnByDefaultAndAnswersWithALearningRecordAction() {
		LearningActionHandler endpoint = new LearningActionHandler(factory);
		// With the default app settings this endpoint is on.
		assertTrue(endpoint.isEnabled());
		ActionRequest request = (ActionRequest) endpoint.handle(params, "/asmith");
		assertEquals(ActionCategory.LEARNING_RECORD_AND_ENROLLMENT_ACTIONS, request.category);
		assertEquals("asmith", request.userName);
		assertEquals("c1", request.parameters.get("course"));
	}
}
