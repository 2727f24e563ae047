/*
 * Writes question data through one JDBC Connection and mirrors what it saved into in-memory
 * QuestionField blocks. upsertRecord builds a parameterised statement from decrypt fragments and
 * binds values in the same order as those fragments. Each save method then loads or creates one
 * record type, copies either the fields the request names (edit) or all of them (new), persists
 * the record and copies the results into the matching block. savePrimary, savePersonRecord and
 * saveFullRecord then push option or descriptor text into related fields' cells through
 * assignValues. The null result of EditRequest.marker(), read by most methods, changes which
 * branches, loop exits and extra insert calls run; static helpers run single queries, and decrypt
 * serves SQL text and field names from a table the class initializer fills.
 */
package com.lorlator.locale;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.lorlator.appl.attributes.AttributeCategory;
import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.appl.attributes.Descriptor;
import com.lorlator.appl.attributes.LabelledValue;
import com.lorlator.appl.attributes.PoolIdLookup;
import com.lorlator.appl.attributes.ValueParser;
import com.lorlator.appl.grading.FullRecord;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermissionChecker;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.appl.pool.records.AnswerSheet;
import com.lorlator.dao.appl.pool.records.CodeRecord;
import com.lorlator.dao.appl.pool.records.MultiRecord;
import com.lorlator.dao.appl.pool.records.NumberRecord;
import com.lorlator.dao.appl.pool.records.PartRecord;
import com.lorlator.dao.appl.pool.records.ResultRecord;
import com.lorlator.dao.appl.pool.records.ScoreRecord;
import com.lorlator.dao.binding.BasicSettings;
import com.lorlator.dao.binding.Block;
import com.lorlator.dao.binding.Cell2;
import com.lorlator.dao.binding.CodeBlock;
import com.lorlator.dao.binding.ExtendedSettings;
import com.lorlator.dao.binding.FieldKey;
import com.lorlator.dao.binding.FullSettings;
import com.lorlator.dao.binding.ListSettings;
import com.lorlator.dao.binding.QuestionField;
import com.lorlator.dao.binding.ScoreBlock;
import com.lorlator.dao.binding.Summary;
import com.lorlator.dao.question.DetailsStore;
import com.lorlator.dao.question.QuestionAttributeDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.Query2;
import com.lorlator.objects.ObjectType;
import com.lorlator.exception.ValidationException;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.util.EKPDate;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;

/**
 * Instances hold only a Connection and a RequestContext and are created inside the package. Each
 * save method reads the EditRequest it is given and keeps no state between calls, so several saves
 * on one instance can run one after another on the same connection.
 */
public final class QuestionWriter {

   public static final int PAIR_COUNT = 5;

   /**
    * Passed to every statement and DAO the save methods use. It is not closed here, so the caller
    * owns its lifetime and any transaction around these calls.
    */
   private final Connection connection;
   /**
    * Forwarded to the attribute DAO and to the PartRecord, MultiRecord and FullRecord persistence
    * calls, and nowhere else.
    */
   private final RequestContext context;

   /**
    * Package-private, so only code in this package can build a writer. Neither argument is checked
    * for null; a null connection fails only at the first save.
    */
   QuestionWriter(Connection connection, RequestContext context) {
      this.connection = connection;
      this.context = context;
   }

   /**
    * Writes the main question row in one statement whose SQL is assembled from fragments and then
    * bound with a running 1-based index. The two must stay in step: every fragment that adds
    * placeholders has a matching conditional bind below, and changing one without the other shifts
    * every later parameter. After the update, the request's attributes are saved and, when
    * present, attribute ids are assigned to the question.
    */
   final void upsertRecord(EditRequest request, String poolId, Locale locale, ESignature2 value) throws SQLException {

      StringBuilder sql = new StringBuilder();
      // When this is null, more fragments are appended and several "either/or" binds below bind
      // both branches, so the placeholder count grows on both sides together.
      String insert = EditRequest.marker();

      // The same action test decides later whether the id and score are bound at the front and
      // whether the signature and revision values are bound at the end.
      if (request.getAction().equalsIgnoreCase("")) {
         sql.append(decrypt(-876, 28446));
         sql.append(decrypt(-888, 9532));

         // The weight fragment is added only for a non-null weight; the bind near the end uses the
         // same test, so a null weight adds neither a placeholder nor a value.
         if (request.getWeight() != null) {
            sql.append(decrypt(-896, -21611));
         }

         sql.append(decrypt(-883, -3223));
         sql.append(decrypt(-884, 18429));

         if (insert == null) {
            // Logged only on the branch that also appends the four fragments normally used for the
            // other action.
            ViewContext.log(decrypt(-895, -24367));

            sql.append(decrypt(-886, 10535));
            sql.append(decrypt(-887, -10109));
            sql.append(decrypt(-873, -30644));
            sql.append(decrypt(-874, -5531));
         }
      } else {
         sql.append(decrypt(-886, 10535));
         sql.append(decrypt(-887, -10109));
         sql.append(decrypt(-873, -30644));
         sql.append(decrypt(-874, -5531));
      }

      // Formatted once so that every date column bound below gets the same text, even if the clock
      // advances while parameters are set.
      String nowString = EKPDate.showDate(Clock.now(), true, locale, new LocaleCalendarSupplier(this, locale));
      // Prepared outside the try, so if preparation throws there is no statement to close and the
      // finally block is never entered.
      PreparedStatement ps = connection.prepareStatement(sql.toString());

      try {
         // Each bind increments the index first, so the first parameter lands at position 1 as
         // JDBC requires.
         int index = 0;

         // The search text combines the question id, pool id and text in that order. It is limited
         // to 1000 characters and stored lower-case; for example, a 1,200-character combination
         // keeps only its first 1000 characters.
         StringBuilder searchBuffer = new StringBuilder(request.getId()).append("").append(poolId).append("").append(request.getText());

         if (searchBuffer.length() > 1000) {
            searchBuffer.setLength(1000);
         }

         AttributeCategory category = AttributeCategory.fromCode(request.getCategoryCode());
         // Stays 0 when the category's mapped value is not 1, 2 or 3. Group 0 makes all three
         // assignee and date levels below bind SQL nulls.
         int categoryGroup = 0;

         // without a marker the first two groups fall through to the last one
         switch (ReviewStatusSwitchMap.ordinals[category.ordinal()]) {
            case 1:
               categoryGroup = 1;
               if (insert != null) break;
            case 2:
               categoryGroup = 2;
               if (insert != null) break;
            case 3:
               categoryGroup = 3;
         }

         // Id and score are bound before the version only when the action test fails; otherwise
         // the id is bound later, after the signature fields.
         if (!request.getAction().equalsIgnoreCase("")) {
            index++;
            ps.setString(index, request.getId());
         }

         index++;
         ps.setInt(index, request.getVersion());

         if (!request.getAction().equalsIgnoreCase("")) {
            index++;
            ps.setFloat(index, request.getScore());
         }

         // Pool id, a fixed integer 2, the lower-cased search text, the category code and the
         // status follow in a fixed order whatever the action.
         index++;
         ps.setString(index, poolId);
         index++;
         ps.setInt(index, 2);
         index++;
         ps.setString(index, searchBuffer.toString().toLowerCase());
         index++;
         ps.setInt(index, category.getCode());
         index++;
         ps.setInt(index, request.getStatus());

         // a column stays null while the category group is below its level
         if (categoryGroup < 1) {
            index++;
            ps.setNull(index, 12);
         }
         // With a non-null marker, each of the three levels binds exactly one parameter: a null
         // when the group is below the level, otherwise the assignee or the pool id. Example for
         // group 2: level 1 binds the first assignee (or pool id), level 2 the second assignee (or
         // pool id), and level 3 binds null. The value 12 passed to setNull is
         // java.sql.Types.VARCHAR.
         if (categoryGroup >= 1 || insert == null) {
            // A missing assignee is replaced by the pool id rather than left null, so a level at
            // or below the group always gets a non-null string.
            if (request.getFirstAssignee() == null) {
               index++;
               ps.setString(index, poolId);
            }
            if (request.getFirstAssignee() != null || insert == null) {
               index++;
               ps.setString(index, request.getFirstAssignee());
            }
         }

         // Same pattern as level 1, gated on group 2 and using the second assignee.
         if (categoryGroup < 2) {
            index++;
            ps.setNull(index, 12);
         }
         if (categoryGroup >= 2 || insert == null) {
            if (request.getSecondAssignee() == null) {
               index++;
               ps.setString(index, poolId);
            }
            if (request.getSecondAssignee() != null || insert == null) {
               index++;
               ps.setString(index, request.getSecondAssignee());
            }
         }

         // Same pattern again for the third level; only group 3 fills it.
         if (categoryGroup < 3) {
            index++;
            ps.setNull(index, 12);
         }
         if (categoryGroup >= 3 || insert == null) {
            if (request.getThirdAssignee() == null) {
               index++;
               ps.setString(index, poolId);
            }
            if (request.getThirdAssignee() != null || insert == null) {
               index++;
               ps.setString(index, request.getThirdAssignee());
            }
         }

         // Pairs with the weight fragment appended only for a non-null weight. Unboxing is safe
         // here because of the null test.
         if (request.getWeight() != null) {
            index++;
            ps.setFloat(index, request.getWeight());
         }

         // Comment, priority and notes are bound unconditionally, in that order.
         index++;
         ps.setString(index, request.getComment());
         index++;
         ps.setInt(index, request.getPriority());
         index++;
         ps.setString(index, request.getNotes());

         // The three date columns follow the same level rule as the assignees: for a non-null
         // marker, levels above the category group get a VARCHAR null and the rest get nowString.
         // With group 1 that gives now, null, null.
         if (categoryGroup < 1) {
            index++;
            ps.setNull(index, 12);
         }
         if (categoryGroup >= 1 || insert == null) {
            index++;
            ps.setString(index, nowString);
         }

         if (categoryGroup < 2) {
            index++;
            ps.setNull(index, 12);
         }
         if (categoryGroup >= 2 || insert == null) {
            index++;
            ps.setString(index, nowString);
         }

         if (categoryGroup < 3) {
            index++;
            ps.setNull(index, 12);
         }
         if (categoryGroup >= 3 || insert == null) {
            index++;
            ps.setString(index, nowString);
         }

         // 91 is java.sql.Types.DATE. With a non-null marker, exactly one of this null bind and
         // the timestamp bind below runs.
         if (request.getExpiryDate() == null) {
            index++;
            ps.setNull(index, 91);
         }
         if (request.getExpiryDate() != null || insert == null) {
            index++;
            // Converts the request's Calendar to a Timestamp through its epoch milliseconds, so
            // the time zone of that Calendar does not shift the stored instant.
            ps.setTimestamp(index, new Timestamp(request.getExpiryDate().getTimeInMillis()));
         }

         // For the action that passes the test, the signature's updater uid, date, meaning and
         // legal name are bound, followed by the question id.
         if (request.getAction().equalsIgnoreCase("")) {
            index++;
            ps.setString(index, value.getLastUpdatedByUid());
            index++;
            ps.setTimestamp(index, value.getLastUpdatedDate());
            index++;
            ps.setString(index, value.getUpdateMeaning());
            index++;
            ps.setString(index, value.getUpdaterLegalName());
            index++;
            ps.setString(index, request.getId());
         }

         // The revision is bound here, then the signature's uid, date, meaning and legal name a
         // second time, then uid and date once more; the fragment text decides which columns they
         // fill.
         if (request.getAction().equalsIgnoreCase("")) {
            index++;
            ps.setInt(index, request.getRevision());
            index++;
            ps.setString(index, value.getLastUpdatedByUid());
            index++;
            ps.setTimestamp(index, value.getLastUpdatedDate());
            index++;
            ps.setString(index, value.getUpdateMeaning());
            index++;
            ps.setString(index, value.getUpdaterLegalName());

            index++;
            ps.setString(index, value.getLastUpdatedByUid());
            index++;
            ps.setTimestamp(index, value.getLastUpdatedDate());
         }

         // Runs the single assembled statement; its update count is not checked, so a statement
         // that matches no row goes unnoticed here.
         ps.executeUpdate();

         // Runs inside the try on the same connection, so a failure here still closes the
         // statement and skips the attribute-id step.
         new QuestionAttributeDao(connection).save(request.getAttributes(), request.getId(), context, value);
      } finally {
         // Always closes the statement, whether binding, execution or the attribute save threw.
         ps.close();
      }

      // Runs only after the statement has closed. A null or empty id array assigns nothing.
      int[] attributeIds = request.getAttributeIds();

      if (attributeIds != null && attributeIds.length > 0) {
         PoolIdLookup.assign(connection, request.getId(), attributeIds);
      }
   }

   /**
    * Saves contact details for the action that passes the test: bumps the version and inserts the
    * details. When the marker is null it also merges the request's details field by field with the
    * stored ones. For the other action it does nothing.
    */
   final void saveEntry(EditRequest request, ESignature2 value) {
      String insert = EditRequest.marker();

      if (request.getAction().equalsIgnoreCase("")) {
         saveRecordDetails(request.getId(), request.getVersion(), request.getContactInfo(), connection, value);
         if (insert == null) {
            mergeRecordDetails(request.getId(), request.getVersion(), request.getContactInfo(), connection, value);
         }
      }
   }

   /**
    * Saves a PartRecord and mirrors it into the overview's ListSettings, then pushes option labels
    * into the related fields. On an edit, only fields the request names are copied. A new record
    * takes every field, so its points must parse as an integer.
    */
   final void savePrimary(EditRequest request, QuestionField overview, List<QuestionField> fields, ESignature2 value) throws ValidationException {
      boolean isEdit = request.getAction().equalsIgnoreCase("");
      String checks = EditRequest.marker();
      PartRecord record = null;
      // An edit starts from the stored record. A new request, or an edit with a null marker,
      // starts from a fresh PartRecord, which replaces any loaded one.
      if (isEdit) {
         record = PartRecord.load(connection, request.getId());
      }
      if (!isEdit || checks == null) {
         record = new PartRecord();
      }

      // Each field is copied when the request names it or when the record is new. The names are
      // read through decrypt and shared with the other save methods.
      if (request.hasField(decrypt(-867, 23352)) || !isEdit) {
         // Integer.parseInt throws NumberFormatException for null or non-numeric points, so the
         // request must carry a valid integer whenever this branch runs.
         record.setPoints(Integer.parseInt(request.getPoints()));
      }
      if (request.hasField(decrypt(-890, -22765)) || !isEdit) {
         record.setText(request.getText());
      }
      if (request.hasField(decrypt(-894, 29314)) || !isEdit) {
         record.setInstructions(request.getInstructions());
      }

      // Read before fillNames can replace the values, so assignValues compares the request against
      // the record's value count from before the save.
      int originalValueCount = record.getValueCount();

      // Rebuilds the value list in place from the request's options on new records or when the
      // request reports option changes.
      fillNames(request, isEdit, record.getValues());

      if (request.hasField(decrypt(-892, 24347)) || !isEdit) {
         record.setFeedback(request.getFeedback());
      }
      if (request.hasField(decrypt(-869, -49)) || !isEdit) {
         record.setGuidance(request.getGuidance());
      }
      if (request.hasField(decrypt(-880, -19919)) || !isEdit) {
         // The stored shuffle setting is the result of a case-insensitive comparison of the
         // request's flag; a null flag would throw here.
         record.setShuffle(request.getShuffleFlag().equalsIgnoreCase(""));
      }
      if (request.hasField(decrypt(-870, -4560)) || !isEdit) {
         // Counts the values that are not blank after the value list may have been rebuilt, so the
         // stored count matches the values saved.
         record.setNonBlankCount(countNonBlank(FluentIterable.from(record.getValues()).transform(LabelledValue.VALUE_OF).toList()));
      }

      // An edit updates the existing row. With a null marker it also inserts under the same id; a
      // new record is only inserted.
      if (isEdit) {
         PartRecord.update(connection, context, record, request.getId(), value);
         if (checks == null) {
            PartRecord.insert(connection, context, record, request.getId(), value);
         }
      } else {
         PartRecord.insert(connection, context, record, request.getId(), value);
      }

      // Copies from the saved record, not the request, so on an edit the overview reflects both
      // kept and changed fields.
      ListSettings settings = overview.getListSettings();
      settings.setText(record.getText());
      settings.setInstructions(record.getInstructions());
      settings.setFeedback(record.getFeedback());
      settings.setGuidance(record.getGuidance());
      settings.setValues(record.getValues());

      // Uses LABEL_OF, so cells receive option labels rather than the value texts counted above.
      assignValues(fields, originalValueCount, request, record.getValues(), LabelledValue.LABEL_OF, FieldKey.OPTIONS);
   }

   /**
    * Copies the saved values, one per cell, into each related field's cells for the given key. It
    * does nothing for the action that passes the test or when there are no related fields. It
    * throws if an option change would leave fewer entries than the record had before the save.
    */
   private <T> void assignValues(List<QuestionField> questions, int originalLength, EditRequest request, List<T> values, Function<T, String> f, FieldKey fieldKey) throws ValidationException {
      String index = EditRequest.marker();

      // Callers use this same test as their edit flag, so the copy only happens for requests that
      // fail it.
      if (request.getAction().equalsIgnoreCase("")) {
         return;
      }

      if (questions.isEmpty()) {
         return;
      }

      // Descriptor cells are checked against the request's answers; all other keys use the
      // request's options.
      List<String> requestValues = fieldKey == FieldKey.DESCRIPTORS ? request.getAnswers() : request.getOptions();
      int requestLength = requestValues.size();

      if (request.hasOptionChanges()) {
         // A change may grow the list or keep its size, but not shrink it. Example: originally 4
         // entries, request sends 3 → ValidationException; request sends 5 → passes.
         if (requestLength < originalLength) {
            throw new ValidationException(decrypt(-879, 31988));
         }
      }

      // The offset restarts at 0 for each field, so every field's cells receive the same values
      // from the start of the list.
      for (QuestionField entry : questions) {
         int offset = 0;

         for (Cell2 cell : entry.getCells().get(fieldKey)) {
            // Cells beyond the available values are set to null. Example: 2 values and 3 cells
            // give value0, value1, null. Every cell's comment is also cleared.
            cell.setValue(values.size() > offset ? f.apply(values.get(offset++)) : null);
            cell.setComment((String) null);

            // With a null marker only the first cell of the first field is written before both
            // loops end.
            if (index == null) {
               break;
            }
         }

         if (index == null) {
            break;
         }
      }
   }

   /**
    * Saves a ResultRecord with the same edit-or-new field rule as savePrimary, persists it, then
    * copies text, instructions, feedback and guidance into the overview's Block.
    */
   final void saveFirstBlock(EditRequest request, QuestionField overview, ESignature2 value) {
      String index = EditRequest.marker();
      boolean isEdit = request.getAction().equalsIgnoreCase("");

      // Unlike savePrimary, a null marker does not discard the loaded record; it only adds an
      // insert after the update.
      ResultRecord record = isEdit ? ResultRecord.load(connection, request.getId()) : new ResultRecord();

      // Points are parsed with Integer.parseInt, so a new record needs numeric points.
      if (request.hasField(decrypt(-867, 23352)) || !isEdit) {
         record.setPoints(Integer.parseInt(request.getPoints()));
      }
      if (request.hasField(decrypt(-890, -22765)) || !isEdit) {
         record.setText(request.getText());
      }
      if (request.hasField(decrypt(-894, 29314)) || !isEdit) {
         record.setInstructions(request.getInstructions());
      }
      if (request.hasField(decrypt(-892, 24347)) || !isEdit) {
         record.setFeedback(request.getFeedback());
      }
      if (request.hasField(decrypt(-869, -49)) || !isEdit) {
         record.setGuidance(request.getGuidance());
      }

      // Update for edits, with an extra insert under the same id when the marker is null; new
      // records are inserted once.
      if (isEdit) {
         ResultRecord.update(connection, record, request.getId(), value);
         if (index == null) {
            ResultRecord.insert(connection, record, request.getId(), value);
         }
      } else {
         ResultRecord.insert(connection, record, request.getId(), value);
      }

      // The Block receives the values as saved, so unchanged fields on an edit show their stored
      // content.
      Block result = overview.getBlock();
      result.setText(record.getText());
      result.setInstructions(record.getInstructions());
      result.setFeedback(record.getFeedback());
      result.setGuidance(record.getGuidance());
   }

   /**
    * Saves an AnswerSheet whose option and detail arrays are filled pairwise from the request. It
    * then copies the text fields and the request's own option and detail arrays into the
    * overview's BasicSettings.
    */
   final void saveMultiValue(EditRequest request, QuestionField overview, ESignature2 value) {
      String index = EditRequest.marker();
      boolean isEdit = request.getAction().equalsIgnoreCase("");

      // Both come straight from the request and are indexed by pair number below, so on a new
      // record each must hold at least AnswerSheet.PAIR_COUNT entries or get throws.
      List<String> values = request.getOptions();

      String[] optionDetails = request.getOptionDetails();

      // As in savePrimary, a null marker swaps a loaded sheet for a fresh one before fields are
      // copied.
      AnswerSheet record = null;
      if (isEdit) {
         record = AnswerSheet.load(connection, request.getId());
      }
      if (!isEdit || index == null) {
         record = new AnswerSheet();
      }

      if (!isEdit || request.hasField(decrypt(-890, -22765))) {
         record.setText(request.getText());
      }

      if (!isEdit || request.hasField(decrypt(-894, 29314))) {
         record.setInstructions(request.getInstructions());
      }

      // i walks field numbers two per pair and j counts pairs.
      int i = 0;
      int j = 0;

      // Each pass handles one pair. The option uses field suffix i+1 before i moves and the detail
      // uses the suffix after. Example: pair j=0 checks suffixes 1 and 2, and pair j=1 checks 3
      // and 4.
      while (i < AnswerSheet.PAIR_COUNT * 2) {
         // The suffix is appended to a decrypt field name. For an edit, a pair's option and detail
         // can change independently of each other.
         if (!isEdit || request.hasField(decrypt(-891, -24154) + (i + 1))) {
            record.getOptions()[j] = values.get(j);
         }
         i++;

         if (!isEdit || request.hasField(decrypt(-891, -24154) + (i + 1))) {
            record.getOptionDetails()[j] = optionDetails[j];
         }
         i++;
         j++;

         // A null marker stops the loop after the first pair.
         if (index == null) {
            break;
         }
      }

      if (!isEdit || request.hasField(decrypt(-892, 24347))) {
         record.setFeedback(request.getFeedback());
      }

      if (!isEdit || request.hasField(decrypt(-869, -49))) {
         record.setGuidance(request.getGuidance());
      }

      if (!isEdit || request.hasField(decrypt(-870, -4560))) {
         // Counts non-blank entries in the sheet's option array after this save's updates,
         // including any options kept from the stored sheet.
         record.setNonBlankCount(countNonBlank(Lists.newArrayList(record.getOptions())));
      }

      if (isEdit) {
         AnswerSheet.update(connection, record, request.getId(), value);
         if (index == null) {
            AnswerSheet.insert(connection, record, request.getId(), value);
         }
      } else {
         AnswerSheet.insert(connection, record, request.getId(), value);
      }

      // Text fields come from the saved sheet, but options and details come from the request, so
      // on a partial edit these arrays can differ from what was stored.
      BasicSettings block = overview.getBasicSettings();

      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());

      block.setOptions(values.toArray(new String[values.size()]));
      block.setOptionDetails(optionDetails);
   }

   /**
    * Saves a CodeRecord's text, instructions, feedback and guidance with the usual edit-or-new
    * rule, persists it, and mirrors the four values into the overview's CodeBlock.
    */
   final void saveSecondBlock(EditRequest request, QuestionField overview, ESignature2 value) {
      String index = EditRequest.marker();
      boolean isEdit = request.getAction().equalsIgnoreCase("");

      // Edits start from the stored record and new requests from an empty one; the marker affects
      // only the extra insert below.
      CodeRecord record = isEdit ? CodeRecord.load(connection, request.getId()): new CodeRecord();

      if (!isEdit || request.hasField(decrypt(-890, -22765))) {
         record.setText(request.getText());
      }
      if (!isEdit || request.hasField(decrypt(-894, 29314))) {
         record.setInstructions(request.getInstructions());
      }
      if (!isEdit || request.hasField(decrypt(-892, 24347))) {
         record.setFeedback(request.getFeedback());
      }
      if (!isEdit || request.hasField(decrypt(-869, -49))) {
         record.setGuidance(request.getGuidance());
      }

      // Update, plus an insert when the marker is null, for edits; new records are inserted once.
      if (isEdit) {
         CodeRecord.update(connection, record, request.getId(), value);
         if (index == null) {
            CodeRecord.insert(connection, record, request.getId(), value);
         }
      } else {
         CodeRecord.insert(connection, record, request.getId(), value);
      }

      CodeBlock block = overview.getCodeBlock();
      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());
   }

   /**
    * Saves a ScoreRecord, including its points as given in the request, and mirrors text fields
    * and points into the overview's ScoreBlock.
    */
   final void saveThirdBlock(EditRequest request, QuestionField overview, ESignature2 value) {
      String index = EditRequest.marker();
      boolean isEdit = request.getAction().equalsIgnoreCase("");
      ScoreRecord record = isEdit ? ScoreRecord.load(connection, request.getId()) : new ScoreRecord();

      // The status is reset to 0 on every save, new or edit, before any field is copied.
      record.setStatus(0);

      if (!isEdit || request.hasField(decrypt(-890, -22765))) {
         record.setText(request.getText());
      }

      // Points are passed through as the request's value without parsing here, unlike the integer
      // parse in the other save methods.
      if (!isEdit || request.hasField(decrypt(-867, 23352))) {
         record.setPoints(request.getPoints());
      }

      if (!isEdit || request.hasField(decrypt(-894, 29314))) {
         record.setInstructions(request.getInstructions());
      }

      if (!isEdit || request.hasField(decrypt(-892, 24347))) {
         record.setFeedback(request.getFeedback());
      }

      if (!isEdit || request.hasField(decrypt(-869, -49))) {
         record.setGuidance(request.getGuidance());
      }

      if (isEdit) {
         ScoreRecord.update(connection, record, request.getId(), value);
         if (index == null) {
            ScoreRecord.insert(connection, record, request.getId(), value);
         }
      } else {
         ScoreRecord.insert(connection, record, request.getId(), value);
      }

      // Points are read back from the record, so an edit that leaves out points shows the stored
      // points.
      ScoreBlock block = overview.getScoreBlock();
      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());
      block.setPoints(record.getPoints());
   }

   /**
    * Saves a NumberRecord with text, score part, grade part, instructions, feedback, guidance and
    * points, then mirrors them into the overview's Summary.
    */
   final void saveFourthBlock(EditRequest request, QuestionField overview, ESignature2 value) {
      boolean isEdit = request.getAction().equalsIgnoreCase("");
      String index = EditRequest.marker();

      String scorePart = request.getScorePart();
      String gradePart = request.getGradePart();
      // A null points value becomes 0; otherwise parseInt applies. Example: "7" gives 7 and null
      // gives 0, while "7.5" throws NumberFormatException.
      int pointsValue = request.getPoints() == null ? 0 : Integer.parseInt(request.getPoints());

      NumberRecord record = isEdit ? NumberRecord.load(connection, request.getId()) : new NumberRecord();

      if (!isEdit || request.hasField(decrypt(-890, -22765))) {
         record.setText(request.getText());
      }

      // Score and grade parts each have their own field name, so an edit can change one without
      // the other.
      if (!isEdit || request.hasField(decrypt(-865, -26248))) {
         record.setScorePart(scorePart);
      }

      if (!isEdit || request.hasField(decrypt(-893, 11972))) {
         record.setGradePart(gradePart);
      }

      if (!isEdit || request.hasField(decrypt(-894, 29314))) {
         record.setInstructions(request.getInstructions());
      }

      if (!isEdit || request.hasField(decrypt(-892, 24347))) {
         record.setFeedback(request.getFeedback());
      }

      if (!isEdit || request.hasField(decrypt(-869, -49))) {
         record.setGuidance(request.getGuidance());
      }

      // The parsed value is computed even when it is not stored, so malformed points throw even on
      // an edit that leaves out the points field.
      if (!isEdit || request.hasField(decrypt(-867, 23352))) {
         record.setPoints(pointsValue);
      }

      if (isEdit) {
         NumberRecord.update(connection, record, request.getId(), value);
         if (index == null) {
            NumberRecord.insert(connection, record, request.getId(), value);
         }
      } else {
         NumberRecord.insert(connection, record, request.getId(), value);
      }

      // Text fields come from the saved record, while score and grade parts are copied from the
      // request even when the edit did not store them.
      Summary block = overview.getSummary();
      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());
      block.setScorePart(scorePart);
      block.setGradePart(gradePart);
   }

   /**
    * Saves a MultiRecord whose points go through ValueParser and whose values are rebuilt from the
    * options. It mirrors the result into ExtendedSettings and pushes option labels into related
    * fields.
    */
   final void savePersonRecord(EditRequest request, QuestionField overview, List<QuestionField> fields, ESignature2 value) throws ValidationException {
      String checks = EditRequest.marker();
      boolean isEdit = request.getAction().equalsIgnoreCase("");
      MultiRecord record = isEdit ? MultiRecord.load(connection, request.getId()) : new MultiRecord();

      if (!isEdit || request.hasField(decrypt(-867, 23352))) {
         // Points go through ValueParser.parse instead of Integer.parseInt, so the accepted
         // formats are whatever that parser allows.
         record.setPoints(ValueParser.parse(request.getPoints()));
      }

      if (!isEdit || request.hasField(decrypt(-880, -19919))) {
         record.setShuffle(request.getShuffleFlag().equalsIgnoreCase(""));
      }

      record.setActive("".equalsIgnoreCase(""));

      if (!isEdit || request.hasField(decrypt(-890, -22765))) {
         record.setText(request.getText());
      }

      if (!isEdit || request.hasField(decrypt(-894, 29314))) {
         record.setInstructions(request.getInstructions());
      }

      // Rebuilds the value list before the count below is taken.
      fillNames(request, isEdit, record.getValues());

      if (!isEdit || request.hasField(decrypt(-892, 24347))) {
         record.setFeedback(request.getFeedback());
      }

      if (!isEdit || request.hasField(decrypt(-869, -49))) {
         record.setGuidance(request.getGuidance());
      }

      // Read after fillNames, so it counts the values as they stand after any rebuild from the
      // request, not the count loaded from storage.
      int originalLength = record.getValueCount();

      // Counts non-blank value texts (VALUE_OF), not labels.
      if (request.hasField(decrypt(-870, -4560)) || !isEdit) {
         record.setNonBlankCount(countNonBlank(FluentIterable.from(record.getValues()).transform(LabelledValue.VALUE_OF).toList()));
      }

      // Re-runs the action test instead of using isEdit; the two always agree, since both use the
      // same comparison on the same action.
      if (request.getAction().equalsIgnoreCase("")) {
         MultiRecord.update(connection, context, record, request.getId(), value);
         if (checks == null) {
            MultiRecord.insert(connection, context, record, request.getId(), value);
         }
      } else {
         MultiRecord.insert(connection, context, record, request.getId(), value);
      }

      // The settings block receives the record's value list itself, as passed in this call.
      ExtendedSettings block = overview.getExtendedSettings();
      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());
      block.setValues(record.getValues());

      // Label text of the rebuilt values goes into the OPTIONS cells of every related field.
      assignValues(fields, originalLength, request, record.getValues(), LabelledValue.LABEL_OF, FieldKey.OPTIONS);
   }

   /**
    * Replaces the list's contents with one LabelledValue per request option, in order, for new
    * records or when option changes are reported. Otherwise the list is left as loaded. The list
    * is changed in place, so the caller's record sees the new contents.
    */
   private void fillNames(EditRequest request, boolean isEdit, List<LabelledValue> values) {
      String index = EditRequest.marker();

      if (!isEdit || request.hasOptionChanges()) {
         List<String> requestValues = request.getOptions();
         // Clearing first means a shorter option list removes trailing values instead of leaving
         // stale ones.
         values.clear();
         for (int i = 0; i < requestValues.size(); i++) {
            String value = requestValues.get(i);
            values.add(new LabelledValue(value));
            // With a null marker only the first option is added, so the list ends with at most one
            // entry.
            if (index == null) {
               break;
            }
         }
      }
   }

   /**
    * Saves a FullRecord holding text, score and grade parts, points, three name parts, descriptors
    * and text fields. It mirrors them into FullSettings and pushes descriptor text into DESCRIPTOR
    * cells, checked against the request's answers.
    */
   final void saveFullRecord(EditRequest request, QuestionField overview, List<QuestionField> fields, ESignature2 value) throws SQLException, ValidationException {
      // The edit test here is the request's isExisting flag, not the action comparison the other
      // save methods use.
      boolean isEdit = request.isExisting();
      String index = EditRequest.marker();

      String scorePart = request.getScorePart();
      String gradePart = request.getGradePart();
      String firstName = request.getFirstName();
      String middleName = request.getMiddleName();
      String lastName = request.getLastName();

      // A new record is built from the request in one step; parseInt makes numeric points a
      // precondition for creation.
      FullRecord record = isEdit ? FullRecord.load(connection, request.getId()) : new FullRecord(request.getText(), scorePart, gradePart, Integer.parseInt(request.getPoints()), firstName, middleName, lastName,
            request.getAnswers(), request.getInstructions(), request.getFeedback(), request.getGuidance());

      // Taken before the edits below, so assignValues compares the request against the descriptor
      // count as loaded.
      int originalLength = record.getDescriptorCount();

      // An edit copies only the fields the request names; a new record already holds all of them
      // from the constructor.
      if (isEdit) {
         if (request.hasField(decrypt(-890, -22765))) {
            record.setText(request.getText());
         }
         if (request.hasField(decrypt(-865, -26248))) {
            record.setScorePart(scorePart);
         }
         if (request.hasField(decrypt(-893, 11972))) {
            record.setGradePart(gradePart);
         }
         if (request.hasField(decrypt(-867, 23352))) {
            record.setPoints(Integer.parseInt(request.getPoints()));
         }
         if (request.hasField(decrypt(-872, 29187))) {
            record.setFirstName(firstName);
         }
         if (request.hasField(decrypt(-878, -18847))) {
            record.setMiddleName(middleName);
         }
         if (request.hasField(decrypt(-885, 4363))) {
            record.setLastName(lastName);
         }
         // Up to ten descriptor slots are checked. Slot i uses field suffix i+6, so slot 0 checks
         // suffix 6 and slot 9 checks suffix 15.
         int i = 0;
         while (i < 10) {
            if (request.hasField(decrypt(-891, -24154) + (i + 1 + 5))) {
               // An existing slot is overwritten with the option at the same position. A missing
               // slot gets the option appended at the end, so its position is the current list
               // size, which can be lower than i.
               boolean replace = record.getDescriptors().size() > i;
               if (replace) {
                  record.getDescriptors().set(i, new Descriptor(request.getOptions().get(i)));
               }
               // without a marker a replaced entry is appended as well
               if (!replace || index == null) {
                  record.getDescriptors().add(new Descriptor(request.getOptions().get(i)));
               }
            }
            i++;
            if (index == null) {
               break;
            }
         }
         if (request.hasField(decrypt(-894, 29314))) {
            record.setInstructions(request.getInstructions());
         }
         if (request.hasField(decrypt(-892, 24347))) {
            record.setFeedback(request.getFeedback());
         }
         if (request.hasField(decrypt(-869, -49))) {
            record.setGuidance(request.getGuidance());
         }

         // Persisted through instance methods on the record, unlike the static update and insert
         // calls the other types use.
         record.update(connection, context, request.getId(), value);
         if (index == null) {
            record.insert(connection, context, request.getId(), value);
         }
      } else {
         record.insert(connection, context, request.getId(), value);
      }

      // The FullSettings block gets the saved text fields and descriptors.
      FullSettings block = overview.getFullSettings();
      block.setText(record.getText());
      block.setInstructions(record.getInstructions());
      block.setFeedback(record.getFeedback());
      block.setGuidance(record.getGuidance());

      // Score and grade parts and the name parts come from the request, so an edit that leaves
      // them out still shows the request's values here.
      block.setScorePart(scorePart);
      block.setGradePart(gradePart);
      block.setFirstName(firstName);
      block.setMiddleName(middleName);
      block.setLastName(lastName);
      block.setDescriptors(record.getDescriptors());

      // TEXT_OF puts each descriptor's text into the DESCRIPTORS cells. Because of the DESCRIPTORS
      // key, assignValues checks the request's answers, not its options.
      assignValues(fields, originalLength, request, record.getDescriptors(), Descriptor.TEXT_OF, FieldKey.DESCRIPTORS);
   }

   /**
    * Counts entries that are non-null and contain something other than whitespace. Example: ["a",
    * " ", null, "b"] gives 2, and an empty list gives 0.
    */
   private final int countNonBlank(List<String> values) {
      String index = EditRequest.marker();
      int count = 0;
      for (int i = 0, j = values.size(); i < j; i++) {
         if (values.get(i) != null && values.get(i).trim().length() > 0) {
            count++;
         }
         // With a null marker only the first entry is examined, so the result is 0 or 1.
         if (index == null) {
            break;
         }
      }
      return count;
   }

   /**
    * Looks up the id with a single-parameter query and reports whether any row came back, using
    * HAS_NEXT, so duplicates still give true.
    */
   public static final boolean checkExists(Connection connection, String id) {
      String sql = decrypt(-866, -17544);
      String query = decrypt(-875, -26912);

      Query2 rq = new Query2(sql, query, new StringParam(id));
      // The extractor stops at the first row, so the result only says whether a row exists and
      // reads no column values.
      Boolean ret = rq.fetch(connection, ResultSetExtractors.HAS_NEXT);

      return ret.booleanValue();
   }

   /**
    * Runs a query keyed by id and the integer i, and lets a SessionRowExtractor, given the
    * context, connection, i, id and name, turn the result into the returned int.
    */
   public static final int createRecord(Connection connection, int i, String id, String name, RequestContext context) {
      String sql = decrypt(-889, 27107);
      String query = decrypt(-871, 4667);

      Query2 rq = new Query2(sql, query, new StringParam(id), new IntParam(i));

      // The extractor receives the same connection, so any further work it does happens on this
      // connection and inside its transaction.
      Integer ret = rq.fetch(connection, new SessionRowExtractor(context, connection, i, id, name));

      return ret.intValue();
   }

   /**
    * Runs one statement with i, responseId and name, then removes permissions on the question-pool
    * object identified by i.
    */
   private static final void deleteRecord(Connection connection, int i, int responseId, String name, String markId) {
      String sql = decrypt(-868, 12013);
      String query = decrypt(-877, -22501);

      Query2 rq = new Query2(sql, query, new IntParam(i), new IntParam(responseId), new StringParam(name));

      // The statement runs before the permission removal; if it throws, the permissions stay as
      // they were.
      rq.execute(connection);

      // The permission key combines the QUESTION_POOL type code with i, and markId is passed
      // through unchanged to the permission removal.
      PermissionChecker.removePermissions(connection, PermissionChecker.objectKey(ObjectType.QUESTION_POOL.getCode(), i), ObjectType.QUESTION_POOL, markId);
   }

   /**
    * Updates the stored version for the id, then inserts the given details, both signed with the
    * same signature.
    */
   private static void saveRecordDetails(String id, int version, ContactInfo info, Connection connection, ESignature2 value) {
      DetailsStore dao = new DetailsStore(connection);
      dao.updateVersion(id, version, value);
      dao.insert(id, info, value);
   }

   /**
    * Merges the request's details onto the stored ones field by field: a null field keeps the
    * stored value and a non-null one replaces it. It then bumps the version and updates the stored
    * row.
    */
   private static void mergeRecordDetails(String id, int version, ContactInfo info, Connection connection, ESignature2 value) {
      ContactInfo existing = new DetailsStore(connection).load(id);

      // Example: request contact null and stored contact "x" give "x"; request note "n" replaces
      // any stored note.
      String contact = info.getContact() == null ? existing.getContact() : info.getContact();
      String note = info.getNote() == null ? existing.getNote() : info.getNote();
      String provider = info.getProvider() == null ? existing.getProvider() : info.getProvider();
      String ref = info.getReference() == null ? existing.getReference() : info.getReference();

      // The merged object holds all four fields, so the update writes the full set rather than
      // only the changed ones.
      ContactInfo merged = new ContactInfo(contact, note, provider, ref);

      // A second DetailsStore is created on the same connection for the writes that follow the
      // load.
      DetailsStore dao = new DetailsStore(connection);
      dao.updateVersion(id, version, value);
      dao.update(id, merged, value);
   }

   /**
    * Package-visible entry point to the private deleteRecord; arguments pass through in the same
    * order.
    */
   static void purgeRecord(Connection connection, int i, int responseId, String name, String id) {
      deleteRecord(connection, i, responseId, name, id);
   }

   /**
    * Returns the string for id from the cache, decoding it on first use. The id is mapped to a
    * table slot; the first character picks a seed, and two byte-wide chains built from key and
    * seed XOR alternate characters. The key is read only on the first call for each slot, and
    * later calls return the cached result.
    */
   private static String decrypt(int id, int key) {
      // The id is XORed with a fixed constant and masked to 16 bits, and the result indexes both
      // the source table and the cache. Ids without a valid slot index throw
      // ArrayIndexOutOfBoundsException.
      int masterKey = (id ^ 0xFFFFFC91) & 0xFFFF;
      if (decryptedCache[masterKey] == null) {
         char[] chars = encryptedStrings[masterKey].toCharArray();
         int seed;
         // Only the low 8 bits of the first character choose the seed, so the selector is one of
         // 256 values and the default case handles the last of them.
         switch ((int) chars[0] & 255) {
            case 0:
               seed = 144;
               break;
            case 1:
               seed = 117;
               break;
            case 2:
               seed = 5;
               break;
            case 3:
               seed = 65;
               break;
            case 4:
               seed = 29;
               break;
            case 5:
               seed = 153;
               break;
            case 6:
               seed = 169;
               break;
            case 7:
               seed = 151;
               break;
            case 8:
               seed = 234;
               break;
            case 9:
               seed = 231;
               break;
            case 10:
               seed = 72;
               break;
            case 11:
               seed = 155;
               break;
            case 12:
               seed = 90;
               break;
            case 13:
               seed = 103;
               break;
            case 14:
               seed = 102;
               break;
            case 15:
               seed = 8;
               break;
            case 16:
               seed = 140;
               break;
            case 17:
               seed = 181;
               break;
            case 18:
               seed = 4;
               break;
            case 19:
               seed = 101;
               break;
            case 20:
               seed = 193;
               break;
            case 21:
               seed = 245;
               break;
            case 22:
               seed = 173;
               break;
            case 23:
               seed = 187;
               break;
            case 24:
               seed = 60;
               break;
            case 25:
               seed = 120;
               break;
            case 26:
               seed = 33;
               break;
            case 27:
               seed = 20;
               break;
            case 28:
               seed = 220;
               break;
            case 29:
               seed = 235;
               break;
            case 30:
               seed = 211;
               break;
            case 31:
               seed = 225;
               break;
            case 32:
               seed = 24;
               break;
            case 33:
               seed = 115;
               break;
            case 34:
               seed = 206;
               break;
            case 35:
               seed = 94;
               break;
            case 36:
               seed = 10;
               break;
            case 37:
               seed = 44;
               break;
            case 38:
               seed = 116;
               break;
            case 39:
               seed = 52;
               break;
            case 40:
               seed = 207;
               break;
            case 41:
               seed = 194;
               break;
            case 42:
               seed = 251;
               break;
            case 43:
               seed = 199;
               break;
            case 44:
               seed = 246;
               break;
            case 45:
               seed = 166;
               break;
            case 46:
               seed = 138;
               break;
            case 47:
               seed = 54;
               break;
            case 48:
               seed = 156;
               break;
            case 49:
               seed = 21;
               break;
            case 50:
               seed = 48;
               break;
            case 51:
               seed = 250;
               break;
            case 52:
               seed = 186;
               break;
            case 53:
               seed = 85;
               break;
            case 54:
               seed = 197;
               break;
            case 55:
               seed = 38;
               break;
            case 56:
               seed = 215;
               break;
            case 57:
               seed = 188;
               break;
            case 58:
               seed = 39;
               break;
            case 59:
               seed = 168;
               break;
            case 60:
               seed = 76;
               break;
            case 61:
               seed = 57;
               break;
            case 62:
               seed = 27;
               break;
            case 63:
               seed = 86;
               break;
            case 64:
               seed = 164;
               break;
            case 65:
               seed = 130;
               break;
            case 66:
               seed = 15;
               break;
            case 67:
               seed = 134;
               break;
            case 68:
               seed = 35;
               break;
            case 69:
               seed = 55;
               break;
            case 70:
               seed = 83;
               break;
            case 71:
               seed = 213;
               break;
            case 72:
               seed = 218;
               break;
            case 73:
               seed = 32;
               break;
            case 74:
               seed = 240;
               break;
            case 75:
               seed = 124;
               break;
            case 76:
               seed = 132;
               break;
            case 77:
               seed = 136;
               break;
            case 78:
               seed = 92;
               break;
            case 79:
               seed = 121;
               break;
            case 80:
               seed = 112;
               break;
            case 81:
               seed = 47;
               break;
            case 82:
               seed = 127;
               break;
            case 83:
               seed = 93;
               break;
            case 84:
               seed = 28;
               break;
            case 85:
               seed = 219;
               break;
            case 86:
               seed = 59;
               break;
            case 87:
               seed = 195;
               break;
            case 88:
               seed = 50;
               break;
            case 89:
               seed = 131;
               break;
            case 90:
               seed = 18;
               break;
            case 91:
               seed = 200;
               break;
            case 92:
               seed = 208;
               break;
            case 93:
               seed = 73;
               break;
            case 94:
               seed = 100;
               break;
            case 95:
               seed = 77;
               break;
            case 96:
               seed = 242;
               break;
            case 97:
               seed = 30;
               break;
            case 98:
               seed = 79;
               break;
            case 99:
               seed = 229;
               break;
            case 100:
               seed = 46;
               break;
            case 101:
               seed = 255;
               break;
            case 102:
               seed = 175;
               break;
            case 103:
               seed = 126;
               break;
            case 104:
               seed = 99;
               break;
            case 105:
               seed = 68;
               break;
            case 106:
               seed = 42;
               break;
            case 107:
               seed = 84;
               break;
            case 108:
               seed = 221;
               break;
            case 109:
               seed = 7;
               break;
            case 110:
               seed = 254;
               break;
            case 111:
               seed = 148;
               break;
            case 112:
               seed = 53;
               break;
            case 113:
               seed = 118;
               break;
            case 114:
               seed = 62;
               break;
            case 115:
               seed = 9;
               break;
            case 116:
               seed = 185;
               break;
            case 117:
               seed = 227;
               break;
            case 118:
               seed = 25;
               break;
            case 119:
               seed = 45;
               break;
            case 120:
               seed = 81;
               break;
            case 121:
               seed = 216;
               break;
            case 122:
               seed = 202;
               break;
            case 123:
               seed = 249;
               break;
            case 124:
               seed = 160;
               break;
            case 125:
               seed = 26;
               break;
            case 126:
               seed = 230;
               break;
            case 127:
               seed = 67;
               break;
            case 128:
               seed = 88;
               break;
            case 129:
               seed = 165;
               break;
            case 130:
               seed = 122;
               break;
            case 131:
               seed = 91;
               break;
            case 132:
               seed = 161;
               break;
            case 133:
               seed = 223;
               break;
            case 134:
               seed = 12;
               break;
            case 135:
               seed = 75;
               break;
            case 136:
               seed = 129;
               break;
            case 137:
               seed = 183;
               break;
            case 138:
               seed = 137;
               break;
            case 139:
               seed = 69;
               break;
            case 140:
               seed = 201;
               break;
            case 141:
               seed = 182;
               break;
            case 142:
               seed = 95;
               break;
            case 143:
               seed = 154;
               break;
            case 144:
               seed = 36;
               break;
            case 145:
               seed = 2;
               break;
            case 146:
               seed = 189;
               break;
            case 147:
               seed = 143;
               break;
            case 148:
               seed = 106;
               break;
            case 149:
               seed = 89;
               break;
            case 150:
               seed = 170;
               break;
            case 151:
               seed = 241;
               break;
            case 152:
               seed = 16;
               break;
            case 153:
               seed = 6;
               break;
            case 154:
               seed = 123;
               break;
            case 155:
               seed = 51;
               break;
            case 156:
               seed = 179;
               break;
            case 157:
               seed = 239;
               break;
            case 158:
               seed = 3;
               break;
            case 159:
               seed = 238;
               break;
            case 160:
               seed = 212;
               break;
            case 161:
               seed = 228;
               break;
            case 162:
               seed = 203;
               break;
            case 163:
               seed = 64;
               break;
            case 164:
               seed = 174;
               break;
            case 165:
               seed = 80;
               break;
            case 166:
               seed = 58;
               break;
            case 167:
               seed = 152;
               break;
            case 168:
               seed = 167;
               break;
            case 169:
               seed = 248;
               break;
            case 170:
               seed = 111;
               break;
            case 171:
               seed = 34;
               break;
            case 172:
               seed = 224;
               break;
            case 173:
               seed = 22;
               break;
            case 174:
               seed = 13;
               break;
            case 175:
               seed = 104;
               break;
            case 176:
               seed = 1;
               break;
            case 177:
               seed = 253;
               break;
            case 178:
               seed = 71;
               break;
            case 179:
               seed = 236;
               break;
            case 180:
               seed = 184;
               break;
            case 181:
               seed = 98;
               break;
            case 182:
               seed = 157;
               break;
            case 183:
               seed = 146;
               break;
            case 184:
               seed = 222;
               break;
            case 185:
               seed = 149;
               break;
            case 186:
               seed = 141;
               break;
            case 187:
               seed = 43;
               break;
            case 188:
               seed = 23;
               break;
            case 189:
               seed = 11;
               break;
            case 190:
               seed = 180;
               break;
            case 191:
               seed = 204;
               break;
            case 192:
               seed = 247;
               break;
            case 193:
               seed = 14;
               break;
            case 194:
               seed = 209;
               break;
            case 195:
               seed = 66;
               break;
            case 196:
               seed = 198;
               break;
            case 197:
               seed = 190;
               break;
            case 198:
               seed = 139;
               break;
            case 199:
               seed = 171;
               break;
            case 200:
               seed = 176;
               break;
            case 201:
               seed = 97;
               break;
            case 202:
               seed = 147;
               break;
            case 203:
               seed = 49;
               break;
            case 204:
               seed = 17;
               break;
            case 205:
               seed = 87;
               break;
            case 206:
               seed = 243;
               break;
            case 207:
               seed = 78;
               break;
            case 208:
               seed = 158;
               break;
            case 209:
               seed = 63;
               break;
            case 210:
               seed = 108;
               break;
            case 211:
               seed = 74;
               break;
            case 212:
               seed = 110;
               break;
            case 213:
               seed = 177;
               break;
            case 214:
               seed = 61;
               break;
            case 215:
               seed = 196;
               break;
            case 216:
               seed = 150;
               break;
            case 217:
               seed = 113;
               break;
            case 218:
               seed = 70;
               break;
            case 219:
               seed = 232;
               break;
            case 220:
               seed = 125;
               break;
            case 221:
               seed = 119;
               break;
            case 222:
               seed = 178;
               break;
            case 223:
               seed = 0;
               break;
            case 224:
               seed = 37;
               break;
            case 225:
               seed = 233;
               break;
            case 226:
               seed = 210;
               break;
            case 227:
               seed = 172;
               break;
            case 228:
               seed = 145;
               break;
            case 229:
               seed = 159;
               break;
            case 230:
               seed = 163;
               break;
            case 231:
               seed = 191;
               break;
            case 232:
               seed = 105;
               break;
            case 233:
               seed = 135;
               break;
            case 234:
               seed = 41;
               break;
            case 235:
               seed = 96;
               break;
            case 236:
               seed = 205;
               break;
            case 237:
               seed = 217;
               break;
            case 238:
               seed = 162;
               break;
            case 239:
               seed = 56;
               break;
            case 240:
               seed = 237;
               break;
            case 241:
               seed = 19;
               break;
            case 242:
               seed = 40;
               break;
            case 243:
               seed = 214;
               break;
            case 244:
               seed = 133;
               break;
            case 245:
               seed = 226;
               break;
            case 246:
               seed = 31;
               break;
            case 247:
               seed = 109;
               break;
            case 248:
               seed = 244;
               break;
            case 249:
               seed = 107;
               break;
            case 250:
               seed = 142;
               break;
            case 251:
               seed = 192;
               break;
            case 252:
               seed = 114;
               break;
            case 253:
               seed = 128;
               break;
            case 254:
               seed = 252;
               break;
            default:
               seed = 82;
               break;
         }
         // The low byte of key minus the seed, wrapped into 0..255. Example: low byte 30 and seed
         // 50 give -20, which becomes 236.
         int chainLow = key & 255;
         chainLow -= seed;

         if (chainLow < 0) {
            chainLow += 256;
         }
         // Bits 8 to 15 of key, shifted down, minus the same seed and wrapped the same way.
         int chainHigh = (key & 65535) >>> 8;
         chainHigh -= seed;

         if (chainHigh < 0) {
            chainHigh += 256;
         }
         // Even positions use the low chain and odd positions the high chain. Each chain changes
         // after every character it handles, so every output character depends on all earlier ones
         // at the same parity.
         for (int i = 0; i < chars.length; i++) {
            int parity = i % 2;

            if (parity == 0) {
               chars[i] ^= chainLow;
               int mixed = chars[i];
               // Rotates the 8-bit chain left by five and XORs in the character just produced.
               // Example: chain 1 rotates to 32 before the XOR; the mask keeps it in 0..255.
               chainLow = (chainLow << 5 | chainLow >>> 3) ^ mixed;
               chainLow &= 255;
            } else {
               chars[i] ^= chainHigh;
               int mixed = chars[i];
               chainHigh = (chainHigh << 5 | chainHigh >>> 3) ^ mixed;
               chainHigh &= 255;
            }
         }
         // Interned and cached, so repeated calls for the same slot return the identical String
         // instance.
         decryptedCache[masterKey] = (new String(chars)).intern();
      }
      return decryptedCache[masterKey];
   }

   /**
    * Filled once by the static initializer with 30 entries; each is read by decrypt only the first
    * time its slot is needed.
    */
   private static final String[] encryptedStrings;

   /**
    * Same length as the source table and empty at class load; each slot is filled on first use by
    * decrypt.
    */
   private static final String[] decryptedCache;

   static {
      // Splits the data string into chunks, each preceded by a one-character length. Each
      // character is XORed with the chunk key and a mask picked by the character's position modulo
      // seven. The results fill the 30-slot table in order.
      String[] strings = new String[30];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // The first chunk length is taken from this character; later lengths are read from the data
      // just after each chunk.
      char chunkLength = 'J';
      int position = -1;
      outer:
      while (true) {
         // Chunks from the first data source use key 129 and chunks from the second use key 94,
         // set where the source switches.
         int key = 129;
         position++;
         // The length character is skipped before the chunk is cut, so position points at the
         // chunk's first character.
         String chunk = data.substring(position, position + chunkLength);
         int mode = -1;
         while (true) {
            int chunkMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int charIndex = 0;
            int chunkKey = key;
            int state;
            // Both start values lead into the same per-character pass: state 0 decodes the next
            // character first, while state 1 first checks whether the chunk is done.
            if (charCount <= 1) {
               state = 0;
            } else {
               state = 1;
            }
            while (true) {
               if (state != 0) {
                  if (charCount <= charIndex) {
                     String decoded = new String(chars).intern();
                     // The mode chooses what happens after a chunk is stored: mode 0 belongs to
                     // the second source and ends the whole loop when its data runs out.
                     switch (chunkMode) {
                        case 0:
                           strings[count++] = decoded;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              break;
                           }
                           break outer;
                        // For the first source, running out of data resets the data, length and
                        // position for the second source instead of stopping.
                        default:
                           strings[count++] = decoded;
                           if ((position += chunkLength) < dataLength) {
                              chunkLength = data.charAt(position);
                              continue outer;
                           }
                           data = "";
                           dataLength = "".length();
                           chunkLength = 'a';
                           position = -1;
                           break;
                     }
                     // From here on every chunk is read from the second source with key 94.
                     key = 94;
                     position++;
                     chunk = data.substring(position, position + chunkLength);
                     mode = 0;
                     break;
                  }
                  state = 0;
                  continue;
               }
               int xorKey = chunkKey;
               char[] target = chars;
               int targetIndex = charIndex;
               while (true) {
                  char original = target[targetIndex];
                  int mask;
                  // The mask cycles through seven values by the character's index within its
                  // chunk, so equal characters at different positions decode differently.
                  switch (charIndex % 7) {
                     case 0:
                        mask = 213;
                        break;
                     case 1:
                        mask = 133;
                        break;
                     case 2:
                        mask = 29;
                        break;
                     case 3:
                        mask = 121;
                        break;
                     case 4:
                        mask = 226;
                        break;
                     case 5:
                        mask = 57;
                        break;
                     default:
                        mask = 77;
                        break;
                  }
                  // Each character is XORed with the chunk key combined with the position mask.
                  target[targetIndex] = (char) (original ^ (xorKey ^ mask));
                  charIndex++;
                  // Both keys used here are non-zero, so this branch always leaves the inner loop
                  // after one character.
                  if (chunkKey != 0) {
                     state = 1;
                     break;
                  }
                  xorKey = chunkKey;
                  target = chars;
                  targetIndex = chunkKey;
               }
            }
         }
      }
      // The decoded table is published only after every chunk has been processed, and the cache
      // gets the same 30 slots.
      encryptedStrings = strings;
      decryptedCache = new String[30];
   }

}
