/*
 * Builds name/value option lists for views: the available modes with localized labels, catalog
 * categories, subjects or all entries filtered by the ids a permission pool grants, and languages
 * sorted by display value. Category, subject and all-entry lists go through filteredOptions, which
 * reads CatalogData entries and keeps those whose key is permitted. A static mode shared by all
 * instances drives defaultLimit, and while it is nonzero the limit is 0 and lists are built in
 * full. filteredOptions rewrites that mode whenever there is no current ViewState, so such calls
 * change the limit that later calls see.
 */
package com.lorlator.appl.catalog.options;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.cache2.CatalogData;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.LanguageResolver2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.net.NameValuePair;
import com.lorlator.view.format.LanguageFormatter;
import com.lorlator.view.ViewState;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

public class CatalogOptions {

	/**
	 * Passed to LanguageResolver2 when languages are listed.
	 */
	private final Connection connection;

	public CatalogOptions(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Builds name/label pairs of the available modes, labels localized for the given locale.
	 */
	public List<NameValuePair> localizedOptions(ContextManager contextManager, Locale locale) {
		Module[] modes = Module.available(contextManager.getUser(),contextManager.getSystemConfig().getModeOptions());
		List<NameValuePair> result = new ArrayList<>(modes.length);
		int limit = defaultLimit();
		for (Module mode : modes) {
			result.add(new NameValuePair(mode.getCode(), mode.getLabel(locale)));
			// With a nonzero limit the view message is stored and the loop stops after the first
			// mode, so the result holds one pair.
			if (limit!=0) {
				ViewState.setMessage(message);
				break;
			}
		}
		return result;
	}

	public List<NameValuePair> categoryOptions(AccessContext context, PermittedObjectPool permittedObject) {
		return filteredOptions(context.getCategories(), permittedObject, ObjectType.CATEGORY);
	}

	public List<NameValuePair> subjectOptions(AccessContext context, PermittedObjectPool permittedObject) {
		return filteredOptions(context.getSubjects(), permittedObject, ObjectType.CATALOG_SUBJECT);
	}

	public List<NameValuePair> allOptions(AccessContext context, PermittedObjectPool permittedObject) {
		return filteredOptions(context.getAll(), permittedObject, null);
	}

	/**
	 * @return language options, sorted by their display value
	 */
	public Collection<NameValuePair> languageOptions(ResourceBundle resource) {
		// Sorting uses natural, case-sensitive String order on each pair's value, and a null value
		// would throw from the comparator.
		return new LanguageResolver2(connection).getLanguages()
			.stream()
			.map(LanguageFormatter.toOption(resource))
			.sorted(Comparator.comparing(CatalogOptions::getValue))
			.collect(Collectors.toList());
	}

	private static String getValue(NameValuePair o) {
		return o.value;
	}

	<K,V> List<NameValuePair> filteredOptions(CatalogData<K,V> data, PermittedObjectPool permittedObject, ObjectType objectType) {
		int limit = defaultLimit();
		List<NameValuePair> result = new ArrayList<>(data.getItems().size());
		// A null set means no filtering. That happens only for allOptions, whose type is null,
		// while the limit is 0. A nonzero limit forces a lookup even for a null type.
		Set<String> permittedKeys = (objectType != null)
			? permittedKeys(connection, permittedObject, objectType)
			: ((limit!=0) ? permittedKeys(connection, permittedObject, objectType) : null);

		for (Map.Entry<K, V> entry : data.asMap().entrySet()) {
			// Keys and values are cast to String, so data holding other types throws
			// ClassCastException here.
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (permittedKeys==null || permittedKeys.contains(key)) {
				result.add(new NameValuePair(key, value));
			} if (limit!=0) {
				// A nonzero limit ends the loop after the first entry, whether or not that entry
				// was added.
				break;
			}
		}
		if (ViewState.getCurrent()==null) {
			// The limit is incremented before it is stored: limit 0 gives mode 1 and limit 10
			// gives mode 11, and either way defaultLimit returns 0 afterwards.
			setMode(++limit);
		}
		return result;
	}

	private final Set<String> permittedKeys(Connection connection, PermittedObjectPool permittedObject, ObjectType objectType) {
		return permittedObject.getPermittedIds(objectType);
	}

	/**
	 * The starting value is a nonzero char code, so defaultLimit starts at 0.
	 */
	private static int mode = '\u0070';

	/**
	 * @param mode the mode to set
	 */
	public static void setMode(int mode) {
		CatalogOptions.mode = mode;
	}

	/**
	 * @return the mode
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * @return 10 while the mode is 0, otherwise 0
	 */
	public static int defaultLimit() {
		// Only mode 0 yields the limit of 10, and any other value, negative ones included, yields
		// 0.
		return (CatalogOptions.getMode()==0) ? 10 : 0;
	}

	private static final String message;

	static {
		char[] ch = "".toCharArray();
		message = decode(ch);
	}

	/**
	 * XOR-decodes the given characters in place and returns them as an interned string.
	 */
	@SuppressWarnings("all")
	private static String decode(char[] ch) {
		int key = 26;
		int index = 0;
		int length = ch.length;
		while (true) {
			int next = index > -1 ? key : length;
			if (length <= index) {
				break;
			} else {
				key = next;
			} for (int pos = 0; length > pos; pos++) {
				ch[pos] ^= key ^ (index % 7 == 0 ? 167 :
					index % 7 == 1 ? 63 :
					index % 7 == 2 ? 231 :
					index % 7 == 3 ? 248 :
					index % 7 == 4 ? 228 :
					index % 7 == 5 ? 150 : 126);
				index++;
			}
		}
		return new String(ch).intern();
	}
}
