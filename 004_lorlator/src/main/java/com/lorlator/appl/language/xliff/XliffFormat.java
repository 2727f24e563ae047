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
import com.lorlator.appl.MessageException;
import com.lorlator.appl.language.translation.EntryFilter;
import com.lorlator.appl.language.translation.Translation;
import com.lorlator.appl.language.translation.TranslationFormat;
import com.lorlator.appl.language.translation.UnitFlags;
import com.lorlator.resource.FormatException;
import com.lorlator.resource.Resource2;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.xml.jaxb.TimestampFormatter;
import com.lorlator.xml.jaxb.XmlReader;
import com.lorlator.xml.jaxb.XmlWriter;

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

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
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
 * A translation format backed by XLIFF 2 documents.
 */
public class XliffFormat implements TranslationFormat {
	private static final long serialVersionUID = 2858153978249394776L;
	public static final String ORIGINAL_TAG;
	public static final String DELIMITER;
	public static final String TRANSLATION_TYPE;
	public static final String TYPE_NAME;
	public static final String CONTEXT_TAG;
	/**
	 * The JAXB context path: the colon-separated packages of the XLIFF object factories.
	 */
	public static String JAXB_CONTEXT_PATH;
	private static final String XLIFF_TAG;
	private static final String NOTE_TAG;
	private static final String UNIT_TAG;
	private static final String FILE_TAG;
	private static final String SOURCE_TAG;
	private static final String TARGET_TAG;
	private static final String ID_ATTR;
	private static final String CATEGORY_ATTR;
	private static final String CONTENT_TAG;
	private static final String META_TAG;

	/**
	 * Content matching this pattern is never accepted.
	 */
	private static final Pattern REJECT_PATTERN;
	/**
	 * The first part of {@link #DETECT_PATTERN}.
	 */
	private static final String DETECT_PREFIX_REGEX;
	/**
	 * The second part of {@link #DETECT_PATTERN}.
	 */
	private static final String DETECT_SUFFIX_REGEX;
	/**
	 * The pattern whose presence makes {@link #accepts(Resource2)} accept the content.
	 */
	private static final Pattern DETECT_PATTERN;
	/**
	 * The memoized {@link Schema} supplier.
	 */
	public static Supplier<Schema> schemaSupplier;

	public transient ObjectFactory xliffFactory = new ObjectFactory();
	transient oasis.names.tc.xliff.metadata._2.ObjectFactory
			metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
	transient oasis.names.tc.xliff.sizerestriction._2.ObjectFactory
			sizeFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
	transient oasis.names.tc.xliff.validation._2.ObjectFactory
			validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();

	/**
	 * The size attribute XML name.
	 */
	static final QName SIZE_ATTRIBUTE;
	/**
	 * The flag attribute XML name.
	 */
	static final QName FLAG_ATTRIBUTE;
	private static ViewContext[] logSink;
	private static final String[] ENCODED_STRINGS;
	private static final String[] DECODED_STRINGS;

	static {
		// Builds the encoded string table from two blocks of length-prefixed segments.
		String[] encoded = new String[38];
		int count = 0;
		setLogSink((ViewContext[]) null);
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0006';
		int position = -1;
		int key = 96;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 209;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 203;
					break;
				case 3:
					mask = 107;
					break;
				case 4:
					mask = 102;
					break;
				case 5:
					mask = 9;
					break;
				default:
					mask = 71;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			encoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < dataLength) {
				segmentLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			segmentLength = '\u0003';
			position = -1;
			key = 186;
			lastBlock = true;
		}
		ENCODED_STRINGS = encoded;
		DECODED_STRINGS = new String[38];
		ORIGINAL_TAG = decode(-4148, -26556);
		XLIFF_TAG = decode(-4107, 29111);
		CATEGORY_ATTR = decode(-4110, -8874);
		TYPE_NAME = decode(-4103, -24166);
		DELIMITER = decode(-4097, -3733);
		TRANSLATION_TYPE = decode(-4121, -23218);
		SOURCE_TAG = decode(-4126, -5410);
		FILE_TAG = decode(-4114, 25844);
		TARGET_TAG = decode(-4099, 21003);
		CONTEXT_TAG = decode(-4113, 15038);
		CONTENT_TAG = decode(-4124, 24447);
		NOTE_TAG = decode(-4125, -19293);
		META_TAG = decode(-4098, -11283);
		UNIT_TAG = decode(-4105, 30700);
		ID_ATTR = decode(-4123, 19843);
		JAXB_CONTEXT_PATH = Joiner.on(':').join(ObjectFactory.class.getPackage()
				.getName(), oasis.names.tc.xliff.changetracking._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.fs._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.glossary._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.matches._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.metadata._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.resourcedata._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.sizerestriction._2.ObjectFactory.class
				.getPackage().getName(), oasis.names.tc.xliff.validation._2.ObjectFactory.class
				.getPackage().getName());
		REJECT_PATTERN = Pattern.compile(decode(-4118, -17373));
		DETECT_PREFIX_REGEX = decode(-4108, -19286) + Pattern.quote(decode(-4097, -3733)) + decode(-4100, -32233);
		DETECT_SUFFIX_REGEX = decode(-4115, -15438) + Pattern.quote(decode(-4097, -3733)) + decode(-4100, -32233);
		DETECT_PATTERN = Pattern.compile(DETECT_PREFIX_REGEX + ""
				+ DETECT_SUFFIX_REGEX);
		schemaSupplier = Suppliers.memoize(new SchemaSupplier());
		SIZE_ATTRIBUTE = new QName(decode(-4104, -20792), decode(-4117, -9754));
		FLAG_ATTRIBUTE = new QName(decode(-4104, -20792), decode(-4120, -13547));
	}

	@Override
	public Iterable<Translation> read(InputStream inputStream) throws IOException, FormatException, XMLStreamException, JAXBException {
		Object object = new XmlReader(JAXB_CONTEXT_PATH, null, null).read(inputStream);
		if (!(object instanceof Xliff))
			throw new FormatException(decode(-4112, -28160));
		Xliff xliff = (Xliff) object;
		if (!decode(-4145, -29956).equals(xliff.getVersion()))
			throw new FormatException(decode(-4151, -17653));
		validateUnits(xliff);
		Locale sourceLocale = Locale.forLanguageTag(xliff.getSrcLang());
		Locale targetLocale = Locale.forLanguageTag(xliff.getTrgLang());
		return Iterables.transform(xliff.getFile(), new UnitConverter(this, sourceLocale, targetLocale));
	}

	private void validateUnits(Xliff xliff) throws FormatException {
		Set<String> ids = new TreeSet<>();
		for (File file : xliff.getFile()) {
			ids.clear();
			Iterable<Unit> units = FluentIterable.from(file.getUnitOrGroup()).filter(Unit.class);
			for (Unit unit : units)
				if (!ids.add(unit.getId()))
					throw new FormatException(decode(-4111, 28031) + unit.getId());
		}
	}

	private String concatContent(List<Object> nodes) throws MessageException {
		StringBuilder decoded = new StringBuilder();
		for (Object node : nodes) {
			if (node instanceof String) {
				decoded.append((String) (node));
			} else if (node instanceof Cp) {
				decoded.append(hexToChars((Cp) node));
			} else {
				throw new MessageException(new ErrorMessage(decode(-4109, 26301)));
			}
		}
		return decoded.toString();
	}

	private char[] hexToChars(Cp cp) {
		byte bytes[] = cp.getHex();
		int ch = 0;
		for (int index = 0; index < bytes.length; index++) {
			ch = ch << 8 | 0xff & bytes[index];
		}
		return Character.toChars(ch);
	}

	private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
		inputStream.defaultReadObject();
		xliffFactory = new ObjectFactory();
		metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory();
		sizeFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory();
		validationFactory = new oasis.names.tc.xliff.validation._2.ObjectFactory();
	}

	@Override
	public void write(Iterable<Translation> translations, OutputStream outputStream) throws IOException {
		Iterator<Translation> iterator = translations.iterator();
		if (!iterator.hasNext())
			throw new IllegalArgumentException(decode(-4147, 26888));
		Translation translation = iterator.next();
		Locale sourceLocale = translation.getSourceLocale();
		Locale targetLocale = translation.getTargetLocale();
		Pair<Locale, Locale> pair = Pair.of(sourceLocale, targetLocale);
		Xliff xliff = xliffFactory.createXliff();
		xliff.setVersion(decode(-4145, -29956));
		xliff.setSrcLang(pair.first.toLanguageTag());
		xliff.setTrgLang(pair.second.toLanguageTag());
		while (true) {
			// All translations must share the locales of the first one.
			if (!sourceLocale.equals(translation.getSourceLocale()) || !targetLocale.equals(translation.getTargetLocale()))
				throw new IllegalArgumentException(decode(-4102, -20887));
			addFile(xliff, translation, EntryFilter.forStatus(translation.getStatus()));
			if (!iterator.hasNext())
				break;
			translation = iterator.next();
		}
		new XmlWriter(JAXB_CONTEXT_PATH, xliff).write(outputStream);
	}

	private void addFile(Xliff xliff, Translation translation, EntryFilter filter) {
		File file = createFile(translation);
		xliff.getFile().add(file);
		convertUnits(translation, filter).copyInto(file.getUnitOrGroup());
	}

	@VisibleForTesting
	FluentIterable<Unit> convertUnits(Translation translation, EntryFilter filter) {
		return FluentIterable.from(translation.getTranslations().entrySet())
				.transform(new XliffUnitFunction(this, filter));
	}

	private Pair<Locale, Locale> commonLocales(Iterable<Translation> translations) throws IllegalArgumentException {
		Iterator<Translation> iterator = translations.iterator();
		if (!iterator.hasNext())
			throw new IllegalArgumentException(decode(-4147, 26888));
		Translation translation = iterator.next();
		Locale sourceLocale = translation.getSourceLocale();
		Locale targetLocale = translation.getTargetLocale();
		while (iterator.hasNext()) {
			translation = iterator.next();
			if (!sourceLocale.equals(translation.getSourceLocale()) || !targetLocale.equals(translation.getTargetLocale()))
				throw new IllegalArgumentException(decode(-4102, -20887));
		}
		return Pair.of(sourceLocale, targetLocale);
	}

	private File createFile(Translation translation) {
		DatatypeFactory datatypeFactory;
		try {
			datatypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw Throwables.propagate(e);
		}
		File file = xliffFactory.createFile();
		file.setId("" + translation.getCatalog().getId() + translation.getInfo().name);
		file.setOriginal(translation.getInfo().name);
		file.setCanResegment(YesNo.NO);
		Notes notes = xliffFactory.createNotes();
		notes.getNote().add(createNote(translation.getInfo().description));
		file.setNotes(notes);
		Metadata metadata = metadataFactory.createMetadata();
		MetaGroup metaGroup = metadataFactory.createMetaGroup();
		metaGroup.getMetaGroupOrMeta().add(createMeta(decode(-4119, 32069), translation.getStatus().getCode()));
		metaGroup.getMetaGroupOrMeta().add(createMeta(decode(-4106, -28464), TimestampFormatter.now(datatypeFactory).toString()));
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

	private Note createNote(String content) {
		Note note = xliffFactory.createNote();
		note.setCategory(decode(-4101, 22198));
		note.setContent(content);
		return note;
	}

	private Profiles createProfiles() {
		Profiles profiles = sizeFactory.createProfiles();
		profiles.setGeneralProfile(decode(-4122, 28756));
		profiles.setStorageProfile(decode(-4127, 138));
		Normalization normalization = sizeFactory.createNormalization();
		normalization.setGeneral(NormalizationType.NFC);
		normalization.setStorage(NormalizationType.NFC);
		profiles.setNormalization(normalization);
		return profiles;
	}

	protected void applyAttributes(Optional<UnitFlags> unitFlags, Unit unit) {
		if (unitFlags.isPresent()) {
			UnitFlags flags = unitFlags.get();
			Map<QName, String> otherAttr = unit.getOtherAttributes();
			if (flags.sizeLimit != 0 && flags.sizeLimit != (Integer.MAX_VALUE)) {
				otherAttr.put(SIZE_ATTRIBUTE, Integer.toString(flags.sizeLimit));
			}

			if (flags.flagged) {
				otherAttr.put(FLAG_ATTRIBUTE, decode(-4152, -25573));
			}

			if (!flags.allowsLineBreaks) {
				Validation validation = validationFactory.createValidation();
				Rule rule = validationFactory.createRule();
				rule.setIsNotPresent("\n");
				validation.getRule().add(rule);
				unit.getAny().add(validation);
			}
		}
	}

	@Override
	public boolean accepts(Resource2 resource) {
		if (resource.getName() != null
				&& !StringUtils.endsWithIgnoreCase(resource.getName(), decode(-4146, 21984))) {
			return false;
		}
		try (BOMInputStream inputStream = new BOMInputStream(resource.openStream(), false, ByteOrderMark.UTF_8, ByteOrderMark.UTF_16LE, ByteOrderMark.UTF_16BE, ByteOrderMark.UTF_32LE, ByteOrderMark.UTF_32BE);
				InputStreamReader reader = new InputStreamReader(inputStream, inputStream.hasBOM() ? inputStream.getBOMCharsetName() : Charsets.UTF_8.name())) {
			String content = CharStreams.toString(reader);
			if (REJECT_PATTERN.matcher(content).find()) {
				return false;
			}
			return DETECT_PATTERN.matcher(content).find();
		} catch (IOException e) {
			return false;
		}
	}

	static String serializeList(XliffFormat format, List values) throws MessageException {
		return format.concatContent(values);
	}

	public static void setLogSink(ViewContext[] array) {
		logSink = array;
	}

	public static ViewContext[] logSink() {
		return logSink;
	}

	/**
	 * Decodes the table entry selected by {@code id} with {@code key}, caching the result.
	 */
	private static String decode(int id, int key) {
		int index = (id ^ 0xffffefec) & 0xffff;
		if (DECODED_STRINGS[index] == null) {
			char[] chars = ENCODED_STRINGS[index].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
			case 0:
				seed = 34;
				break;
			case 1:
				seed = 48;
				break;
			case 2:
				seed = 16;
				break;
			case 3:
				seed = 226;
				break;
			case 4:
				seed = 49;
				break;
			case 5:
				seed = 61;
				break;
			case 6:
				seed = 141;
				break;
			case 7:
				seed = 69;
				break;
			case 8:
				seed = 227;
				break;
			case 9:
				seed = 119;
				break;
			case 10:
				seed = 213;
				break;
			case 11:
				seed = 194;
				break;
			case 12:
				seed = 41;
				break;
			case 13:
				seed = 177;
				break;
			case 14:
				seed = 219;
				break;
			case 15:
				seed = 78;
				break;
			case 16:
				seed = 215;
				break;
			case 17:
				seed = 150;
				break;
			case 18:
				seed = 151;
				break;
			case 19:
				seed = 164;
				break;
			case 20:
				seed = 101;
				break;
			case 21:
				seed = 132;
				break;
			case 22:
				seed = 37;
				break;
			case 23:
				seed = 27;
				break;
			case 24:
				seed = 171;
				break;
			case 25:
				seed = 82;
				break;
			case 26:
				seed = 54;
				break;
			case 27:
				seed = 126;
				break;
			case 28:
				seed = 142;
				break;
			case 29:
				seed = 223;
				break;
			case 30:
				seed = 13;
				break;
			case 31:
				seed = 169;
				break;
			case 32:
				seed = 139;
				break;
			case 33:
				seed = 90;
				break;
			case 34:
				seed = 134;
				break;
			case 35:
				seed = 45;
				break;
			case 36:
				seed = 154;
				break;
			case 37:
				seed = 65;
				break;
			case 38:
				seed = 98;
				break;
			case 39:
				seed = 112;
				break;
			case 40:
				seed = 74;
				break;
			case 41:
				seed = 63;
				break;
			case 42:
				seed = 195;
				break;
			case 43:
				seed = 20;
				break;
			case 44:
				seed = 33;
				break;
			case 45:
				seed = 158;
				break;
			case 46:
				seed = 212;
				break;
			case 47:
				seed = 149;
				break;
			case 48:
				seed = 176;
				break;
			case 49:
				seed = 12;
				break;
			case 50:
				seed = 204;
				break;
			case 51:
				seed = 147;
				break;
			case 52:
				seed = 205;
				break;
			case 53:
				seed = 26;
				break;
			case 54:
				seed = 64;
				break;
			case 55:
				seed = 167;
				break;
			case 56:
				seed = 228;
				break;
			case 57:
				seed = 7;
				break;
			case 58:
				seed = 128;
				break;
			case 59:
				seed = 129;
				break;
			case 60:
				seed = 15;
				break;
			case 61:
				seed = 68;
				break;
			case 62:
				seed = 67;
				break;
			case 63:
				seed = 229;
				break;
			case 64:
				seed = 144;
				break;
			case 65:
				seed = 239;
				break;
			case 66:
				seed = 80;
				break;
			case 67:
				seed = 254;
				break;
			case 68:
				seed = 96;
				break;
			case 69:
				seed = 242;
				break;
			case 70:
				seed = 46;
				break;
			case 71:
				seed = 5;
				break;
			case 72:
				seed = 72;
				break;
			case 73:
				seed = 73;
				break;
			case 74:
				seed = 44;
				break;
			case 75:
				seed = 66;
				break;
			case 76:
				seed = 157;
				break;
			case 77:
				seed = 125;
				break;
			case 78:
				seed = 25;
				break;
			case 79:
				seed = 76;
				break;
			case 80:
				seed = 117;
				break;
			case 81:
				seed = 77;
				break;
			case 82:
				seed = 86;
				break;
			case 83:
				seed = 191;
				break;
			case 84:
				seed = 238;
				break;
			case 85:
				seed = 114;
				break;
			case 86:
				seed = 175;
				break;
			case 87:
				seed = 181;
				break;
			case 88:
				seed = 87;
				break;
			case 89:
				seed = 234;
				break;
			case 90:
				seed = 97;
				break;
			case 91:
				seed = 43;
				break;
			case 92:
				seed = 196;
				break;
			case 93:
				seed = 100;
				break;
			case 94:
				seed = 180;
				break;
			case 95:
				seed = 206;
				break;
			case 96:
				seed = 133;
				break;
			case 97:
				seed = 235;
				break;
			case 98:
				seed = 160;
				break;
			case 99:
				seed = 102;
				break;
			case 100:
				seed = 155;
				break;
			case 101:
				seed = 79;
				break;
			case 102:
				seed = 225;
				break;
			case 103:
				seed = 253;
				break;
			case 104:
				seed = 70;
				break;
			case 105:
				seed = 59;
				break;
			case 106:
				seed = 32;
				break;
			case 107:
				seed = 92;
				break;
			case 108:
				seed = 186;
				break;
			case 109:
				seed = 165;
				break;
			case 110:
				seed = 216;
				break;
			case 111:
				seed = 145;
				break;
			case 112:
				seed = 35;
				break;
			case 113:
				seed = 174;
				break;
			case 114:
				seed = 24;
				break;
			case 115:
				seed = 84;
				break;
			case 116:
				seed = 55;
				break;
			case 117:
				seed = 21;
				break;
			case 118:
				seed = 93;
				break;
			case 119:
				seed = 105;
				break;
			case 120:
				seed = 127;
				break;
			case 121:
				seed = 10;
				break;
			case 122:
				seed = 57;
				break;
			case 123:
				seed = 4;
				break;
			case 124:
				seed = 2;
				break;
			case 125:
				seed = 220;
				break;
			case 126:
				seed = 108;
				break;
			case 127:
				seed = 91;
				break;
			case 128:
				seed = 22;
				break;
			case 129:
				seed = 120;
				break;
			case 130:
				seed = 130;
				break;
			case 131:
				seed = 166;
				break;
			case 132:
				seed = 122;
				break;
			case 133:
				seed = 187;
				break;
			case 134:
				seed = 116;
				break;
			case 135:
				seed = 131;
				break;
			case 136:
				seed = 202;
				break;
			case 137:
				seed = 210;
				break;
			case 138:
				seed = 198;
				break;
			case 139:
				seed = 190;
				break;
			case 140:
				seed = 121;
				break;
			case 141:
				seed = 182;
				break;
			case 142:
				seed = 28;
				break;
			case 143:
				seed = 173;
				break;
			case 144:
				seed = 85;
				break;
			case 145:
				seed = 118;
				break;
			case 146:
				seed = 244;
				break;
			case 147:
				seed = 110;
				break;
			case 148:
				seed = 109;
				break;
			case 149:
				seed = 103;
				break;
			case 150:
				seed = 88;
				break;
			case 151:
				seed = 19;
				break;
			case 152:
				seed = 201;
				break;
			case 153:
				seed = 58;
				break;
			case 154:
				seed = 214;
				break;
			case 155:
				seed = 207;
				break;
			case 156:
				seed = 199;
				break;
			case 157:
				seed = 17;
				break;
			case 158:
				seed = 208;
				break;
			case 159:
				seed = 148;
				break;
			case 160:
				seed = 161;
				break;
			case 161:
				seed = 81;
				break;
			case 162:
				seed = 197;
				break;
			case 163:
				seed = 31;
				break;
			case 164:
				seed = 243;
				break;
			case 165:
				seed = 156;
				break;
			case 166:
				seed = 152;
				break;
			case 167:
				seed = 136;
				break;
			case 168:
				seed = 140;
				break;
			case 169:
				seed = 99;
				break;
			case 170:
				seed = 75;
				break;
			case 171:
				seed = 178;
				break;
			case 172:
				seed = 6;
				break;
			case 173:
				seed = 8;
				break;
			case 174:
				seed = 115;
				break;
			case 175:
				seed = 170;
				break;
			case 176:
				seed = 252;
				break;
			case 177:
				seed = 245;
				break;
			case 178:
				seed = 200;
				break;
			case 179:
				seed = 50;
				break;
			case 180:
				seed = 184;
				break;
			case 181:
				seed = 247;
				break;
			case 182:
				seed = 42;
				break;
			case 183:
				seed = 221;
				break;
			case 184:
				seed = 0;
				break;
			case 185:
				seed = 222;
				break;
			case 186:
				seed = 94;
				break;
			case 187:
				seed = 143;
				break;
			case 188:
				seed = 162;
				break;
			case 189:
				seed = 168;
				break;
			case 190:
				seed = 52;
				break;
			case 191:
				seed = 40;
				break;
			case 192:
				seed = 39;
				break;
			case 193:
				seed = 23;
				break;
			case 194:
				seed = 248;
				break;
			case 195:
				seed = 38;
				break;
			case 196:
				seed = 231;
				break;
			case 197:
				seed = 218;
				break;
			case 198:
				seed = 209;
				break;
			case 199:
				seed = 192;
				break;
			case 200:
				seed = 211;
				break;
			case 201:
				seed = 135;
				break;
			case 202:
				seed = 183;
				break;
			case 203:
				seed = 179;
				break;
			case 204:
				seed = 83;
				break;
			case 205:
				seed = 246;
				break;
			case 206:
				seed = 241;
				break;
			case 207:
				seed = 251;
				break;
			case 208:
				seed = 153;
				break;
			case 209:
				seed = 9;
				break;
			case 210:
				seed = 224;
				break;
			case 211:
				seed = 36;
				break;
			case 212:
				seed = 14;
				break;
			case 213:
				seed = 30;
				break;
			case 214:
				seed = 1;
				break;
			case 215:
				seed = 240;
				break;
			case 216:
				seed = 146;
				break;
			case 217:
				seed = 124;
				break;
			case 218:
				seed = 51;
				break;
			case 219:
				seed = 188;
				break;
			case 220:
				seed = 203;
				break;
			case 221:
				seed = 106;
				break;
			case 222:
				seed = 233;
				break;
			case 223:
				seed = 29;
				break;
			case 224:
				seed = 104;
				break;
			case 225:
				seed = 60;
				break;
			case 226:
				seed = 137;
				break;
			case 227:
				seed = 236;
				break;
			case 228:
				seed = 185;
				break;
			case 229:
				seed = 123;
				break;
			case 230:
				seed = 189;
				break;
			case 231:
				seed = 56;
				break;
			case 232:
				seed = 159;
				break;
			case 233:
				seed = 89;
				break;
			case 234:
				seed = 11;
				break;
			case 235:
				seed = 255;
				break;
			case 236:
				seed = 138;
				break;
			case 237:
				seed = 62;
				break;
			case 238:
				seed = 113;
				break;
			case 239:
				seed = 18;
				break;
			case 240:
				seed = 3;
				break;
			case 241:
				seed = 163;
				break;
			case 242:
				seed = 232;
				break;
			case 243:
				seed = 193;
				break;
			case 244:
				seed = 95;
				break;
			case 245:
				seed = 250;
				break;
			case 246:
				seed = 47;
				break;
			case 247:
				seed = 217;
				break;
			case 248:
				seed = 71;
				break;
			case 249:
				seed = 249;
				break;
			case 250:
				seed = 107;
				break;
			case 251:
				seed = 111;
				break;
			case 252:
				seed = 172;
				break;
			case 253:
				seed = 237;
				break;
			case 254:
				seed = 53;
				break;
			default:
				seed = 230;
				break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int position = 0; position < chars.length; position++) {
				if (position % 2 == 0) {
					chars[position] = (char) (chars[position] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
				} else {
					chars[position] = (char) (chars[position] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
				}
			}
			DECODED_STRINGS[index] = new String(chars).intern();
		}
		return DECODED_STRINGS[index];
	}

}
