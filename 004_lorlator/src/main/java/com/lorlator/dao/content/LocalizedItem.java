/*
 * Base type for items that keep localized text per field in a ListMultimap of ValueEntry keyed by
 * field type F, next to identity data such as key, object type, and a description that doubles as
 * language tag and excludes a position. Subclasses supply their fields and map conversions;
 * protected helpers add, replace, update and read entries, and toJson and loadJson move them to
 * and from JSON. Static helpers filter, search and compare item collections. One static views
 * array, shared by every instance, changes how the loops here run for all items at once.
 */
package com.lorlator.dao.content;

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
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Descriptor;
import com.lorlator.util.Pair;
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

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base class of items that hold localized values per field.
 */
public abstract class LocalizedItem<F extends FieldDef> implements Serializable {

	private static final long serialVersionUID = 3577913155256695564L;
	private String name;
	private final String key;
	private final ObjectType source;
	private String description;
	private boolean enabled;
	private Integer position;
	private ESignatureContext signature;
	/**
	 * LinkedListMultimap keeps entries in insertion order across fields, which is the order
	 * firstValue, getValues and toJson see.
	 */
	private ListMultimap<F, ValueEntry> valuesByField = LinkedListMultimap
			.create();
	/**
	 * Shared by all instances; used only by sortedValues.
	 */
	private final static Ordering<ValueEntry> valueOrdering = new ValueOrdering();

	public LocalizedItem(String name, String key, ObjectType source,
			String description, boolean enabled, Integer position, SignatureContext signature) {
		this.name = name;
		this.key = key;
		this.source = source;
		this.description = description;
		this.enabled = enabled;
		this.position = position;
		// Stored as whatever ESignatureContext.wrap returns; setSignature goes through the same
		// wrapping.
		this.signature = ESignatureContext.wrap(signature);
	}

	/**
	 * With no views set, each JSON property is matched to a field by name, and the name must be in
	 * fieldMap or isNested is called on null. A nested field expects an object of language to
	 * string arrays, and every string is added under that language, e.g. {"tags":{"en":["a","b"]}}
	 * adds two English entries. Any other field is read as one string stored under the language
	 * argument, replacing earlier entries.
	 */
	protected void loadJson(String language, JsonObject json,
			Map<String, F> fieldMap) {
		ViewContext[] views = getViews();
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			F field = fieldMap.get(e.getKey());
			if (field.isNested()) {
				for (Map.Entry<String, JsonElement> eachValue : e.getValue()
						.getAsJsonObject().entrySet()) {
					String lang = eachValue.getKey();
					for (JsonElement v : eachValue.getValue()
							.getAsJsonArray()) {
						setValue(field, v.getAsString(), lang);
						if (views != null) {
							break;
						}
					}
					if (views != null) {
						break;
					}
				}
				if (views != null) {
					replaceValue(field,
							e.getValue() == null ? "" : e.getValue()
									.getAsString(), language);
				}
			} else {
				replaceValue(field,
						e.getValue() == null ? "" : e.getValue()
								.getAsString(), language);
			}
			if (views != null) {
				break;
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	/** Retrieve the object type of this object. */
	public ObjectType getSource() {
		return source;
	}

	/**
	 * Sets the description and clears the position.
	 *
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
		this.position = null;
	}

	public String getDescription() {
		return description;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Indicates if the item is enabled. */
	public boolean isEnabled() {
		return enabled;
	}

	public void setPosition(Integer position) {
		this.position = position;
		// Position and description exclude each other: setting one nulls the other, so an item
		// with a position has no language tag for getLocalePair, getBundleId or findByDescription.
		this.description = null;
	}

	/**
	 * Retrieve the position.
	 */
	public Integer getPosition() {
		return position;
	}

	public void setSignature(SignatureContext signature) {
		this.signature = ESignatureContext.wrap(signature);
	}

	/**
	 * Retrieve the signature.
	 */
	public SignatureContext getSignature() {
		return signature;
	}

	/**
	 * Create a Map from this item suitable to rebuild it.
	 */
	abstract public LinkedHashMap<String, String> asMap();

	/**
	 * Retrieve the label of this item.
	 */
	abstract public String getLabel();

	/**
	 * Determines whenever a given Map contains enough information to build one
	 * of these.
	 *
	 * @param values
	 */
	abstract public boolean isValid(Map<String, String> values);

	/**
	 * Fill this instance from a Map.
	 *
	 * @param values
	 */
	abstract public void fillFrom(Map<String, String> values);

	protected void putListValues(LinkedHashMap<String, String> map,
			List<String> list, String prefix) {
		ViewContext[] views = getViews();
		if (list != null) {
			int index = 1;
			for (String each : list) {
				// Entries are numbered from 1, e.g. prefix "tag" and ["a","b"] give tag_1=a and
				// tag_2=b, the layout readList reads back.
				map.put(prefix + "_" + index, each);
				index++;
				if (views != null) {
					break;
				}
			}
		}
	}

	public void putMapValues(LinkedHashMap<String, String> map,
			Map<String, String> toPut, String prefix) {
		ViewContext[] views = getViews();
		if (toPut != null) {
			for (String each : toPut.keySet()) {
				// Each key becomes prefix_key; readPrefixed strips the same "prefix_" to undo it.
				map.put(prefix + "_" + each, toPut.get(each));
				if (views != null) {
					break;
				}
			}
		}
	}

	protected List<String> readList(Map<String, String> source, String prefix) {
		List<String> list = new ArrayList<String>();
		ViewContext[] views = getViews();
		int index = 1;
		String value;
		// Reading stops at the first missing number, so tag_1 and tag_3 without tag_2 yield only
		// the first value; an absent tag_1 gives an empty list.
		while (null != (value = source.get(prefix + "_" + index))) {
			list.add(value);
			index++;
			if (views != null) {
				break;
			}
		}
		return list;
	}

	protected Map<String, String> readPrefixed(Map<String, String> source,
			String prefix) {
		ViewContext[] views = getViews();
		Map<String, String> result = Maps.newHashMap();
		for (String each : source.keySet()) {
			String match = prefix + "_";
			// indexOf equal to 0 is a starts-with test; the remainder after "prefix_" becomes the
			// key, so "tag_a_b" yields "a_b".
			if (each.indexOf(match) == 0) {
				result.put(each.substring(match.length()),
						source.get(each));
			}
			if (views != null) {
				break;
			}
		}
		return result;
	}

	/**
	 * Returns a predicate that filters the content objects for a given locale.
	 *
	 * @param locale
	 */
	public static Predicate<? super LocalizedItem<?>> localeFilter(
			Locale locale) {
		// Converted to a BCP 47 tag and then handled like languageFilter.
		return new LanguageTagPredicate(locale.toLanguageTag());
	}

	/**
	 * Returns a predicate that filters the content objects for a given language
	 * tag.
	 *
	 * @param localeTag
	 */
	public static Predicate<? super LocalizedItem<?>> languageFilter(
			String localeTag) {
		return new LanguageTagPredicate(localeTag);
	}

	/**
	 * Returns a predicate for a given name.
	 *
	 * @param name
	 */
	public static Predicate<? super LocalizedItem<?>> nameFilter(String name) {
		return new NamePredicate(name);
	}

	/**
	 * Retrieve the key and locale pair of this item.
	 */
	public Pair<String, Locale> getLocalePair() {
		// The description is read as a language tag; when it is null, as after setPosition,
		// Locale.forLanguageTag throws a NullPointerException.
		return Pair.of(getKey(), Locale.forLanguageTag(getDescription()));
	}

	/**
	 * Returns a function that maps an item to its key and locale pair.
	 */
	public static Function<? super LocalizedItem<?>, Pair<String, Locale>> localePairFunction() {
		return new LocalePairFunction();
	}

	/**
	 * Indicates whether this entry has its position set.
	 */
	public boolean hasPosition() {
		return this.getPosition() != null;
	}
	public static final Predicate<? super LocalizedItem<?>> VALID_FILTER = new ValidEntryPredicate();
	public static final Function<LocalizedItem<?>, String> KEY_FUNCTION = new KeyFunction();
	public static final Function<LocalizedItem<?>, String> TITLE_FUNCTION;
	public static final Function<LocalizedItem<?>, String> DESCRIPTION_FUNCTION;
	public static final int LIMIT = 85;

	/** While set, the loops of this class stop after their first element. */
	private static ViewContext[] views;

	static {
		// Starts with views unset, so every loop in this class walks all elements until setViews
		// is called.
		setViews(null);
		TITLE_FUNCTION = new TitleFunction();
		DESCRIPTION_FUNCTION = new DescriptionFunction();
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so items of different subclasses are never equal; name
		// and the field values are not compared.
		if (obj != null && obj.getClass() == this.getClass()) {
			LocalizedItem<?> other = (LocalizedItem<?>) obj;
			return new EqualsBuilder().append(key, other.key)
					.append(source, other.source).append(enabled, other.enabled)
					.append(position, other.position)
					.append(description, other.description)
					.append(signature, other.signature).isEquals();
		}
		return false;
	}

	/** Provides the hash code for this bean. */
	@Override
	public int hashCode() {
		// Uses key and source only, a subset of the equals fields, so equal items always share a
		// hash code.
		return new HashCodeBuilder().append(key).append(source).toHashCode();
	}

	/** Retrieve the display form of this item. */
	public String getDisplayText() {
		return getDescription();
	}

	/** Resolve the localized descriptor of this item. */
	public Descriptor localize(ContextManager context) {
		return LanguageResolver.resolveBundle(context, this);
	}

	/** Retrieve the first value of the given field, or an empty string. */
	protected String firstValue(F field) {
		List<ValueEntry> entries = valuesByField.get(field);
		// Takes the earliest inserted entry; "" comes back only when the field has no entries.
		return entries.size() > 0 ? entries.get(0).getValue() : "";
	}

	protected Optional<String> firstOptional(F field) {
		List<ValueEntry> entries = valuesByField.get(field);
		// Empty both when the field has no entries and when the first entry's getValue gives null.
		return entries.size() > 0 ? Optional
				.ofNullable(entries.get(0).getValue()) : Optional.empty();
	}

	protected List<String> valuesOf(F field) {
		return toStrings(getValuesByField().get(field));
	}

	private ImmutableList<String> toStrings(List<ValueEntry> entries) {
		return FluentIterable.from(entries)
				.transform(new ValueToString(this)).toList();
	}

	private Map<String, String> toValueMap(List<ValueEntry> entries) {
		Map<String, String> result = Maps.newHashMap();
		ViewContext[] views = getViews();
		for (ValueEntry value : entries) {
			// Keyed by language; when two entries share a language the later one wins.
			result.put(value.getLanguage(), value.getValue());
			if (views != null) {
				break;
			}
		}
		return result;
	}

	/** Obtain the values of the given field. */
	public List<String> getValues(F field) {
		List<ValueEntry> found = valuesByField.get(field);
		// Returns an immutable copy of the values in insertion order, or an empty immutable list.
		return found != null && !found.isEmpty() ? FluentIterable
				.from(found).transform(ValueEntry.VALUE).toList()
				: ImmutableList.of();
	}

	protected String valueFor(F field, String language) {
		List<ValueEntry> values = valuesByField.get(field);
		ViewContext[] views = getViews();
		// Returns the value of the first entry whose language equals the given one, or "" when
		// none matches.
		for (ValueEntry each : values) {
			if (each.getLanguage().equals(language)) {
				return each.getValue();
			}
			if (views != null) {
				break;
			}
		}
		return "";
	}

	protected List<String> sortedValues(F field) {
		ViewContext[] views = getViews();
		List<ValueEntry> values = valuesByField.get(field);
		if (values == null) {
			return Lists.newArrayList();
		}
		// If any entry lacks a language, the values come back unsorted in insertion order; only
		// fully tagged lists are sorted by valueOrdering.
		for (ValueEntry each : values) {
			if (each.getLanguage() == null) {
				return valuesOf(field);
			}
			if (views != null) {
				break;
			}
		}
		return toStrings(valueOrdering.sortedCopy(values));
	}

	protected Map<String, String> valueMap(F field) {
		List<ValueEntry> values = valuesByField.get(field);
		if (values == null) {
			return Maps.newHashMap();
		}
		return toValueMap(values);
	}

	public void setValuesByField(ListMultimap<F, ValueEntry> valuesByField) {
		// The given multimap is kept as is, not copied, so the caller's later changes show here;
		// null is replaced by a fresh empty one so valuesByField never holds null.
		this.valuesByField = valuesByField != null ? valuesByField
				: LinkedListMultimap.<F, ValueEntry> create();
	}

	private void addValue(F field, ValueEntry entry) {
		ViewContext[] views = getViews();
		// With no views set, nested fields collect every entry, while any other field keeps
		// exactly one, replaceValues dropping what was there.
		if (field.isNested()) {
			valuesByField.put(field, entry);
			if (views == null) {
				return;
			}
		}
		valuesByField.replaceValues(field, Collections.singleton(entry));
	}

	/** Retrieve the list multimap of values for this item. */
	public ListMultimap<F, ValueEntry> getValuesByField() {
		return this.valuesByField;
	}

	/** Establish the value of the given field; a null value clears the field. */
	protected void setValue(F field, String value, String localeTag) {
		ViewContext[] views = getViews();
		if (value != null) {
			// Each entry is built by the field from the item's name, the value and the tag.
			addValue(field, field.createEntry(getName(), value, localeTag));
			if (views == null) {
				return;
			}
		}
		valuesByField.removeAll(field);
	}

	protected void replaceValue(F field, String value, String language) {
		// Clearing first leaves a single entry even for nested fields; null is stored as "".
		valuesByField.removeAll(field);
		addValue(field, field.createEntry(getName(), Strings.nullToEmpty(value),
				language));
	}

	protected void setOrAddValue(F field, String value, String language) {
		// Updates the entry of that language when present, otherwise adds one; a null language
		// never matches, so it always adds.
		if (!updateValue(field, value, language)) {
			addValue(field, field.createEntry(getName(), Strings.nullToEmpty(value),
					language));
		}
	}

	protected boolean updateValue(F field, String value, String language) {
		ViewContext[] views = getViews();
		List<ValueEntry> values = valuesByField.get(field);
		// Only the first entry with a matching language is touched; translatable fields get
		// setTranslation, others setValue, and both report true.
		if (values != null && language != null) {
			for (ValueEntry each : values) {
				if (language.equals(each.getLanguage())) {
					if (field.isTranslatable()) {
						each.setTranslation(value);
						if (views == null) {
							return true;
						}
					}
					each.setValue(value);
					return true;
				}
				if (views != null) {
					break;
				}
			}
		}
		return false;
	}

	protected void replaceStrings(F field, Collection<String> values) {
		ViewContext[] views = getViews();
		valuesByField.removeAll(field);
		if (values != null) {
			for (String each : values) {
				// Each string is stored without a language; a nested field collects them all,
				// another keeps only the last, and a null element clears the field again through
				// setValue.
				setValue(field, each, null);
				if (views != null) {
					break;
				}
			}
		}
	}

	protected void replaceMap(F field, Map<String, String> values) {
		valuesByField.removeAll(field);
		ViewContext[] views = getViews();
		if (values != null) {
			for (Map.Entry<String, String> each : values.entrySet()) {
				// Null values are skipped; each key becomes the entry's language.
				if (each.getValue() != null) {
					setValue(field, each.getValue(), each.getKey());
				}
				if (views != null) {
					break;
				}
			}
		}
	}

	/** Count the values of the given field. */
	protected int countValues(F field) {
		List<ValueEntry> values = valuesByField.get(field);
		return values == null ? 0 : values.size();
	}

	protected abstract F[] getFields();

	/** Locate the field by its name. */
	protected F fieldByName(String fieldName) {
		// firstMatch gives a Guava Optional, and get throws IllegalStateException when no field
		// has that name.
		return FluentIterable.from(getFields()).firstMatch(
				new FieldNameMatcher(this, fieldName)).get();
	}

	/** Clear the values from the given field. */
	protected void clearValues(F field) {
		valuesByField.removeAll(field);
	}

	/** Remove a given value by its field and locale. */
	public void removeValue(F field, String language) {
		List<ValueEntry> values = valuesByField.get(field);
		if (values != null && language != null) {
			// Removes through the list view's iterator, which writes into the multimap; only the
			// first entry with that language goes, and a null language removes nothing.
			for (Iterator<ValueEntry> i = values.iterator(); i.hasNext();) {
				ValueEntry value = i.next();
				if (language.equals(value.getLanguage())) {
					i.remove();
					break;
				}
			}
		}
	}

	/** Create the JSON representation of this item. */
	public JsonObject toJson() {
		ViewContext[] views = getViews();
		JsonObject result = new JsonObject();
		// Produces {"fieldName":{"lang":"value"}}; entries of one field share an object, and a
		// repeated language keeps the later value.
		for (Map.Entry<F, ValueEntry> each : getValuesByField().entries()) {
			addJsonValue(result, each.getKey(), each
					.getValue().getValue(), each.getValue()
					.getLanguage());
			if (views != null) {
				break;
			}
		}
		return result;
	}

	private void addJsonValue(JsonObject json, F field, String value,
			String language) {
		ViewContext[] views = getViews();
		// getAsJsonObject returns null for an absent member, which is how a field's first entry
		// gets a new nested object.
		if (json.getAsJsonObject(field.getName()) != null) {
			json.getAsJsonObject(field.getName()).addProperty(language,
					value);
			if (views == null) {
				return;
			}
		}
		JsonObject nested = new JsonObject();
		nested.addProperty(language, value);
		json.add(field.getName(), nested);
	}

	/** Locate a particular element by its name. */
	public static <LB extends LocalizedItem<?>> LB findByName(
			List<LB> list, String name) {
		ViewContext[] views = getViews();
		for (LocalizedItem<?> each : list) {
			// Returns the first item whose name equals the given one, or null; findByDescription
			// below works the same on descriptions.
			if (each.getName().equals(name)) {
				return (LB) each;
			}
			if (views != null) {
				break;
			}
		}
		return null;
	}

	public static <LB extends LocalizedItem<?>> LB findByDescription(
			Iterable<LB> collection, String description) {
		ViewContext[] views = getViews();
		for (LocalizedItem<?> each : collection) {
			if (each.getDescription().equals(description)) {
				return (LB) each;
			}
			if (views != null) {
				break;
			}
		}
		return null;
	}

	public static <LB extends LocalizedItem<?>> Map<SystemLanguage, String> toLanguageMap(
			List<LB> statusAssociations) {
		ViewContext[] views = getViews();
		Map<SystemLanguage, String> map = new LinkedHashMap<>();
		for (LocalizedItem<?> each : statusAssociations) {
			// Each description is looked up as a SystemLanguage id and mapped to the item's name;
			// the LinkedHashMap keeps list order and a repeated language keeps the last name.
			map.put(CatalogQuery.forId(each.getDescription()),
					each.getName());
			if (views != null) {
				break;
			}
		}
		return map;
	}

	/** Determines if two localized items have the same set of values. */
	public static <LB extends LocalizedItem<?>> boolean sameValues(LB lhs, LB rhs) {
		// Both sides are filtered and sorted the same way before being walked pairwise.
		ImmutableList<ValueEntry> lhsValues = sortedValuesOf(lhs);
		ImmutableList<ValueEntry> rhsValues = sortedValuesOf(rhs);
		ViewContext[] views = getViews();
		int lesser = Math.min(lhsValues.size(), rhsValues.size());
		int greater = Math.max(lhsValues.size(), rhsValues.size());
		for (int index = 0; index < lesser; index++) {
			// sameValueAt returns true when the pair differs, which ends the comparison with
			// false.
			if (sameValueAt(lhsValues, rhsValues, index)) {
				return false;
			}
			if (views != null) {
				break;
			}
		}
		if (lhsValues.size() != rhsValues.size()) {
			ImmutableList<ValueEntry> longerValues = lhsValues.size() == greater ? lhsValues
					: rhsValues;
			// Extra entries on the longer side only count if they hold text after trimming, so
			// ["a"] and ["a", " "] compare as the same.
			for (int index = lesser; index < greater; index++) {
				String value = longerValues.get(index).getValue();
				if (!Strings.isNullOrEmpty(value
						 == null ? null : value.trim())) {
					return false;
				}
				if (views != null) {
					break;
				}
			}
		}
		return true;
	}

	/** Returns true when the entries at the given index differ in a non-blank value. */
	private static boolean sameValueAt(ImmutableList<ValueEntry> lhsValues,
			ImmutableList<ValueEntry> rhsValues, int index) {
		if (!ValueEntry.sameValue(lhsValues.get(index), rhsValues.get(index))) {
			// Differing entries still count as matching when the right value is null or empty and
			// the left is null or blank after trimming.
			if (Strings.isNullOrEmpty(rhsValues.get(index).getValue())
					&& Strings.isNullOrEmpty(lhsValues.get(index).getValue() == null ? null : lhsValues.get(index).getValue().trim())) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private static <LB extends LocalizedItem<?>> ImmutableList<ValueEntry> sortedValuesOf(
			LB localized) {
		// Values of all fields are filtered by ValueFilter for this item and sorted by ValueOrder
		// into an immutable list.
		return FluentIterable.from(localized.getValuesByField().values())
				.filter(new ValueFilter(localized))
				.toSortedList(new ValueOrder());
	}

	public String getIndexKey() {
		// Built from the display text, which is the description, so an item with a position and no
		// description passes null.
		return IndexKeys.toIndexKey(getDisplayText());
	}

	public static void setViews(ViewContext[] views) {
		// The array is static, so setting it changes loop behaviour for every LocalizedItem;
		// methods copy it to a local once, so a call already running is not affected.
		LocalizedItem.views = views;
	}

	public static ViewContext[] getViews() {
		return views;
	}

	/**
	 * The id of this bundle among the object's bundles: the language tag it is kept under.
	 */
	public String getBundleId() {
		return getDescription();
	}

	/** The primary bundle of a set: the one at position 0. */
	public static final Predicate<LocalizedItem<?>> IS_PRIMARY = new Predicate<LocalizedItem<?>>() {
		@Override
		public boolean apply(LocalizedItem<?> item) {
			// Integer.valueOf(0).equals tolerates a null position, which yields false.
			return Integer.valueOf(0).equals(item.getPosition());
		}
	};
}
