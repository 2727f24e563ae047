package com.lorlator.report.labels;

import java.util.Map;

class MappedNameCache extends NameCache {
  MappedNameCache(Map<Integer, String> categoryNames, Map<String, String> termNames,
      Map<String, String> courseCodes, Map<Integer, String> idTitles,
      Map<String, String> subjectNames, Map<String, String> translations,
      Map<String, String> plainNames) {
    super(categoryNames, termNames, courseCodes, idTitles, subjectNames, translations, plainNames);
  }

  @Override
  public String translate(final String languageHeader) {
    return translations.get(languageHeader);
  }
}
