/*
 * Base class for localized text bundles, each holding a code, object type, enabled flag, signature
 * and either a language tag or a numeric index, plus a multimap from field to TextCell entries.
 * Subclasses read their texts through the protected value-access methods and add cells through
 * putEntry, which keeps at most one cell for a single-valued field and appends for a multi-valued
 * one. loadJson and toJson move entries to and from a JSON object grouped by field name. Static
 * filters, functions and lookup helpers pick bundles by language tag, title or position, and
 * sameContent compares two bundles by their filtered, sorted cells.
 */
package com.lorlator.dao.binding;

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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexKeys;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.LabelValue;
import com.lorlator.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;

/**
 * F is the field type that keys the entries; it decides whether a field is multi-valued or raw
 * text and creates the cells stored for it.
 */
public abstract class LocalizedEntity<F extends DaoEntity> implements Serializable {

	private static final long	serialVersionUID	= 3577913155256695564L;
	
	private String				title;
	private final String		code;
	private final ObjectType	type;
	private String				languageTag;
	private boolean				enabled;
	private Integer				index;
	private ESignature			signature;
	
	// list of translated texts
	private ListMultimap<F, TextCell> entries = LinkedListMultimap.create();
	
	static private final Ordering<TextCell>	ENTRY_ORDER				= new CellOrdering();

	public LocalizedEntity(String title, String code, ObjectType type, String languageTag, boolean enabled, Integer index, ESignature2 signature) {

		this.title = title;
		this.code = code;
		this.type = type;
		this.languageTag = languageTag;
		this.enabled = enabled;
		this.index = index;
		this.signature = ESignature.of(signature);
	}

	protected void loadJson(String code, JsonObject textJson, Map<String, F> propMap) {

		// Every key in textJson must be present in propMap, because the field it maps to is
		// dereferenced right away.
		for (Entry<String, JsonElement> field : textJson.entrySet()) {

			F currentField = propMap.get(field.getKey());

			if (currentField.isMultiValued()) {

				// A multi-valued field is read as an object mapping each key to an array of
				// strings; each string becomes its own cell under that key, appended after any
				// cells already present.
				JsonObject subredacts = field.getValue().getAsJsonObject();
				for (Entry<String, JsonElement> subredact : subredacts.entrySet()) {

					String key = subredact.getKey();

					JsonArray textValues = subredact.getValue().getAsJsonArray();
					for (JsonElement textElement : textValues) {
						setEntry(currentField, textElement.getAsString(), key);
					}
				}
			} else {
				// A single-valued field takes the JSON value as a string and replaces any earlier
				// cell, keyed by the code argument rather than by a JSON key.
				String value = field.getValue() == null ? "" : field.getValue().getAsString();
				replaceEntry(currentField, value, code);
			}
		}
	}

	public void setTitle(String text) {

		title = text;
	}

	public String getTitle() {

		return title;
	}

	public String getCode() {

		return code;
	}

	public ObjectType getType() {

		return type;
	}

	public void setLanguageTag(String countryCode) {

		languageTag = countryCode;
		// Clearing the index keeps tag and index mutually exclusive; setIndex clears the tag the
		// same way.
		index = null;
	}

	public String getLanguageTag() {

		return languageTag;
	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public boolean isEnabled() {

		return enabled;
	}

	public void setIndex(Integer index) {

		this.index = index;
		languageTag = null;
	}

	public Integer getIndex() {

		return index;
	}

	public void setSignature(ESignature2 signature) {

		this.signature = ESignature.of(signature);
	}

	public ESignature2 getSignature() {

		return signature;
	}

	abstract public LinkedHashMap<String, String> toTextMap();

	abstract public String getPrimaryText();

	abstract public boolean isComplete(Map<String, String> languageFields);

	abstract public void fromMap(Map<String, String> dialogFields);

	
	/* 
	 * TEXT MANIPULATION METHODS
	 */
	
	// add list to LinkedHashMap
	protected void putList(LinkedHashMap<String, String> textMap, List<String> list, String fieldName) {

		// A null list adds nothing; items are numbered from 1, so [a, b] under "x" gives x_1=a and
		// x_2=b.
		if (list == null) { return; }
		int i = 1;
		for (String item : list) {
			textMap.put(fieldName + "_" + i, item);
			i++;
		}
	}

	// add map to LinkedHashMap
	public void putMap(LinkedHashMap<String, String> textMap, Map<String, String> map, String fieldName) {

		// A null map adds nothing; each key gets the field name and an underscore as prefix, so
		// {en=Hi} under "x" gives x_en=Hi.
		if (map == null) { return; }
		Iterator<String> i = map.keySet().iterator();
		while (i.hasNext()) {

			String key = i.next();
			textMap.put(fieldName + "_" + key, map.get(key));
		}

	}

	// resolve numbered list from text map
	protected List<String> readList(Map<String, String> textMap, String field) {

		List<String> list = new ArrayList<String>();
		// Reads x_1, x_2 and so on until the first missing number, so a gap ends the list: with
		// only x_1 and x_3 present, just the value of x_1 is returned.
		boolean hasNext = true;
		int i = 1;
		while (hasNext) {

			String data = textMap.get(field + "_" + i);
			if (data == null) {
				hasNext = false;
			} else {
				list.add(data);
			}
			i++;
		}

		return list;
	}

	// collect the entries whose keys start with the given prefix
	protected Map<String, String> subMap(Map<String, String> textMap, String mapKey) {

		Map<String, String> subMap = Maps.newHashMap();

		for (Iterator<String> i = textMap.keySet().iterator(); i.hasNext();) {

			String key = i.next();
			String subKey = mapKey + "_";
			// indexOf equal to zero is a prefix test, and the prefix is cut off, so with mapKey
			// "x" the key x_en is stored as en, while "xy_1" is skipped.
			if (key.indexOf(subKey) == 0) {
				subMap.put(key.substring(subKey.length()), textMap.get(key));
			}
		}

		return subMap;
	}
	

	/* 
	 * FILTERS
	 */
	
	static public final Predicate<? super LocalizedEntity<?>>	SAME_LOCALE_FILTER		= new SameLocaleFilter();

	static public final Function<LocalizedEntity<?>, String> TO_PAIR = new PairStringFunction();

	static public final Function<LocalizedEntity<?>, String> TO_TITLE = new TitleFunction();

	static public final Function<LocalizedEntity<?>, String> TO_LANGUAGE_TAG = new LanguageTagFunction();

	public static Predicate<? super LocalizedEntity<?>> localeFilter(final Locale locale) {

		return new LanguageTagFilter(locale.toLanguageTag());
	}

	public static Predicate<? super LocalizedEntity<?>> languageTagFilter(final String languageTag) {

		return new LanguageTagFilter(languageTag);
	}

	public static Predicate<? super LocalizedEntity<?>> nameFilter(final String name) {

		return new FieldNamePredicate(name);
	}

	public Pair<String, Locale> toPair() {

		// Locale.forLanguageTag needs a non-null tag, so this is meant for bundles addressed by
		// language tag rather than by index.
		return Pair.of(getCode(), Locale.forLanguageTag(getLanguageTag()));
	}

	public static Function<? super LocalizedEntity<?>, Pair<String, Locale>> toPairFunction() {

		return new ToPairFunction();
	}

	public boolean hasIndex() {

		return getIndex() != null;
	}

	@Override
	public boolean equals(final Object thatObject) {

		// The runtime classes must be identical, so a CatalogEntity never equals a
		// CertificationEntity with the same code; the title and the text entries take no part in
		// equality.
		if (null != thatObject && thatObject.getClass() == getClass()) {
			final LocalizedEntity<?> that = (LocalizedEntity<?>) thatObject;
			return new org.apache.commons.lang3.builder.EqualsBuilder() //
					.append(code, that.code) //
					.append(type, that.type) //
					.append(enabled, that.enabled) //
					.append(index, that.index) //
					.append(languageTag, that.languageTag) //
					.append(signature, that.signature) //
					.isEquals();
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {

		// Only code and type are hashed, a subset of what equals compares, so equal bundles always
		// share a hash code.
		return new org.apache.commons.lang3.builder.HashCodeBuilder() //
				.append(code).append(type).toHashCode();
	}

	/** The id of the object the bundle belongs to: the base id the bundle was created with. */
	public String getBundleId() {

		return this.title;
	}

	public String getLocaleTag() {

		return this.getLanguageTag();
	}

	public LabelValue resolve(ContextManager ctx) {

		return LanguageResolver.resolveBundle(ctx, this);
	}
	

	/* 
	 * SUBCLASS VALUE ACCESS
	 */
	protected String firstValue(final F oneOf) {

		final List<TextCell> entries	= this.entries.get(oneOf);
		// A Guava ListMultimap returns an empty list for an absent field, so a missing value reads
		// as an empty string rather than null.
		return entries.size() > 0 ? entries.get(0).getValue() : "";
	}

	protected Optional<String> firstOptionalValue(final F oneOf) {

		final List<TextCell> entries = this.entries.get(oneOf);
		// Unlike firstValue, a missing field gives Optional.empty, and so does a first cell whose
		// value is null.
		return (entries.size() > 0) ? Optional.ofNullable(entries.get(0).getValue()) : Optional.empty();
	}

	protected List<String> valuesOf(F oneOF) {

		return toValueList(getEntries().get(oneOF));
	}

	private ImmutableList<String> toValueList(final List<TextCell> entries) {

		return FluentIterable.from(entries).transform(new CellValueFunction(this)).toList();
	}

	private Map<String, String> toValueMap(final List<TextCell> entries) {

		final Map<String, String> result = Maps.newHashMap();

		for (final TextCell entry : entries) {
			// Cells sharing a key collapse into one map entry holding the value of the last such
			// cell.
			result.put(entry.getKey(), entry.getValue());
		}

		return result;
	}

	public List<String> listValues(final F oneOf) {

		final List<TextCell> entries = this.entries.get(oneOf);
		if (entries == null || entries.isEmpty()) {
			return ImmutableList.of();
		} else {
			return FluentIterable.from(entries).transform(TextCell.TO_VALUE).toList();
		}
	}

	protected String valueFor(final F oneOf, final String indexTo) {

		final List<TextCell> entries	= this.entries.get(oneOf);

		for (final TextCell entry : entries) {
			// Returns the value of the first cell whose key equals indexTo, or an empty string
			// when no cell matches.
			if (entry.getKey().equals(indexTo)) { return entry.getValue(); }
		}
		return "";
	}

	protected List<String> sortedValues(final F oneOf) {

		final List<TextCell> entries = this.entries.get(oneOf);

		if (entries == null) {
			return Lists.newArrayList();
		}
		// entries without a key keep their insertion order
		for (final TextCell entry : entries) {
			if (entry.getKey() == null) { return valuesOf(oneOf); }
		}
		// The sort is applied only when every cell has a key, and it works on a copy, so the
		// stored order is not changed.
		return toValueList(ENTRY_ORDER.sortedCopy(entries));

	}

	protected Map<String, String> mapOf(F oneOF) {

		final List<TextCell> entries = this.entries.get(oneOF);
		if (entries == null) {
			return Maps.newHashMap();
		} else {
			return toValueMap(entries);
		}
	}


	/* 
	 * SUBCLASS VALUE EDIT
	 */
	public void setEntries(ListMultimap<F, TextCell> entries) {

		this.entries = (entries != null) ? entries : LinkedListMultimap.create();
	}

	private void putEntry(F field, TextCell entry) {

		// Multi-valued fields append; any other field has all its cells replaced by this one, so
		// it holds a single cell after any write through this path.
		if (field.isMultiValued()) {
			this.entries.put(field, entry);
		} else
			this.entries.replaceValues(field, Collections.singleton(entry));
	}

	public ListMultimap<F, TextCell> getEntries() {

		return entries;
	}

	protected void setEntry(final F oneOf, final String value, final String key) {

		// A null value removes every cell of the field instead of storing one, whereas
		// replaceEntry stores an empty string for null.
		if (null != value) {
			putEntry(oneOf, oneOf.createCell(getTitle(), value, key));
		} else {
			this.entries.removeAll(oneOf);
		}
	}
	
	protected void replaceEntry(final F oneOf, final String value, final String key) {

		// All cells of the field are removed first, so even a multi-valued field ends up with
		// exactly this one cell.
		this.entries.removeAll(oneOf);
		putEntry(oneOf, oneOf.createCell(getTitle(), Strings.nullToEmpty(value), key));
	}

	protected void setOrAddEntry(final F oneOf, final String value, final String key) {

		// The cell with a matching key is changed in place, and a new cell is added only when none
		// matches or the key is null.
		if (!updateEntry(oneOf, value, key)) {
			putEntry(oneOf, oneOf.createCell(getTitle(), Strings.nullToEmpty(value), key));
		}
	}

	protected boolean updateEntry(final F oneOf, final String value, final String key) {

		final List<TextCell> list = entries.get(oneOf);

		if (list != null) {
			if (key != null) {
				for (TextCell e : list) {
					if (key.equals(e.getKey())) {
						// Only the first matching cell changes; the value is passed as given,
						// without turning null into an empty string, and raw-text fields take it
						// through setRawValue.
						if (oneOf.isRawText()) {
							e.setRawValue(value);
						} else {
							e.setValue(value);
						}
						return true;
					}
				}
			}
		}

		return false;
	}

	protected void setValues(final F oneOf, final Collection<String> values) {

		// Each value is added with a null key; a null element clears the whole field again through
		// setEntry, dropping the values added before it.
		this.entries.removeAll(oneOf);

		if (null != values) {
			for (final String value : values) {
				setEntry(oneOf, value, null);
			}
		}
	}

	protected void setValueMap(final F oneOf, final Map<String, String> map) {

		this.entries.removeAll(oneOf);

		if (null != map) {
			final Iterator<Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				final Entry<String, String> entry = it.next();
				// Null values are skipped here, so unlike in setValues they never clear the cells
				// added earlier in the loop.
				if (entry.getValue() != null) {
					setEntry(oneOf, entry.getValue(), entry.getKey());
				}
			}
		}
	}

	protected int countValues(final F oneOf) {

		List<TextCell> list = this.entries.get(oneOf);
		return list == null ? 0 : list.size();
	}

	protected abstract F[] getFields();

	protected F findField(final String name) {

		// Guava's Optional.get throws IllegalStateException when no field matches the name.
		return FluentIterable.from(getFields())//
				.firstMatch(new FieldNameMatcher(this, name))//
				.get();
	}

	protected void clearField(F oneOf) {

		this.entries.removeAll(oneOf);
	}
	
	public void removeEntry(F oneOf, String key) {
		final List<TextCell> list = this.entries.get(oneOf);

		if (list != null) {
			if (key != null) {
				// Removes only the first cell with a matching key, through the iterator of the
				// multimap's list view, which writes through to the multimap; a null key removes
				// nothing.
				for (Iterator<TextCell> it = list.iterator(); it.hasNext();) {
					TextCell e = it.next();
					if (key.equals(e.getKey())) {
						it.remove();
						return;
					}
				}
			}
		}
	}

	public JsonObject toJson() {

		JsonObject result = new JsonObject();

		for (final Entry<F, TextCell> entry : getEntries().entries()) {

			// Cells are grouped under their field name, with each cell's key as the property name,
			// so a later cell with the same key in one field overwrites the earlier property
			// value.
			addJsonEntry(result, entry.getKey(), entry.getValue().getValue(), entry.getValue().getKey());

		}

		return result;
	}

	private void addJsonEntry(JsonObject json, F field, String value, String property) {

		if (json.getAsJsonObject(field.getName()) != null) {
			json.getAsJsonObject(field.getName()).addProperty(property, value);
		} else {
			JsonObject textJson = new JsonObject();
			textJson.addProperty(property, value);
			json.add(field.getName(), textJson);
		}
	}
	
	static public <LB extends LocalizedEntity<?>> LB findByTitle(List<LB> locales, String title) {

		for (LB dictionary : locales) {
			// Returns the first bundle whose title equals the given one, or null when there is
			// none.
			if (dictionary.getTitle().equals(title)) { return dictionary; }
		}

		return null;
	}

	static public <LB extends LocalizedEntity<?>> LB findByCode(Iterable<LB> locales, String language) {

		for (LB dictionary : locales) {
			// Compares the language argument with each bundle's language tag, not its code, and
			// returns the first match or null.
			if (dictionary.getLanguageTag().equals(language)) { return dictionary; }
		}

		return null;
	}

	public static <LB extends LocalizedEntity<?>> Map<SystemLanguage, String> toLocaleMap(List<LB> locales) {

		Map<SystemLanguage, String> result = new LinkedHashMap<SystemLanguage, String>();

		for (LB dictionary : locales) {
			// Bundles that map to the same SystemLanguage overwrite the earlier title but keep the
			// position of the first insertion.
			result.put(CatalogQuery.forId(dictionary.getLanguageTag()), dictionary.getTitle());
		}

		return result;
	}

	static public <LB extends LocalizedEntity<?>> boolean sameContent(LB catalog1, LB catalog2) {

		// The cells of both bundles are filtered and sorted first, so they are compared position
		// by position in a fixed order.
		ImmutableList<TextCell> source = sortedEntries(catalog1);
		ImmutableList<TextCell> target = sortedEntries(catalog2);

		int size1 = source.size();
		int size2 = target.size();
		int minSize = Math.min(size1, size2);
		int maxSize = Math.max(size1, size2);

		for (int i = 0; i < minSize; i++) {

			if (differentEntryAt(source, target, i)) { return false; }

		}
		if (source.size() != target.size()) {
			ImmutableList<TextCell> longer = source.size() == maxSize ? source : target;

			for (int i = minSize; i < maxSize; i++) {
				// Extra cells in the longer list break equality only if their trimmed value is
				// non-empty; three cells against two, with the third holding only "  ", still
				// count as the same content.
				if (!Strings.isNullOrEmpty(longer.get(i).getValue() == null ? null : longer.get(i).getValue().trim())) { return false; }
			}
		}
		return true;
	}

	private static boolean differentEntryAt(ImmutableList<TextCell> cell1, ImmutableList<TextCell> cell2, int i) {

		// Cells count as different only when TextCell.isSame fails and either the second value is
		// non-empty or the trimmed first value is; so "  " against "" is not a difference.
		return !TextCell.isSame(cell1.get(i), cell2.get(i)) && (!Strings.isNullOrEmpty(cell2.get(i).getValue()) || !Strings.isNullOrEmpty(cell1.get(i).getValue() == null ? null : cell1.get(i).getValue().trim()));
	}

	private static <LB extends LocalizedEntity<?>> ImmutableList<TextCell> sortedEntries(LB catalog) {

		return FluentIterable.from(catalog.getEntries().values()).filter(new NonEmptyValuePredicate(catalog)).toSortedList(new FieldValueComparator());
	}

	public String getCanonicalCode() {

		return IndexKeys.toIndexKey(getLocaleTag());
	}
	
	public static final 		int LENGTH_LIMIT = 85;
	/**
	 * Static, so setMode changes the mode, and with it getModeLimit, for every bundle at once.
	 */
	private static				int mode = 0;
	
	public static void setMode(int mode) {
		LocalizedEntity.mode = mode;
	}
	
	public static int getMode() {
		return mode;
	}
	
	public static int getModeLimit() {
		// Mode 0 gives a limit of 118, and any other mode gives 0.
		return (getMode() == 0) ? 118 : 0;
	}
	

	/** The bundle in the first position. */
	static public final Predicate<LocalizedEntity<?>> PRIMARY = new Predicate<LocalizedEntity<?>>() {
		@Override
		public boolean apply(LocalizedEntity<?> entity) {
			// Calling equals on the boxed zero handles a null index, which gives false instead of
			// throwing.
			return Integer.valueOf(0).equals(entity.getIndex());
		}
	};

	/** The bundle of that language tag; null when there is none. */
	public static <LB extends LocalizedEntity<?>> LB forLanguage(List<LB> bundles, String languageTag) {
		// Iterables.find returns the first bundle in list order that passes the tag filter, and
		// the null default is returned when none does.
		return com.google.common.collect.Iterables.find(bundles, languageTagFilter(languageTag), null);
	}
}
