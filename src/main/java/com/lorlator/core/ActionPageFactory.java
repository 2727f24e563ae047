/*
 * Holds the action endpoints and the static helpers they use to answer requests. getEndpoints
 * builds the endpoint list on its first call and caches it, and getEndpoint searches that list by
 * action group name. The helpers flatten request parameters, take a user name from the rest of the
 * request path, and build an ActionRequest for each ActionCategory. They also build a result that
 * validates uploaded or downloaded XML against schemas, and read a JMS bytes message into a
 * stream.
 */
package com.lorlator.core;

import com.google.common.collect.Iterables;
import com.lorlator.api.action.ActionCategory;
import com.lorlator.net.ActionResult;
import com.lorlator.net.Content;
import com.lorlator.net.UrlFiles;
import com.lorlator.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.servlet.ServletRequest;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Factory of the action pages and endpoints of this package: it holds the endpoints by name and
 * builds what each answers a request with.
 */
public class ActionPageFactory {

	final ContextManager context;
	private List<Pair<String, Endpoint>> endpoints;

	public ActionPageFactory(ContextManager context) {
		this.context = context;
	}

	/** The endpoints, each under the name of its action group, built on first use. */
	public List<Pair<String, Endpoint>> getEndpoints() {
		// The list is built once; later calls return the same cached list.
		if (endpoints == null) {
			List<Pair<String, Endpoint>> list = new ArrayList<Pair<String, Endpoint>>();
			add(list, new CareerDevelopmentActionPage(this));
			add(list, new ExamDefaultPageD(this));
			add(list, new LearningActionHandler(this));
			add(list, new LearningRecordSchemaPage(this, SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)));
			add(list, new UserActionPage(this));
			add(list, new CareerActionsEndpoint(this));
			add(list, new ExamDefaultPageE(this));
			add(list, new LearningRecordPage(this));
			add(list, new UserActionHandler(this));
			endpoints = list;
		}
		return endpoints;
	}

	private static void add(List<Pair<String, Endpoint>> list, Endpoint endpoint) {
		// Each endpoint is keyed by the enum name of its category, so getEndpoint names must match
		// ActionCategory names.
		list.add(Pair.of(endpoint.getCategory().name(), endpoint));
	}

	/** The enabled endpoint of the named action group, or null. */
	public Endpoint getEndpoint(String name) {
		// Pairs are searched in list order. The first enabled match wins, disabled matches are
		// skipped, and null is returned when none is left.
		for (Pair<String, Endpoint> pair : Iterables.filter(getEndpoints(), new PairNameMatcher(this, name))) {
			if (pair.second.isEnabled()) {
				return pair.second;
			}
		}
		return null;
	}

	/** The first value of each request parameter. */
	static Map<String, String> extractParameters(Map<String, String[]> params) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String[]> e : params.entrySet()) {
			String[] v = e.getValue();
			// {"a": ["x", "y"], "b": []} gives a=x and b=null; keys keep the order in which params
			// iterates them.
			values.put(e.getKey(), v == null || v.length == 0 ? null : v[0]);
		}
		return values;
	}

	/** The user name that the rest of the request path gives (its leading slash dropped), or null. */
	static String lookupUserName(ActionPageFactory owner, String remainder) {
		if (remainder == null) {
			return null;
		}
		// "/u1" gives "u1", while "/" and "" both give null.
		String name = remainder.startsWith("/") ? remainder.substring(1) : remainder;
		return name.isEmpty() ? null : name;
	}

	static ActionResult createCareerDevelopmentHandler(ActionPageFactory owner, Map<String, String> parameters,
			String userName, String value) {
		return new ActionRequest(owner, ActionCategory.CAREER_DEVELOPMENT_ACTIONS, parameters, userName, value);
	}

	static ActionResult createExamHandler(ActionPageFactory owner, String remainder, Map<String, String> parameters) {
		// The exam and user-path handlers take the user name from the path and pass no value; the
		// other factories get both from their caller.
		return new ActionRequest(owner, ActionCategory.EXAM_ACTIONS, parameters, lookupUserName(owner, remainder), null);
	}

	static ActionResult handleLearningAction(ActionPageFactory owner, Map<String, String> parameters, String userName,
			String value) {
		return new ActionRequest(owner, ActionCategory.LEARNING_RECORD_AND_ENROLLMENT_ACTIONS, parameters, userName,
				value);
	}

	static ActionResult createUserActionHandler(ActionPageFactory owner, String remainder,
			Map<String, String> parameters) {
		return new ActionRequest(owner, ActionCategory.USER_ACTIONS, parameters, lookupUserName(owner, remainder), null);
	}

	static ActionResult handleUserAction(ActionPageFactory owner, Map<String, String> parameters, String userName,
			String value) {
		return new ActionRequest(owner, ActionCategory.USER_ACTIONS, parameters, userName, value);
	}

	/** Checks the documents it is given against the schemas they name. */
	static ActionResult createSchemaHandler(ActionPageFactory owner, final SchemaFactory schemaFactory) {
		return new ActionResult() {

			@Override
			public Content loadFromUrl(URL url) throws IOException {
				// The URL is downloaded to a file and validated; no content is returned.
				check(UrlFiles.download(url));
				return null;
			}

			@Override
			public Content loadFromRequest(ServletRequest request) throws IOException {
				File file = File.createTempFile("schema", ".xml");
				// REPLACE_EXISTING is needed because createTempFile has already created the empty
				// file.
				Files.copy(request.getInputStream(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				check(file);
				return null;
			}

			private void check(File file) throws IOException {
				try {
					Validator validator = schemaFactory.newSchema().newValidator();
					// An empty value allows no protocol for fetching external DTDs during
					// validation.
					validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
					validator.validate(new StreamSource(file));
				} catch (SAXException e) {
					// A validation or parse failure reaches callers as an IOException wrapping the
					// SAXException.
					throw new IOException(e);
				} finally {
					// The file is deleted whether validation passed or failed, including the
					// downloaded one.
					file.delete();
				}
			}

			@Override
			public void processFile(File file) {
			}
		};
	}

	/** The body of a bytes message as a stream. */
	static InputStream openMessageStream(BytesMessage message) throws IOException {
		try {
			// The whole body is read into one array sized by the message's reported length.
			byte[] body = new byte[(int) message.getBodyLength()];
			message.readBytes(body);
			return new ByteArrayInputStream(body);
		} catch (JMSException e) {
			throw new IOException(e);
		}
	}
}
