/*
 * Builds a name-to-service map once in init from a classpath scan. For each request it picks the
 * service named by the path, checks for a signed-in non-guest session, runs the service on a
 * connection from the context manager and writes the JAXB result as UTF-8 XML. The map is only
 * read after init.
 */
package com.lorlator.servlet.xml;

import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Answers a signed-in user's request to an XML service with the service's document: the first
 * segment of the path after the servlet's mapping names the service (/xml/users).
 */
public class XmlServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private final Map<String, XmlService> services = new HashMap<String, XmlService>();

	/**
	 * Registers the XML services of the build: the concrete XmlService classes of this package,
	 * each under its class's simple name without "XmlService", in lower case.
	 */
	@Override
	public void init() throws ServletException {
		// false turns off Spring's default stereotype filters, so only the XmlService type filter
		// below selects classes; Spring's candidate check still drops abstract classes such as
		// XmlService itself.
		final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.setResourceLoader(new DefaultResourceLoader(Thread.currentThread().getContextClassLoader()));
		scanner.addIncludeFilter(new AssignableTypeFilter(XmlService.class));
		for (final BeanDefinition candidate : scanner.findCandidateComponents(XmlService.class.getPackage().getName())) {
			try {
				final Constructor<?> constructor = Class.forName(candidate.getBeanClassName()).getDeclaredConstructor();
				final XmlService service = (XmlService) constructor.newInstance();
				final String simpleName = service.getClass().getSimpleName();
				// The key drops the last ten characters, the length of XmlService: UsersXmlService
				// gives Users, lowercased with Locale.ROOT to users. A later class with the same
				// key replaces an earlier one.
				services.put(simpleName.substring(0, simpleName.length() - "XmlService".length()).toLowerCase(Locale.ROOT),
						service);
			} catch (final ReflectiveOperationException e) {
				// A class without a usable no-argument constructor makes init fail, with that
				// class's name in the exception.
				throw new ServletException(candidate.getBeanClassName(), e);
			}
		}
	}

	@Override
	protected void service(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		final String pathInfo = request.getPathInfo() == null ? "" : request.getPathInfo();
		// Keeps the text between the leading slash and the next slash: /users/42 gives users. A
		// null path info becomes an empty name.
		final String name = pathInfo.replaceFirst("^/", "").replaceFirst("/.*", "");
		final XmlService service = services.get(name);
		if (service == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// Unknown names get 404 before any session check. The 503 and 403 below also return before
		// a connection is taken.
		final ContextManager contextManager = ContextManager.getInstance();
		if (contextManager == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			return;
		}
		final UserSession user = contextManager.getUserSession(request);
		if (user == null || user.isGuest()) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		// Taken only after every check passes and returned in finally, even when execute or
		// marshalling throws.
		final Connection connection = contextManager.getConnection();
		try {
			final Object document = service.execute(
					new XmlServiceContext(connection, request.getParameterMap(), pathInfo, contextManager));
			final Marshaller marshaller = JAXBContext.newInstance(document.getClass()).createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			// Set before marshalling writes the body, since headers cannot change once the
			// response is committed.
			response.setContentType("application/xml;charset=UTF-8");
			marshaller.marshal(document, response.getOutputStream());
		} catch (final JAXBException | SQLException e) {
			throw new ServletException(name, e);
		} finally {
			contextManager.releaseConnection(connection);
		}
	}
}
