/*
 * A catalog loader that keeps its flags, catalog and code in public final fields and builds
 * CatalogRecords sources from the context manager and the context's catalog view. A static block
 * fills three shared string constants by splitting length-prefixed segments and XOR-unmasking each
 * character.
 */
package com.lorlator.importer.loader;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.catalog.CatalogRecords;
import com.lorlator.tx.dataload.LoaderType;

import java.util.HashSet;
import java.util.Set;

public class CatalogDataLoader extends DataLoader {
	public final boolean preload, cacheable;
	public final Catalog catalog;
	public final String catalogCode;
	public final Set<String> seenItems;
	
	public CatalogDataLoader(boolean preload, boolean cacheable, Catalog catalog, String catalogCode) {
		super(LoaderType.CATALOG_DATA_LOADER);
		this.preload = preload;	
		this.cacheable = cacheable;
		this.catalog = catalog;
		this.catalogCode = catalogCode;
		// Starts empty with room for 1000 entries. The reference is fixed, but any holder of this
		// public field can change its contents.
		this.seenItems = new HashSet<String>(1000);
	}

	@Override
	public Loader createSource (ContextManager c, 
								     DataLoadContext dataLoadContext, 
									 String key, 
									 SignatureContext signatureContext
 	) {
		// Gets the loader back through the context, so that context must wrap a CatalogDataLoader
		// or the cast throws.
		return new CatalogRecords(c, dataLoadContext.asCatalogLoader());
	}
	
	public static final String firstKey,
							   secondKey,
							   thirdKey;

	static {
		String[] keys = new String[3];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 8;
		int offset = -1;
		// Segments are stored back to back, each after the first preceded by its length
		while (true) {
			// Starting at -1 makes the first segment begin at 0. On later passes this step skips
			// the length character: for example, a segment spans 0–7, the next length sits at 8,
			// and the next segment starts at 9.
			offset++;
			char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 247;
					break;
				case 3:
					key = 255;
					break;
				case 4:
					key = 186;
					break;
				case 5:
					key = 92;
					break;
				default:
					key = 87;
					break;
				}
				chars[i] = (char) (chars[i] ^ (113 ^ key));
				i++;
			} while (i < chars.length);
			keys[count++] = new String(chars).intern();
			if ((offset += segmentLength) < length) {
				segmentLength = packed.charAt(offset);
				continue;
			}
			break;
		}
		thirdKey = keys[2];
		firstKey = keys[0];
		secondKey = keys[1];
	}
}
