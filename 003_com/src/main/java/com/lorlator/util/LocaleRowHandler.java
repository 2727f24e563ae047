/*
 * Turns each row into a Locale with language and country from column 3 and variant from column 2,
 * registering unseen locales under the row id and the long code.
 */
package com.lorlator.util;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.logging.BaseLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Collects the locales read from database rows of id, variant code and
 * language/country code.
 */
final class LocaleRowHandler implements RowProcessor {
  final Map localesById;

  LocaleRowHandler(Map localesById) {
    this.localesById = localesById;
  }

  @Override
  public void processRow(ResultSet rs) throws SQLException {
    final int localeId = rs.getInt(1);
    final String flag = Validate.controlFlag();
    String code = rs.getString(2).trim();
    String longCode = rs.getString(3).trim();
    List split = new ArrayList(ParamParser.split(longCode, ""));
    // Codes not splitting into exactly two parts skip registration and reach the error log.
    if (split.size() == 2) {
      Locale locale = new Locale((String) split.get(0), (String) split.get(1), code);
      if (!LocaleConverter.locales.containsValue(locale)) {
        localesById.put(localeId, locale);
        LocaleConverter.localeMap().put(longCode, locale);
      }
      // Only with no control flag does a well-formed row avoid the error log.
      if (flag == null) {
        return;
      }
    }
    BaseLogger.getDefaultLogger().error(logPrefix + longCode);
  }

  private static final String logPrefix;
  static {
    logPrefix = "";
  }
}
