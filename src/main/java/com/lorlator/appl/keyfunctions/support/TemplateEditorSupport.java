package com.lorlator.appl.keyfunctions.support;

import com.lorlator.appl.keyfunctions.options.LocalizedOption;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.AppServices;
import com.lorlator.core.ContextManager;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The languages the email template editor of the current request offers: the system's languages, the regional
 * variants only where the extended editor is on. Set up per request (thread) before the editor page is built.
 */
public final class TemplateEditorSupport {

	/**
	 * One list per thread. Pooled threads keep it between requests, so initialize has to run at
	 * the start of each request or the previous request's languages carry over.
	 */
	private static final ThreadLocal<List<SystemLanguage>> LANGUAGES = ThreadLocal.withInitial(ArrayList::new);

	private TemplateEditorSupport() {
	}

	/** Starts the request's editor with no languages. */
	public static void initialize(ContextManager contextManager) {
		// Clears the thread's list; the ThreadLocal itself stays set.
		LANGUAGES.get().clear();
	}

	/** Loads the system's languages (table system_language), without their regional variants. */
	public static void loadSettings(Connection connection, AppServices services, String editorType) throws SQLException {
		for (SystemLanguage language : new CatalogQuery(connection).findAll()) {
			// The contains check, as far as SystemLanguage's equality goes, keeps a language from
			// being added twice when both loaders run.
			if (language.isGenericLanguage() && !LANGUAGES.get().contains(language)) {
				LANGUAGES.get().add(language);
			}
		}
	}

	/** Adds the regional variants of the system's languages, for the extended editor. */
	public static void loadExtendedSettings(Connection connection, AppServices services) throws SQLException {
		for (SystemLanguage language : new CatalogQuery(connection).findAll()) {
			// Adds every language not yet loaded. After loadSettings the generic languages come
			// first and the regional variants follow.
			if (!LANGUAGES.get().contains(language)) {
				LANGUAGES.get().add(language);
			}
		}
	}

	/** The loaded languages whose language bundles the user may reach, as options of the editor. */
	public static List<LocalizedOption> filterPermitted(PermittedObjectPool pool) {
		List<LocalizedOption> options = new ArrayList<LocalizedOption>();
		for (SystemLanguage language : LANGUAGES.get()) {
			// A null pool permits every language.
			if (pool == null || pool.isPermitted(ObjectType.LANGUAGE_BUNDLE, language.getId())) {
				options.add(new LocalizedOption(language.getId()));
			}
		}
		return options;
	}
}
