/*
 * Models one assessment: its definition row, its ordered question pages, the stored answers and
 * the per-step sequence scores. It can also copy the assessment into a new test record,
 * recalculate its totals and render its answers into a PDF. load builds an instance from one
 * database row, then pulls in the question pages through QuestionRepository, the step sequence
 * through SequencingControl, the answers through AnswersDao, and the scores. submitAttempt and
 * finalizeSubmission save a copy under a new test uid through ExamManager. They then copy
 * resources, scores, permissions, answers and titles in a fixed order, and recalculateScore
 * rewrites the question and exam totals along the way. buildDocumentSections must run before
 * writeReport, because writeReport formats the per-question answer maps that buildDocumentSections
 * returns. SQL text, message keys and column labels come from decryptString, which reads the table
 * that the static initializer unpacks.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.StatementParams;
import com.lorlator.appl.assessment.ArchiveQuota;
import com.lorlator.appl.assessment.ProcessingException;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.ValidationException;
import com.lorlator.appl.assessment.ExamManager;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.assessment.Category;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.assessment.IdOrderSet;
import com.lorlator.appl.assessment.Layout;
import com.lorlator.appl.assessment.AnswerSaveException;
import com.lorlator.appl.assessment.Modality;
import com.lorlator.appl.assessment.SequenceAccess;
import com.lorlator.appl.assessment.TestAttempt;
import com.lorlator.appl.assessment.Theme;
import com.lorlator.appl.assessment.BundleLoader;
import com.lorlator.appl.assessment.store.ExamResources;
import com.lorlator.appl.assessment.store.SequencingControl;
import com.lorlator.appl.LocalizedException;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.LocalizedTitles;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.appl.question.choice.AlphaIteratorCode;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.assessment.exam.AnswersDao;
import com.lorlator.dao.appl.assessment.exam.ExamDao;
import com.lorlator.dao.appl.signoff.QuestionRepository;
import com.lorlator.dao.content.LocalizedItem;
import com.lorlator.dao.binders.LocalizedTitle;
import com.lorlator.error.RecordNotFoundException;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lorlator.random.RandomCodes;
import com.lorlator.objects.ObjectType;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CalendarUnit;
import com.lorlator.util.EKPDate;
import com.lorlator.util.PageWriter;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.Period;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.awt.ComponentOrientation;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Script;

/**
 * Most fields are final and set once by the private constructor. Only note, scores, answers,
 * revision, comment, flagged, ratio, submitted, randomCode, lastCode and modality can change after
 * an instance is built, through setters, loadResult, loadScores, saveResult or submitAttempt.
 */
public final class Assessment {
  // Decodes an entry of the packed string table, caching the result.
  private static String decryptString(int id, int seed) {
    // Maps an id to a slot in the 35-entry table. For example, 11714 is 0x2DC2, and 0x2DC2 ^
    // 0x2DDB is 0x19, which is slot 25. The ids 11712 to 11743 land on slots 0 to 31, and 11769 to
    // 11771 land on slots 34 to 32. Any other id would index outside the table and throw.
    int index = (id ^ 0x2ddb) & 0xffff;
    // Each slot is decoded only on its first request. Later calls with the same id return the
    // cached string and ignore the seed, so one id must always be paired with the same seed.
    if (cache[index] == null) {
      char[] cs = encoded[index].toCharArray();
      int base;
      // The low byte of the first stored character selects a base value from a fixed 256-way
      // table. Cases 0 to 254 are listed, and default covers 255. The base is subtracted from both
      // key bytes below.
      switch (cs[0] & 0x0ff) {
        case 0 : base = 70;break;
        case 1 : base = 101;break;
        case 2 : base = 58;break;
        case 3 : base = 175;break;
        case 4 : base = 20;break;
        case 5 : base = 176;break;
        case 6 : base = 108;break;
        case 7 : base = 6;break;
        case 8 : base = 125;break;
        case 9 : base = 104;break;
        case 10 : base = 157;break;
        case 11 : base = 33;break;
        case 12 : base = 160;break;
        case 13 : base = 57;break;
        case 14 : base = 189;break;
        case 15 : base = 111;break;
        case 16 : base = 43;break;
        case 17 : base = 199;break;
        case 18 : base = 232;break;
        case 19 : base = 99;break;
        case 20 : base = 211;break;
        case 21 : base = 132;break;
        case 22 : base = 115;break;
        case 23 : base = 48;break;
        case 24 : base = 37;break;
        case 25 : base = 51;break;
        case 26 : base = 87;break;
        case 27 : base = 173;break;
        case 28 : base = 34;break;
        case 29 : base = 152;break;
        case 30 : base = 23;break;
        case 31 : base = 75;break;
        case 32 : base = 134;break;
        case 33 : base = 41;break;
        case 34 : base = 29;break;
        case 35 : base = 133;break;
        case 36 : base = 92;break;
        case 37 : base = 22;break;
        case 38 : base = 214;break;
        case 39 : base = 244;break;
        case 40 : base = 61;break;
        case 41 : base = 110;break;
        case 42 : base = 224;break;
        case 43 : base = 159;break;
        case 44 : base = 120;break;
        case 45 : base = 240;break;
        case 46 : base = 38;break;
        case 47 : base = 220;break;
        case 48 : base = 246;break;
        case 49 : base = 208;break;
        case 50 : base = 79;break;
        case 51 : base = 56;break;
        case 52 : base = 65;break;
        case 53 : base = 14;break;
        case 54 : base = 53;break;
        case 55 : base = 172;break;
        case 56 : base = 91;break;
        case 57 : base = 59;break;
        case 58 : base = 80;break;
        case 59 : base = 212;break;
        case 60 : base = 163;break;
        case 61 : base = 200;break;
        case 62 : base = 124;break;
        case 63 : base = 181;break;
        case 64 : base = 88;break;
        case 65 : base = 147;break;
        case 66 : base = 114;break;
        case 67 : base = 72;break;
        case 68 : base = 60;break;
        case 69 : base = 66;break;
        case 70 : base = 102;break;
        case 71 : base = 217;break;
        case 72 : base = 180;break;
        case 73 : base = 239;break;
        case 74 : base = 174;break;
        case 75 : base = 4;break;
        case 76 : base = 213;break;
        case 77 : base = 155;break;
        case 78 : base = 141;break;
        case 79 : base = 218;break;
        case 80 : base = 210;break;
        case 81 : base = 161;break;
        case 82 : base = 17;break;
        case 83 : base = 204;break;
        case 84 : base = 148;break;
        case 85 : base = 63;break;
        case 86 : base = 119;break;
        case 87 : base = 156;break;
        case 88 : base = 183;break;
        case 89 : base = 71;break;
        case 90 : base = 12;break;
        case 91 : base = 42;break;
        case 92 : base = 165;break;
        case 93 : base = 177;break;
        case 94 : base = 151;break;
        case 95 : base = 145;break;
        case 96 : base = 105;break;
        case 97 : base = 202;break;
        case 98 : base = 68;break;
        case 99 : base = 81;break;
        case 100 : base = 242;break;
        case 101 : base = 31;break;
        case 102 : base = 121;break;
        case 103 : base = 150;break;
        case 104 : base = 179;break;
        case 105 : base = 144;break;
        case 106 : base = 169;break;
        case 107 : base = 67;break;
        case 108 : base = 39;break;
        case 109 : base = 187;break;
        case 110 : base = 78;break;
        case 111 : base = 207;break;
        case 112 : base = 77;break;
        case 113 : base = 127;break;
        case 114 : base = 25;break;
        case 115 : base = 190;break;
        case 116 : base = 103;break;
        case 117 : base = 221;break;
        case 118 : base = 86;break;
        case 119 : base = 76;break;
        case 120 : base = 84;break;
        case 121 : base = 252;break;
        case 122 : base = 2;break;
        case 123 : base = 201;break;
        case 124 : base = 13;break;
        case 125 : base = 138;break;
        case 126 : base = 106;break;
        case 127 : base = 241;break;
        case 128 : base = 8;break;
        case 129 : base = 154;break;
        case 130 : base = 113;break;
        case 131 : base = 243;break;
        case 132 : base = 194;break;
        case 133 : base = 137;break;
        case 134 : base = 255;break;
        case 135 : base = 98;break;
        case 136 : base = 9;break;
        case 137 : base = 245;break;
        case 138 : base = 112;break;
        case 139 : base = 219;break;
        case 140 : base = 149;break;
        case 141 : base = 74;break;
        case 142 : base = 167;break;
        case 143 : base = 140;break;
        case 144 : base = 15;break;
        case 145 : base = 69;break;
        case 146 : base = 21;break;
        case 147 : base = 26;break;
        case 148 : base = 24;break;
        case 149 : base = 192;break;
        case 150 : base = 171;break;
        case 151 : base = 135;break;
        case 152 : base = 247;break;
        case 153 : base = 52;break;
        case 154 : base = 250;break;
        case 155 : base = 203;break;
        case 156 : base = 118;break;
        case 157 : base = 122;break;
        case 158 : base = 0;break;
        case 159 : base = 162;break;
        case 160 : base = 231;break;
        case 161 : base = 11;break;
        case 162 : base = 95;break;
        case 163 : base = 16;break;
        case 164 : base = 93;break;
        case 165 : base = 19;break;
        case 166 : base = 7;break;
        case 167 : base = 153;break;
        case 168 : base = 82;break;
        case 169 : base = 107;break;
        case 170 : base = 170;break;
        case 171 : base = 55;break;
        case 172 : base = 50;break;
        case 173 : base = 233;break;
        case 174 : base = 228;break;
        case 175 : base = 18;break;
        case 176 : base = 206;break;
        case 177 : base = 27;break;
        case 178 : base = 83;break;
        case 179 : base = 131;break;
        case 180 : base = 85;break;
        case 181 : base = 226;break;
        case 182 : base = 142;break;
        case 183 : base = 5;break;
        case 184 : base = 178;break;
        case 185 : base = 234;break;
        case 186 : base = 28;break;
        case 187 : base = 89;break;
        case 188 : base = 222;break;
        case 189 : base = 126;break;
        case 190 : base = 45;break;
        case 191 : base = 130;break;
        case 192 : base = 197;break;
        case 193 : base = 54;break;
        case 194 : base = 30;break;
        case 195 : base = 251;break;
        case 196 : base = 191;break;
        case 197 : base = 123;break;
        case 198 : base = 236;break;
        case 199 : base = 32;break;
        case 200 : base = 49;break;
        case 201 : base = 97;break;
        case 202 : base = 216;break;
        case 203 : base = 35;break;
        case 204 : base = 195;break;
        case 205 : base = 230;break;
        case 206 : base = 136;break;
        case 207 : base = 44;break;
        case 208 : base = 188;break;
        case 209 : base = 139;break;
        case 210 : base = 185;break;
        case 211 : base = 235;break;
        case 212 : base = 225;break;
        case 213 : base = 100;break;
        case 214 : base = 164;break;
        case 215 : base = 249;break;
        case 216 : base = 1;break;
        case 217 : base = 238;break;
        case 218 : base = 166;break;
        case 219 : base = 158;break;
        case 220 : base = 215;break;
        case 221 : base = 128;break;
        case 222 : base = 116;break;
        case 223 : base = 46;break;
        case 224 : base = 248;break;
        case 225 : base = 237;break;
        case 226 : base = 143;break;
        case 227 : base = 254;break;
        case 228 : base = 62;break;
        case 229 : base = 94;break;
        case 230 : base = 227;break;
        case 231 : base = 10;break;
        case 232 : base = 3;break;
        case 233 : base = 198;break;
        case 234 : base = 209;break;
        case 235 : base = 96;break;
        case 236 : base = 129;break;
        case 237 : base = 47;break;
        case 238 : base = 73;break;
        case 239 : base = 229;break;
        case 240 : base = 196;break;
        case 241 : base = 90;break;
        case 242 : base = 193;break;
        case 243 : base = 109;break;
        case 244 : base = 205;break;
        case 245 : base = 184;break;
        case 246 : base = 64;break;
        case 247 : base = 117;break;
        case 248 : base = 40;break;
        case 249 : base = 168;break;
        case 250 : base = 182;break;
        case 251 : base = 223;break;
        case 252 : base = 36;break;
        case 253 : base = 146;break;
        case 254 : base = 253;break;
        default  : base = 186;break;
      }
      // The key for even positions is the seed's low byte minus base, wrapped into 0..255. For
      // example, a low byte of 10 with a base of 70 gives -60, and adding 256 gives 196.
      int evenKey = (seed & 0x0ff) - base;
      if (evenKey < 0) evenKey += 256;
      // The key for odd positions comes from the seed's second byte, bits 8 to 15, minus the same
      // base and wrapped the same way. The seed's sign bits above bit 15 are masked off first.
      int oddKey = ((seed & 0x0ffff) >>> 8) - base;
      if (oddKey < 0) oddKey += 256;
      // Characters alternate between the two keys by position. After each XOR, that key is rotated
      // right by three bits within a byte and mixed with the character just produced. Each output
      // character therefore depends on every earlier character of the same parity, so decoding
      // must run strictly left to right.
      for (int pos = 0; pos < cs.length; pos++) {
        char ch = cs[pos];
        if (pos % 2 == 0) {
          cs[pos] = (char) (ch ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cs[pos]) & 0x0ff;
        } else {
          cs[pos] = (char) (ch ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cs[pos]) & 0x0ff;
        }
      }
      // The decoded text is interned before caching, so every caller asking for the same id gets
      // the same String instance.
      cache[index] = new String(cs).intern();
    }
    return cache[index];
  }

  public final int getQuestionCount() {
    return questionCount;
  }

  public final boolean isOptional() {
    return optional;
  }

  /**
   * Pure delegation to ExamDefinition, kept static so callers can sign an exam by key without
   * loading an Assessment.
   */
  public static final void attachSignature(final Connection p_connection, final String p_examKey, final SignatureContext p_context) {
    ExamDefinition.attachSignature(p_connection, p_examKey, p_context);
  }

  public final int getPosition() {
    return position;
  }

  public final String getTitle() {
    return title;
  }

  /**
   * Completion is the opposite of the exam type's enabled flag. No stored field is consulted.
   */
  public final boolean isCompleted() {
    return !type.isEnabled();
  }

  /**
   * -1 is the "no deadline" marker: load sets it when the column is NULL, and insert writes NULL
   * back for it.
   */
  public final boolean hasDeadline() {
    return (deadline != -1L);
  }

  public boolean isVisible() {
    return visible;
  }

  public final boolean isTimed() {
    return timed;
  }

  public final boolean isLocked() {
    return locked;
  }

  /**
   * Returns the stored list itself, the same object that isAnswered, getFormattedPage,
   * buildDocumentSections and submitAttempt iterate.
   */
  public final List<Question> getPages() {
    return pages;
  }

  public final float getWeight() {
    return weight;
  }

  public final String getDescription() {
    return description;
  }

  public final float getMaxScore() {
    return maxScore;
  }

  public final boolean isAutoGrade() {
    return autoGrade;
  }

  /**
   * Renders the response page with neither a score script nor an extra message.
   */
  public final void submit(final TransactionContext tctx) {
    submitResponse(tctx, null, null);
  }

  /**
   * Writes a full page into the transaction's page buffer, then appends a script element built
   * from scoreScript after the page content.
   */
  public final void submitResponse(final TransactionContext tctx, final String scoreScript, final String message) {
    int mark = Question.getScopeDepth();
    final StringBuilder content = tctx.getPageBuffer();
    String extra;
    // A non-null message is wrapped with a decoded prefix. The result is kept only while the scope
    // depth that Question reported on entry is 0; otherwise the extra text stays empty.
    if (message != null) {
      extra = decryptString(11714, -17516) + message + "";
      if (mark != 0) {
        extra = "";
      }
    } else {
      extra = "";
    }
    // The page title and the description with a decoded suffix go to PageWriter, together with the
    // context manager and an empty list as the final argument.
    PageWriter.writePage(content, null, decryptString(11735, -28415), description + decryptString(11738, -29836), extra, tctx.getContextManager(), tctx, Collections.emptyList());
    content.append(new Script(scoreScript));
  }

  public final Date getStartDate() {
    return EKPDate.clone(startDate);
  }

  public final Date getEndDate() {
    return EKPDate.clone(endDate);
  }

  /**
   * Inserts one assessment row with 55 positional parameters, then creates the sequencing row for
   * p_step under the same key. The sequencing row is only attempted after the main insert has
   * succeeded, so a failed insert leaves no sequencing row behind.
   */
  public static void insert(final Connection p_conn, final String p_key, final int p_step, final String p_userUid, final boolean p_optional, final int p_position, final Category p_category, final boolean p_autoGrade, final float p_weight, final String p_title, final String p_creatorUid, final String p_description, final ExamType p_type, final long p_deadline, final boolean p_timed, final boolean p_locked, final Date p_startDate, final Date p_endDate, final Period p_period, final boolean p_editable, final boolean p_verbose, final boolean p_reviewable, final boolean p_sealed, final String p_revision, final boolean p_flagged, final float p_ratio, final String p_comment, final ScoreUnit p_scoring, final String p_label, final Integer p_limit, final String p_tag, final boolean p_retake, final boolean p_shared, final boolean p_graded, final String p_randomCode, final String p_groupName, final int p_sortOrder, final int p_questionCount, final String p_source, final SignatureContext p_context, final boolean p_visible, final boolean p_transferable, final Timestamp p_createdAt, final Timestamp p_updatedAt, final Modality p_modality, final boolean p_signed, final boolean p_witnessed, final String p_signatureText, final boolean p_archived, final boolean p_notified, final String p_ownerName, final boolean p_submitted) {
    int mark = Question.getScopeDepth();
    try {
      decryptString(11721, -17909);
      PreparedStatement ps = p_conn.prepareStatement(decryptString(11721, -17909));
      try {
        // Parameter 3 is always written as 0, and p_userUid fills both parameter 2 and parameter
        // 40. The column order here must stay in step with the SQL text returned for id 11721.
        ps.setString(1, p_key);
        ps.setString(2, p_userUid);
        ps.setInt(3, 0);
        // Booleans use two encodings: StatementParams.setBoolean for some columns, and
        // BooleanStrings.toCode strings for others. load reads each column back with the matching
        // ResultSetReader.getBoolean or BooleanStrings.parse, so moving a column between the
        // encodings means changing both places.
        StatementParams.setBoolean(ps, 4, p_optional);
        ps.setInt(5, p_position);
        ps.setString(6, p_category.code());
        StatementParams.setBoolean(ps, 7, p_autoGrade);
        ps.setTimestamp(8, p_createdAt);
        ps.setFloat(9, p_weight);
        ps.setString(10, p_title);
        ps.setString(11, p_creatorUid);
        ps.setString(12, p_description);
        ps.setInt(13, p_type.id);
        // A deadline of -1 is stored as SQL NULL, which load turns back into -1.
        if (p_deadline == -1L) {
          ps.setNull(14, Types.BIGINT);
          if (mark != 0) {
            ps.setLong(14, p_deadline);
          }
        } else {
          ps.setLong(14, p_deadline);
        }
        StatementParams.setBoolean(ps, 15, p_timed);
        StatementParams.setBoolean(ps, 16, p_locked);
        StatementParams.setDate(ps, 17, p_startDate);
        StatementParams.setDate(ps, 18, p_endDate);
        // The period is stored as a calendar field number plus an amount. load rebuilds it with
        // CalendarUnit.fromField from these two columns, 19 and 20.
        ps.setInt(19, p_period.getUnit().calendarField);
        ps.setInt(20, p_period.getAmount());
        ps.setString(21, BooleanStrings.toCode(p_editable));
        ps.setString(22, BooleanStrings.toCode(p_verbose));
        ps.setString(23, BooleanStrings.toCode(p_reviewable));
        ps.setString(24, BooleanStrings.toCode(p_sealed));
        ps.setString(25, p_revision);
        ps.setString(26, BooleanStrings.toCode(p_flagged));
        ps.setFloat(27, p_ratio);
        ps.setString(28, p_comment);
        ps.setString(29, p_scoring.name());
        // A blank label is replaced by the decoded default label and any other label is trimmed.
        // This is the same rule the constructor and getLabel apply, so stored and in-memory labels
        // agree.
        ps.setString(30, Validate.isBlank(p_label) ? decryptString(11739, 11879) : p_label.trim());
        // A null limit becomes SQL NULL of type NUMERIC, which load detects with wasNull and maps
        // back to null.
        if (p_limit == null) {
          ps.setNull(31, Types.NUMERIC);
          if (mark != 0) {
            ps.setInt(31, p_limit);
          }
        } else {
          ps.setInt(31, p_limit);
        }
        ps.setString(32, p_tag);
        StatementParams.setBoolean(ps, 33, p_retake);
        StatementParams.setBoolean(ps, 34, p_shared);
        ps.setString(35, p_randomCode);
        ps.setString(36, p_groupName);
        ps.setInt(37, p_sortOrder);
        ps.setInt(38, p_questionCount);
        ps.setString(39, p_source);
        ps.setString(40, p_userUid);
        ps.setString(41, p_context.getLastUpdatedByUid());
        // When no explicit update time is given, the signature context's last-updated date is
        // stored instead.
        ps.setTimestamp(42, (p_updatedAt == null) ? p_context.getLastUpdatedDate() : p_updatedAt);
        ps.setString(43, p_context.getUpdateMeaning());
        ps.setString(44, p_context.getUpdaterLegalName());
        ps.setString(45, BooleanStrings.toCode(p_visible));
        ps.setString(46, BooleanStrings.toCode(p_transferable));
        ps.setString(47, BooleanStrings.toCode(p_graded));
        ps.setString(48, p_modality.code());
        ps.setString(49, BooleanStrings.toCode(p_signed));
        ps.setString(50, BooleanStrings.toCode(p_witnessed));
        ps.setString(51, p_signatureText);
        ps.setString(52, BooleanStrings.toCode(p_archived));
        ps.setString(53, BooleanStrings.toCode(p_notified));
        ps.setString(54, p_ownerName);
        ps.setString(55, BooleanStrings.toCode(p_submitted));
        ps.executeUpdate();
      } finally {
        ps.close();
      }
    } catch (SQLException e) {
      // SQL failures from the main insert are wrapped in an unchecked RuntimeException, so this
      // method declares no checked exceptions.
      throw new RuntimeException(e);
    }
    // The sequencing row is created after the main row because it is keyed by p_key. A failure
    // here is rethrown as the original SQLException without being declared.
    try {
      SequencingControl.create(p_conn, p_key, p_step);
      // When no view context is active, the shared Question scope depth is set to one more than
      // the value read on entry. Other methods here read that depth to choose their paths.
      if (ViewContext.current() == null) {
        mark++;
        Question.setScopeDepth(mark);
      }
    } catch (SQLException ex) {
      throw rethrow(ex);
    }
  }

  /**
   * page is 1-based: page 3 formats the number 3 in the locale's integer digits and reads the name
   * of getPages().get(2). A page of 0, or one larger than the page count, throws
   * IndexOutOfBoundsException.
   */
  public final String getFormattedPage(final int page, final Locale locale) {
    final String pageString = LocaleMessages.get(decryptString(11720, 11187), locale);
    return MessageFormat.format(pageString, NumberFormat.getIntegerInstance(locale).format(page)) + decryptString(11728, -27264) + getPages().get(page - 1).getName();
  }

  public final Period getPeriod() {
    return period;
  }

  /**
   * Returns true as soon as a weighted question is met. When the loop ends without one, the answer
   * falls back to whether the assessment's own weight is above zero. For example, weight 0 and no
   * weighted question gives false.
   */
  public final boolean isAnswered() {
    int mark = Question.computeStatus();
    final Iterator<Question> iterator = pages.iterator();
    while (iterator.hasNext()) {
      final Question q = iterator.next();
      if (q.isWeighted()) {
        return true;
      }
      // While Question.computeStatus() returned 0 on entry, only the first page is examined before
      // falling back to the weight test.
      if (mark == 0) {
        break;
      }
    }
    return weight > 0.0F;
  }

  public boolean isEditable() {
    return editable;
  }

  public boolean isReviewable() {
    return reviewable;
  }

  public final boolean isVerbose() {
    // Each call logs a debug line, so isCompletedStatus and getStatusText also log whenever they
    // are evaluated.
    LoggerFactory.getLogger().debug(decryptString(11731, -20828));
    return verbose;
  }

  /**
   * Chooses between two decoded message strings. The first is used when the assessment is verbose
   * or has a deadline, and the second otherwise.
   */
  public final String getStatusText() {
    if (isCompletedStatus()) {
      return decryptString(11719, -12269);
    }
    return decryptString(11718, 17208);
  }

  /**
   * isVerbose is called first, so its debug log runs even when hasDeadline alone would decide the
   * result.
   */
  private final boolean isCompletedStatus() {
    return isVerbose() || hasDeadline();
  }

  public final boolean isSealed() {
    return sealed;
  }

  /**
   * Copies this assessment into a new test record under testUid. The steps are the definition row,
   * each question, resources, scores, recalculated totals, permissions, answers and titles. The
   * later steps read rows written by the earlier ones, so the order is kept.
   */
  public void submitAttempt(final TransactionContext context, final boolean correcting, final String testUid, final boolean authorized) throws SQLException, AnswerSaveException, LocalizedException {
    final ESignatureContext esh = ESignatureContext.of(context);
    final Connection con = context.getConnection();
    int mark = Question.computeStatus();
    final AssessmentContext idManager = context.getContextManager().getAssessmentContext();
    final PermissionManager permissions = new PermissionManager(context.getUserSession());
    final User user = context.assignment().get();
    final String userUid = user.getUserId();
    final boolean admin = user.isSystemAdministrator();
    // The print timestamp is parsed from a request value named by a decoded key. When that is
    // absent, the assessment's end date is used. Both may be null, and null is passed on to the
    // question saves.
    Timestamp printModel = EKPDate.getTimestamp(decryptString(11771, 29047), context.getRequest(), context.calendarFactory());
    if (printModel == null && endDate != null) {
      printModel = new Timestamp(endDate.getTime());
    }
    // An authorized submission records the source key as the revision. Otherwise the current
    // revision value is kept.
    final String revisionKey = authorized ? key : revision;
    // Only assessments that already carry a random code get a new one. The loop draws from one of
    // two decoded character sets, chosen by the system's numeric setting, until ExamDao reports
    // the code as unused. The new code overwrites this instance's randomCode field.
    if (!Validate.isBlank(randomCode)) {
      final boolean numeric = context.getContextManager().getSystemSettings().randomCodeSettings.isNumeric();
      final ExamDao examDao = new ExamDao(con);
      do {
        randomCode = RandomCodes.generate(6, numeric ? decryptString(11733, -17955) : decryptString(11713, 17435));
      } while (examDao.codeExists(randomCode));
    }
    try {
      final ExamManager manager = new ExamManager(con, idManager, userUid, User.load(context.getContextManager(), con, userUid));
      final List titles = manager.titles().getAll(key);
      // Guava's Iterables.find throws NoSuchElementException when no title matches TitleMatcher,
      // so a missing title stops the copy before anything is saved.
      final LocalizedTitle test = (LocalizedTitle) Iterables.find(titles, new TitleMatcher(this));
      // Saved with flagged false and a null value after ratio. The catalog language comes from the
      // matched title, and the creation time comes from Clock.now().
      manager.save(testUid, step, userUid, optional, position, category, autoGrade, weight, title, creatorUid, description, type, deadline, timed, locked, startDate, endDate, period, editable, verbose, reviewable, sealed, revisionKey, false, ratio, null, scoring, label, limit, tag, retake, shared, graded, randomCode, groupName, sortOrder, questionCount, source, esh, visible, transferable, Clock.now(), null, CatalogQuery.of(test.getLanguage()), modality, signed, witnessed, signatureText, archived, notified, ownerName, submitted);
      if (!pages.isEmpty()) {
        // The language keys of all titles are passed to every question save, so the questions get
        // text for each language the assessment has.
        final ImmutableList languages = FluentIterable.from(titles).transform(LocalizedItem.KEY_FUNCTION).toList();
        final Iterator<Question> iterator = pages.iterator();
        do {
          if (!iterator.hasNext()) {
            break;
          }
          final Question q = iterator.next();
          // Authorized submissions save each question through saveWithSignature using the
          // signature context. saveAll is the plain path, taking the same testUid, correcting
          // flag, print timestamp and language list.
          if (authorized) {
            q.saveWithSignature(con, testUid, correcting, printModel, idManager, esh, languages);
            if (mark != 0) {
              continue;
            }
          }
          q.saveAll(con, testUid, correcting, printModel, idManager, esh, languages);
        } while (mark != 0);
      }
      ExamResources.copy(con, key, testUid);
      // Scores are written before recalculateScore runs, because the recalculation reads the rows
      // saved for testUid. An offset of 0 copies this instance's scores from their first slot.
      saveScores(permissions, con, admin, testUid, scores, 0);
      recalculateScore(con, testUid, esh);
      // Both permission object types are copied from the source key to the new test, for the
      // submitting user.
      PermissionManager.copyPermissions(con, key, testUid, userUid, ObjectType.TEST);
      PermissionManager.copyPermissions(con, key, testUid, userUid, ObjectType.TEST_REVIEW);
      // saveResult re-targets this instance's answers to testUid before saving them. After this
      // call, getAnswers reports the new test's key.
      saveResult(manager, testUid, esh);
      manager.titles().copy(key, testUid, esh, true, userUid);
    } catch (AnswerSaveException mqe) {
      throw mqe;
    } catch (LocalizedException e) {
      LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
      throw e;
    }
  }

  /**
   * The same copy sequence as submitAttempt, with three differences. The default title picks the
   * language, and flagged true plus the source key are passed where submitAttempt passes false and
   * null. Instead of saving questions one by one, ArchiveQuota.distribute handles them, and
   * LocalizedException is wrapped in a RuntimeException because this method does not declare it.
   */
  public void finalizeSubmission(final ContextManager contextManager, final Connection conn, final String testUid, final String userUid, final PermissionManager authorization, final boolean admin, final SignatureContext context, final AssessmentContext idManager) throws SQLException, AnswerSaveException {
    try {
      final ExamManager manager = new ExamManager(conn, idManager, userUid, User.load(contextManager, conn, userUid));
      final LocalizedTitle english = manager.titles().getDefault(key);
      manager.save(testUid, step, userUid, optional, position, category, autoGrade, weight, title, creatorUid, description, type, deadline, timed, locked, startDate, endDate, period, editable, verbose, reviewable, sealed, revision, true, ratio, key, scoring, label, limit, tag, retake, shared, graded, randomCode, groupName, sortOrder, questionCount, source, context, visible, transferable, Clock.now(), null, CatalogQuery.of(english.getLanguage()), modality, signed, witnessed, signatureText, archived, notified, ownerName, submitted);
      final boolean keepEndDate = contextManager.getSettings().keepEndDate();
      final Timestamp printModel;
      // The end date is used as the print timestamp only when the keepEndDate setting is on and
      // the assessment has an end date. Otherwise null is passed to ArchiveQuota.
      if (keepEndDate && endDate != null) {
        printModel = new Timestamp(endDate.getTime());
      } else {
        printModel = null;
      }
      new ArchiveQuota(key, testUid, ratio, keepEndDate, printModel, submitted).distribute(conn, idManager, context);
      ExamResources.copy(conn, key, testUid);
      saveScores(authorization, conn, admin, testUid, scores, 0);
      recalculateScore(conn, testUid, context);
      PermissionManager.copyPermissions(conn, key, testUid, userUid, ObjectType.TEST);
      PermissionManager.copyPermissions(conn, key, testUid, userUid, ObjectType.TEST_REVIEW);
      saveResult(manager, testUid, context);
      manager.titles().copy(key, testUid, context, true, userUid);
    } catch (AnswerSaveException mqe) {
      throw mqe;
    } catch (LocalizedException e) {
      LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Copies every argument into its field. The dates pass through EKPDate.clone, and a blank label
   * is replaced by the decoded default, so label is never blank after construction. step, answers
   * and scores are filled later by load, not here.
   */
  private Assessment(final String p_key, final boolean p_optional, final Category p_category, final ExamType p_type, final int p_position, final String p_title, final List<Question> p_pages, final long p_deadline, final boolean p_timed, final boolean p_locked, final String p_creatorUid, final float p_weight, final String p_description, final float p_maxScore, final boolean p_autoGrade, final Date p_startDate, final Date p_endDate, final Period p_period, final boolean p_editable, final boolean p_verbose, final boolean p_reviewable, final boolean p_sealed, final int p_step, final Timestamp p_lastSaved, final String p_revision, final boolean p_flagged, final float p_ratio, final String p_comment, final String p_note, final ScoreUnit p_scoring, final String p_label, final Integer p_limit, final String p_tag, final boolean p_retake, final boolean p_shared, final boolean p_graded, final boolean p_transferable, final String p_randomCode, final String p_groupName, final int p_sortOrder, final int p_questionCount, final String p_source, final String p_heading, final String p_updatedBy, final Timestamp p_createdAt, final String p_reference, final boolean p_visible, final Modality p_modality, final boolean p_signed, final boolean p_witnessed, final String p_signatureText, final String p_signer, final boolean p_archived, final boolean p_notified, final String p_ownerName, final Layout p_layout, final boolean p_submitted, final Theme p_theme) {
    this.key = p_key;
    this.optional = p_optional;
    this.category = p_category;
    this.type = p_type;
    this.position = p_position;
    this.title = p_title;
    this.pages = p_pages;
    this.deadline = p_deadline;
    this.timed = p_timed;
    this.locked = p_locked;
    this.creatorUid = p_creatorUid;
    this.weight = p_weight;
    this.description = p_description;
    this.maxScore = p_maxScore;
    this.autoGrade = p_autoGrade;
    this.startDate = EKPDate.clone(p_startDate);
    this.endDate = EKPDate.clone(p_endDate);
    this.period = p_period;
    this.editable = p_editable;
    this.verbose = p_verbose;
    this.reviewable = p_reviewable;
    this.sealed = p_sealed;
    this.step = p_step;
    this.revision = p_revision;
    this.flagged = p_flagged;
    this.ratio = p_ratio;
    this.comment = p_comment;
    this.note = p_note;
    this.scoring = p_scoring;
    this.label = Validate.isBlank(p_label) ? decryptString(11739, 11879) : p_label.trim();
    this.limit = p_limit;
    this.tag = p_tag;
    this.retake = p_retake;
    this.shared = p_shared;
    this.graded = p_graded;
    this.transferable = p_transferable;
    this.randomCode = p_randomCode;
    this.groupName = p_groupName;
    this.sortOrder = p_sortOrder;
    this.questionCount = p_questionCount;
    this.source = p_source;
    this.heading = p_heading;
    this.updatedBy = p_updatedBy;
    this.createdAt = p_createdAt;
    this.reference = p_reference;
    this.visible = p_visible;
    this.lastSaved = p_lastSaved;
    this.modality = p_modality;
    this.signed = p_signed;
    this.witnessed = p_witnessed;
    this.signatureText = p_signatureText;
    this.signer = p_signer;
    this.archived = p_archived;
    this.notified = p_notified;
    this.ownerName = p_ownerName;
    this.layout = p_layout;
    this.submitted = p_submitted;
    this.theme = p_theme;
  }

  /**
   * Builds an Assessment from the row for key, then attaches its pages, first sequence step,
   * answers and scores. A missing row throws RecordNotFoundException. Any SQLException, including
   * those from the nested steps, is wrapped in RuntimeException, and the result set and statement
   * are closed in finally blocks.
   */
  public static final Assessment load(final Connection conn, final String key) {
    int mark = Question.getScopeDepth();
    try {
      decryptString(11734, 454);
      PreparedStatement ps = conn.prepareStatement(decryptString(11734, 454));
      Assessment assessment;
      try {
        ps.setString(1, key);
        ResultSet rs = ps.executeQuery();
        try {
          if (!rs.next()) throw new RecordNotFoundException();
          // Columns 1 to 47 are read by position and must match the select list of the SQL text
          // returned for id 11734.
          final boolean p_optional = ResultSetReader.getBoolean(rs, 1);
          final Category p_category = Category.fromCode(rs.getString(2));
          final ExamType p_type = ExamType.fromId(rs.getInt(3));
          final int p_position = rs.getInt(4);
          final String p_title = StringUtils.defaultString(rs.getString(5));
          final long deadlineValue = rs.getLong(6);
          // wasNull must be checked right after getLong for column 6. A NULL deadline becomes -1,
          // the value hasDeadline treats as absent.
          final long p_deadline = rs.wasNull() ? -1L : deadlineValue;
          final boolean p_timed = ResultSetReader.getBoolean(rs, 7);
          final boolean p_locked = ResultSetReader.getBoolean(rs, 8);
          // The creator uid is the concatenation of columns 9 and 10, each null treated as empty.
          // For example, "ab" and NULL give "ab".
          final String p_creatorUid = StringUtils.defaultString(rs.getString(9)) + StringUtils.defaultString(rs.getString(10));
          final float p_weight = rs.getFloat(11);
          // Column 12 is trimmed with no null check, so the row must carry a description.
          final String p_description = rs.getString(12).trim();
          final float p_maxScore = rs.getFloat(13);
          final boolean p_autoGrade = ResultSetReader.getBoolean(rs, 14);
          final Date p_startDate = ResultSetReader.getDate(rs, 15);
          final Date p_endDate = ResultSetReader.getDate(rs, 16);
          final int periodField = rs.getInt(17);
          final int periodAmount = rs.getInt(18);
          final boolean p_editable = BooleanStrings.parse(rs.getString(19));
          final boolean p_verbose = ResultSetReader.getBoolean(rs, 20);
          final boolean p_reviewable = BooleanStrings.parse(rs.getString(21));
          final boolean p_sealed = BooleanStrings.parse(rs.getString(22));
          final Timestamp p_lastSaved = rs.getTimestamp(23);
          final String p_revision = rs.getString(24);
          final boolean p_flagged = BooleanStrings.parse(rs.getString(25));
          final float p_ratio = rs.getFloat(26);
          final String p_comment = rs.getString(27);
          final String p_note = rs.getString(28);
          // Enum valueOf throws IllegalArgumentException for an unknown name and
          // NullPointerException for NULL, so column 29 must hold a ScoreUnit name.
          final ScoreUnit p_scoring = ScoreUnit.valueOf(rs.getString(29));
          final String labelValue = rs.getString(30);
          // As with the deadline, wasNull is checked directly after getInt. A NULL limit becomes
          // null, not 0.
          final int limitValue = rs.getInt(31);
          Integer p_limit;
          if (rs.wasNull()) {
            p_limit = null;
          } else {
            p_limit = limitValue;
          }
          final String p_tag = rs.getString(32);
          final boolean p_retake = ResultSetReader.getBoolean(rs, 33);
          final boolean p_shared = ResultSetReader.getBoolean(rs, 34);
          final String p_randomCode = rs.getString(35);
          final String p_groupName = rs.getString(36);
          final int p_sortOrder = rs.getInt(37);
          final int p_questionCount = rs.getInt(38);
          final String p_source = rs.getString(39);
          final String p_heading = rs.getString(40);
          String p_updatedBy = rs.getString(41);
          final Timestamp p_createdAt = rs.getTimestamp(42);
          final String p_reference = rs.getString(43);
          final boolean p_visible = BooleanStrings.parse(rs.getString(44));
          final boolean p_graded = BooleanStrings.parse(rs.getString(45));
          final boolean p_transferable = BooleanStrings.parse(rs.getString(46));
          final Modality p_modality = Modality.fromCode(rs.getString(47));
          // Columns after the 47th are looked up by decoded column label instead of by position.
          final boolean p_signed = BooleanStrings.parse(rs.getString(decryptString(11732, 19701)));
          final boolean p_witnessed = BooleanStrings.parse(rs.getString(decryptString(11727, -26568)));
          final String p_signatureText = rs.getString(decryptString(11742, -9514));
          final String p_signer = rs.getString(decryptString(11729, -30355));
          final boolean p_archived = BooleanStrings.parse(rs.getString(decryptString(11724, -5304)));
          final boolean p_notified = BooleanStrings.parse(rs.getString(decryptString(11717, 23788)));
          final String p_ownerName = rs.getString(decryptString(11740, 11057));
          final Layout p_layout = Layout.fromCode(rs.getString(decryptString(11716, 9078)));
          final boolean p_submitted = BooleanStrings.parse(rs.getString(decryptString(11769, 28793)));
          final Theme p_theme = Theme.fromCode(rs.getString(decryptString(11743, -9065)));
          // When the updated-by column is NULL, the note from column 28 is used as the updater.
          if (p_updatedBy == null) p_updatedBy = p_note;
          // Rebuilds the period from the calendar field number and amount that insert wrote to
          // columns 19 and 20.
          final Period p_period = new Period(CalendarUnit.fromField(periodField), periodAmount);
          final List<Question> p_pages = QuestionRepository.load(conn, key);
          int step;
          try {
            // The stored sequence must have at least one entry. Its first element becomes the
            // step, and an empty or missing sequence aborts the load with a RuntimeException.
            final int[] sequence = SequencingControl.load(conn, key);
            if (sequence == null || sequence.length <= 0) {
              throw new RuntimeException(decryptString(11737, 23850));
            }
            step = sequence[0];
            if (mark != 0) {
              ViewContext.init(new String[2]);
              throw new RuntimeException(decryptString(11737, 23850));
            }
          } catch (SQLException e) {
            throw new RuntimeException(e);
          }
          final String p_label = Validate.isBlank(labelValue) ? decryptString(11739, 11879) : labelValue.trim();
          assessment = new Assessment(key, p_optional, p_category, p_type, p_position, p_title, p_pages, p_deadline, p_timed, p_locked, p_creatorUid, p_weight, p_description, p_maxScore, p_autoGrade, p_startDate, p_endDate, p_period, p_editable, p_verbose, p_reviewable, p_sealed, step, p_lastSaved, p_revision, p_flagged, p_ratio, p_comment, p_note, p_scoring, p_label, p_limit, p_tag, p_retake, p_shared, p_graded, p_transferable, p_randomCode, p_groupName, p_sortOrder, p_questionCount, p_source, p_heading, p_updatedBy, p_createdAt, p_reference, p_visible, p_modality, p_signed, p_witnessed, p_signatureText, p_signer, p_archived, p_notified, p_ownerName, p_layout, p_submitted, p_theme);
          // Answers and scores are loaded after construction because they are instance methods
          // that set fields. If no answers are stored, the empty default Answers stays in place.
          assessment.loadResult(conn, key);
          assessment.loadScores(conn);
        } finally {
          rs.close();
        }
      } finally {
        ps.close();
      }
      return assessment;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Recomputes every question's total for courseName, writes each total back, then writes their
   * sum as the exam total. The return value reports whether the recorded maxima fit those totals.
   * The totals are written even when the result is false.
   */
  public static final boolean recalculateScore(final Connection con, final String courseName, final SignatureContext signatureContext) throws SQLException {
    float total = 0.0F;
    int mark = Question.getScopeDepth();
    boolean isValid = true;
    final List<Question> questions = QuestionRepository.load(con, courseName);
    for (final Question q : questions) {
      final int questionNumber = q.getPosition();
      // Enabled questions take type 2 and are totalled by sumPoints. Other questions take type 1
      // and are totalled by a per-question query.
      final int questionType = q.isEnabled() ? 2 : 1;
      float newTotal;
      int count;
      switch (questionType) {
        case 1:
          decryptString(11712, -9397);
          // The query takes the course key and the question position. It returns the total in
          // column 1 and a count in column 2.
          PreparedStatement ps = con.prepareStatement(decryptString(11712, -9397));
          try {
            ps.setString(1, courseName);
            ps.setInt(2, questionNumber);
            ResultSet rs = ps.executeQuery();
            try {
              rs.next();
              newTotal = rs.getFloat(1);
              count = rs.getInt(2);
            } finally {
              rs.close();
            }
          } finally {
            ps.close();
          }
          if (mark == 0) break;
        case 2:
          // For enabled questions, the summed points serve as both the count and the total.
          count = sumPoints(con, courseName, questionNumber);
          newTotal = count;
          if (mark == 0) break;
        default:
          throw new SQLException(decryptString(11723, -16536));
      }
      // Under POINTS scoring, a question's maximum may not exceed its total. Under any other
      // scoring, the maximum must lie between 0 and 100. For example, a maximum of 8 against a
      // total of 5 marks the result invalid.
      final ScoreUnit type = q.getScoring();
      final float maxPossible = q.getScore();
      if (type == ScoreUnit.POINTS) {
        if (maxPossible > newTotal) {
          isValid = false;
        }
      } else if (maxPossible < 0.0F || maxPossible > 100.0F) {
        isValid = false;
      }
      // Each question's new total and count are stored whether or not the check above passed.
      QuestionRepository.updateScore(con, newTotal, count, courseName, questionNumber, signatureContext);
      total += newTotal;
      if (mark != 0) break;
    }
    float allowed = 0.0F;
    ScoreUnit key = ScoreUnit.POINTS;
    decryptString(11770, 30032);
    // Reads the exam-level allowed value and scoring unit. When several rows come back, the last
    // one wins. With no rows, allowed stays 0 with POINTS, which never fails the check.
    PreparedStatement ps = con.prepareStatement(decryptString(11770, 30032));
    try {
      ps.setString(1, courseName);
      ResultSet rs = ps.executeQuery();
      try {
        while (rs.next()) {
          allowed = rs.getFloat(1);
          key = ScoreUnit.valueOf(rs.getString(2));
          if (mark != 0) break;
        }
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }
    // The same rule, applied to the whole exam. For example, question totals of 4 and 6 give 10; a
    // POINTS exam allowing 12 is invalid, while one allowing 10 passes.
    if (key == ScoreUnit.POINTS) {
      if (allowed > total) {
        isValid = false;
      }
    } else if (allowed < 0.0F || allowed > 100.0F) {
      isValid = false;
    }
    // The summed total is written through ExamDao, signed with the given context, before the
    // validity result is returned.
    new ExamDao(con).updateTotal(total, courseName, signatureContext);
    return isValid;
  }

  /**
   * Writes the title block for the chosen language into the PDF document, then one section per
   * page. Each page's answer maps are returned keyed by the 1-based page number, which is the
   * numbering writeReport walks.
   */
  public final Map<Integer, List<Map<Integer, String>>> buildDocumentSections(final ContextManager ctx, final Connection con, final ResourceBundle bundle, final Locale preferredLanguage, final NameFormat nameFormat, final Document document, final ServletContext servlet, final CalendarFactory cf, final UserSession user, final AssessmentContext idManager, final String language) throws DocumentException, IOException, ValidationException, ProcessingException {
    final int mark = Question.computeStatus();
    final LocalizedTitles titles = new LocalizedTitles(con, idManager, User.load(ctx, con, user.getUserId()));
    LocalizedTitle test;
    // A non-blank language selects that language's title. Otherwise the default title is used. The
    // lookup must resolve, because test is dereferenced right after.
    if (!Validate.isBlank(language)) {
      test = titles.find(titles.keyFor(key, language)).orNull();
    } else {
      test = titles.getDefault(key);
    }
    final DocumentFooterWriter df = new DocumentFooterWriter(ctx);
    // Without a heading, the title is printed as the centered title block. With a heading, the
    // heading takes that place and the title follows as a text block.
    final boolean noHeading = Validate.isBlank(test.getHeading());
    if (noHeading) {
      // Right-to-left output is chosen whenever the user's locale does not read left to right.
      document.add(buildTitleTable(df, test.getTitle(), !ComponentOrientation.getOrientation(user.getLocale()).isLeftToRight()));
    }
    if (!noHeading || mark == 0) {
      document.add(buildTitleTable(df, test.getHeading(), !ComponentOrientation.getOrientation(user.getLocale()).isLeftToRight()));
      document.add(buildTextTable(df, test.getTitle(), !ComponentOrientation.getOrientation(user.getLocale()).isLeftToRight()));
    }
    document.add(DocumentFooterWriter.createSpacer(12.0F));
    document.add(DocumentFooterWriter.createSpacer(12.0F));
    document.add(DocumentFooterWriter.createSpacer(12.0F));
    final Map<Integer, List<Map<Integer, String>>> sections = new HashMap<Integer, List<Map<Integer, String>>>();
    int p = 1;
    while (p <= pages.size()) {
      // Page p in the list is pages.get(p - 1). Its answers are stored under p, so sections 1..n
      // line up with the page order.
      final List<Map<Integer, String>> answers = buildQuestionSection(con, bundle, preferredLanguage, document, pages.get(p - 1), p, servlet, df, ctx, user, test);
      sections.put(p, answers);
      ++p;
      if (mark == 0) break;
    }
    return sections;
  }

  /**
   * Builds a one-column, borderless table holding one horizontally centered 16-point cell. In the
   * iText API, run direction 3 is right-to-left and alignment 1 is center.
   */
  private final PdfPTable buildTitleTable(final DocumentFooterWriter df, final String title, final boolean rtl) {
    final Paragraph para = DocumentFooterWriter.createText(title, 16.0F, 1);
    final PdfPTable table = DocumentFooterWriter.createTable(1);
    final PdfPCell cell = new PdfPCell(para);
    if (rtl) cell.setRunDirection(3);
    cell.setHorizontalAlignment(1);
    cell.setBorder(0);
    table.addCell(cell);
    return table;
  }

  /**
   * The same table shape as buildTitleTable, except the text is created with 0 as the last
   * createText argument instead of 1.
   */
  private final PdfPTable buildTextTable(final DocumentFooterWriter df, final String para, final boolean rtl) {
    final Paragraph textPara = DocumentFooterWriter.createText(para, 16.0F, 0);
    final PdfPTable table = DocumentFooterWriter.createTable(1);
    final PdfPCell cell = new PdfPCell(textPara);
    if (rtl) cell.setRunDirection(3);
    cell.setHorizontalAlignment(1);
    cell.setBorder(0);
    table.addCell(cell);
    return table;
  }

  private final List<Map<Integer, String>> buildQuestionSection(final Connection conn, final ResourceBundle bundle, final Locale locale, final Document document, final Question question, final int questionNumber, final ServletContext sctx, final DocumentFooterWriter finisher, final ContextManager contextManager, final UserSession user, final LocalizedTitle test) throws DocumentException, ValidationException, ProcessingException {
    // Unless the report settings hide question headings, the page title is added at 14 points and
    // the page description at 12 points, both looked up by the question's position.
    if (!contextManager.getConfig().getReportSettings().hideQuestionHeadings()) {
      document.add(DocumentFooterWriter.createSpacer(14.0F));
      document.add(DocumentFooterWriter.createText(test.getPageTitle(question.getPosition()), 14.0F, 0));
      document.add(DocumentFooterWriter.createSpacer(12.0F));
      document.add(DocumentFooterWriter.createText(test.getPageDescription(question.getPosition()), 12.0F, 0));
    }
    // The user is reloaded so that TestAttempt can list the languages for the title's language
    // plus this user. That language list is passed to renderAnswers along with this assessment's
    // stored answer entries.
    final User saved = User.load(contextManager, conn, user.getUserId());
    final ImmutableList complete = TestAttempt.languagesFor(test.getLanguage(), saved);
    return question.renderAnswers(conn, bundle, locale, document, questionNumber, sctx, finisher, answers.getEntries(), contextManager, user, complete);
  }

  /**
   * Adds a heading built from a bundle message and the assessment title. It then adds one
   * full-width, one-column table with a cell for each answer of each section, and adds the table
   * to the document only once every row is built.
   */
  public final void writeReport(final DocumentFooterWriter df, final Document document, final ResourceBundle bundle, final Map<Integer, List<Map<Integer, String>>> sections, final UserSession user) throws DocumentException {
    document.add(buildTitleTable(df, MessageFormat.format(bundle.getString(decryptString(11725, 57)), decryptString(11715, -2922) + title), !ComponentOrientation.getOrientation(user.getLocale()).isLeftToRight()));
    document.add(DocumentFooterWriter.createSpacer(14.0F));
    final PdfPTable table = new PdfPTable(1);
    int mark = Question.getScopeDepth();
    table.setWidthPercentage(100.0F);
    int num = 1;
    // Sections are read by the keys 1..size, so the map must have contiguous keys starting at 1,
    // as buildDocumentSections produces. A gap makes get return null and fail on size().
    while (num <= sections.size()) {
      final List<Map<Integer, String>> userAnswers = sections.get(num);
      int i = 0;
      while (i < userAnswers.size()) {
        // The section and answer numbers are concatenated with no separator between them. For
        // example, section 2, answer 1 yields "21" between the two decoded fragments.
        String html = decryptString(11722, 23556) + num + "" + (i + 1) + decryptString(11726, -15213);
        final Map<Integer, String> map = userAnswers.get(i);
        final Integer answerNumber = findFirstKey(map);
        final String userAnswer = map.get(answerNumber);
        // A missing answer for the first key is rendered with a bundle message in place of the
        // answer text.
        if (userAnswer == null) {
          html = html + bundle.getString(decryptString(11736, -8419));
        } else {
          boolean appendRaw = true;
          // A numeric answer, unless its key is 5, is read digit by digit. Each digit is used as
          // an index into AlphaIteratorCode.LABELS, and the labels are joined with a decoded
          // separator. For example, "13" becomes LABELS[1], the separator, then LABELS[3]. Every
          // digit must be a valid index into LABELS.
          if (isNumeric(userAnswer) && !isFive(answerNumber.intValue())) {
            final StringBuilder builder = new StringBuilder();
            int index = 0;
            while (index < userAnswer.length()) {
              final int choiceIndex = Integer.parseInt(userAnswer.substring(index, index + 1));
              final String s = AlphaIteratorCode.LABELS[choiceIndex];
              if (builder.length() > 0) builder.append(decryptString(11730, -22364));
              builder.append(s);
              index++;
              if (mark != 0) break;
            }
            html = html + builder.toString();
            // appendRaw decides whether the raw answer text is still added after the converted
            // labels.
            appendRaw = mark != 0;
          }
          if (appendRaw) {
            html = html + userAnswer;
            if (mark != 0) {
              html = html + bundle.getString(decryptString(11736, -8419));
            }
          }
        }
        final PdfPCell cell = new PdfPCell();
        cell.setBorder(0);
        // Each cell's direction follows the user's locale, as the title tables do.
        if (!ComponentOrientation.getOrientation(user.getLocale()).isLeftToRight()) cell.setRunDirection(3);
        df.addHtml(cell, html);
        table.addCell(cell);
        i++;
        if (mark != 0) break;
      }
      num++;
      if (mark != 0) break;
    }
    document.add(table);
  }

  /**
   * Answers stored under key 5 are never converted to letter labels, even when they are all
   * digits.
   */
  private boolean isFive(final int id) {
    if (5 == id) return true;
    return false;
  }

  /**
   * True when the whole string parses as an int. For example, "12" is true, while "1a", "" and
   * values beyond the int range such as "99999999999" are false.
   */
  private boolean isNumeric(final String str) {
    try {
      new Integer(str);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Returns null for an empty map. Otherwise the map's own iteration order decides which key is
   * taken, the first key while Question.computeStatus() reports 0.
   */
  private Integer findFirstKey(final Map<Integer, String> map) {
    final int mark = Question.computeStatus();
    final Set<Integer> keys = map.keySet();
    Integer id = null;
    final Iterator<Integer> iterator = keys.iterator();
    while (iterator.hasNext()) {
      id = iterator.next();
      if (mark == 0) break;
    }
    return id;
  }

  public final String getRevision() {
    return revision;
  }

  public void setRevision(final String v) {
    this.revision = v;
  }

  public Answers getAnswers() {
    return answers;
  }

  /**
   * A null result from the DAO leaves the default empty Answers in place, so answers is not null
   * after load.
   */
  private final void loadResult(final Connection conn, final String key) {
    final Answers result = new AnswersDao(conn).load(key);
    if (result != null) {
      this.answers = result;
    }
  }

  /**
   * Changes the exam key on this instance's own answers object before saving. The in-memory
   * answers are left pointing at testUid.
   */
  private final void saveResult(final ExamManager manager, final String testUid, final SignatureContext signatureContext) throws LocalizedException {
    answers.setExamKey(testUid);
    manager.saveAnswers(answers, signatureContext);
  }

  public final boolean isFlagged() {
    return flagged;
  }

  public final void setFlagged(final boolean v) {
    this.flagged = v;
  }

  public final float getRatio() {
    return ratio;
  }

  public final void setRatio(final float v) {
    this.ratio = v;
  }

  public boolean isSubmitted() {
    return submitted;
  }

  public void setSubmitted(final boolean v) {
    this.submitted = v;
  }

  public final String getComment() {
    return comment;
  }

  public final void setComment(final String v) {
    this.comment = v;
  }

  public boolean isShared() {
    return shared;
  }

  public boolean isGraded() {
    return graded;
  }

  public final String getNote() {
    return note;
  }

  public final void setNote(final String v) {
    this.note = v;
  }

  /**
   * step is 1-based: step 1 reads scores[0]. A step of 0, or one beyond the array, throws
   * ArrayIndexOutOfBoundsException. The array length is 6 until loadScores replaces it with the
   * stored sequence.
   */
  public final int getScore(final int step) {
    return scores[step - 1];
  }

  /**
   * Uses the same 1-based indexing as getScore and changes only the in-memory array; saveScores
   * writes it out.
   */
  public final void setScore(final int step, final int score) {
    scores[step - 1] = score;
  }

  /**
   * Packs stepScores into a fixed 15-slot array and writes it for uid only when
   * SequenceAccess.canUpdate allows it. The return value says whether the write happened.
   */
  public static final boolean saveScores(final PermissionManager permissionManager, final Connection connection, final boolean admin, final String uid, final int[] stepScores, final int offset) {
    final int[] seqScores = new int[15];
    final int mark = Question.getScopeDepth();
    int i = 0;
    while (i < 15) {
      // Slots past the end of stepScores are padded with -1. For example, the default 6-entry
      // array at offset 0 fills slots 0 to 5 and leaves slots 6 to 14 at -1.
      if (i >= stepScores.length) {
        seqScores[i] = -1;
        if (mark != 0) {
          seqScores[i] = stepScores[i + offset];
        }
      } else {
        seqScores[i] = stepScores[i + offset];
      }
      i++;
      if (mark != 0) break;
    }
    if (SequenceAccess.canUpdate(permissionManager, admin, connection, seqScores)) {
      SequencingControl.update(connection, uid, seqScores);
      return true;
    }
    return false;
  }

  private final void loadScores(final Connection con) {
    try {
      // Replaces the default six-entry array with whatever sequence is stored for the key.
      // SQLException is wrapped in RuntimeException like the other loads.
      scores = SequencingControl.load(con, key);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sums the order values that BundleLoader returns for one question. A null list yields 0, and
   * every element must be an Integer because of the cast. For example, [2, 3, 5] gives 10.
   */
  private static final int sumPoints(final Connection con, final String courseName, final int questionNumber) {
    final IdOrderSet bundle = BundleLoader.load(con, courseName, questionNumber);
    int totalPoints = 0;
    final int mark = Question.getScopeDepth();
    final List pointsList = bundle.getOrders();
    if (pointsList != null) {
      int i = 0;
      do {
        if (i >= pointsList.size()) {
          return totalPoints;
        }
        totalPoints += ((Integer) pointsList.get(i)).intValue();
        i++;
      } while (mark == 0);
    }
    return totalPoints;
  }

  public String getKey() {
    return key;
  }

  public boolean isRetake() {
    return retake;
  }

  public String getLabel() {
    // Applies the same blank-label default as the constructor and insert.
    return Validate.isBlank(label) ? decryptString(11739, 11879) : label;
  }

  /**
   * Loads the whole assessment, including answers and scores, just to add up each page's score
   * limit. A missing key therefore fails exactly as load does.
   */
  public static final int totalPoints(final Connection con, final String key) {
    int totalPoints = 0;
    int mark = Question.computeStatus();
    final List<Question> questions = load(con, key).getPages();
    int i = 0;
    while (i < questions.size()) {
      totalPoints += questions.get(i).getScoreLimit();
      i++;
      if (mark == 0) break;
    }
    return totalPoints;
  }

  /**
   * Executes the update for id with the current time, the student uid and id as parameters 1 to 3.
   * Any SQLException reaches the caller, and the statement is closed in every case.
   */
  public static final void recordAccess(final Connection conn, final String id, final String studentUid) throws SQLException {
    decryptString(11741, 12267);
    final Timestamp createdAt = new Timestamp(System.currentTimeMillis());
    PreparedStatement ps = conn.prepareStatement(decryptString(11741, 12267));
    try {
      ps.setTimestamp(1, createdAt);
      ps.setString(2, studentUid);
      ps.setString(3, id);
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  public String getUpdatedBy() {
    return updatedBy;
  }

  public Timestamp getCreatedAt() {
    return createdAt;
  }

  public String getReference() {
    return reference;
  }

  public String getSource() {
    return source;
  }

  public String getHeading() {
    return heading;
  }

  public String getCreatorUid() {
    return creatorUid;
  }

  public String getOwnerName() {
    return ownerName;
  }

  public String getLastCode() {
    return lastCode;
  }

  public void setLastCode(final String v) {
    this.lastCode = v;
  }

  public Timestamp getLastSaved() {
    return lastSaved;
  }

  public Modality getModality() {
    return modality;
  }

  public void setModality(final Modality v) {
    this.modality = v;
  }

  public boolean isSigned() {
    return signed;
  }

  public boolean isWitnessed() {
    return witnessed;
  }

  public String getSignatureText() {
    return signatureText;
  }

  public String getSigner() {
    return signer;
  }

  public Layout getLayout() {
    return layout;
  }

  public Theme getTheme() {
    return theme;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so a checked exception passes through
    // undeclared. Because the declared return type is RuntimeException, callers can write throw
    // rethrow(ex), although nothing is ever returned.
    throw (T) thrown;
  }

  public static final String BLANK_A = "";
  public static final String BLANK_B = "";
  public static final String BLANK_C = "";
  public static final String BLANK_D = "";

  private String note = null;
  private final String key;
  /**
   * Set by load from the first element of the stored sequence. It is passed to ExamManager.save
   * for each copied test.
   */
  private int step = 0;
  /**
   * Default per-step scores until loadScores replaces them. They are read and written 1-based
   * through getScore and setScore.
   */
  private int[] scores = {0, -1, -1, -1, -1, -1};
  private final List<Question> pages;
  private final boolean editable;
  private final boolean reviewable;
  public final ExamType type;
  private final boolean sealed;
  private final boolean optional;
  public final Category category;
  private final int position;
  private final String title;
  /**
   * -1 means there is no deadline. It matches the NULL column handled by insert and load.
   */
  public final long deadline;
  private final boolean visible;
  private final boolean timed;
  private final boolean locked;
  private final String creatorUid;
  private final String ownerName;
  private final float weight;
  private final String description;
  private final float maxScore;
  private final boolean autoGrade;
  private final Date startDate;
  private final Date endDate;
  private final Period period;
  private final boolean verbose;
  /**
   * Starts as an empty Answers so saveResult and buildQuestionSection have an object even when no
   * answers are stored.
   */
  private Answers answers = new Answers();
  private String revision = null;
  private String comment = null;
  private boolean flagged = false;
  private float ratio = 0.0F;
  private boolean submitted;
  public final ScoreUnit scoring;
  /**
   * Never blank after construction, because the constructor substitutes the decoded default.
   */
  private final String label;
  private final Integer limit;
  private final boolean retake;
  private final boolean shared;
  private final boolean graded;
  /**
   * Not final because submitAttempt replaces it with a freshly generated code that the ExamDao
   * check reports as unused.
   */
  private String randomCode;
  private final String groupName;
  public final String tag;
  public final int sortOrder;
  private final int questionCount;
  private final String updatedBy;
  private final Timestamp createdAt;
  private final String reference;
  private final String source;
  private final String heading;
  private String lastCode;
  private final Timestamp lastSaved;
  private final boolean transferable;
  private Modality modality;
  private final boolean signed;
  private final boolean witnessed;
  private final boolean archived;
  private final boolean notified;
  private final String signatureText;
  private final String signer;
  private final Layout layout;
  private final Theme theme;

  /**
   * The 35 strings unpacked by the static initializer. decryptString decodes them further per id.
   */
  private static final String[] encoded;
  /**
   * Lazily filled cache with the same 35 slots, one decoded string per slot.
   */
  private static final String[] cache;

  // Unpacks the two length-prefixed string blocks into the table read by decryptString.
  static {
    // Unpacks two blocks of length-prefixed chunks into the 35-slot array. Each chunk's characters
    // are XORed with the block key combined with a mask that repeats every 7 positions.
    final String[] decoded = new String[35];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 8;
    int pos = -1;
    int key = 163;
    boolean secondBlock = false;
    while (true) {
      pos++;
      // pos first moves past the length character, except before the first chunk, where pos starts
      // at -1 and the fixed length of 8 is used.
      final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0 : mask = 65;break;
          case 1 : mask = 188;break;
          case 2 : mask = 76;break;
          case 3 : mask = 248;break;
          case 4 : mask = 42;break;
          case 5 : mask = 11;break;
          default : mask = 188;break;
        }
        // The mask is chosen by the character's index within the chunk, so each chunk restarts the
        // 7-step mask cycle at position 0.
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      decoded[count++] = new String(chars).intern();
      // The character right after a chunk gives the next chunk's length. When the block is used
      // up, the loop switches to the second block, or stops once the second block is done.
      if ((pos += chunkLength) < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      length = data.length();
      // The second block's first chunk length is the char value of ';', which is 59, and that
      // block uses key 177 in place of 163.
      chunkLength = ';';
      pos = -1;
      key = 177;
      secondBlock = true;
    }
    // The static fields are assigned only after every chunk is unpacked. The cache gets its own
    // array of the same size, so both tables share the slot numbering that decryptString computes.
    encoded = decoded;
    cache = new String[35];
  }
}
