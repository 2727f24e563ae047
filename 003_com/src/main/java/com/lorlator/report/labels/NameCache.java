package com.lorlator.report.labels;

import com.lorlator.appl.cache.ReportRequest;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.dao.appl.catalog.CatalogDao;
import com.lorlator.dao.appl.catalog.lookup.CatalogLookup;
import com.lorlator.dao.appl.certificate.CertificateDao;
import com.lorlator.dao.history.access.HistoryDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a nearly immutable set of description maps for various entities.
 * 
 */
public abstract class NameCache {
  private final Map<Integer, String> categoryNames;
  private final Map<String, String> termNames;
  private final Map<String, String> courseCodes;
  private final Map<Integer, String> idTitles;
  private final Map<String, String> subjectNames;

  protected final Map<String, String> translations;
  protected final Map<String, String> plainNames;

  NameCache(final Map<Integer, String> categoryNames, final Map<String, String> termNames,
      final Map<String, String> courseCodes, final Map<Integer, String> idTitles,
      final Map<String, String> subjectNames, final Map<String, String> translations,
      final Map<String, String> plainNames) {

    this.categoryNames = categoryNames;
    this.termNames = termNames;
    this.courseCodes = courseCodes;
    this.idTitles = idTitles;
    this.subjectNames = subjectNames;
    this.translations = translations;
    this.plainNames = plainNames;
  }

  public Map<String, String> getSubjectNames() {
    return subjectNames;
  }

  public Map<Integer, String> getIdTitles() {
    return idTitles;
  }

  public Map<Integer, String> getCategoryNames() {
    return categoryNames;
  }

  public Map<String, String> getTermNames() {
    return termNames;
  }

  public Map<String, String> getCourseCodes() {
    return courseCodes;
  }

  public Map<String, String> getPlainNames() {
    return plainNames;
  }

  public abstract String translate(String languageHeader);

  public static NameCache create(final Connection connection, final ReportRequest request,
      final Collection<String> usernames, final ContextSettings config) {

    final Map<Integer, String> categoryNames = request.getCategories().getNames();
    final Map<String, String> termNames = request.getTerms().getNames();
    final Map<String, String> courseCodes = request.getCourses().getCodes();
    final Map<Integer, String> titles = new HashMap<Integer, String>();
    final Map<String, String> subjectNames = new HashMap<String, String>();
    final Map<String, String> plainNames = new HashMap<String, String>();

    if (usernames.size() > 1000) {
      final List<String> temp = new ArrayList<String>(usernames);
      // look up in chunks of at most 1000 entries
      final int count = (temp.size() + 999) / 1000;

      for (int j = 0; j < count; j++) {
        final int start = j * 1000;
        final int finish = Math.min(start + 1000, temp.size());

        titles.putAll(CertificateDao.loadTitles(connection, temp.subList(start, finish)));
        subjectNames.putAll(new CatalogLookup(connection).loadSubjectNames(temp.subList(start, finish)));
      }
    } else {
      titles.putAll(CertificateDao.loadTitles(connection, usernames));
      subjectNames.putAll(new CatalogLookup(connection).loadSubjectNames(usernames));
    }

    plainNames.putAll(new HistoryDao(connection).loadPlainNames());

    if (config.getOptions().isTranslationDisabled() || config.getOptions().isRawValueMode()) {
      return new IdentityNameCache(categoryNames, termNames, courseCodes, titles, subjectNames,
          plainNames);
    } else {
      return new MappedNameCache(categoryNames, termNames, courseCodes, titles, subjectNames,
          new CatalogDao(connection).loadTranslations(), plainNames);
    }
  }
}
