/*
 * Describes a catalog data load. The constructor records two matching flags, the target catalog
 * and its id, and tags the definition with the catalog loader type. createLoader does not read
 * these fields directly: it reads the catalog settings back through the request by casting the
 * request's definition to CatalogLoader. A static block fills three string constants from one
 * literal when the class is initialized.
 */
package com.lorlator.dataload.loaders;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.catalog.CatalogRecords;
import com.lorlator.tx.dataload.LoaderType;

import java.util.HashSet;
import java.util.Set;

public class CatalogLoader extends LoaderDefinition {
  public static final String CLASS;
  public static final String TYPE;
  public static final String SET;
  public final boolean strictMatch;
  public final boolean searchable;
  public final Catalog catalog;
  public final String catalogId;
  public final Set<String> loadedItems;

  public CatalogLoader(boolean strictMatch, boolean searchable, Catalog catalog, String catalogId) {
    super(LoaderType.CATALOG_DATA_LOADER);
    this.strictMatch = strictMatch;
    this.searchable = searchable;
    this.catalog = catalog;
    this.catalogId = catalogId;
    // The set starts empty with an initial capacity of 1000 and grows past that as needed. The
    // field is final but the set stays mutable, so entries are added in place.
    loadedItems = new HashSet<>(1000);
  }

  @Override
  public Loader createLoader(
      ContextManager context,
      DataLoadRequest request,
      String reason,
      ESignature2 signature) {
    // asCatalogLoader casts the request's definition, so a request built with any other definition
    // type throws ClassCastException here.
    return new CatalogRecords(context, request.asCatalogLoader());
  }

  // Decodes the packed literal: each segment is encrypted and followed by the length of the next one.
  static {
    String[] values = new String[3];
    int count = 0;
    String packed = "";
    int length = packed.length();
    // Only the first segment has a fixed length of 8. Every later length comes from the packed
    // literal itself.
    int segmentLength = 8;
    int offset = 0;
    while (true) {
      char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        // The mask cycles with period 7 over positions within the current segment and restarts at
        // zero for each segment. Each char is XORed with the mask combined with 60, so applying
        // the same step twice gives back the input.
        switch (index % 7) {
          case 0:
            mask = 147;
            break;
          case 1:
            mask = 135;
            break;
          case 2:
            mask = 204;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 231;
            break;
          case 5:
            mask = 198;
            break;
          default:
            mask = 116;
            break;
        }
        chars[index] = (char) (chars[index] ^ (60 ^ mask));
      }
      values[count++] = new String(chars).intern();
      offset += segmentLength;
      if (offset < length) {
        // The length char is taken as its numeric code point, and offset then moves past it so the
        // next substring starts at the segment's first char.
        segmentLength = packed.charAt(offset);
        offset++;
      } else {
        break;
      }
    }
    // Segments land in values in literal order, but TYPE takes the third and SET takes the second.
    CLASS = values[0];
    TYPE = values[2];
    SET = values[1];
  }
}
