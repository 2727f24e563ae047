package com.lorlator.report.labels;

import java.util.Map;

class IdentityNameCache extends NameCache {
  IdentityNameCache(Map<Integer, String> categoryNames, Map<String, String> termNames,
      Map<String, String> courseCodes, Map<Integer, String> idTitles,
      Map<String, String> subjectNames, Map<String, String> plainNames) {
    super(categoryNames, termNames, courseCodes, idTitles, subjectNames, null, plainNames);
  }

  @Override
  public String translate(final String languageHeader) {
    return languageHeader;
  }
}
