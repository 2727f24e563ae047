package com.lorlator.appl.language.xliff;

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
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.language.memory.ContentMode;
import com.lorlator.appl.language.memory.LanguageBundle;
import com.lorlator.appl.language.memory.TranslationFormat;
import com.lorlator.appl.language.memory.UnitOptions;
import com.lorlator.archive.FileSource;
import com.lorlator.archive.FormatException;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.xml.binding.ResponseWrapper;
import com.lorlator.xml.binding.TimestampFormatter;
import com.lorlator.xml.binding.XmlReader;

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
 * This type supports import and export of {@link LanguageBundle}s via the
 * {@link TranslationFormat} interface to the XLIFF 2 format.
 */
public class XliffFormat implements TranslationFormat {

	private static final long serialVersionUID = 2858153978249394776L;

	public static final String keyPrefix;

	public static final String keySuffix;

	public static final String versionAttrName;

	public static final String srcLangAttrName;

	public static final String trgLangAttrName;

	/**
	 * Colon separated package names of the XLIFF object factories.
	 */
	public static String contextPath;

	private static String currentContext = null;
	public static void setContext (String context) {currentContext = context;}
	public static String getContext () {return currentContext;}

	private static final String fileElementName;

	private static final String unitElementName;

	private static final String noteElementName;

	private static final String metaElementName;

	private static final String profilesElementName;

	private static final String xliffElementName;

	private static final String validationElementName;

	private static final String metadataElementName;

	private static final String normalizationElementName;

	private static final String ruleElementName;

	private static final Pattern processingPattern;

	private static final String patternPrefix;
	private static final String patternSuffix;
	private static final Pattern matchPattern;

	public static Supplier<Schema> schemaSupplier;

	public transient ObjectFactory objectFactory = new ObjectFactory();
	transient oasis.names.tc.xliff.metadata._2.ObjectFactory metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
	transient oasis.names.tc.xliff.sizerestriction._2.ObjectFactory sizeRestrictionFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
	transient oasis.names.tc.xliff.validation._2.ObjectFactory validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();

	/**
	 * Attribute holding the maximum length of a unit.
	 */
	final static QName lengthAttrName;

	/**
	 * Attribute set on units whose options are flagged.
	 */
	final static QName flagAttrName;

	private static String currentKey;
	private static final String[] decryptedStrings;
	private static final String[] decryptCache;

	static {
		String[] strings = new String[38];
		int stringCount = 0;
		String data = "";
		int length = data.length();
		char chunkLength = '\u0006';
		setCurrentKey((String) null);
		int position = -1;
		int key = 144;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// every chunk is decoded at least once, even when shorter than two chars
			do {
				int mask;
				switch (index % 7) {
				case 0: mask = 25; break;
				case 1: mask = 219; break;
				case 2: mask = 54; break;
				case 3: mask = 172; break;
				case 4: mask = 234; break;
				case 5: mask = 51; break;
				default: mask = 194; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[stringCount++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = '"';
			position = -1;
			key = 13;
			secondPart = true;
		}
		decryptedStrings = strings;
		decryptCache = new String[38];
		metadataElementName = decrypt(-30179, -23710);
		fileElementName = decrypt(-30207, 21457);
		unitElementName = decrypt(-30189, 1585);
		srcLangAttrName = decrypt(-30192, 19945);
		metaElementName = decrypt(-30176, -32220);
		validationElementName = decrypt(-30202, -20629);
		ruleElementName = decrypt(-30191, 5471);
		normalizationElementName = decrypt(-30183, -14071);
		keyPrefix = decrypt(-30199, 22649);
		profilesElementName = decrypt(-30193, 24671);
		trgLangAttrName = decrypt(-30174, -10263);
		versionAttrName = decrypt(-30177, -849);
		keySuffix = decrypt(-30184, 6488);
		xliffElementName = decrypt(-30175, 15199);
		noteElementName = decrypt(-30182, -22576);
		contextPath = Joiner.on(':').join(
				ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.changetracking._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.fs._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.glossary._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.matches._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.metadata._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.resourcedata._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.sizerestriction._2.ObjectFactory.class.getPackage().getName(),
				oasis.names.tc.xliff.validation._2.ObjectFactory.class.getPackage().getName());
		processingPattern = Pattern.compile(decrypt(-30204, -28000));
		patternPrefix = decrypt(-30203, 28005) + Pattern.quote(decrypt(-30184, 6488)) + decrypt(-30169, -31631);
		patternSuffix = decrypt(-30200, 3601) + Pattern.quote(decrypt(-30184, 6488)) + decrypt(-30169, -31631);
		matchPattern = Pattern.compile(patternPrefix + "" + patternSuffix);
		schemaSupplier = Suppliers.memoize(new SchemaLoader());
		lengthAttrName = new QName(decrypt(-30173, 29832), decrypt(-30180, -13932));
		flagAttrName = new QName(decrypt(-30173, 29832), decrypt(-30194, -19976));
	}

	/**
	 * Parses an XLIFF stream into a sequence of {@link LanguageBundle}s, one
	 * for each {@code file} element of the stream.
	 */
	@Override
	public Iterable<LanguageBundle> read(InputStream stream) throws IOException, FormatException {
		XmlReader reader = new XmlReader(contextPath, null, null);
		Object object = reader.read(stream);
		if (object == null || !(object instanceof Xliff)) throw new FormatException(decrypt(-30188, 6546));

		final Xliff xliff = (Xliff) object;

		String version = xliff.getVersion();
		if (!decrypt(-30187, -26808).equals(version)) throw new FormatException(decrypt(-30208, -25568));

		checkUniqueUnitIds(xliff);

		Iterable<LanguageBundle> result =
				Iterables.transform(xliff.getFile(),
						new FileToEntries(this,
								Locale.forLanguageTag(xliff.getSrcLang()), Locale.forLanguageTag(xliff.getTrgLang())));
		return result;
	}

	private void checkUniqueUnitIds(final Xliff xliff) throws FormatException {
		Set<String> ids = new TreeSet<>();

		for (File file : xliff.getFile()) {
			ids.clear();
			for (Unit unit : FluentIterable
					.from(file.getUnitOrGroup())
					.filter(Unit.class)) {
				if (!ids.add(unit.getId())) throw new FormatException(decrypt(-30181, 7257) + unit.getId());
			}
		}
	}

	private String flattenText(final List<Object> list) throws LocalizedException {
		StringBuilder vb = new StringBuilder();
		for (Object elem : list) {
			if (elem instanceof String) {
				vb.append(elem);
			} else
				if (elem instanceof Cp) {
					vb.append(decodeHex((Cp) elem));
				} else throw new LocalizedException(
						new ErrorMessage(decrypt(-30185, -23566)));
		}
		return vb.toString();
	}

	private char[] decodeHex(final Cp cp) {
		byte[] bytes = cp.getHex();
		int code = 0;
		for (int i = 0; i < bytes.length; i++) {
			code = code << 8 | 0xff & bytes[i];
		}
		return Character.toChars(code);
	}

	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		objectFactory = new ObjectFactory();
		metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
		sizeRestrictionFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
		validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();
	}

	/**
	 * Emits an XLIFF XML stream from the provided bundles.
	 * All bundles must have the same primary and secondary {@code Locale},
	 * which become the {@code srcLang} and {@code trgLang} values.
	 */
	@Override
	public void write(Iterable<LanguageBundle> bundles, OutputStream stream) throws IOException {
		final Iterator<LanguageBundle> iterator = bundles.iterator();
		if (!iterator.hasNext()) throw new IllegalArgumentException(decrypt(-30195, 30690));
		LanguageBundle bundle = iterator.next();
		final Locale firstPrim = bundle.getPrimaryLocale();
		final Locale firstSecond = bundle.getSecondaryLocale();
		final Pair<Locale, Locale> commonLocales = Pair.of(firstPrim, firstSecond);

		final Xliff xliff = objectFactory.createXliff();
		xliff.setVersion(decrypt(-30187, -26808));
		xliff.setSrcLang(commonLocales.first.toLanguageTag());
		xliff.setTrgLang(commonLocales.second.toLanguageTag());

		while (true) {
			if (!firstPrim.equals(bundle.getPrimaryLocale())
					|| !firstSecond.equals(bundle.getSecondaryLocale())) throw new IllegalArgumentException(decrypt(-30170, -2255));

			addFileUnits(xliff, bundle, ContentMode.forOwner(bundle.getOwner()));

			if (!iterator.hasNext()) {
				break;
			}
			bundle = iterator.next();
		}

		new ResponseWrapper(contextPath, xliff).write(stream);
	}

	private void addFileUnits(final Xliff xliff, final LanguageBundle bundle, final ContentMode ncf) {
		File file = createFile(bundle);
		xliff.getFile().add(file);

		FluentIterable<Unit> fi = toUnits(bundle, ncf);

		fi.copyInto(file.getUnitOrGroup());
	}

	@VisibleForTesting
	FluentIterable<Unit> toUnits(final LanguageBundle bundle, final ContentMode ncf) {
		final FluentIterable<Unit> result =
				FluentIterable
						.from(bundle.getEntries().entrySet())
						.transform(new XliffUnitConverter(this, ncf));
		return result;
	}

	/**
	 * Ensures that all bundles use the same primary and secondary
	 * {@code Locale}. {@code IllegalArgumentException} is thrown if not.
	 */
	private Pair<Locale, Locale> commonLocales(final Iterable<LanguageBundle> bundles) throws IllegalArgumentException {
		final Iterator<LanguageBundle> iterator = bundles.iterator();
		if (!iterator.hasNext()) {
			throw new IllegalArgumentException(decrypt(-30195, 30690));
		} else {
			final LanguageBundle first = iterator.next();
			final Locale prim = first.getPrimaryLocale();
			final Locale second = first.getSecondaryLocale();
			while (iterator.hasNext()) {
				final LanguageBundle each = iterator.next();
				if (!prim.equals(each.getPrimaryLocale()) || !second.equals(each.getSecondaryLocale())) {
					throw new IllegalArgumentException(decrypt(-30170, -2255));
				}
			}
			return Pair.of(prim, second);
		}
	}

	private File createFile(final LanguageBundle bundle) {
		DatatypeFactory df;
		try {
			df = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw Throwables.propagate(e);
		}
		File file = objectFactory.createFile();
		file.setId("" + bundle.getOwnerType().getCode() + bundle.getContext().name);
		file.setOriginal(bundle.getContext().name);
		file.setCanResegment(YesNo.NO);

		Notes notes = objectFactory.createNotes();
		notes.getNote().add(createNote(bundle.getContext().description));
		file.setNotes(notes);

		Metadata metadata = metadataFactory.createMetadata();
		MetaGroup metaGroup = metadataFactory.createMetaGroup();
		metaGroup.getMetaGroupOrMeta().add(createMeta(decrypt(-30190, -31971), bundle.getOwner().getId()));

		metaGroup.getMetaGroupOrMeta().add(createMeta(decrypt(-30198, 1258), TimestampFormatter.now(df).toString()));

		metadata.getMetaGroup().add(metaGroup);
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

	private Note createNote(String description) {
		Note note = objectFactory.createNote();
		note.setCategory(decrypt(-30205, 13833));
		note.setContent(description);
		return note;
	}

	private Profiles createProfiles() {
		Profiles profiles = sizeRestrictionFactory.createProfiles();
		profiles.setGeneralProfile(decrypt(-30186, -417));
		profiles.setStorageProfile(decrypt(-30178, -16106));

		Normalization norm = sizeRestrictionFactory.createNormalization();
		norm.setGeneral(NormalizationType.NFC);
		norm.setStorage(NormalizationType.NFC);
		profiles.setNormalization(norm);
		return profiles;
	}

	protected void applyAttributes(Optional<UnitOptions> options, Unit unit) {
		if (options.isPresent()) {
			UnitOptions unitOptions = options.get();
			Map<QName, String> otherAttributes = unit.getOtherAttributes();
			if (unitOptions.maxLength != 0 && unitOptions.maxLength != Integer.MAX_VALUE) {
				otherAttributes.put(lengthAttrName, Integer.toString(unitOptions.maxLength));
			}

			if (unitOptions.flagged) {
				otherAttributes.put(flagAttrName, decrypt(-30197, -21821));
			}

			// units that do not allow line breaks get a rule forbidding them
			if (!unitOptions.allowsNewlines) {
				Validation val = validationFactory.createValidation();
				Rule rule = validationFactory.createRule();
				rule.setIsNotPresent("\n");
				val.getRule().add(rule);
				unit.getAny().add(val);
			}
		}
	}

	/**
	 * Checks whether the given file looks like an XLIFF file, honouring a
	 * byte order mark preceding the content.
	 */
	@Override
	public boolean isXliffFile(final FileSource origin) {
		boolean result = false;

		if (origin.getName() != null
				&& !StringUtils.endsWithIgnoreCase(origin.getName(), decrypt(-30196, 10116))) return false;

		try (BOMInputStream bis
				= new BOMInputStream(
						origin.getInputStream(), false,
						ByteOrderMark.UTF_8,
						ByteOrderMark.UTF_16LE,
						ByteOrderMark.UTF_16BE,
						ByteOrderMark.UTF_32LE,
						ByteOrderMark.UTF_32BE)) {
			String encoding = null;
			if (bis.hasBOM()) {
				encoding = bis.getBOMCharsetName();
			} else {
				encoding = Charsets.UTF_8.name();
			}
			try (InputStreamReader reader = new InputStreamReader(bis, encoding)) {
				String data = CharStreams.toString(reader);
				if (processingPattern.matcher(data).find()) {
					result = false;
				} else {
					result = matchPattern.matcher(data).find();
				}
			}
		} catch (IOException e) {
			result = false;
		}

		return result;
	}

	static String flattenTextOf(XliffFormat format, List list) throws LocalizedException {
		return format.flattenText(list);
	}

	public static void setCurrentKey(final String key) { currentKey = key; }
	public static String getCurrentKey() { return currentKey; }

	private static String decrypt(int id, int seed) {
		int rawIndex = (id ^ 0xFFFF8A02) & 0xFFFF;
		if (decryptCache[rawIndex] == null) {
			char[] chars = decryptedStrings[rawIndex].toCharArray();
			int mask;
			switch (chars[0] & 0xff) {
			case 0: mask = 206; break;
			case 1: mask = 101; break;
			case 2: mask = 74; break;
			case 3: mask = 205; break;
			case 4: mask = 142; break;
			case 5: mask = 64; break;
			case 6: mask = 160; break;
			case 7: mask = 158; break;
			case 8: mask = 3; break;
			case 9: mask = 251; break;
			case 10: mask = 93; break;
			case 11: mask = 85; break;
			case 12: mask = 222; break;
			case 13: mask = 162; break;
			case 14: mask = 7; break;
			case 15: mask = 43; break;
			case 16: mask = 111; break;
			case 17: mask = 230; break;
			case 18: mask = 45; break;
			case 19: mask = 82; break;
			case 20: mask = 62; break;
			case 21: mask = 46; break;
			case 22: mask = 181; break;
			case 23: mask = 96; break;
			case 24: mask = 237; break;
			case 25: mask = 224; break;
			case 26: mask = 81; break;
			case 27: mask = 229; break;
			case 28: mask = 137; break;
			case 29: mask = 73; break;
			case 30: mask = 78; break;
			case 31: mask = 235; break;
			case 32: mask = 253; break;
			case 33: mask = 247; break;
			case 34: mask = 32; break;
			case 35: mask = 40; break;
			case 36: mask = 117; break;
			case 37: mask = 14; break;
			case 38: mask = 48; break;
			case 39: mask = 146; break;
			case 40: mask = 221; break;
			case 41: mask = 133; break;
			case 42: mask = 87; break;
			case 43: mask = 135; break;
			case 44: mask = 119; break;
			case 45: mask = 143; break;
			case 46: mask = 126; break;
			case 47: mask = 191; break;
			case 48: mask = 231; break;
			case 49: mask = 196; break;
			case 50: mask = 132; break;
			case 51: mask = 108; break;
			case 52: mask = 180; break;
			case 53: mask = 141; break;
			case 54: mask = 199; break;
			case 55: mask = 166; break;
			case 56: mask = 9; break;
			case 57: mask = 164; break;
			case 58: mask = 31; break;
			case 59: mask = 123; break;
			case 60: mask = 161; break;
			case 61: mask = 16; break;
			case 62: mask = 21; break;
			case 63: mask = 246; break;
			case 64: mask = 0; break;
			case 65: mask = 190; break;
			case 66: mask = 193; break;
			case 67: mask = 192; break;
			case 68: mask = 227; break;
			case 69: mask = 106; break;
			case 70: mask = 167; break;
			case 71: mask = 233; break;
			case 72: mask = 65; break;
			case 73: mask = 216; break;
			case 74: mask = 36; break;
			case 75: mask = 159; break;
			case 76: mask = 144; break;
			case 77: mask = 177; break;
			case 78: mask = 75; break;
			case 79: mask = 178; break;
			case 80: mask = 53; break;
			case 81: mask = 188; break;
			case 82: mask = 252; break;
			case 83: mask = 201; break;
			case 84: mask = 124; break;
			case 85: mask = 28; break;
			case 86: mask = 172; break;
			case 87: mask = 59; break;
			case 88: mask = 149; break;
			case 89: mask = 240; break;
			case 90: mask = 174; break;
			case 91: mask = 116; break;
			case 92: mask = 100; break;
			case 93: mask = 10; break;
			case 94: mask = 17; break;
			case 95: mask = 223; break;
			case 96: mask = 248; break;
			case 97: mask = 128; break;
			case 98: mask = 200; break;
			case 99: mask = 15; break;
			case 100: mask = 63; break;
			case 101: mask = 202; break;
			case 102: mask = 156; break;
			case 103: mask = 134; break;
			case 104: mask = 92; break;
			case 105: mask = 125; break;
			case 106: mask = 254; break;
			case 107: mask = 95; break;
			case 108: mask = 242; break;
			case 109: mask = 232; break;
			case 110: mask = 127; break;
			case 111: mask = 4; break;
			case 112: mask = 131; break;
			case 113: mask = 77; break;
			case 114: mask = 241; break;
			case 115: mask = 34; break;
			case 116: mask = 220; break;
			case 117: mask = 29; break;
			case 118: mask = 90; break;
			case 119: mask = 6; break;
			case 120: mask = 72; break;
			case 121: mask = 148; break;
			case 122: mask = 26; break;
			case 123: mask = 8; break;
			case 124: mask = 83; break;
			case 125: mask = 185; break;
			case 126: mask = 33; break;
			case 127: mask = 186; break;
			case 128: mask = 25; break;
			case 129: mask = 66; break;
			case 130: mask = 56; break;
			case 131: mask = 19; break;
			case 132: mask = 105; break;
			case 133: mask = 212; break;
			case 134: mask = 112; break;
			case 135: mask = 129; break;
			case 136: mask = 115; break;
			case 137: mask = 236; break;
			case 138: mask = 151; break;
			case 139: mask = 203; break;
			case 140: mask = 228; break;
			case 141: mask = 189; break;
			case 142: mask = 187; break;
			case 143: mask = 211; break;
			case 144: mask = 60; break;
			case 145: mask = 197; break;
			case 146: mask = 122; break;
			case 147: mask = 244; break;
			case 148: mask = 214; break;
			case 149: mask = 136; break;
			case 150: mask = 5; break;
			case 151: mask = 70; break;
			case 152: mask = 41; break;
			case 153: mask = 168; break;
			case 154: mask = 194; break;
			case 155: mask = 207; break;
			case 156: mask = 109; break;
			case 157: mask = 210; break;
			case 158: mask = 204; break;
			case 159: mask = 255; break;
			case 160: mask = 183; break;
			case 161: mask = 67; break;
			case 162: mask = 22; break;
			case 163: mask = 2; break;
			case 164: mask = 86; break;
			case 165: mask = 103; break;
			case 166: mask = 120; break;
			case 167: mask = 76; break;
			case 168: mask = 20; break;
			case 169: mask = 89; break;
			case 170: mask = 110; break;
			case 171: mask = 113; break;
			case 172: mask = 107; break;
			case 173: mask = 61; break;
			case 174: mask = 249; break;
			case 175: mask = 150; break;
			case 176: mask = 37; break;
			case 177: mask = 47; break;
			case 178: mask = 154; break;
			case 179: mask = 140; break;
			case 180: mask = 18; break;
			case 181: mask = 238; break;
			case 182: mask = 213; break;
			case 183: mask = 145; break;
			case 184: mask = 30; break;
			case 185: mask = 139; break;
			case 186: mask = 155; break;
			case 187: mask = 80; break;
			case 188: mask = 102; break;
			case 189: mask = 179; break;
			case 190: mask = 234; break;
			case 191: mask = 13; break;
			case 192: mask = 49; break;
			case 193: mask = 163; break;
			case 194: mask = 27; break;
			case 195: mask = 54; break;
			case 196: mask = 68; break;
			case 197: mask = 165; break;
			case 198: mask = 114; break;
			case 199: mask = 217; break;
			case 200: mask = 88; break;
			case 201: mask = 44; break;
			case 202: mask = 250; break;
			case 203: mask = 99; break;
			case 204: mask = 157; break;
			case 205: mask = 50; break;
			case 206: mask = 153; break;
			case 207: mask = 55; break;
			case 208: mask = 226; break;
			case 209: mask = 208; break;
			case 210: mask = 71; break;
			case 211: mask = 84; break;
			case 212: mask = 79; break;
			case 213: mask = 239; break;
			case 214: mask = 11; break;
			case 215: mask = 97; break;
			case 216: mask = 198; break;
			case 217: mask = 182; break;
			case 218: mask = 171; break;
			case 219: mask = 39; break;
			case 220: mask = 152; break;
			case 221: mask = 57; break;
			case 222: mask = 243; break;
			case 223: mask = 52; break;
			case 224: mask = 175; break;
			case 225: mask = 170; break;
			case 226: mask = 12; break;
			case 227: mask = 58; break;
			case 228: mask = 24; break;
			case 229: mask = 209; break;
			case 230: mask = 138; break;
			case 231: mask = 91; break;
			case 232: mask = 42; break;
			case 233: mask = 69; break;
			case 234: mask = 130; break;
			case 235: mask = 1; break;
			case 236: mask = 173; break;
			case 237: mask = 184; break;
			case 238: mask = 147; break;
			case 239: mask = 35; break;
			case 240: mask = 215; break;
			case 241: mask = 195; break;
			case 242: mask = 169; break;
			case 243: mask = 98; break;
			case 244: mask = 218; break;
			case 245: mask = 38; break;
			case 246: mask = 94; break;
			case 247: mask = 219; break;
			case 248: mask = 176; break;
			case 249: mask = 23; break;
			case 250: mask = 104; break;
			case 251: mask = 118; break;
			case 252: mask = 245; break;
			case 253: mask = 121; break;
			case 254: mask = 225; break;
			default: mask = 51; break;
			}
			int evenKey = (seed & 0xff) - mask;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - mask;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decryptCache[rawIndex] = new String(chars).intern();
		}
		return decryptCache[rawIndex];
	}

}
