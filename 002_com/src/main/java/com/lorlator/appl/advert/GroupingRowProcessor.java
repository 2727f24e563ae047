/*
 * Groups result rows into a caller-supplied map keyed by the trimmed first column. It creates one
 * LookupRecord for each new key from columns 2 to 5, and appends each row's column 6 value to that
 * record's values list.
 */
package com.lorlator.appl.advert;

import com.google.common.collect.Lists;
import com.lorlator.appl.advert.types.RecordType;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

final class GroupingRowProcessor implements RowProcessor {

  @SuppressWarnings("rawtypes")
  final Map groups;

  @SuppressWarnings("rawtypes")
  GroupingRowProcessor(final Map groups) {
    this.groups = groups;
  }

  @Override
  public void processRow(final ResultSet result) throws SQLException {
    int[] idx = GradeBook.newIndex();

    QuestionTypes questionType;
    RecordType  recordType;
    String key;

    key = result.getString(1).trim();

    if (groups.containsKey(key)) {
      String text = result.getString(5);

      // Fill in the text only when the existing record has none
      if (StringUtils.isBlank(((LookupRecord) groups.get(key)).text) && StringUtils.isNotBlank(text)) {
        ((LookupRecord) groups.get(key)).text = text;
      }

      // Appending and returning here depends on GradeBook.newIndex giving a non-null array; if it
      // gives null, control falls through and the key's record is replaced by one built from this
      // row.
      if (idx != null) {
        ((LookupRecord) groups.get(key)).values.add(result.getString(6));
        return;
      }
    }

    recordType  = ScoreFormat.fromCode(result.getInt(2));
    questionType = QuestionTypes.fromCode(result.getInt(3));

    LookupRecord entry = new LookupRecord(key, recordType, questionType);

    entry.timestamp = result.getTimestamp(4);
    entry.text = result.getString(5);
    entry.values = Lists.newArrayList();

    // The list was created empty just above, so this row's column 6 value becomes its first
    // element.
    groups.put(key, entry);
    ((LookupRecord) groups.get(key)).values.add(result.getString(6));
  }

}
