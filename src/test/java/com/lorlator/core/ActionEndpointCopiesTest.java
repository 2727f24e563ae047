package com.lorlator.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lorlator.api.action.ActionCategory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The second exam, learning record and user action endpoints of the action page factory turn a
 * request into an action of their group, for the user the rest of the path names, with the first
 * value of each request parameter.
 */
class ActionEndpointCopiesTest {

	/**
	 * getActionPageFactory runs as the interface's default method; every other call answers null,
	 * so this factory has no settings to read.
	 */
	private final ActionPageFactory factory = ((ContextManager) Proxy.newProxyInstance(
			ContextManager.class.getClassLoader(), new Class<?>[] { ContextManager.class },
			(cm, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(cm, method, args) : null))
			.getActionPageFactory();

	/**
	 * "course" has two values; each endpoint must keep only the first.
	 */
	private final Map<String, String[]> params = Map.of("course", new String[] { "c1", "c2" });

	@Test
	void examPageAnswersWithAnExamAction() {
		// The leading slash of the path remainder is not part of the user name.
		ActionRequest request = (ActionRequest) new ExamDefaultPageE(factory).handle(params, "/jdoe");
		assertEquals(ActionCategory.EXAM_ACTIONS, request.category);
		assertEquals("jdoe", request.userName);
		assertEquals(Map.of("course", "c1"), request.parameters);
	}

	@Test
	void learningRecordPageAnswersWithALearningRecordAction() {
		ActionRequest request = (ActionRequest) new LearningRecordPage(factory).handle(params, "/asmith");
		assertEquals(ActionCategory.LEARNING_RECORD_AND_ENROLLMENT_ACTIONS, request.category);
		assertEquals("asmith", request.userName);
		assertEquals(Map.of("course", "c1"), request.parameters);
	}

	@Test
	void userActionHandlerAnswersWithAUserAction() {
		ActionRequest request = (ActionRequest) new UserActionHandler(factory).handle(params, "/bjones");
		assertEquals(ActionCategory.USER_ACTIONS, request.category);
		assertEquals("bjones", request.userName);
		assertEquals(Map.of("course", "c1"), request.parameters);
		// The action value stays null when the request gives none.
		assertNull(request.value);
	}
}
