/*
 * Abstract base for named, coded entries of one object type that carry a text, an enabled flag, an
 * optional order, a wrapped signature context and a multimap of ValueEntry values per key of type
 * F. Subclasses supply their keys and map form, while the protected helpers read, replace, update
 * and remove values, with addEntry keeping single-valued keys to one value. Values leave through
 * toJson and enter through applyJson, and sameValues compares two entries by their filtered,
 * sorted values. Static predicates and functions let callers filter and project collections of
 * entries.
 */
package com.lorlator.dao.binders;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.dao.content.ValueEntry;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Descriptor;
import com.lorlator.util.Pair;
import com.lorlator.util.StringDescriptor;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * F is the key type; getAllKeys must return every key of it so findKey can resolve a key from its
 * name.
 */
public abstract class LocalizedEntry<F extends EntryKey> implements Serializable {

    private static final long serialVersionUID = 3577913155256695564L;


    private final ObjectType type;

    private String text;
    private boolean enabled;
    private Integer order;

    private ESignatureContext signature;

    /**
     * Linked multimap, so the values of each key keep their insertion order; getEntries hands out
     * this live store, and setEntries can swap in a caller's multimap.
     */
    private ListMultimap<F, ValueEntry> entries = LinkedListMultimap.create();
    /**
     * Stateless ordering shared by all instances and used by getSortedValues.
     */
    private static final Ordering<ValueEntry> entryOrdering = new EntryOrdering();
    private final String code;
	private String name;

	public static final int MAX_SIZE = 85;

    public LocalizedEntry(String name, String code, ObjectType type, String text, boolean enabled, Integer order,
            SignatureContext context) {
        this.name = name;
        this.code = code;
        this.type = type;
        this.text = text;
        this.enabled = enabled;
        this.order = order;
        // The signature is kept wrapped in ESignatureContext both here and in setSignature, so
        // getSignature returns the wrapper.
        this.signature = ESignatureContext.wrap(context);
    }

    /**
     * Every JSON member name must be a key in keyMap, since the looked-up key is dereferenced.
     * Multi-valued keys expect an object from language code to an array of strings and append each
     * string under its code; e.g. {"notes": {"en": ["a", "b"]}} calls putValue(notes, "a", "en")
     * then putValue(notes, "b", "en"). Other keys replace their value with the member's string
     * under the given code.
     */
    protected void applyJson(String code, JsonObject jObj, Map<String, F> keyMap) {
		for (Map.Entry<String, JsonElement> jsonEntry : jObj.entrySet()) {
			F key = keyMap.get(jsonEntry.getKey());
			if (key.isMultiValued()) {
				JsonObject subMap = jsonEntry.getValue().getAsJsonObject();
				for (Map.Entry<String, JsonElement> sub : subMap.entrySet()) {
					String subCode = sub.getKey();
					for (JsonElement sub1 : sub.getValue().getAsJsonArray()) {
						putValue(key, sub1.getAsString(), subCode);
					}
				}
			} else {
				replaceValue(key, jsonEntry.getValue() == null ? "" : jsonEntry.getValue().getAsString(), code);
			}
		}
	}

    public void setName(String name) {
		this.name = name;
	}
    public String getName() {
		return name;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * @return the type
	 */
	public ObjectType getType() {
		return this.type;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		// Text and order are kept apart by the setters: setting the text clears the order, so
		// hasValue becomes false.
		this.text = text;
		this.order = null;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Integer order) {
		// Setting an order clears the text, so localize, getLabel and toLocalePair no longer see a
		// text after this call.
		this.order = order;
		this.text = null;
	}

	/**
	 * @return the order
	 */
	public Integer getOrder() {
		return this.order;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(SignatureContext signature) {
		this.signature = ESignatureContext.wrap(signature);
	}

	/**
	 * @return the signature
	 */
	public SignatureContext getSignature() {
		return this.signature;
	}

    public abstract LinkedHashMap<String, String> toMap();
    public abstract String getDisplayValue();

    public abstract boolean matches(Map<String, String> map);

    public abstract void fromMap(Map<String, String> map);

    /**
     * Writes the list as field_1, field_2 and so on in list order; for field "note" and ["a", "b"]
     * it adds note_1=a and note_2=b. A null list adds nothing.
     */
    protected void putIndexedList(LinkedHashMap<String, String> returnMap, List<String> list, String field) {
		int index = 1;
		if (null != list) {
			for (String check : list) {
				returnMap.put(field + "_" + index, check);
				index++;
			}
		}
	}

	/**
	 * Each map key k is written as field_k, overwriting any entry already in returnMap under that
	 * name; a null map adds nothing.
	 */
	public void putPrefixedMap(LinkedHashMap<String, String> returnMap, Map<String, String> map, String field) {
		if (null != map) {
			for (String key : map.keySet()) {
				returnMap.put(field + "_" + key, map.get(key));
			}
		}
	}

	/**
	 * Reads back what putIndexedList wrote and stops at the first missing or null index, so a gap
	 * ends the list: with note_1 and note_3 present only note_1 is returned.
	 */
	protected List<String> getIndexedList(Map<String, String> strings, String field) {
		int index = 1;
		String check;
		List<String> list = new ArrayList<String>();
		while (null != (check = strings.get(field + "_" + index))) {
			list.add(check);
			index++;
		}
		return list;
	}

	/**
	 * Keeps every key that starts with field_ and strips that prefix, so for field "x" the key
	 * x_en=v gives en=v and x_a_b=w gives a_b=w.
	 */
	protected Map<String, String> getPrefixedMap(Map<String, String> strings, String field) {
		Map<String, String> map = Maps.newHashMap();
		for (String key : strings.keySet()) {
			String prefix = field + "_";
			if (key.indexOf(prefix) == 0) {
				map.put(key.substring(prefix.length()), strings.get(key));
			}
		}
		return map;
	}

	/**
	 * Compares the locale's BCP 47 language tag with each entry's text.
	 */
	public static Predicate<? super LocalizedEntry<?>> localeFilter(Locale locale) {
		return new LanguageFilter(locale.toLanguageTag());
	}

	public static Predicate<? super LocalizedEntry<?>> languageFilter(String languageTag) {
		return new LanguageFilter(languageTag);
	}

	public static Predicate<? super LocalizedEntry<?>> nameFilter(String name) {
		return new NameFilter(name);
	}

	/**
	 * Shared, stateless instances: anyFilter passes enabled entries, and the three functions
	 * project the code, the name and the text respectively.
	 */
	public static final Predicate<? super LocalizedEntry<?>> anyFilter = new AnyEntryFilter();

	public static final Function<LocalizedEntry<?>, String> titleFunction = new TitleFunction();
	public static final Function<LocalizedEntry<?>, String> descriptionFunction = new DescriptionFunction();
	public static final Function<LocalizedEntry<?>, String> nameFunction = new NameFunction();

	/**
	 * Static, so the array given to setViews is shared by every entry; it starts as three null
	 * slots.
	 */
	private static ViewContext[] views = new ViewContext[3];

	public Pair<String, Locale> toLocalePair() {
		// Locale.forLanguageTag throws on null, so this needs an entry that holds a text rather
		// than an order.
		return Pair.of(getCode(), Locale.forLanguageTag(getText()));
	}

	public static Function<? super LocalizedEntry<?>, Pair<String, Locale>> toPairFunction() {
		return new LocalePairFunction();
	}

	/**
	 * True whenever an order is set; because setText clears the order, an entry given a text later
	 * reports false.
	 */
	public boolean hasValue() {
		return getOrder() != null;
	}

	@Override
	public boolean equals(Object o) {
		// Classes must match exactly, so entries of two different subclasses are never equal. Name
		// and values are not compared, and hashCode uses only code and type, both among the
		// compared fields, so equal entries share a hash.
		boolean result = (o != null && o.getClass() == getClass());
		if (result) {
			LocalizedEntry<?> other = (LocalizedEntry<?>) o;
			//@formatter:off
			return new EqualsBuilder().append(code, other.code)
					.append(type, other.type)
					.append(enabled, other.enabled)
					.append(order, other.order)
					.append(text, other.text)
					.append(signature, other.signature).isEquals();
			//@formatter:on
		}
		return result;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(type).toHashCode();
	}

	public String getLabel() {
		return getText();
	}
    
	// As LanguageResolver.resolveBundle gives it for a LocalizedItem: the language of the text, else
	// the name of the language at the order of a learning object.
	public Descriptor localize(ContextManager contextManager) {
		if (getText() != null) {
			return CatalogQuery.lookup(getText());
		}
		if (getType() == ObjectType.LEARNING_OBJECT && getOrder() != null) {
			return new StringDescriptor(contextManager.getAccessContext().getLanguageCache().getLanguageNames().get(getOrder()));
		}
		// Any other type, or a learning object with neither text nor order, gets
		// StringDescriptor.DEFAULT.
		return StringDescriptor.DEFAULT;
	}


	/**
	 * A Guava ListMultimap returns an empty list rather than null for an absent key, so the size
	 * check is enough; the result is the first value in insertion order, or an empty string when
	 * the key has none.
	 */
	protected String getFirstValue(F key) {
		List<ValueEntry> noteList = this.entries.get(key);
		String result = "";
		if (noteList.size() > 0) {
			result = noteList.get(0).getValue();
		}
		return result;
	}

	/**
	 * Empty both when the key has no values and when its first value is null.
	 */
	protected Optional<String> getOptionalValue(F key) {
		Optional<String> result = Optional.empty();
		List<ValueEntry> noteList = this.entries.get(key);
		if (noteList.size() > 0) {
			result = Optional.ofNullable(noteList.get(0).getValue());
		}
		return result;
	}

	/**
	 * All values of the key in insertion order as an immutable list, with null values turned into
	 * empty strings.
	 */
	protected List<String> getAllValues(F key) {
		List<ValueEntry> entryList = getEntries().get(key);
		return toStringList(entryList);
	}

	private ImmutableList<String> toStringList(List<ValueEntry> entryList) {
		return FluentIterable.from(entryList).transform(new ValueToStringFunction(this)).toList();
	}

	/**
	 * Keys values by language; when two values share a language, the later one in the list wins.
	 */
	private Map<String, String> toValueMap(List<ValueEntry> entryList) {
		Map<String, String> result = Maps.newHashMap();
		for (ValueEntry entry: entryList) {
			result.put(entry.getLanguage(), entry.getValue());
		}
		return result;
	}

	public List<String> getValues(F key) {
		List<ValueEntry> noteList = this.entries.get(key);
		return (noteList == null || noteList.isEmpty())? ImmutableList.of() : FluentIterable.from(noteList)
				.transform(ValueEntry.VALUE).toList();
	}

	/**
	 * Returns the first value whose language equals mapKey, or an empty string when none does;
	 * each value checked must have a non-null language, since it is dereferenced.
	 */
	protected String getValueFor(F key, String mapKey) {
	    for (ValueEntry entry: this.entries.get(key)) {
	        if (entry.getLanguage().equals(mapKey)) return entry.getValue();
	    }
	    return "";
	}

	protected List<String> getSortedValues(F key) {
		List<ValueEntry> entryList = this.entries.get(key);
		if (entryList == null) {
			return Lists.newArrayList();
		}

		// entries without a key cannot be sorted, so keep their insertion order
		for (ValueEntry entry: entryList) {
			if (entry.getLanguage() == null) {
				return getAllValues(key);
			}
		}

		// With every language present, the copy is ordered by index and then language, e.g. values
		// (2, en), (1, fr), (1, de) come out as de, fr, en.
		return toStringList(entryOrdering.sortedCopy(entryList));
	}

	protected Map<String, String> getValueMap(F key) {
		List<ValueEntry> archiveList = this.entries.get(key);
		if (archiveList == null) {
			return Maps.newHashMap();
		}
		return toValueMap(archiveList);
	}

	public void setEntries(ListMultimap<F, ValueEntry> entries) {
		// A null argument resets the store to an empty linked multimap, so later calls never see a
		// null store; a given multimap is used directly rather than copied.
		this.entries = (null == entries)? LinkedListMultimap.create() : entries;
	}

    /**
     * Multi-valued keys append; any other key has all its values replaced by this single entry, so
     * it never holds more than one.
     */
    private void addEntry(F key, ValueEntry entry) {
		if (key.isMultiValued()) {
			this.entries.put(key, entry);
		} else {
			this.entries.replaceValues(key, Collections.singleton(entry));
		}
	}

	public ListMultimap<F, ValueEntry> getEntries() {
		return this.entries;
	}

	/**
	 * A null value removes every value of the key instead of adding one; e.g. putValue(k, null,
	 * "en") clears all languages of k, not only en.
	 */
	protected void putValue(F key, String value, String code) {
		if (null != value) {
			addEntry(key, key.createEntry(getName(), value, code));
		} else {
			this.entries.removeAll(key);
		}
	}

	/**
	 * Clears the key first, so even a multi-valued key ends with exactly one value; null is stored
	 * as an empty string.
	 */
	protected void replaceValue(F key, String value, String code) {
		this.entries.removeAll(key);
		addEntry(key, key.createEntry(getName(), Strings.nullToEmpty(value), code));
	}

	/**
	 * Adds a new value only when no existing value of the key has this language code; a null code
	 * never matches, so it always adds.
	 */
	protected void updateOrAdd(F key, String value, String code) {
		if (!updateValue(key, value, code)) {
			addEntry(key, key.createEntry(getName(), Strings.nullToEmpty(value), code));
		}
	}

	/**
	 * Changes only the first value whose language equals code and reports whether one was found.
	 * Replaceable keys have their value overwritten, others receive the text through
	 * setTranslation. A null code returns false without looking.
	 */
	protected boolean updateValue(F key, String value, String code) {
		List<ValueEntry> entryList = this.entries.get(key);
		if (entryList != null && code != null) {
			boolean result = false;
			for (ValueEntry entry : entryList) {
				if (code.equals(entry.getLanguage())) {
					result = true;
					if (key.isReplaceable()) {
						entry.setValue(value);
					} else {
						entry.setTranslation(value);
					}
					break;
				}
			}
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Each string is stored with a null language, which makes getSortedValues keep insertion
	 * order. putValue treats a null element as removal, so values added before a null element are
	 * dropped.
	 */
	protected void setValues(F key, Collection<String> values) {
		this.entries.removeAll(key);
		if (null != values) {
			for (String value : values) {
				putValue(key, value, null);
			}
		}
	}

	/**
	 * Null map values are skipped rather than passed to putValue, so no values are cleared midway;
	 * each kept value is stored with its map key as the language.
	 */
	protected void setValueMap(F key, Map<String, String> values) {
		this.entries.removeAll(key);
		if (null != values) {
			for (Map.Entry<String, String> value : values.entrySet()) {
				if (value.getValue() != null) {
					putValue(key, value.getValue(), value.getKey());
				}
			}
		}
	}

	protected int countValues(F key) {
		List<ValueEntry> valueList = this.entries.get(key);
		return (valueList == null)? 0: valueList.size();
	}

	protected abstract F[] getAllKeys();

	/**
	 * Returns the first key from getAllKeys whose key name equals name; Guava's Optional.get
	 * throws IllegalStateException when none matches, so name must be a known key name.
	 */
	protected F findKey(final String name) {
		F[] tasks = getAllKeys();
		com.google.common.base.Optional<F> result = FluentIterable.from(tasks).firstMatch(new KeyNameMatcher(this, name));
		return result.get();
	}

	protected void clearValues(F key) {
		this.entries.removeAll(key);
	}

	/**
	 * Removes only the first value with this language, through the live list of the multimap, so
	 * the change reaches the entry's own store; a null code does nothing.
	 */
	public void removeValue(F key, String code) {
		List<ValueEntry> contactList = this.entries.get(key);
		if (contactList != null && code != null) {
        	Iterator<ValueEntry> remove = contactList.iterator();
        	while (remove.hasNext()) {
        		if (code.equals(remove.next().getLanguage())) {
        			remove.remove();
        			break;
        		}
        	}
        }
    }

	/**
	 * Each key becomes a JSON object from language to value, e.g. values of key notes in en and fr
	 * give {"notes": {"en": ..., "fr": ...}}; values that share a language overwrite one another,
	 * so the last one wins.
	 */
	public JsonObject toJson() {
		JsonObject result = new JsonObject();

		for (Map.Entry<F, ValueEntry> entry : getEntries().entries()) {
			addToJson(result, entry.getKey(), entry.getValue().getValue(), entry.getValue().getLanguage());
		}
		return result;
	}

	/**
	 * @param result
	 * @param tag
	 * @param value
	 * @param code
	 */
	private void addToJson(JsonObject result, F tag, String value, String code) {
		// getAsJsonObject returns null for a missing member, so the first value of a key creates
		// its object and later values are added to it.
		if (result.getAsJsonObject(tag.getKeyName()) != null) {
			result.getAsJsonObject(tag.getKeyName()).addProperty(code, value);
		} else {
			JsonObject tagObject = new JsonObject();
			tagObject.addProperty(code, value);
			result.add(tag.getKeyName(), tagObject);
		}
	}

    /**
     * Linear scan that returns the first item whose name equals match, or null; every item scanned
     * must have a non-null name.
     */
    public static <LB extends LocalizedEntry<?>> LB findByName(List<LB> items, String match) {
        for (LB item : items) {
            if (item.getName().equals(match)) return item;
        }
        return null;
    }

    /**
     * Returns the first item whose text equals match, or null; every item scanned must have text,
     * so items that hold an order instead must not be in the list.
     */
    public static <LB extends LocalizedEntry<?>> LB findByText(Iterable<LB> items, String match) {
        for (LB item : items) {
            if (item.getText().equals(match)) return item;
        }
        return null;
    }

    /**
     * Keys by the language of each item's text, in list order; when two items resolve to the same
     * language, the later name replaces the earlier one while the key keeps its first position.
     */
    public static <LB extends LocalizedEntry<?>> Map<SystemLanguage, String> toLanguageMap(List<LB> items) {
        Map<SystemLanguage, String> result = new LinkedHashMap<>();
        for (LB item : items) {
            SystemLanguage language = CatalogQuery.languageOf(item.getText());
            result.put(language, item.getName());
        }
        return result;
    }

	/**
	 * Compares both entries' values pairwise after filtering and sorting them by index and then
	 * language; a pair counts as different only as decided by differs.
	 */
	public static <LB extends LocalizedEntry<?>> boolean sameValues(LB entry1, LB entry2) {
		ImmutableList<ValueEntry> values1 = sortedValues(entry1);
		ImmutableList<ValueEntry> values2 = sortedValues(entry2);
		int common = Math.min(values1.size(), values2.size());
		int max = Math.max(values1.size(), values2.size());
		for (int i = 0; i < common; i++) {
			if (differs(values1, values2, i)) {
				return false;
			}
		}
		// extra values only count as a difference when they are not blank
		if (values1.size() != values2.size()) {
			// E.g. sorted values [a] and [a, "  "] are the same, since the surplus value trims to
			// empty, while [a] and [a, b] are not.
			ImmutableList<ValueEntry> biggest = (values1.size() == max)? values1: values2;
			for (int i = common; i < max; i++) {
				if (!Strings.isNullOrEmpty(biggest.get(i).getValue() == null? null: biggest.get(i).getValue().trim())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * @param values1
	 * @param values2
	 * @param index
	 * @return
	 */
	private static boolean differs(ImmutableList<ValueEntry> values1, ImmutableList<ValueEntry> values2, int index) {
		// A pair that sameValue rejects is still ignored when the second value is null or empty
		// and the first is null, empty or only whitespace. Only the first side is trimmed, so "  "
		// against "" counts as equal but "" against "  " does not.
		return !ValueEntry.sameValue(values1.get(index), values2.get(index))
				&& (!Strings.isNullOrEmpty(values2.get(index).getValue())
				|| !Strings.isNullOrEmpty(values1.get(index).getValue() == null? null: values1.get(index).getValue().trim()));
	}

	/**
	 * @param entry
	 * @return
	 */
	private static <LB extends LocalizedEntry<?>> ImmutableList<ValueEntry> sortedValues(LB entry) {
		// Takes the values of all keys together rather than per key, keeps them through
		// SameKeyFilter and sorts them with ValueComparator.
		return FluentIterable.from(entry.getEntries().values()).filter(new SameKeyFilter(entry))
				.toSortedList(new ValueComparator());
	}

	public String getIndexKey() {
		// Built from getLabel, which returns the text.
		return IndexKeys.toIndexKey(getLabel());
	}

	/**
	 * @param views the views to set
	 */
	public static void setViews(ViewContext[] views) {
		// Replaces the static array shared by every entry; the array is stored as given, not
		// copied.
		LocalizedEntry.views = views;
	}

	/**
	 * @return the views
	 */
	public static ViewContext[] getViews() {
		return views;
	}

	/** Passes the entries of the given language tag (kept as their text); tags match regardless of case. */
	private static final class LanguageFilter implements Predicate<LocalizedEntry<?>> {
		private final String languageTag;

		LanguageFilter(String languageTag) {
			this.languageTag = languageTag;
		}

		@Override
		public boolean apply(LocalizedEntry<?> input) {
			// A null filter tag matches nothing, and a null text never matches because
			// equalsIgnoreCase returns false for null.
			return languageTag != null && languageTag.equalsIgnoreCase(input.getText());
		}
	}

	/** Matches on exact, case-sensitive name. */
	private static final class NameFilter implements Predicate<LocalizedEntry<?>> {
		private final String name;

		NameFilter(String name) {
			this.name = name;
		}

		@Override
		public boolean apply(LocalizedEntry<?> input) {
			// Each entry's name must be non-null since it is dereferenced; a null filter name
			// matches nothing.
			return input.getName().equals(name);
		}
	}

	/** Passes the enabled entry of a set of bundles: the one the others fall back to. */
	private static final class AnyEntryFilter implements Predicate<LocalizedEntry<?>> {
		@Override
		public boolean apply(LocalizedEntry<?> input) {
			return input.isEnabled();
		}
	}

	/** Maps an entry to its code. */
	private static final class TitleFunction implements Function<LocalizedEntry<?>, String> {
		@Override
		public String apply(LocalizedEntry<?> input) {
			return input.getCode();
		}
	}

	/** Maps an entry to its name. */
	private static final class DescriptionFunction implements Function<LocalizedEntry<?>, String> {
		@Override
		public String apply(LocalizedEntry<?> input) {
			return input.getName();
		}
	}

	/** Maps an entry to its text, the language tag it is kept in. */
	private static final class NameFunction implements Function<LocalizedEntry<?>, String> {
		@Override
		public String apply(LocalizedEntry<?> input) {
			return input.getText();
		}
	}

	/** Maps an entry to its code and locale. */
	private static final class LocalePairFunction implements Function<LocalizedEntry<?>, Pair<String, Locale>> {
		@Override
		public Pair<String, Locale> apply(LocalizedEntry<?> input) {
			return input.toLocalePair();
		}
	}

	/** Maps a value of the entry to its text; a value without text gives an empty string. */
	private static final class ValueToStringFunction implements Function<ValueEntry, String> {
		final LocalizedEntry<?> owner;

		ValueToStringFunction(LocalizedEntry<?> owner) {
			this.owner = owner;
		}

		@Override
		public String apply(ValueEntry input) {
			return Strings.nullToEmpty(input.getValue());
		}
	}

	/** Passes the key of the entry that has the given name. */
	private static final class KeyNameMatcher implements Predicate<EntryKey> {
		final LocalizedEntry<?> owner;
		final String name;

		KeyNameMatcher(LocalizedEntry<?> owner, String name) {
			this.owner = owner;
			this.name = name;
		}

		@Override
		public boolean apply(EntryKey input) {
			// Compares the key's key name with the wanted name exactly and case-sensitively.
			return input.getKeyName().equals(name);
		}
	}

	/** When the entry is disabled, every value passes; otherwise only values that are not empty pass. */
	private static final class SameKeyFilter implements Predicate<ValueEntry> {
		final LocalizedEntry<?> owner;

		SameKeyFilter(LocalizedEntry<?> owner) {
			this.owner = owner;
		}

		@Override
		public boolean apply(ValueEntry input) {
			return !owner.isEnabled() || !Strings.isNullOrEmpty(input.getValue());
		}
	}

	/** Orders the values of a key by their number first, then by their language. */
	private static final class EntryOrdering extends Ordering<ValueEntry> {
		@Override
		public int compare(ValueEntry left, ValueEntry right) {
			// CompareToBuilder orders null before any non-null value, so values with a null index
			// sort first.
			return new CompareToBuilder().append(left.getIndex(), right.getIndex())
					.append(left.getLanguage(), right.getLanguage()).toComparison();
		}
	}

	/** Orders values by their number first, then by their language when the numbers are equal. */
	private static final class ValueComparator implements java.util.Comparator<ValueEntry> {
		@Override
		public int compare(ValueEntry o1, ValueEntry o2) {
			// Same order as EntryOrdering, given as a plain Comparator for
			// FluentIterable.toSortedList.
			return new CompareToBuilder().append(o1.getIndex(), o2.getIndex()).append(o1.getLanguage(), o2.getLanguage())
					.toComparison();
		}
	}
}
