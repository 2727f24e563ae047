/*
 * Converts between XLIFF documents and language bundles. read parses a stream through JAXB, checks
 * the root type, the version and the unit ids in each file, then lazily maps each file element to
 * a bundle. write requires every bundle to share the first one's source and target locales, and
 * emits one file element per bundle with metadata, a note, size profiles and one unit per
 * translation entry. Nearly every string constant comes from decodeString at class initialization,
 * so the table-building static block must run before those constants. A static test-mode flag
 * changes loop behaviour in several methods, and the transient JAXB factories are rebuilt in
 * readObject.
 */
package com.lorlator.appl.language.sources;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.io.CharStreams;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.language.bundle.FrozenEntry;
import com.lorlator.appl.language.bundle.LanguageSerializer;
import com.lorlator.appl.language.bundle.LanguageBundle;
import com.lorlator.appl.language.bundle.NoteSource;
import com.lorlator.util.Pair;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.view.ViewContext;
import com.lorlator.io.Resource2;
import com.lorlator.io.FormatException;
import com.lorlator.ai.jaxb.XmlBody;
import com.lorlator.ai.jaxb.XmlReader;
import com.lorlator.ai.jaxb.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.validation.Schema;

import oasis.names.tc.xliff.document._2.Cp;
import oasis.names.tc.xliff.document._2.File;
import oasis.names.tc.xliff.document._2.Note;
import oasis.names.tc.xliff.document._2.Notes;
import oasis.names.tc.xliff.document._2.ObjectFactory;
import oasis.names.tc.xliff.document._2.Unit;
import oasis.names.tc.xliff.document._2.Xliff;
import oasis.names.tc.xliff.document._2.YesNo;
import oasis.names.tc.xliff.metadata._2.Meta;
import oasis.names.tc.xliff.metadata._2.MetaGroup;
import oasis.names.tc.xliff.metadata._2.Metadata;
import oasis.names.tc.xliff.sizerestriction._2.Normalization;
import oasis.names.tc.xliff.sizerestriction._2.NormalizationType;
import oasis.names.tc.xliff.sizerestriction._2.Profiles;
import oasis.names.tc.xliff.validation._2.Rule;
import oasis.names.tc.xliff.validation._2.Validation;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;

/**
 * XML Localization Interchange File Format.
 */
public class XliffFileFormat implements LanguageSerializer {
	/**
	 * Fixed so that serialized instances stay readable across builds of this class; the factory
	 * fields are transient and not part of that form.
	 */
	private static final long serialVersionUID = 2858153978249394776L;

	/* Class Initialization */
	/* ==================== */

	private static final String[] ENCODED_STRINGS;
	/**
	 * ENCODED_STRINGS holds the 38 packed entries built below. DECODED_STRINGS is a cache of the
	 * same size that decodeString fills one slot at a time, each slot null until first use.
	 */
	private static final String[] DECODED_STRINGS;

	// Unpacks the encoded string table; must run before any other static initializer.
	static {
		// Exactly 38 slots, and decodeString indexes this array directly, so a mapped index
		// outside 0..37 throws ArrayIndexOutOfBoundsException.
		String[] e = new String[38];
		int i = 0;
		// This runs before the declaration initializer of testMode further down. Static
		// initializers run in textual order, so that initializer sets the flag to false again
		// afterwards.
		setTestMode(false);
		String s = "";
		int z = "".length();
		// w is the length of the current chunk and t the XOR base for the whole pass. l sits on
		// the length char before each chunk, so the l++ at the top of the loop steps past it; the
		// first pass starts with a chunk length of 4.
		char w = '\004';
		int l = -1;
		int t = 0x000F;
		boolean lastPart = false;
		for (; ; ) {
			l++;
			char[] r = s.substring(l, l + w).toCharArray();
			int k = 0;
			do {
				// Each char is XORed with t combined with one of seven fixed values chosen by its
				// position modulo 7, so the key repeats every seven chars within a chunk.
				r[k] ^= (t ^ ((k % 0x007) == 0x0000 ? 0x00DD :
						(k % 0x007) == 0x0001 ? 0x000A :
								(k % 0x007) == 0x0002 ? 0x0050 :
										(k % 0x007) == 0x0003 ? 0x0007 :
												(k % 0x007) == 0x0004 ? 0x00D4 :
														(k % 0x007) == 0x0005 ? 0x001C : 0x00A3));
				k++;
			} while (k < r.length);
			// Interned so that equal constants share one instance.
			e[i++] = new String(r).intern();
			// While chars remain, the char right after the chunk gives the next chunk's length;
			// otherwise the current pass is finished.
			if ((l += w) < z) {
				w = s.charAt(l);
				continue;
			}
			if (lastPart) {
				break;
			}
			// Second and last pass: a new packed text with a starting chunk length of 8 and an XOR
			// base of 0x006C. Setting lastPart makes the loop break once this text is used up.
			s = "";
			z = "".length();
			w = '\b';
			l = -1;
			t = 0x006C;
			lastPart = true;
		}
		ENCODED_STRINGS = e;
		// Empty here; decodeString fills it on demand.
		DECODED_STRINGS = new String[38];
	}

	/**
	 * Like every decodeString constant below, this reads the table built above. The same index and
	 * mask pair always yields the same interned string.
	 */
	public static final String DEFAULT_NAME = decodeString(7910, -29771);

	public static final String XLIFF_VERSION = decodeString(7881, -8841);
	private static final String ALT_TRANS_KEY = decodeString(7898, 19880);
	/**
	 * Not final. It is assigned the colon-joined package list in a later static block, and class
	 * initialization finishes before any instance can call read or write.
	 */
	public static String CONTEXT_PATH;

	public static final String NAMESPACE_URI = decodeString(7909, 31063);

	private static final String ORIGINAL_KEY = decodeString(7877, -21592);

	private static final String UNIT_KEY = decodeString(7896, 9660);

	public static final String TOKEN = decodeString(7891, 19449);

	/**
	 * Compiled once at class load. accepts rejects any content in which this pattern finds a
	 * match.
	 */
	private static final Pattern PLACEHOLDER_PATTERN = Pattern
			.compile(decodeString(7892, 22788));
	public static final String SEPARATOR = decodeString(7895, -15443);
	/**
	 * Both prefixes wrap the separator in Pattern.quote, so regex metacharacters in it match
	 * literally. They use the same index and mask as SEPARATOR, so they embed the same string.
	 */
	private static final String OPEN_PATTERN_PREFIX = decodeString(7903, 3752) + Pattern.quote(decodeString(7895, -15443)) + decodeString(7876, 3148);
	private static final String CLOSE_PATTERN_PREFIX = decodeString(7873, -20095) + Pattern.quote(decodeString(7895, -15443)) + decodeString(7876, 3148);
	/**
	 * The opening and closing pieces are joined into one pattern, and accepts requires at least
	 * one match of it.
	 */
	private static final Pattern TEXT_PATTERN = Pattern.compile(OPEN_PATTERN_PREFIX + CLOSE_PATTERN_PREFIX);

	/**
	 * Public and non-final. The later static block memoizes it, so the schema is built at most
	 * once however often get is called.
	 */
	public static Supplier<Schema> schemaSupplier;

	private static final String NOTE_KEY = decodeString(7888, -32053);
	private static final String METADATA_KEY = decodeString(7887, 30325);

	private static final String PROFILE_KEY = decodeString(7890, -12020);

	private static final String STORAGE_KEY = decodeString(7897, -31550);

	private static final String GENERAL_KEY = decodeString(7885, 25843);

	private static final String VALIDATION_KEY = decodeString(7900, 30618);

	private static final String TYPE_KEY = decodeString(7884, 30849);
	/* Fields */
	/* ====== */

	public transient ObjectFactory factory = new ObjectFactory();
	/**
	 * Transient, like factory above, so Java serialization skips them and readObject recreates all
	 * four. These three build the metadata, size-restriction and validation extension elements
	 * written into file and unit elements.
	 */
	transient oasis.names.tc.xliff.metadata._2.ObjectFactory metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
	transient oasis.names.tc.xliff.sizerestriction._2.ObjectFactory sizeRestrictionFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
	transient oasis.names.tc.xliff.validation._2.ObjectFactory validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();

	/**
	 * Both attribute names use the same index and mask as NAMESPACE_URI, so they share its
	 * namespace. applyAttributes writes them as extra attributes on units.
	 */
	static final QName SIZE_ATTR = new QName(decodeString(7909, 31063), decodeString(7905, -18934));
	static final QName TRANSLATE_ATTR = new QName(decodeString(7909, 31063), decodeString(7911, -22491));

	/**
	 * Static, so one flag is shared by every instance; setTestMode switches it globally.
	 */
	private static boolean testMode = false;

	/* Methods */
	/* ======= */

	/**
	 * Parses the document and returns one bundle per contained file.
	 */
	@Override
	public Iterable<LanguageBundle> read(InputStream is)
			throws IOException, FormatException {
		// The reader gets CONTEXT_PATH, so it can unmarshal the core document classes and every
		// listed extension module.
		XmlReader reader = new XmlReader(CONTEXT_PATH, null, null);
		Object topLevelObject = reader.parse(is);
		// Any root other than an Xliff, including an empty parse result, is rejected before any
		// field is read.
		if (topLevelObject == null || !(topLevelObject instanceof Xliff)) {
			throw new FormatException(decodeString(7875, -2179));
		}

		Xliff xliff = (Xliff) topLevelObject;
		// The version must equal XLIFF_VERSION exactly; a missing version attribute also fails
		// this check.
		if (!XLIFF_VERSION.equals(xliff.getVersion())) {
			throw new FormatException(decodeString(7872, -722));
		}

		// Runs on the whole document before any bundle exists, so a duplicate id fails the read at
		// once even though bundles are produced lazily.
		validateUnitIds(xliff);

		// Locale.forLanguageTag throws NullPointerException if the srcLang or trgLang attribute is
		// absent.
		Locale defaultLocale = Locale.forLanguageTag(xliff.getSrcLang());
		Locale locale = Locale.forLanguageTag(xliff.getTrgLang());
		// Iterables.transform returns a lazy view. FileToBundleFunction runs once per file element
		// each time the result is iterated, and it sees later changes to the file list.
		return Iterables.transform(xliff.getFile(), new FileToBundleFunction(this, defaultLocale, locale));
	}

	/**
	 * The set is cleared for each file, so an id only has to be unique within its file. Only units
	 * directly under a file are checked, because group elements are filtered out. A unit without
	 * an id makes the TreeSet throw NullPointerException, and in test mode only the first unit of
	 * the first file is examined.
	 */
	private void validateUnitIds(Xliff xliff) throws FormatException {
		Set<String> unitIds = new TreeSet<>();
		for (File file : xliff.getFile()) {
			unitIds.clear();
			for (Unit unit : FluentIterable.from(file.getUnitOrGroup()).filter(Unit.class)) {
				// add returns false for an id already seen. For example, ids a, b, a fail on the
				// third unit, and the message ends with that id.
				if (!unitIds.add(unit.getId())) {
					throw new FormatException(decodeString(7886, 18488) + unit.getId());
				}
				if (isTestMode()) break;
			}
			if (isTestMode()) break;
		}
	}

	/**
	 * Flattens mixed unit content into one string: strings are appended unchanged and each Cp
	 * element becomes the chars of its code point. An empty list yields an empty string.
	 */
	private String joinContent(List<Object> content) throws MessageException {
		StringBuilder sb = new StringBuilder();
		for (Object s : content) {
			if (s instanceof String) {
				sb.append(s);
				if (isProduction()) {
					continue;
				}
			} else if (s instanceof Cp) {
				sb.append(decodeCodePoint((Cp) s));
				if (isProduction()) {
					continue;
				}
			}
			// Reached for any element that is neither a String nor a Cp, and outside production
			// mode also right after an element has been appended.
			throw new MessageException(new LocalizedMessage(decodeString(7893, -15034)));
		}
		return sb.toString();
	}

	/**
	 * Reads the hex bytes big-endian into one int and converts that int to one char or a surrogate
	 * pair.
	 */
	private char[] decodeCodePoint(Cp s) {
		int value = 0;
		byte[] bytes = s.getHex();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending. For example, bytes 01 F6
			// 00 build 0x01, then 0x01F6, then 0x01F600, which toChars returns as two chars; an
			// empty array leaves 0, giving one NUL char.
			value = (value << 8) | (bytes[i] & 0xFF);
			if (isTestMode()) {
				break;
			}
		}
		// Character.toChars throws IllegalArgumentException for values above 0x10FFFF, for example
		// from bytes 11 00 00. With more than four bytes, the earliest bytes are shifted out of
		// the int.
		return Character.toChars(value);
	}

	/**
	 * Reset factories on deserialization.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The default fields are read first so the stream is consumed in its standard layout. The
		// transient factories arrive null and are rebuilt afterwards.
		in.defaultReadObject();

		factory = new ObjectFactory();
		metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
		sizeRestrictionFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
		validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();
	}

	@Override
	public void write(Iterable<LanguageBundle> bundles, OutputStream os) throws IOException {
		// An empty bundle list is rejected before anything is written.
		Iterator<LanguageBundle> i = bundles.iterator();
		if (!i.hasNext()) {
			throw new IllegalArgumentException(decodeString(7899, -30258));
		}
		LanguageBundle bundle = i.next();
		// The first bundle fixes srcLang and trgLang for the whole document.
		Locale defaultLocale = bundle.getDefaultLocale();
		Locale locale = bundle.getLocale();
		Pair<Locale, Locale> localePair = Pair.of(defaultLocale, locale);
		Xliff xliff = factory.createXliff();
		xliff.setVersion(XLIFF_VERSION);
		xliff.setSrcLang(localePair.first.toLanguageTag());
		xliff.setTrgLang(localePair.second.toLanguageTag());
		while (true) {
			// Checked for every bundle, the first included. A mismatch aborts with nothing
			// written, because output happens only after the loop ends.
			if (!defaultLocale.equals(bundle.getDefaultLocale()) || !locale.equals(bundle.getLocale())) {
				throw new IllegalArgumentException(decodeString(7883, -4198));
			}
			// The NoteSource derived from the bundle's type is handed to EntryToUnitFunction for
			// each of that bundle's entries.
			addFile(xliff, bundle, NoteSource.valueOf(bundle.getType()));
			if (i.hasNext()) {
				bundle = i.next();
				// In production mode each further bundle loops back to the locale check, so the
				// document is written only once the iterator is exhausted.
				if (isProduction()) {
					continue;
				}
				ViewContext.show(decodeString(7874, 623));
			}
			// The whole document is marshalled in one step through the same context path that read
			// uses.
			new XmlBody(CONTEXT_PATH, xliff).writeTo(os);
			break;
		}
	}

	/**
	 * The file is attached to the document first, then its unit list is filled. copyInto adds to
	 * that live list, and this call is what drives the lazy unit conversion.
	 */
	private void addFile(Xliff xliff, LanguageBundle bundle, NoteSource noteSource) {
		File file = createFile(bundle);
		xliff.getFile().add(file);
		FluentIterable<Unit> units = toUnits(bundle, noteSource);
		units.copyInto(file.getUnitOrGroup());
	}

	/**
	 * Lazy: EntryToUnitFunction builds one Unit per translation entry only when the result is
	 * iterated, in the map's iteration order.
	 */
	@VisibleForTesting
	FluentIterable<Unit> toUnits(LanguageBundle bundle, NoteSource noteSource) {
		return FluentIterable.from(bundle.getTranslations().entrySet()).transform(new EntryToUnitFunction(this, noteSource));
	}

	/**
	 * Returns the first bundle's default and target locales after checking that every later bundle
	 * has the same pair; an empty list throws IllegalArgumentException.
	 */
	private Pair<Locale, Locale> commonLocales(Iterable<LanguageBundle> bundles) throws IllegalArgumentException {
		Iterator<LanguageBundle> i = bundles.iterator();
		if (!i.hasNext()) {
			throw new IllegalArgumentException(decodeString(7899, -30258));
		}
		LanguageBundle bundle = i.next();
		Locale defaultLocale = bundle.getDefaultLocale();
		Locale locale = bundle.getLocale();
		while (i.hasNext()) {
			bundle = i.next();
			if (!defaultLocale.equals(bundle.getDefaultLocale()) || !locale.equals(bundle.getLocale())) {
				throw new IllegalArgumentException(decodeString(7883, -4198));
			}
		}
		return Pair.of(defaultLocale, locale);
	}

	private File createFile(LanguageBundle bundle) {
		// A DatatypeFactory is needed for the timestamp meta entry. Its checked configuration
		// exception is rethrown unchecked through Throwables.propagate.
		DatatypeFactory df = null;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw Throwables.propagate(e);
		}

		File file = factory.createFile();
		// The leading empty string makes + build a string, so the id is the source type's text
		// followed by the status source. For example, a type printing as X with source a.txt gives
		// Xa.txt.
		file.setId("" + bundle.getSource().getType() + bundle.getStatus().source);
		file.setOriginal(bundle.getStatus().source);
		file.setCanResegment(YesNo.NO);
		Notes notes = factory.createNotes();
		// One note holding the bundle's status text, with the fixed category that createNote sets.
		notes.getNote().add(createNote(bundle.getStatus().text));
		file.setNotes(notes);
		Metadata metadata = metadataFactory.createMetadata();
		MetaGroup mg = metadataFactory.createMetaGroup();
		// One meta group with two entries: the bundle type's name and a timestamp from
		// XmlWriter.timestamp.
		mg.getMetaGroupOrMeta().add(createMeta(decodeString(7904, 17934), bundle.getType().getName()));
		mg.getMetaGroupOrMeta().add(createMeta(decodeString(7901, 24749), XmlWriter.timestamp(df).toString()));
		metadata.getMetaGroup().add(mg);
		// The metadata and the size profiles go into the file's extension content, metadata first.
		file.getAny().add(metadata);
		file.getAny().add(createProfiles());
		return file;
	}

	private Meta createMeta(String type, String content) {
		Meta meta = metadataFactory.createMeta();
		meta.setType(type);
		meta.setContent(content);
		return meta;
	}

	/**
	 * Every note gets the same decoded category; only the content varies.
	 */
	private Note createNote(String text) {
		Note note = factory.createNote();
		note.setCategory(decodeString(7879, 9464));
		note.setContent(text);
		return note;
	}

	/**
	 * Uses fixed general and storage profile names and sets both normalizations to Unicode NFC.
	 */
	private Profiles createProfiles() {
		Profiles profiles = sizeRestrictionFactory.createProfiles();
		profiles.setGeneralProfile(decodeString(7908, 23474));
		profiles.setStorageProfile(decodeString(7878, 29132));
		Normalization normalization = sizeRestrictionFactory.createNormalization();
		normalization.setGeneral(NormalizationType.NFC);
		normalization.setStorage(NormalizationType.NFC);
		profiles.setNormalization(normalization);
		return profiles;
	}

	/**
	 * Maps an entry's limits onto a unit; an absent entry leaves the unit unchanged.
	 */
	protected void applyAttributes(Optional<FrozenEntry> optLocalizable, Unit unit) {
		if (!optLocalizable.isPresent()) return;
		FrozenEntry localizable = optLocalizable.get();
		Map<QName, String> attrs = unit.getOtherAttributes();
		// Both 0 and Integer.MAX_VALUE mean no limit and write no size attribute; maxLength 80,
		// for example, writes "80".
		if (localizable.maxLength != 0 && localizable.maxLength != Integer.MAX_VALUE) {
			attrs.put(SIZE_ATTR, Integer.toString(localizable.maxLength));
		}
		if (localizable.multiline) {
			// Multiline entries get a fixed decoded value on the translate attribute.
			attrs.put(TRANSLATE_ATTR, decodeString(7889, -4334));
		}
		// When notBlank is false, a validation element with a single rule for the newline string
		// is added to the unit's extension content.
		if (!localizable.notBlank) {
			Validation validation = validationFactory.createValidation();
			Rule rule = validationFactory.createRule();
			rule.setIsNotPresent("\n");
			validation.getRule().add(rule);
			unit.getAny().add(validation);
		}
	}

	@Override
	public boolean accepts(Resource2 resource) {
		// A named resource must carry the expected extension before its content is examined.
		if (resource.getName() != null && !StringUtils.endsWithIgnoreCase(resource.getName(), decodeString(7902, 23858))) {
			return false;
		}
		// With include set to false, a leading UTF-8, UTF-16 or UTF-32 mark is stripped so it
		// never reaches the patterns. A mark, when present, also picks the charset; otherwise
		// UTF-8 is assumed.
		try (BOMInputStream stream = new BOMInputStream(resource.openStream(), false, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_16BE,
				ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE)) {
			try (InputStreamReader reader = new InputStreamReader(stream, stream.hasBOM() ? stream.getBOMCharsetName() : Charsets.UTF_8.name())) {
				// The whole resource is read into memory before matching.
				String s = CharStreams.toString(reader);
				// Acceptance needs both conditions: no match of PLACEHOLDER_PATTERN anywhere and
				// at least one match of TEXT_PATTERN.
				return !PLACEHOLDER_PATTERN.matcher(s).find() && TEXT_PATTERN.matcher(s).find();
			}
		} catch (IOException ex) {
			// An unreadable resource or an unsupported charset name, which is also an IOException,
			// counts as not accepted.
			return false;
		}
	}

	/**
	 * Global switch for the loops above. True makes validateUnitIds and decodeCodePoint stop
	 * early, and makes joinContent and write leave their production paths.
	 */
	public static void setTestMode(boolean trueOrFalse) {
		XliffFileFormat.testMode = trueOrFalse;
	}

	public static boolean isTestMode() {
		return XliffFileFormat.testMode;
	}

	/**
	 * Always the negation of isTestMode.
	 */
	public static boolean isProduction() {
		return !testMode;
	}

	static {
		// Colon-separated package names, the form a JAXB context path takes, covering the core
		// document package and eight extension modules.
		CONTEXT_PATH = Joiner.on(':').join(
				ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.changetracking._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.fs._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.glossary._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.matches._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.metadata._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.resourcedata._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.sizerestriction._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.validation._2.ObjectFactory.class.getPackage().getName());
	}

	static {
		// Suppliers.memoize calls SchemaSupplier at most once, on the first get, and returns the
		// cached schema afterwards.
		schemaSupplier = Suppliers.memoize(new SchemaSupplier());
	}

	/**
	 * Returns the cached string for an index, decoding and caching it on first use.
	 */
	private static String decodeString(int idx, int mask) {
		// The argument is XORed with 0x1EC4 to give the table index. For example, 7910 is 0x1EE6,
		// which gives 0x22, slot 34.
		idx = (idx ^ 0x1EC4) & 0xFFFF;
		// Only the low 16 bits of the mask count; for example, -29771 becomes 0x8BB5.
		mask = (mask & 0xFFFF);
		String s = DECODED_STRINGS[idx];
		if (s == null) {
			int prev;
			s = ENCODED_STRINGS[idx];
			char[] v = s.toCharArray();
			// The low byte of the first encoded char selects prev from a fixed table; the value
			// 255 takes the default.
			switch (((int) (v[0])) & 0xFF) {
				case 0:
					prev = 248;
					break;
				case 1:
					prev = 7;
					break;
				case 2:
					prev = 243;
					break;
				case 3:
					prev = 107;
					break;
				case 4:
					prev = 238;
					break;
				case 5:
					prev = 227;
					break;
				case 6:
					prev = 65;
					break;
				case 7:
					prev = 216;
					break;
				case 8:
					prev = 189;
					break;
				case 9:
					prev = 169;
					break;
				case 10:
					prev = 165;
					break;
				case 11:
					prev = 200;
					break;
				case 12:
					prev = 255;
					break;
				case 13:
					prev = 118;
					break;
				case 14:
					prev = 76;
					break;
				case 15:
					prev = 240;
					break;
				case 16:
					prev = 64;
					break;
				case 17:
					prev = 23;
					break;
				case 18:
					prev = 42;
					break;
				case 19:
					prev = 47;
					break;
				case 20:
					prev = 156;
					break;
				case 21:
					prev = 114;
					break;
				case 22:
					prev = 38;
					break;
				case 23:
					prev = 125;
					break;
				case 24:
					prev = 234;
					break;
				case 25:
					prev = 170;
					break;
				case 26:
					prev = 74;
					break;
				case 27:
					prev = 104;
					break;
				case 28:
					prev = 62;
					break;
				case 29:
					prev = 122;
					break;
				case 30:
					prev = 94;
					break;
				case 31:
					prev = 11;
					break;
				case 32:
					prev = 36;
					break;
				case 33:
					prev = 176;
					break;
				case 34:
					prev = 97;
					break;
				case 35:
					prev = 15;
					break;
				case 36:
					prev = 129;
					break;
				case 37:
					prev = 254;
					break;
				case 38:
					prev = 82;
					break;
				case 39:
					prev = 159;
					break;
				case 40:
					prev = 218;
					break;
				case 41:
					prev = 214;
					break;
				case 42:
					prev = 71;
					break;
				case 43:
					prev = 73;
					break;
				case 44:
					prev = 208;
					break;
				case 45:
					prev = 242;
					break;
				case 46:
					prev = 59;
					break;
				case 47:
					prev = 198;
					break;
				case 48:
					prev = 89;
					break;
				case 49:
					prev = 19;
					break;
				case 50:
					prev = 161;
					break;
				case 51:
					prev = 150;
					break;
				case 52:
					prev = 33;
					break;
				case 53:
					prev = 245;
					break;
				case 54:
					prev = 199;
					break;
				case 55:
					prev = 28;
					break;
				case 56:
					prev = 138;
					break;
				case 57:
					prev = 53;
					break;
				case 58:
					prev = 166;
					break;
				case 59:
					prev = 24;
					break;
				case 60:
					prev = 188;
					break;
				case 61:
					prev = 211;
					break;
				case 62:
					prev = 247;
					break;
				case 63:
					prev = 106;
					break;
				case 64:
					prev = 5;
					break;
				case 65:
					prev = 220;
					break;
				case 66:
					prev = 30;
					break;
				case 67:
					prev = 103;
					break;
				case 68:
					prev = 222;
					break;
				case 69:
					prev = 136;
					break;
				case 70:
					prev = 152;
					break;
				case 71:
					prev = 160;
					break;
				case 72:
					prev = 194;
					break;
				case 73:
					prev = 182;
					break;
				case 74:
					prev = 171;
					break;
				case 75:
					prev = 179;
					break;
				case 76:
					prev = 251;
					break;
				case 77:
					prev = 51;
					break;
				case 78:
					prev = 142;
					break;
				case 79:
					prev = 95;
					break;
				case 80:
					prev = 164;
					break;
				case 81:
					prev = 224;
					break;
				case 82:
					prev = 92;
					break;
				case 83:
					prev = 20;
					break;
				case 84:
					prev = 45;
					break;
				case 85:
					prev = 135;
					break;
				case 86:
					prev = 153;
					break;
				case 87:
					prev = 246;
					break;
				case 88:
					prev = 29;
					break;
				case 89:
					prev = 102;
					break;
				case 90:
					prev = 230;
					break;
				case 91:
					prev = 54;
					break;
				case 92:
					prev = 202;
					break;
				case 93:
					prev = 3;
					break;
				case 94:
					prev = 228;
					break;
				case 95:
					prev = 253;
					break;
				case 96:
					prev = 110;
					break;
				case 97:
					prev = 18;
					break;
				case 98:
					prev = 70;
					break;
				case 99:
					prev = 105;
					break;
				case 100:
					prev = 91;
					break;
				case 101:
					prev = 244;
					break;
				case 102:
					prev = 68;
					break;
				case 103:
					prev = 22;
					break;
				case 104:
					prev = 178;
					break;
				case 105:
					prev = 93;
					break;
				case 106:
					prev = 112;
					break;
				case 107:
					prev = 193;
					break;
				case 108:
					prev = 173;
					break;
				case 109:
					prev = 17;
					break;
				case 110:
					prev = 1;
					break;
				case 111:
					prev = 180;
					break;
				case 112:
					prev = 201;
					break;
				case 113:
					prev = 21;
					break;
				case 114:
					prev = 41;
					break;
				case 115:
					prev = 151;
					break;
				case 116:
					prev = 60;
					break;
				case 117:
					prev = 237;
					break;
				case 118:
					prev = 67;
					break;
				case 119:
					prev = 117;
					break;
				case 120:
					prev = 81;
					break;
				case 121:
					prev = 141;
					break;
				case 122:
					prev = 190;
					break;
				case 123:
					prev = 207;
					break;
				case 124:
					prev = 217;
					break;
				case 125:
					prev = 13;
					break;
				case 126:
					prev = 84;
					break;
				case 127:
					prev = 31;
					break;
				case 128:
					prev = 86;
					break;
				case 129:
					prev = 44;
					break;
				case 130:
					prev = 121;
					break;
				case 131:
					prev = 88;
					break;
				case 132:
					prev = 203;
					break;
				case 133:
					prev = 131;
					break;
				case 134:
					prev = 205;
					break;
				case 135:
					prev = 163;
					break;
				case 136:
					prev = 144;
					break;
				case 137:
					prev = 16;
					break;
				case 138:
					prev = 80;
					break;
				case 139:
					prev = 4;
					break;
				case 140:
					prev = 143;
					break;
				case 141:
					prev = 96;
					break;
				case 142:
					prev = 172;
					break;
				case 143:
					prev = 187;
					break;
				case 144:
					prev = 39;
					break;
				case 145:
					prev = 113;
					break;
				case 146:
					prev = 167;
					break;
				case 147:
					prev = 100;
					break;
				case 148:
					prev = 149;
					break;
				case 149:
					prev = 50;
					break;
				case 150:
					prev = 123;
					break;
				case 151:
					prev = 154;
					break;
				case 152:
					prev = 12;
					break;
				case 153:
					prev = 78;
					break;
				case 154:
					prev = 229;
					break;
				case 155:
					prev = 204;
					break;
				case 156:
					prev = 116;
					break;
				case 157:
					prev = 215;
					break;
				case 158:
					prev = 111;
					break;
				case 159:
					prev = 148;
					break;
				case 160:
					prev = 9;
					break;
				case 161:
					prev = 83;
					break;
				case 162:
					prev = 197;
					break;
				case 163:
					prev = 46;
					break;
				case 164:
					prev = 184;
					break;
				case 165:
					prev = 186;
					break;
				case 166:
					prev = 209;
					break;
				case 167:
					prev = 252;
					break;
				case 168:
					prev = 48;
					break;
				case 169:
					prev = 175;
					break;
				case 170:
					prev = 119;
					break;
				case 171:
					prev = 139;
					break;
				case 172:
					prev = 137;
					break;
				case 173:
					prev = 239;
					break;
				case 174:
					prev = 210;
					break;
				case 175:
					prev = 219;
					break;
				case 176:
					prev = 115;
					break;
				case 177:
					prev = 14;
					break;
				case 178:
					prev = 56;
					break;
				case 179:
					prev = 2;
					break;
				case 180:
					prev = 87;
					break;
				case 181:
					prev = 55;
					break;
				case 182:
					prev = 191;
					break;
				case 183:
					prev = 43;
					break;
				case 184:
					prev = 157;
					break;
				case 185:
					prev = 127;
					break;
				case 186:
					prev = 58;
					break;
				case 187:
					prev = 183;
					break;
				case 188:
					prev = 132;
					break;
				case 189:
					prev = 185;
					break;
				case 190:
					prev = 213;
					break;
				case 191:
					prev = 249;
					break;
				case 192:
					prev = 27;
					break;
				case 193:
					prev = 158;
					break;
				case 194:
					prev = 66;
					break;
				case 195:
					prev = 85;
					break;
				case 196:
					prev = 90;
					break;
				case 197:
					prev = 134;
					break;
				case 198:
					prev = 225;
					break;
				case 199:
					prev = 49;
					break;
				case 200:
					prev = 231;
					break;
				case 201:
					prev = 101;
					break;
				case 202:
					prev = 235;
					break;
				case 203:
					prev = 145;
					break;
				case 204:
					prev = 212;
					break;
				case 205:
					prev = 221;
					break;
				case 206:
					prev = 8;
					break;
				case 207:
					prev = 57;
					break;
				case 208:
					prev = 223;
					break;
				case 209:
					prev = 0;
					break;
				case 210:
					prev = 133;
					break;
				case 211:
					prev = 77;
					break;
				case 212:
					prev = 233;
					break;
				case 213:
					prev = 25;
					break;
				case 214:
					prev = 10;
					break;
				case 215:
					prev = 35;
					break;
				case 216:
					prev = 192;
					break;
				case 217:
					prev = 34;
					break;
				case 218:
					prev = 37;
					break;
				case 219:
					prev = 61;
					break;
				case 220:
					prev = 241;
					break;
				case 221:
					prev = 146;
					break;
				case 222:
					prev = 120;
					break;
				case 223:
					prev = 52;
					break;
				case 224:
					prev = 236;
					break;
				case 225:
					prev = 181;
					break;
				case 226:
					prev = 63;
					break;
				case 227:
					prev = 196;
					break;
				case 228:
					prev = 69;
					break;
				case 229:
					prev = 109;
					break;
				case 230:
					prev = 155;
					break;
				case 231:
					prev = 124;
					break;
				case 232:
					prev = 79;
					break;
				case 233:
					prev = 26;
					break;
				case 234:
					prev = 75;
					break;
				case 235:
					prev = 174;
					break;
				case 236:
					prev = 250;
					break;
				case 237:
					prev = 108;
					break;
				case 238:
					prev = 126;
					break;
				case 239:
					prev = 140;
					break;
				case 240:
					prev = 40;
					break;
				case 241:
					prev = 232;
					break;
				case 242:
					prev = 195;
					break;
				case 243:
					prev = 130;
					break;
				case 244:
					prev = 226;
					break;
				case 245:
					prev = 98;
					break;
				case 246:
					prev = 162;
					break;
				case 247:
					prev = 168;
					break;
				case 248:
					prev = 99;
					break;
				case 249:
					prev = 206;
					break;
				case 250:
					prev = 147;
					break;
				case 251:
					prev = 72;
					break;
				case 252:
					prev = 177;
					break;
				case 253:
					prev = 6;
					break;
				case 254:
					prev = 128;
					break;
				default:
					prev = 32;
					break;
			}
			// derive the two rolling keys from the mask
			int start = (mask & 0xFF) - prev;
			// Subtracting prev wraps around, so both keys stay in 0..255. For the mask 0x8BB5 the
			// keys are 0xB5 minus prev and 0x8B minus prev, each taken modulo 256.
			if (start < 0) start += 0x100;
			int last = ((mask >>> 8) & 0xFF) - prev;
			if (last < 0) last += 0x100;
			// Even positions use start and odd positions use last. After each char, its key is
			// rotated left five bits within a byte and XORed with the char just produced, so each
			// char depends on all earlier chars of the same parity.
			for (int i = 0, high_parity = i % 2; i < v.length; i++, high_parity = i % 2) {
				if (high_parity == 0) {
					v[i] = (char) (v[i] ^ start);
					start = ((start << 5 | start >>> 3) ^ v[i]) & 0xFF;
				} else {
					v[i] = (char) (v[i] ^ last);
					last = ((last << 5 | last >>> 3) ^ v[i]) & 0xFF;
				}
			}
			s = new String(v).intern();
			// Stored so that later calls with the same index skip the work and return the same
			// instance.
			DECODED_STRINGS[idx] = s;
		}
		return s;
	}

	/**
	 * Package-level bridge to the private joinContent for code that holds an instance; the raw
	 * List is passed through unchanged.
	 */
	static String joinText(XliffFileFormat format, List content) throws MessageException {
		return format.joinContent(content);
	}
}
