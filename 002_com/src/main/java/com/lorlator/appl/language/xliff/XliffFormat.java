/*
 * Reads and writes XLIFF 2 documents as Translation objects through the JAXB types of the oasis
 * XLIFF packages. read parses a stream with XliffReader. It then checks the root type, the version
 * and that unit ids are unique per file, and returns a lazy view that maps each file to a
 * Translation through FileTransform. write requires every translation to share one source and
 * target locale, builds one file element per translation with a note, metadata, size profiles and
 * UnitConverter-made units, and then serializes it with XliffWriter. accepts sniffs a resource's
 * name and text with two regular expressions. Every message and label is taken from a packed
 * string table that the first static block builds and that decode resolves and caches on demand.
 */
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
import com.lorlator.appl.language.translation.UnitOptions;
import com.lorlator.appl.language.translation.TranslationFormat;
import com.lorlator.appl.language.translation.Translation;
import com.lorlator.appl.language.translation.TranslationLookup;
import com.lorlator.util.Pair;
import com.lorlator.util.ErrorMessage;
import com.lorlator.resource.Resource;
import com.lorlator.io.FormatException;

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

import com.lorlator.xml.jaxb.XliffWriter;
import com.lorlator.xml.jaxb.XliffReader;
import com.lorlator.xml.jaxb.DateStamps;

/**
 * Implements TranslationFormat for XLIFF. Java runs the static initializers in textual order, so
 * the string-table block must stay above every field that calls decode, or decode would index a
 * null table.
 */
public class XliffFormat implements TranslationFormat
{
/**
 * Only non-transient state is serialized. The four JAXB factories are transient and are rebuilt in
 * readObject.
 */
private static final long serialVersionUID = 2858153978249394776L;

  //--------------------------------------------------------------------------
  // String table
  //--------------------------------------------------------------------------

   private static final String encodedStrings [];
   /**
    * A cache that parallels encodedStrings slot for slot. decode fills a slot the first time it is
    * asked for that entry and returns the cached string afterwards.
    */
   private static final String decodedStrings [];

   // Unpacks the string table: each segment is prefixed by its length and
   // masked with a per-block key.
   static
   {
      setContext (null);
      // Holds 37 entries, the same size as decodedStrings, so every index decode can compute must
      // fall in 0..36.
      final String[] strings = new String [37];
      int count = 0;
      String packed = "";
      int packedLength = packed.length ();
      // The length of the first segment is given by this constant. Each later length is read from
      // the char that directly precedes its segment in the packed text.
      int segmentLength = '"';
      int position = -1;
      int key = 78;
      boolean lastBlock = false;
      while (true) {
         // Moves past the length char, since position still points at it, so that the substring
         // covers only the segment's payload.
         ++position;
         final char[] chars = packed.substring (position, position + segmentLength).toCharArray ();
         int index = 0;
         do {
            final int mask;
            // The mask cycles with period 7 over the char's position inside the segment and is
            // combined with the block's key, so equal chars at different positions are masked
            // differently.
            switch (index % 7) {
               case 0: mask = 78; break;
               case 1: mask = 178; break;
               case 2: mask = 171; break;
               case 3: mask = 223; break;
               case 4: mask = 100; break;
               case 5: mask = 191; break;
               default: mask = 14; break;
            }
            chars [index] = (char) (chars [index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);
         // Interned so that equal entries share one String instance.
         strings [count++] = new String (chars).intern ();
         position += segmentLength;
         // Reads the next segment's length while the block still has text. Once the first block is
         // exhausted, the loop switches to the second block with its own key and first length, and
         // it stops after that block ends.
         if (position < packedLength) {
            segmentLength = packed.charAt (position);
         }
         else if (!lastBlock) {
            packed = "";
            packedLength = packed.length ();
            segmentLength = '\u0016';
            position = -1;
            key = 235;
            lastBlock = true;
         }
         else {
            break;
         }
      }
      encodedStrings = strings;
      // Starts empty; decode fills it lazily.
      decodedStrings = new String [37];
   }

   /** XLIFF version */
   public static final String VERSION = decode (-13608, 11103);

    
   /**
    * Like every table-backed constant, this is resolved once during class initialization through
    * decode, which also fills its cache slot.
    */
   public static final String PUBLIC_LABEL_1 = decode (-13575, -22625);

   public static final String PUBLIC_LABEL_2 = decode (-13584, 15594);
   
   
   public static final String PUBLIC_LABEL_3 = decode (-13594, -14757);
   
   /**
    * Private labels resolved eagerly at class load from the string table.
    */
   private static final String LABEL_1 = decode (-13571, -13477);
   private static final String LABEL_2 = decode (-13603, 3928);
   private static final String LABEL_3 = decode (-13587, -5281);
   private static final String LABEL_4 = decode (-13590, -5920);
   private static final String LABEL_5 = decode (-13597, -15780);
   private static final String LABEL_6 = decode (-13570, -6021);
   private static final String LABEL_7 = decode (-13600, 30444);
   private static final String LABEL_8 = decode (-13582, 29537);
   private static final String LABEL_9 = decode (-13596, -7309);
   private static final String LABEL_10 = decode (-13601, 15650);

   /**
    * If this pattern finds a match anywhere in a resource's text, accepts returns false before
    * acceptPattern is tried.
    */
   private static final Pattern rejectPattern = Pattern.compile (decode (-13593, 16415));

   /**
    * Built from a table prefix, a table literal wrapped in Pattern.quote so that its regex
    * metacharacters match literally, and a table suffix. secondAcceptRegex reuses the same quoted
    * literal and suffix with a different prefix.
    */
   private static final String firstAcceptRegex = decode (-13595, 6089) + Pattern.quote (decode (-13586, 15934)) + decode (-13581, 7464);
   private static final String secondAcceptRegex = decode (-13576, 29225) + Pattern.quote (decode (-13586, 15934)) + decode (-13581, 7464);

   /**
    * The two regexes are concatenated, so a find succeeds only where text matching the first is
    * directly followed by text matching the second.
    */
   private static final Pattern acceptPattern = Pattern.compile (
         firstAcceptRegex + "" + secondAcceptRegex);
   
  //--------------------------------------------------------------------------
  // TranslationFormat
  //--------------------------------------------------------------------------
   
   @Override
   public Iterable<Translation> read (final InputStream in)
      throws IOException, FormatException, XMLStreamException, JAXBException
   {
	   // The reader is set up with the colon-joined namespacePackages list so that all the XLIFF
	   // module namespaces bind to their JAXB types.
	   final Object o = new XliffReader (namespacePackages, null, null).read (in);
	   // Anything that is not an Xliff root, including a null result, is rejected as a format
	   // error.
	   if (o == null || !(o instanceof Xliff)) {
		   throw new FormatException (decode (-13579, -27002));
	   }
	   final Xliff xliff = (Xliff)o;
	   // The version must equal VERSION exactly, as a string. Other versions are rejected before
	   // any unit is inspected.
	   if (!VERSION.equals (xliff.getVersion ())) {
		   throw new FormatException (decode (-13569, 18004));
	   }
	   // Checked eagerly here because the transform below is lazy. Without this call, duplicate
	   // ids would surface only during a later iteration.
	   validateUnitIds (xliff);
      // Iterables.transform returns a live view, so FileTransform runs each time a file is
      // iterated, not once here. Each file receives the document-wide source and target locales
      // parsed as BCP 47 tags.
      return Iterables.transform (
    		  xliff.getFile (),
            new FileTransform (this,
                               Locale.forLanguageTag (xliff.getSrcLang ()),
                               Locale.forLanguageTag (xliff.getTrgLang ())));

   }
   
   
  //--------------------------------------------------------------------------
  // Implementation
  //--------------------------------------------------------------------------
   
   /**
    * Checks the unit IDs are unique within the file.
    * 
    * @param xliff the xliff
    * @throws FormatException the format exception
    */
   private void validateUnitIds (final Xliff xliff)
      throws FormatException
   {
      // A single set is reused and cleared for each file, so an id only has to be unique within
      // its own file. For example, unit "a" in file 1 and unit "a" in file 2 pass, but two "a"
      // units in file 1 throw.
      final Set<String> unitIds = new TreeSet<String> ();
      for (final File xffile : xliff.getFile ()) {
    	 unitIds.clear ();
         // The filter keeps only direct Unit children, so group elements and the units nested
         // inside them are not examined.
         final FluentIterable<Unit> units = FluentIterable.from (xffile.getUnitOrGroup ()).filter (Unit.class);
         for (final Unit unit : units) {
        	// Set.add returns false for an id already present. The exception message is a table
        	// prefix followed by the duplicate id.
        	if (!unitIds.add (unit.getId ())) throw new FormatException (decode (-13589, -6897) + unit.getId ());
         }
      }
   }

   
   /**
    * Builds the translated text and returns it as a string. The content
    * consists of strings and &lt;cp/&gt; elements, each of which holds a
    * Unicode code point as hex bytes.
    *
    * @param source the source
    * @return the string
    * @throws LocalizedException if the content holds anything else
    */   
   private String joinContent (final List<Object> source)
      throws LocalizedException
   {
      // Walks the mixed content in order. Plain strings are appended as they are and each cp
      // element is expanded to its chars. Any other inline element throws, so content with markup
      // cannot be joined. An empty list yields "".
      final StringBuilder builder = new StringBuilder ();
      for (final Object o : source) {
         if (o instanceof String) {
            builder.append (o);
         }
         else if (o instanceof Cp) {
            builder.append (hexToChars ((Cp) o));
         }
         else {
            throw new LocalizedException (
               new ErrorMessage (decode (-13604, 30241)));
         }
      }
      return builder.toString ();
   }
   
   
   /**
    * Returns the chars of the code point whose big-endian bytes the
    * element holds.
    *
    * @param cp The code point object
    * @return the char[]
    */
   private char[] hexToChars (final Cp cp)
   {
      // Folds the bytes big-endian into one int, masking each byte to 0..255 so that sign
      // extension cannot set high bits. For example, bytes {0x01, 0xF6, 0x00} give 0x1F600, which
      // Character.toChars returns as a surrogate pair of two chars. An empty array gives code
      // point 0, and an invalid code point makes Character.toChars throw IllegalArgumentException.
      final byte[] hex = cp.getHex ();
      int value = 0;
      for (int i = 0; i < hex.length; ++i) {
         value = (value << 8) | (0xff & hex [i]);
      }
      return Character.toChars (value);
   }
   
   
   // On deserialization, recreate the transient factories
   private void readObject (final ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      // Field initializers do not run during deserialization, so without these assignments all
      // four transient factories would be null and write would fail.
      in.defaultReadObject();
      coreFactory = new ObjectFactory ();
      metadataFactory = new oasis.names.tc.xliff.metadata._2.ObjectFactory ();
      sizeRestrictionFactory = new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory ();
      validationFactory =  new oasis.names.tc.xliff.validation._2.ObjectFactory ();      
   }
   
   
   /**
    * The first translation fixes the source and target locales. Every translation, the first
    * included, is checked against them, and a mismatch throws IllegalArgumentException. Because
    * serialization happens only after the loop, a mismatch leaves the output stream untouched. An
    * empty iterable throws at once.
    */
   @Override
   public void write (final Iterable<Translation> translations,
                      final OutputStream out)
      throws IOException
   {
      final Iterator<Translation> it = translations.iterator ();
      if (it.hasNext ()) {
         Translation tx = it.next ();
         final Locale sourceLocale = tx.getLocale ();
         final Locale targetLocale = tx.getTargetLocale ();
         final Pair<Locale, Locale> commonLocales =
            Pair.of (sourceLocale, targetLocale);
         // Each new document gets VERSION and the common locales as BCP 47 language tags, so that
         // read can parse them back with Locale.forLanguageTag.
         final Xliff xliff = coreFactory.createXliff ();
         xliff.setVersion (VERSION);
         xliff.setSrcLang (commonLocales.first.toLanguageTag ());
         xliff.setTrgLang (commonLocales.second.toLanguageTag ());
         while (true) {
            if (sourceLocale.equals (tx.getLocale ())
                && targetLocale.equals (tx.getTargetLocale ())) {
               // A fresh lookup is built from each translation's own catalog, and the files are
               // appended in iteration order.
               addFile (xliff,
                        tx,
                        TranslationLookup.of (tx.getCatalog ()));
               if (it.hasNext ()) {
                  tx = it.next ();
               }
               else {
                  break;
               }
            }
            else {
               throw new IllegalArgumentException (decode (-13572, 14808));
            }
         }
         // Written once, after every file element has been added.
         new XliffWriter (namespacePackages, xliff).write (out);
      }
      else {
         throw new IllegalArgumentException (decode (-13577, -30095));
      }
   }

   
   /**
    * Adds the file to the XLIFF document.
    *
    * @param xliff the xliff
    * @param tx the translation
    * @param catalog the catalog
    */
   private void addFile (final Xliff xliff,
                         final Translation tx,
                         final TranslationLookup catalog)
   {
      // The file is attached to the document first. Its units are then produced lazily by unitsOf
      // and copied into its unit-or-group list in entry order.
      final File file = createFile (tx);
      xliff.getFile ().add (file);
      unitsOf (tx, catalog).copyInto (file.getUnitOrGroup ());
   }
   
   
   /**
    * Returns an iterator for units in a translation file.
    * 
    * @param tx a translation
    * @param catalog the catalog
    * @return the units
    */
   @VisibleForTesting
   FluentIterable<Unit> unitsOf (final Translation tx, final TranslationLookup catalog)
   {
      // One Unit per entry of the translation, made by UnitConverter with this format and the
      // catalog. The result is lazy, so the entries are converted again each time it is iterated.
      return FluentIterable.from (tx.getEntries ().entrySet ())
                           .transform (new UnitConverter (this, catalog));
   }

   
   /**
    * Returns the locale pair (source-locale, target-locale) of all
    * translations if they all match. Otherwise, an exception is thrown.
    *
    * @throws IllegalArgumentException all translations don't contain the same
    *    source and target locale
    * @param txs an iterable set of translations
    * @return the common locales
    */
   private Pair<Locale, Locale> commonLocales (final Iterable<Translation> txs)
      throws IllegalArgumentException
   {
      // Uses the same rule as write: the first translation's locale pair must equal that of every
      // other translation. Otherwise, or when there are no translations, it throws
      // IllegalArgumentException with the same messages.
      final Iterator<Translation> it = txs.iterator ();
      if (it.hasNext ()) {
         final Translation tx = it.next ();
         final Locale sourceLocale = tx.getLocale ();
         final Locale targetLocale = tx.getTargetLocale ();
         while (it.hasNext ()) {
            final Translation next = it.next ();
            if (sourceLocale.equals (next.getLocale ())
                  && targetLocale.equals (next.getTargetLocale ())) {
               continue;
            }
            else {
               throw new IllegalArgumentException (decode (-13572, 14808));
            }
         }
         return Pair.of (sourceLocale, targetLocale);
      }
      else {
         throw new IllegalArgumentException (decode (-13577, -30095));
      }
   }
   
   
   /**
    * Creates a file element for the specified translation.
    *
    * @param tx the translation
    * @return the file
    */
   private File createFile (final Translation tx)
   {
      // A new DatatypeFactory is made for every file. A configuration failure is rethrown
      // unchecked, so callers of write see it as a runtime exception.
      DatatypeFactory factory;
      try {
         factory = DatatypeFactory.newInstance ();
      }
      catch (DatatypeConfigurationException e) {
         throw Throwables.propagate (e);
      }
      // The id is the status code concatenated with the descriptor name, with "" forcing string
      // concatenation. For example, status code 2 and name "menu" give "2menu". The name also
      // becomes the original attribute, and resegmentation is disabled.
      final File file = coreFactory.createFile ();
      file.setId ("" + tx.getStatus ().getCode () +
                  tx.getDescriptor ().name);
      file.setOriginal (tx.getDescriptor ().name);
      file.setCanResegment (YesNo.NO);
      
      // Store the descriptor's comment in an XLIFF note
      final Notes notes = coreFactory.createNotes ();
      // Exactly one note is added, and it holds the descriptor's comment.
      notes.getNote ().add (createNote (tx.getDescriptor ().comment));
      file.setNotes (notes);
      
      // A single metadata group holds two meta entries: the catalog id and a timestamp taken at
      // write time through DateStamps. Both go into the file's extension list.
      final Metadata mdata = metadataFactory.createMetadata ();
      final MetaGroup metaGroup = metadataFactory.createMetaGroup ();
      metaGroup.getMetaGroupOrMeta ()
            .add (createMeta (decode (-13574, -26251),
                              tx.getCatalog ().getId ()));
      metaGroup.getMetaGroupOrMeta ()
            .add (createMeta (decode (-13588, -5453),
                              DateStamps.now (factory).toString ()));
      mdata.getMetaGroup ().add (metaGroup);
      file.getAny ().add (mdata);
      
      // Add profile element
      file.getAny ().add (createProfiles ());
      return file;
   }
   
   
   /**
    * Builds one meta element whose type and content are the two arguments.
    */
   private Meta createMeta (final String type, final String value)
   {
      final Meta meta = metadataFactory.createMeta ();
      meta.setType (type);
      meta.setContent (value);
      return meta;
   }
   
   
   /**
    * Builds one note element whose category is taken from the string table and whose content is
    * the given text.
    */
   private Note createNote (final String text)
   {
      final Note note = coreFactory.createNote ();
      note.setCategory (decode (-13578, -21759));
      note.setContent (text);
      return note;
   }
   
   
   /**
    * Both the general and the storage profile names come from the string table, and both
    * normalizations are set to NFC. The result is added to each file's extension list.
    */
   private Profiles createProfiles ()
   {
      final Profiles profiles = sizeRestrictionFactory.createProfiles ();
      profiles.setGeneralProfile (decode (-13573, 4600));
      profiles.setStorageProfile (decode (-13592, -31021));
      final Normalization norm = sizeRestrictionFactory.createNormalization ();
      norm.setGeneral (NormalizationType.NFC);
      norm.setStorage (NormalizationType.NFC);
      profiles.setNormalization (norm);
      return profiles;
   }
   
   
   /**
    * Applies attributes to the unit.
    *
    * @param options the options
    * @param unit the unit
    */
   protected void applyAttributes (final Optional<UnitOptions> options,
                                   final Unit unit)
   {
      // When no options are present, the unit is left unchanged. A maxLength of 0 or
      // Integer.MAX_VALUE counts as no limit and writes no attribute. For example, maxLength 40
      // writes "40" under ATTRIBUTE_QNAME.
      if (options.isPresent ()) {
         final UnitOptions unitOptions = options.get ();
         final Map<QName, String> attributes = unit.getOtherAttributes ();
         if (unitOptions.maxLength != 0 && unitOptions.maxLength != Integer.MAX_VALUE)
            attributes.put (ATTRIBUTE_QNAME, Integer.toString (unitOptions.maxLength));
         
         // A set flag adds FLAG_QNAME with a fixed value from the string table. A clear flag adds
         // nothing.
         if (unitOptions.flag)
            attributes.put (FLAG_QNAME, decode (-13598, 6555));
         
         // Adds a validation rule forbidding line breaks when the unit is not multiline
         if (!unitOptions.multiline) {
            final Validation validation = validationFactory.createValidation ();
            final Rule r = validationFactory.createRule ();
            // The rule forbids only the "\n" character.
            r.setIsNotPresent ("\n");
            validation.getRule ().add (r);
            unit.getAny ().add (validation);
         }
      }
   }
   

   /**
    * The check runs when the name is null or ends with a table suffix, compared
    * case-insensitively. Any other name is rejected without opening the stream. The whole stream
    * is read into memory. A BOM picks the charset and is left out of the text, and without one the
    * text is decoded as UTF-8. Any IOException while reading yields false.
    */
   @Override
   public boolean accepts (final Resource source)
   {
      boolean accepted = false;
      if (source.getName() == null || StringUtils.endsWithIgnoreCase (source.getName(), decode (-13599, 19650))) {
         try (BOMInputStream in =
                 new BOMInputStream (source.getInputStream(),
                                false,
                                ByteOrderMark.UTF_8,
                                ByteOrderMark.UTF_16LE,
                                ByteOrderMark.UTF_16BE,
                                ByteOrderMark.UTF_32LE,
                                ByteOrderMark.UTF_32BE);
              final InputStreamReader reader = new InputStreamReader (in,
                    in.hasBOM () ? in.getBOMCharsetName () : Charsets.UTF_8.name ())) {
            // The reject check must come first, since a reject match decides the result even when
            // acceptPattern would also match.
            final String content = CharStreams.toString (reader);
            if (rejectPattern.matcher (content).find ()) {
               return false;
            }
            accepted = acceptPattern.matcher (content).find ();
         }
         catch (IOException e) {
            return false;
         }
      }
      return accepted;
   }

   
   /**
    * Static bridge that lets other code in this package call the private joinContent on a given
    * format instance.
    */
   static String joinContentOf (final XliffFormat format, final List source)
      throws LocalizedException
   {
      return format.joinContent (source);
   }

   
  //--------------------------------------------------------------------------
  // Attributes
  //--------------------------------------------------------------------------
   
   public transient ObjectFactory coreFactory = new ObjectFactory ();
   
   /**
    * Transient, like the other factories, and recreated in readObject.
    */
   transient oasis.names.tc.xliff.metadata._2.ObjectFactory metadataFactory = 
      new oasis.names.tc.xliff.metadata._2.ObjectFactory ();
   
   transient oasis.names.tc.xliff.sizerestriction._2.ObjectFactory sizeRestrictionFactory = 
      new oasis.names.tc.xliff.sizerestriction._2.ObjectFactory ();
   
   transient oasis.names.tc.xliff.validation._2.ObjectFactory  validationFactory =
      new oasis.names.tc.xliff.validation._2.ObjectFactory ();
   
   /**
    * Used by applyAttributes for the maximum-length attribute. It shares its namespace with
    * FLAG_QNAME and differs only in its local name.
    */
   static final QName ATTRIBUTE_QNAME;
   
   static final QName FLAG_QNAME;
   
   static
   {
      // Both names are built from the same table namespace entry with different local-name
      // entries. This block sits below the string-table block, so decode can already resolve them.
      ATTRIBUTE_QNAME = new QName (decode (-13591, -29317),
                                   decode (-13602, 10859));
      FLAG_QNAME = new QName (decode (-13591, -29317),
                              decode (-13585, 19270));
   }
   
   
  //--------------------------------------------------------------------------
  // Static Initialization
  //--------------------------------------------------------------------------
   
   public static final String PUBLIC_LABEL_4 = decode (-13583, 28115);
   
   /** The namespace packages. */
   public static String namespacePackages = Joiner.on (':').join (
      ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.changetracking._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.fs._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.glossary._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.matches._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.metadata._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.resourcedata._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.sizerestriction._2.ObjectFactory.class.getPackage ().getName (),
      oasis.names.tc.xliff.validation._2.ObjectFactory.class.getPackage ().getName ()
   );
   
   /**
    * A single value shared by every instance, read and written through the two static accessors
    * without synchronization.
    */
   private static String currentContext = null;
   public static void setContext (String context) {currentContext = context;}
   public static String getContext () {return currentContext;}

   /**
    * Suppliers.memoize calls SchemaSupplier at most once, on the first get, and returns that
    * cached Schema on every later call.
    */
   public static Supplier <Schema> SCHEMA_SUPPLIER = Suppliers.memoize (new SchemaSupplier ());

   // Decodes an entry of the string table and caches the result
   private static String decode (final int id, final int seed)
   {
      // The table index is the low 16 bits of id XOR 0xffffcafc. For example, id -13608 is
      // 0xFFFFCAD8, and 0xCAD8 ^ 0xCAFC gives 0x24, which is index 36, the last slot.
      final int index = (id ^ 0xffffcafc) & 0xffff;
      if (decodedStrings [index] == null) {
         final char[] chars = encodedStrings [index].toCharArray ();
         final int offset;
         // The low byte of the entry's first char picks an offset from a fixed 256-way
         // permutation. That char is then decoded like all the others in the loop below.
         switch (chars [0] & 0xff) {
            case 0: offset = 244; break;
            case 1: offset = 202; break;
            case 2: offset = 213; break;
            case 3: offset = 4; break;
            case 4: offset = 201; break;
            case 5: offset = 196; break;
            case 6: offset = 180; break;
            case 7: offset = 171; break;
            case 8: offset = 130; break;
            case 9: offset = 119; break;
            case 10: offset = 84; break;
            case 11: offset = 113; break;
            case 12: offset = 38; break;
            case 13: offset = 248; break;
            case 14: offset = 111; break;
            case 15: offset = 137; break;
            case 16: offset = 246; break;
            case 17: offset = 112; break;
            case 18: offset = 105; break;
            case 19: offset = 240; break;
            case 20: offset = 143; break;
            case 21: offset = 107; break;
            case 22: offset = 128; break;
            case 23: offset = 21; break;
            case 24: offset = 134; break;
            case 25: offset = 150; break;
            case 26: offset = 173; break;
            case 27: offset = 36; break;
            case 28: offset = 103; break;
            case 29: offset = 253; break;
            case 30: offset = 120; break;
            case 31: offset = 233; break;
            case 32: offset = 127; break;
            case 33: offset = 59; break;
            case 34: offset = 188; break;
            case 35: offset = 123; break;
            case 36: offset = 19; break;
            case 37: offset = 76; break;
            case 38: offset = 22; break;
            case 39: offset = 99; break;
            case 40: offset = 26; break;
            case 41: offset = 0; break;
            case 42: offset = 118; break;
            case 43: offset = 75; break;
            case 44: offset = 27; break;
            case 45: offset = 35; break;
            case 46: offset = 175; break;
            case 47: offset = 100; break;
            case 48: offset = 172; break;
            case 49: offset = 131; break;
            case 50: offset = 31; break;
            case 51: offset = 162; break;
            case 52: offset = 218; break;
            case 53: offset = 217; break;
            case 54: offset = 159; break;
            case 55: offset = 80; break;
            case 56: offset = 206; break;
            case 57: offset = 132; break;
            case 58: offset = 199; break;
            case 59: offset = 145; break;
            case 60: offset = 161; break;
            case 61: offset = 124; break;
            case 62: offset = 18; break;
            case 63: offset = 94; break;
            case 64: offset = 147; break;
            case 65: offset = 214; break;
            case 66: offset = 235; break;
            case 67: offset = 32; break;
            case 68: offset = 149; break;
            case 69: offset = 79; break;
            case 70: offset = 89; break;
            case 71: offset = 220; break;
            case 72: offset = 52; break;
            case 73: offset = 222; break;
            case 74: offset = 198; break;
            case 75: offset = 129; break;
            case 76: offset = 138; break;
            case 77: offset = 224; break;
            case 78: offset = 114; break;
            case 79: offset = 210; break;
            case 80: offset = 16; break;
            case 81: offset = 34; break;
            case 82: offset = 108; break;
            case 83: offset = 204; break;
            case 84: offset = 117; break;
            case 85: offset = 62; break;
            case 86: offset = 239; break;
            case 87: offset = 249; break;
            case 88: offset = 6; break;
            case 89: offset = 140; break;
            case 90: offset = 41; break;
            case 91: offset = 66; break;
            case 92: offset = 200; break;
            case 93: offset = 225; break;
            case 94: offset = 187; break;
            case 95: offset = 45; break;
            case 96: offset = 179; break;
            case 97: offset = 212; break;
            case 98: offset = 228; break;
            case 99: offset = 53; break;
            case 100: offset = 87; break;
            case 101: offset = 160; break;
            case 102: offset = 203; break;
            case 103: offset = 97; break;
            case 104: offset = 115; break;
            case 105: offset = 58; break;
            case 106: offset = 110; break;
            case 107: offset = 92; break;
            case 108: offset = 208; break;
            case 109: offset = 95; break;
            case 110: offset = 71; break;
            case 111: offset = 148; break;
            case 112: offset = 11; break;
            case 113: offset = 190; break;
            case 114: offset = 72; break;
            case 115: offset = 193; break;
            case 116: offset = 153; break;
            case 117: offset = 168; break;
            case 118: offset = 197; break;
            case 119: offset = 63; break;
            case 120: offset = 55; break;
            case 121: offset = 3; break;
            case 122: offset = 13; break;
            case 123: offset = 78; break;
            case 124: offset = 29; break;
            case 125: offset = 57; break;
            case 126: offset = 60; break;
            case 127: offset = 223; break;
            case 128: offset = 102; break;
            case 129: offset = 170; break;
            case 130: offset = 157; break;
            case 131: offset = 242; break;
            case 132: offset = 70; break;
            case 133: offset = 226; break;
            case 134: offset = 88; break;
            case 135: offset = 185; break;
            case 136: offset = 139; break;
            case 137: offset = 14; break;
            case 138: offset = 191; break;
            case 139: offset = 90; break;
            case 140: offset = 207; break;
            case 141: offset = 163; break;
            case 142: offset = 106; break;
            case 143: offset = 166; break;
            case 144: offset = 219; break;
            case 145: offset = 231; break;
            case 146: offset = 83; break;
            case 147: offset = 20; break;
            case 148: offset = 241; break;
            case 149: offset = 23; break;
            case 150: offset = 205; break;
            case 151: offset = 98; break;
            case 152: offset = 64; break;
            case 153: offset = 230; break;
            case 154: offset = 77; break;
            case 155: offset = 186; break;
            case 156: offset = 176; break;
            case 157: offset = 151; break;
            case 158: offset = 42; break;
            case 159: offset = 251; break;
            case 160: offset = 216; break;
            case 161: offset = 104; break;
            case 162: offset = 69; break;
            case 163: offset = 48; break;
            case 164: offset = 141; break;
            case 165: offset = 254; break;
            case 166: offset = 142; break;
            case 167: offset = 165; break;
            case 168: offset = 255; break;
            case 169: offset = 183; break;
            case 170: offset = 96; break;
            case 171: offset = 236; break;
            case 172: offset = 243; break;
            case 173: offset = 152; break;
            case 174: offset = 46; break;
            case 175: offset = 238; break;
            case 176: offset = 252; break;
            case 177: offset = 192; break;
            case 178: offset = 229; break;
            case 179: offset = 74; break;
            case 180: offset = 154; break;
            case 181: offset = 245; break;
            case 182: offset = 7; break;
            case 183: offset = 33; break;
            case 184: offset = 51; break;
            case 185: offset = 43; break;
            case 186: offset = 67; break;
            case 187: offset = 116; break;
            case 188: offset = 1; break;
            case 189: offset = 25; break;
            case 190: offset = 61; break;
            case 191: offset = 15; break;
            case 192: offset = 9; break;
            case 193: offset = 126; break;
            case 194: offset = 189; break;
            case 195: offset = 237; break;
            case 196: offset = 73; break;
            case 197: offset = 93; break;
            case 198: offset = 232; break;
            case 199: offset = 215; break;
            case 200: offset = 39; break;
            case 201: offset = 121; break;
            case 202: offset = 40; break;
            case 203: offset = 47; break;
            case 204: offset = 195; break;
            case 205: offset = 8; break;
            case 206: offset = 44; break;
            case 207: offset = 156; break;
            case 208: offset = 184; break;
            case 209: offset = 5; break;
            case 210: offset = 177; break;
            case 211: offset = 81; break;
            case 212: offset = 68; break;
            case 213: offset = 37; break;
            case 214: offset = 54; break;
            case 215: offset = 178; break;
            case 216: offset = 10; break;
            case 217: offset = 174; break;
            case 218: offset = 65; break;
            case 219: offset = 182; break;
            case 220: offset = 125; break;
            case 221: offset = 82; break;
            case 222: offset = 247; break;
            case 223: offset = 91; break;
            case 224: offset = 164; break;
            case 225: offset = 211; break;
            case 226: offset = 2; break;
            case 227: offset = 169; break;
            case 228: offset = 155; break;
            case 229: offset = 50; break;
            case 230: offset = 101; break;
            case 231: offset = 158; break;
            case 232: offset = 30; break;
            case 233: offset = 227; break;
            case 234: offset = 194; break;
            case 235: offset = 12; break;
            case 236: offset = 17; break;
            case 237: offset = 167; break;
            case 238: offset = 24; break;
            case 239: offset = 86; break;
            case 240: offset = 221; break;
            case 241: offset = 133; break;
            case 242: offset = 234; break;
            case 243: offset = 122; break;
            case 244: offset = 250; break;
            case 245: offset = 49; break;
            case 246: offset = 56; break;
            case 247: offset = 136; break;
            case 248: offset = 109; break;
            case 249: offset = 209; break;
            case 250: offset = 146; break;
            case 251: offset = 28; break;
            case 252: offset = 135; break;
            case 253: offset = 181; break;
            case 254: offset = 85; break;
            default: offset = 144; break;
         }
         // Two starting keys are taken from the seed: the even key from its low byte and the odd
         // key from its second byte, each minus the offset and wrapped into 0..255. For example, a
         // low byte of 16 with offset 20 gives -4, which wraps to 252.
         int evenKey = (seed & 0xff) - offset;
         if (evenKey < 0) {
            evenKey += 256;
         }
         int oddKey = ((seed & 0xffff) >>> 8) - offset;
         if (oddKey < 0) {
            oddKey += 256;
         }
         // Chars at even and odd positions use separate keys. After each char is decoded, its key
         // is rotated right by 3 within 8 bits and XORed with the decoded char, so every char
         // depends on the earlier decoded chars of the same parity.
         for (int i = 0; i < chars.length; i++) {
            if (i % 2 == 0) {
               chars [i] = (char) (chars [i] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars [i]) & 0xff;
            }
            else {
               chars [i] = (char) (chars [i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars [i]) & 0xff;
            }
         }
         // Stored interned, so later calls with the same id return this cached string without
         // decoding again.
         decodedStrings [index] = new String (chars).intern ();
      }
      return decodedStrings [index];
   }
}
