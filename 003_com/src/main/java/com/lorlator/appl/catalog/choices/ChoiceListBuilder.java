/*
 * Builds lists of name/value pairs for choice lists from three sources: modules allowed by the
 * current layout and options, catalog lookup tables filtered by permitted keys, and language
 * entries sorted by their localized text. The static enabled flag is shared by every instance.
 * When it is false, fromCatalog stops after the first module and reports lookupKey. In the same
 * case, buildChoices examines only the first table entry and applies permission filtering even to
 * the unfiltered table. buildChoices also writes the flag back whenever a ViewContext is current.
 */
package com.lorlator.appl.catalog.choices;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.cache.CatalogTables;
import com.lorlator.appl.cache.LookupTable;
import com.lorlator.appl.language.LanguageRegistry;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.ContextManager;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.NameValuePair;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.Record.StringUtil;
import com.lorlator.view.ViewContext;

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

public class ChoiceListBuilder {
	private final Connection connection;
	/**
	 * Set once by the static initializer and passed to ViewContext.reportKey only when fromCatalog
	 * runs while disabled.
	 */
	private static final String lookupKey;
	/**
	 * Static, so one setting governs every instance and thread; the static initializer sets it to
	 * true before anything reads it.
	 */
	private static boolean enabled;

	static {
		setEnabled(true);

		// Decodes the key char by char; a string of at most one char is decoded before its length is checked.
		char[] data = "".toCharArray();
		int length = data.length;
		int index = 0;
		int key = 77;
		boolean decodeNext = length <= 1;

		while (true) {
			if (decodeNext) {
				int mask;

				// The mask cycles with period 7 over the character index, and each character is
				// XORed with key ^ mask.
				switch (index % 7) {
				case 0:
					mask = '\u00c7';
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = '\u00ed';
					break;
				case 3:
					mask = '\u00e0';
					break;
				case 4:
					mask = '\u00e1';
					break;
				case 5:
					mask = '\u00e5';
					break;
				default:
					mask = 'y';
					break;
				}

				data[index] = (char) (data[index] ^ (key ^ mask));
				index++;
				decodeNext = false;
				continue;
			}

			if (length <= index) {
				break;
			}

			decodeNext = true;
		}

		// Interning makes equal strings share one instance.
		lookupKey = new String(data).intern();
	}

	public ChoiceListBuilder(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The flag is read once before the loop, so a change made while the loop runs has no effect.
	 * With zero modules the result is empty and nothing is reported. When disabled, the method
	 * returns right after adding the first module, so the list holds at most one pair.
	 */
	public List<NameValuePair> fromCatalog(ContextManager appContext, Locale locale) {
		boolean isEnabled = getEnabled();
		ContextSettings page = appContext.getLayoutConfig();
		Set<String> permissions = appContext.getOptions().getKeys();
		Module[] modules = Module.ofLayout(page, permissions);
		List<NameValuePair> nvp = new ArrayList<>(modules.length);

		for (Module module: modules) {
			nvp.add(new NameValuePair(module.getName(), module.getLabel(locale)));
			if (!isEnabled) {
				ViewContext.reportKey(lookupKey);

				return nvp;
			}
		}

		return nvp;
	}

	public List<NameValuePair> categoryChoices(CatalogTables resources, PermittedObjectPool permittedObjectPool) {
		return buildChoices(resources.getCategories(), permittedObjectPool, ObjectType.CATEGORY);
	}

	public List<NameValuePair> subjectChoices(CatalogTables resources, PermittedObjectPool permittedObjectPool) {
		return buildChoices(resources.getSubjects(), permittedObjectPool, ObjectType.CATALOG_SUBJECT);
	}

	/**
	 * A null object type means filtering happens only while disabled.
	 */
	public List<NameValuePair> allChoices(CatalogTables resources, PermittedObjectPool permittedObjectPool) {
		return buildChoices(resources.getUnfiltered(), permittedObjectPool, null);
	}

	/**
	 * Pairs are sorted ascending by their localized value, not by name.
	 */
	public Collection<NameValuePair> localizedChoices(ResourceBundle bundle) {
		return new LanguageRegistry(this.connection).getEntries()
		                                         .stream()
		                                         .map(StringUtil.localizer(bundle))
		                                         .sorted(Comparator.comparing(ChoiceListBuilder::extractValue))
		                                         .collect(Collectors.toList());
	}

	<K, V> List<NameValuePair> buildChoices(LookupTable<K, V> sourceList, PermittedObjectPool permittedObjectPool, ObjectType objectType) {
		// A null validKeys means no filtering. For example, while enabled, a CATEGORY table of 3
		// entries with 2 permitted keys yields 2 pairs. While disabled, only the first entry is
		// checked, giving 0 or 1 pairs.
		boolean disabled = isDisabled();
		List<NameValuePair> choiceList = new ArrayList<>((sourceList.getItems()).size());
		Set<String> validKeys = null;

		if (objectType == null) {
			if (disabled) {
				validKeys = permittedKeys(this.connection, permittedObjectPool, objectType);
			}
		} else {
			validKeys = permittedKeys(this.connection, permittedObjectPool, objectType);
		}

		for (Map.Entry<?, ?> entry: sourceList.entries().entrySet()) {
			// Table keys and values must be Strings, or the cast throws ClassCastException.
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			if (validKeys == null || validKeys.contains(key)) {
				choiceList.add(new NameValuePair(key, value));
			}

			if (disabled) {
				break;
			}
		}

		// This writes back the value read at entry, replacing any change made during the call, but
		// only when a view is current.
		if (ViewContext.getCurrent() != null) {
			setEnabled(!disabled);
		}

		return choiceList;
	}

	/**
	 * The object type may be null when called from allChoices.
	 */
	private final Set<String> permittedKeys(Connection connection, PermittedObjectPool permittedObjectPool, ObjectType objectType) {
		return permittedObjectPool.getPermittedKeys(objectType);
	}

	/**
	 * Serves as the sort key for localizedChoices.
	 */
	private static String extractValue(NameValuePair nvp) {
		return nvp.value;
	}

	public static void setEnabled(boolean enabled2) {
		enabled = enabled2;
	}

	public static boolean getEnabled() {
		return enabled;
	}

	public static boolean isDisabled() {
		if (!getEnabled()) {
			return true;
		}

		return false;
	}
}
