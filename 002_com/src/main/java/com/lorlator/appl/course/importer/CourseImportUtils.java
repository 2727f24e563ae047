/*
 * Static helpers for importing courses from an archive. readCatalog sorts archive entries into
 * four maps keyed by base file name and builds a CourseEntry for every name found in all four.
 * toImportItems encodes those entries into CatalogItems, and localizeItems wraps, filters by
 * locale and unwraps catalog items. The shared static cachedPath affects both loops: when it is
 * non-null, each loop stops after its first entry.
 */
package com.lorlator.appl.course.importer;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.aicc.parser.course.model.CourseDataException;
import com.lorlator.aicc.parser.course.model.CourseEncoder;
import com.lorlator.aicc.parser.course.model.CourseEntry;
import com.lorlator.aicc.parser.course.model.CourseFormatException;
import com.lorlator.tx.catalog.importer.batch.CatalogBatch;
import com.lorlator.tx.catalog.importer.batch.CatalogItem;
import com.lorlator.util.CollectionUtils;
import com.lorlator.util.ParamParser;
import com.lorlator.util.archive.StringResolver;
import com.lorlator.util.source.ArchiveSource;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class CourseImportUtils
{

	/**
	 * Shared by all callers of the class. Any non-null value, including an empty string, makes
	 * readCatalog and toImportItems stop after one entry.
	 */
	private static String cachedPath;

	static
	{
		if (getCachedPath() != null) {
			CourseImportUtils.setCachedPath("");
		}
	}
	
	private CourseImportUtils()
	{
	}

	/**
	 * Returns the text after the last occurrence of the char, or the whole string if the char is
	 * absent. For example, "a/b/c" with '/' gives "c".
	 */
	private static final String afterLastChar(String paramString, char paramChar)
	{
		int i = paramString.lastIndexOf(paramChar);

		return i == -1 ? paramString : paramString.substring(i + 1);
	}

	/**
	 * When ParamParser.endsWith accepts the key and value, the last value.length() chars are
	 * dropped and then everything up to the last '/' and the last '\\'. For example,
	 * "dir/sub\\course.au" with ".au" maps "course" to the full path. If two paths share a base
	 * name, the later put replaces the earlier one.
	 */
	private static final void putByBaseName(Map<String, String> map, String key, String value)
	{
		if (ParamParser.endsWith(key, value))
		{
			String pathMinusExt = key.substring(0, key.length() - value.length());

			String baseName = CourseImportUtils.afterLastChar(pathMinusExt, '/');

			String normalizedKey = CourseImportUtils.afterLastChar(baseName, '\\');

			map.put(normalizedKey, key);
		}
	}
	
	public static final SortedMap<String, CourseEntry> readCatalog(ArchiveSource paramZipSource, List<String> paramList1, List<String> paramList2, boolean paramBoolean) throws IOException
	{
		SortedMap<String, CourseEntry> resultMap = new TreeMap<String, CourseEntry>();

		Map<String, String> aiccMap = new HashMap<String, String>();
		Map<String, String> crsMap = new HashMap<String, String>();
		String cached = CourseImportUtils.getCachedPath();
		Map<String, String> dotMap = new HashMap<String, String>();
		Map<String, String> defMap = new HashMap<String, String>();

		// ConditionTypeMap is given all four maps and fills them while the archive entries are
		// visited.
		paramZipSource.forEachEntry(new ConditionTypeMap(paramList1, paramList2, paramBoolean, aiccMap, crsMap, dotMap, defMap));
		
		for (Map.Entry<String, String> aiccEntry : aiccMap.entrySet()) {
			String key = aiccEntry.getKey();
			String aiccPath = aiccEntry.getValue();

			// A course is built only when its base name is found in all four maps. Names found
			// only in some of them are dropped without notice.
			if (crsMap.containsKey(key) && dotMap.containsKey(key) && defMap.containsKey(key)) {
				String crsPath = crsMap.get(key);
				String dotPath = dotMap.get(key);
				String defPath = defMap.get(key);

				CourseEntry entry = new CourseEntry(StringResolver.resolve(paramZipSource, aiccPath), StringResolver.resolve(paramZipSource, crsPath), StringResolver.resolve(paramZipSource, dotPath), StringResolver.resolve(paramZipSource, defPath));

				resultMap.put(key, entry);
			}

			if (cached != null) {
				ViewContext.setValues(new String[2]);
				break;
			}
		}

		// The TreeMap keeps the courses sorted by base name, and callers get a read-only view.
		return Collections.unmodifiableSortedMap(resultMap);
	}
	
	public static final List<CatalogItem> toCatalogItems(CatalogBatch paramCatalogDefs, Locale paramLocale)
	{
		return localizeItems(paramLocale, paramCatalogDefs.getItems());
	}

	/**
	 * Collections2.transform and Lists.transform in Guava return lazy views, so TaskSource and
	 * Guard run again on each access to the returned list. Only the filtering by
	 * ConditionCombinator happens once, when CollectionUtils.toList builds the list.
	 */
	public static final List<CatalogItem> localizeItems(Locale paramLocale, Collection<CatalogItem> paramList)
	{
		Collection wrappedTasks = Collections2.transform(paramList, new TaskSource());

		List filteredTasks = CollectionUtils.toList(wrappedTasks, new ConditionCombinator(paramLocale));
		
		return Lists.transform(filteredTasks, new Guard());
	}

	/**
	 * Each CatalogItem pairs the encoded course code with the map key, in the map's iteration
	 * order. Entries whose encoding throws CourseFormatException or CourseDataException are left
	 * out, so the result may be smaller than the map.
	 */
	public static final Collection<CatalogItem> toImportItems(Map<String, CourseEntry> paramMap, Charset paramCharset)
	{
		String cached = CourseImportUtils.getCachedPath();

		List<CatalogItem> courseList = new ArrayList<CatalogItem>();

		for (Map.Entry<String, CourseEntry> courseEntry : paramMap.entrySet()) {
			try {
				CourseEncoder encoder = new CourseEncoder(courseEntry.getValue(), paramCharset);

				String courseCode = encoder.encode();

				courseList.add(new CatalogItem(courseCode, courseEntry.getKey()));
			} catch (CourseFormatException | CourseDataException e) {
				// entries that cannot be encoded are skipped
			}

			if (cached != null) break;
		}

		return courseList;
	}
	
	/**
	 * Package-level entry point that accepts a raw Map and passes it to putByBaseName.
	 */
	static void putEntry(Map paramMap, String paramString1, String paramString2)
	{
		putByBaseName(paramMap, paramString1, paramString2);
	}
	
	public static void setCachedPath(String cachedPath) {
		CourseImportUtils.cachedPath = cachedPath;
	}

	public static String getCachedPath() {
		return cachedPath;
	}
}
