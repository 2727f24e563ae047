package com.lorlator.txserver;

import com.lorlator.transaction.Paths;
import com.lorlator.transaction.Transaction;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Holds one TransactionContainer for every transaction class of the build: every concrete
 * class under com.lorlator that implements Transaction. A transaction is reached by the path
 * segments its Paths annotation names, or else by its class's simple name; codes are matched
 * without regard to case, as the container compares them. The settings that the class does not
 * carry take the defaults of the controllers' transaction annotation (EkpTxMeta): authentication
 * required, not cacheable, no secure channel forced, not hidden, no token check, no limit on the
 * time since authentication; besides, no anonymous access, permission checked, errors logged, no
 * label; feature and access level come from the class's RequiredPermission. A code that
 * transactions.properties names "anonymous" (the login screen) is open without authentication.
 */
public final class TransactionRegistry {

	/** The package under which transaction classes are looked for. */
	static final String BASE_PACKAGE = "com.lorlator";

	/** The transaction class of each code. */
	private final Map<String, Class<?>> classes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** The container of each code whose container could be created. */
	private final Map<String, TransactionContainer> containers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** Why the container of a code could not be created. */
	private final Map<String, Throwable> failures = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	/** Codes claimed by two classes: the first class found keeps the code. */
	private final List<String> conflicts = new ArrayList<>();

	/** The codes that transactions.properties (beside this class) opens to anonymous users. */
	private final Properties settings = new Properties();

	/** The registry the transaction servlet created last; null before it starts. */
	private static volatile TransactionRegistry current;

	private TransactionRegistry() {
	}

	/** The registry of the running application; null before the transaction servlet starts. */
	public static TransactionRegistry current() {
		return current;
	}

	/**
	 * Finds the transaction classes of the build and creates their containers.
	 *
	 * @param classLoader the class loader of the web application
	 */
	public static TransactionRegistry create(final ClassLoader classLoader) {
		final TransactionRegistry registry = new TransactionRegistry();
		// The file is looked up beside this class. A missing file opens no code to anonymous
		// users; a file that cannot be read stops the start.
		try (InputStream in = TransactionRegistry.class.getResourceAsStream("transactions.properties")) {
			if (in != null) {
				registry.settings.load(in);
			}
		} catch (final IOException e) {
			throw new IllegalStateException("transactions.properties can't be read", e);
		}
		// Classes come sorted by name, so when two claim a code, the one whose name sorts first
		// keeps it, the same on every start.
		for (final Class<?> txClass : findTransactionClasses(classLoader)) {
			for (final String txCode : txCodes(txClass)) {
				registry.register(txClass, txCode);
			}
		}
		// The registry is published only once its maps are filled; the volatile write makes them
		// visible to other threads that read current.
		current = registry;
		return registry;
	}

	/**
	 * The concrete classes under the base package that implement Transaction. Classes are read
	 * without being initialised.
	 */
	static List<Class<?>> findTransactionClasses(final ClassLoader classLoader) {
		// false leaves out the default filters for stereotype annotations, so only the Transaction
		// filter picks classes.
		final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.setResourceLoader(new DefaultResourceLoader(classLoader));
		scanner.addIncludeFilter(new AssignableTypeFilter(Transaction.class));
		final List<Class<?>> found = new ArrayList<>();
		for (final BeanDefinition candidate : scanner.findCandidateComponents(BASE_PACKAGE)) {
			try {
				// initialize false: static set-up does not run here, so a class whose static block
				// throws is still found. Its failure appears when its container is created or when
				// it is first used.
				found.add(Class.forName(candidate.getBeanClassName(), false, classLoader));
			} catch (final ClassNotFoundException | LinkageError e) {
				// a class the scan saw but the loader cannot load is not a transaction of the build
			}
		}
		// The scan's order is not fixed; sorting by name makes the handling of conflicting codes
		// repeatable.
		found.sort((a, b) -> a.getName().compareTo(b.getName()));
		return found;
	}

	/**
	 * The codes a transaction class is reached by.
	 */
	static List<String> txCodes(final Class<?> txClass) {
		final Paths paths = txClass.getAnnotation(Paths.class);
		// An empty Paths annotation falls back to the simple name. Each listed path is a code of
		// its own, all for the same class.
		if (paths != null && paths.value().length > 0) {
			return List.of(paths.value());
		}
		return List.of(txClass.getSimpleName());
	}

	private void register(final Class<?> txClass, final String txCode) {
		// Keys compare without case, so "Login" and "login" conflict; the later class is only
		// recorded.
		if (classes.containsKey(txCode)) {
			conflicts.add(txCode + ": " + classes.get(txCode).getName() + ", " + txClass.getName());
			return;
		}
		// The class is kept even when its container fails, so the code still exists and a request
		// gets the failure rather than not found.
		classes.put(txCode, txClass);
		// Only the exact value "anonymous" opens the code. It is passed as the negated
		// authentication flag and as both anonymous flags.
		final boolean anonymous = "anonymous".equals(settings.getProperty(txCode));
		try {
			containers.put(txCode, new TransactionContainer(txClass, null, null, !anonymous, false, false, txCode,
					anonymous, false, null, true, false, "", "", false, null, false, anonymous));
		} catch (final LinkageError | RuntimeException e) {
			failures.put(txCode, e);
		}
	}

	/**
	 * Whether a transaction answers to the code.
	 */
	public boolean contains(final String txCode) {
		return classes.containsKey(txCode);
	}

	/**
	 * The container of the code, or null when no transaction answers to it or its container could
	 * not be created (see {@link #getFailure(String)}).
	 */
	public TransactionContainer getContainer(final String txCode) {
		return containers.get(txCode);
	}

	/**
	 * Why the container of the code could not be created, or null.
	 */
	public Throwable getFailure(final String txCode) {
		return failures.get(txCode);
	}

	/**
	 * The transaction class of the code, or null.
	 */
	public Class<?> getTransactionClass(final String txCode) {
		return classes.get(txCode);
	}

	/**
	 * The transaction classes by code.
	 */
	public Map<String, Class<?>> getTransactionClasses() {
		// A read-only view; create fills the map, and it is not changed after create returns.
		return Collections.unmodifiableMap(classes);
	}

	/**
	 * The containers created, by code.
	 */
	public Map<String, TransactionContainer> getContainers() {
		return Collections.unmodifiableMap(containers);
	}

	/**
	 * The containers that could not be created, with the reason, by code.
	 */
	public Map<String, Throwable> getFailures() {
		return Collections.unmodifiableMap(failures);
	}

	/**
	 * The codes that two classes claim.
	 */
	public List<String> getConflicts() {
		return Collections.unmodifiableList(conflicts);
	}
}
