/*
 * Models one assessment question: its layout, scoring settings, time limit, stored answer rows and
 * a map of dynamic attributes looked up by the question's code through ExamStructureDao.
 * computeScore and applyWeight turn the weight mode into a number, either the fixed score or the
 * summed weights of the question's page. saveAll and saveWithSignature each first persist a
 * renamed copy through AssessmentRepository and then call saveChanges. Depending on the enabled
 * flag, saveChanges writes the stored rows through SignoffWriter, writes freshly loaded rows from
 * AnswerLoader, or only rebinds assignment signatures. renderAnswers draws the stored rows of a
 * disabled question into a PDF document, and a static scope depth is shared by every instance.
 */
package com.lorlator.appl.ar.assessment;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.assessment.AnswerLoader;
import com.lorlator.appl.assessment.AnswerSaveException;
import com.lorlator.appl.assessment.AssessmentRepository;
import com.lorlator.appl.assessment.PageItem;
import com.lorlator.appl.assessment.PageSet;
import com.lorlator.appl.assessment.ProcessingException;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.assessment.ScoringMode;
import com.lorlator.appl.assessment.ValidationException;
import com.lorlator.appl.ar.permissions.AssignmentDao;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSource;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.AssessmentContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.signoff.answers.SignoffWriter;
import com.lorlator.dao.exam.ExamStructureDao;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;

public final class Question
  implements AttributeSource
{
  public static final int TYPE_NONE = 0;
  public static final int TYPE_SINGLE = 1;
  /**
   * TYPE_DEFAULT has the same value 1 as TYPE_SINGLE, so a stored 1 cannot tell the two apart.
   */
  public static final int TYPE_DEFAULT = 1;
  public static final int TYPE_MULTIPLE = 3;
  public static final int TYPE_TEXT = 4;
  public static final int TYPE_MATRIX = 5;
  public static final int ORDER_FIXED = 1;
  public static final int ORDER_RANDOM = 2;
  public static final int MAX_ANSWERS = 10;
  /**
   * Shared single instances for Guava filtering and mapping; each holds no state, so one object
   * serves every caller.
   */
  public static final Predicate<Question> ENABLED_PREDICATE = new QuestionEnabledPredicate();
  public static final Function<Question, Integer> POSITION_FUNCTION = new QuestionPositionFunction();
  public static final Function<Question, String> CODE_FUNCTION = new QuestionCodeFunction();
  private String name;
  private String code;
  private int position;
  private int rowCount;
  private int columnCount;
  @Deprecated
  private String legacyLabel;
  @Deprecated
  private String label;
  private boolean enabled;
  /**
   * Rows written by saveAnswers and drawn by renderAnswers; the constructor does not set this, so
   * it stays null until setAnswers is called.
   */
  private List<PdfRow> answers;
  private ScoreUnit scoring;
  private int sequence;
  private float score;
  private boolean required;
  private ScoringMode weightMode;
  private TimeLimitMode timeLimitMode;
  private int timeLimit;
  private float weight;
  private int scoreLimit;
  /**
   * Null until loadAttributes or setAttributes runs; getAttributeValue and createAttribute
   * dereference it, so one of those must come first.
   */
  private Map<String, String> attributes;
  /**
   * Static, so one value is shared by every Question and every thread; computeStatus reads it.
   */
  private static int scopeDepth = 0;
  
  /**
   * After assignment the time limit is normalised the same way setTimeLimit does it, so timeLimit
   * is never negative and is 0 whenever the mode carries no limit; code, answers and attributes
   * are left unset.
   */
  public Question(String name, int position, int rowCount, int columnCount, String legacyLabel, String label, int scoreLimit, boolean enabled, float weight, float score, ScoreUnit scoring, int sequence, boolean required, ScoringMode weightMode, int timeLimit, TimeLimitMode timeLimitMode)
  {
    this.name = name;
    this.position = position;
    this.rowCount = rowCount;
    this.columnCount = columnCount;
    this.legacyLabel = legacyLabel;
    this.label = label;
    this.scoreLimit = scoreLimit;
    this.weight = weight;
    this.enabled = enabled;
    this.score = score;
    this.scoring = scoring;
    this.sequence = sequence;
    this.required = required;
    this.weightMode = weightMode;
    this.timeLimit = timeLimit;
    this.timeLimitMode = timeLimitMode;
    // For example, a limit of -5 becomes 0.
    if (this.timeLimit < 0) {
      this.timeLimit = 0;
    }
    // Even a positive limit such as 60 drops to 0 for these two modes, so getTimeLimit reports 0
    // rather than a leftover value.
    if ((this.timeLimitMode == TimeLimitMode.NO_TIME_LIMIT) || (this.timeLimitMode == TimeLimitMode.NOT_APPLY)) {
      this.timeLimit = 0;
    }
  }
  
  public final int getRowCount()
  {
    return rowCount;
  }
  
  public final int getColumnCount()
  {
    return columnCount;
  }
  
  @Deprecated
  public final String getLegacyLabel()
  {
    return legacyLabel;
  }
  
  @Deprecated
  public final String getLabel()
  {
    // A null label comes back as an empty string, so callers can use it without a null check.
    if (label == null) {
      return "";
    }
    return label;
  }
  
  public final int getScoreLimit()
  {
    return scoreLimit;
  }
  
  /**
   * Only a strictly positive weight counts; 0 or any negative weight reads as unweighted.
   */
  public final boolean isWeighted()
  {
    return weight > 0.0F;
  }
  
  @Override
  public DynamicAttribute createAttribute(String key)
  {
    // The value goes through getAttributeValue, so a key with no entry yields an attribute holding
    // an empty string.
    return new DynamicAttribute(key, getAttributeValue(key), null);
  }
  
  public String getAttributeValue(String key)
  {
    // Missing keys and keys mapped to null both come back as an empty string.
    String value = attributes.get(key);
    if (value == null) {
      return "";
    }
    return value;
  }
  
  @Override
  public void loadAttributes(Connection connection)
  {
    // Replaces the whole map with whatever the DAO returns for this question's code, dropping any
    // map set earlier.
    ExamStructureDao dao = new ExamStructureDao(connection);
    attributes = dao.findAttributes(getCode());
  }
  
  public void setAttributes(Map<String, String> attributes)
  {
    this.attributes = attributes;
  }
  
  public Map<String, String> getAttributes()
  {
    return attributes;
  }
  
  /**
   * When the question is enabled and the mode is not SAME_WEIGHT, pages must be ordered so that
   * index position - 1 is this question's page, with position from 1 to pages.size(); otherwise
   * the list lookup throws IndexOutOfBoundsException.
   */
  public float computeScore(List<PageSet> pages)
  {
    float result = score;
    // A disabled question keeps its fixed score whatever the weight mode.
    if (!enabled) {
      return result;
    }
    // Under SAME_WEIGHT the fixed score is kept; any other mode, a null mode included, takes the
    // page sum.
    if (ScoringMode.SAME_WEIGHT.equals(weightMode)) {
      result = score;
    } else {
      // the score of an enabled question is the summed weight of its page
      result = totalWeight(pages.get(position - 1).toPageArray());
    }
    return result;
  }
  
  /**
   * Plain sum of item weights, e.g. items weighing 1.5, 2 and 0.5 give 4.0; an empty array gives
   * 0.
   */
  private static final float totalWeight(PageItem[] items)
  {
    float total = 0.0F;
    for (int index = 0; index < items.length; index++) {
      total += items[index].getWeight();
    }
    return total;
  }
  
  /**
   * Persists a copy under targetName, then calls saveChanges without regeneration, so an enabled
   * question only has its assignment signatures rebound while a disabled one rewrites its stored
   * rows.
   */
  public void saveAll(Connection connection, String targetName, boolean randomize, Timestamp asOf, AssessmentContext context, SignatureContext signatureContext, Collection<String> ids)
    throws AnswerSaveException
  {
    saveCopy(connection, targetName, context, signatureContext);
    saveChanges(connection, targetName, false, randomize, asOf, context, ids);
  }
  
  /**
   * The copy keeps every setting of this question except the name. For an enabled question the
   * attributes are first reloaded from the database, which also replaces this question's own map,
   * and the copy then shares that same map object.
   */
  public void saveCopy(Connection connection, String targetName, AssessmentContext context, SignatureContext signatureContext)
  {
    try
    {
      Question copy = new Question(targetName, position, rowCount, columnCount, legacyLabel, label, scoreLimit, enabled, weight, score, scoring, sequence, required, weightMode, timeLimit, timeLimitMode);
      if (isEnabled())
      {
        loadAttributes(connection);
        copy.setAttributes(getAttributes());
      }
      AssessmentRepository repository = new AssessmentRepository(connection, context, null, null);
      repository.save(copy, signatureContext);
    }
    catch (MessageException e)
    {
      // A MessageException is logged at ERROR and rethrown unchecked, so callers see a
      // RuntimeException and, inside saveAll, saveChanges is never reached.
      LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Unlike saveCopy, the copy is always stored disabled. The later saveChanges call regenerates,
   * so an enabled question gets a fresh answer set from AnswerLoader while a disabled one writes
   * its stored rows.
   */
  public void saveWithSignature(Connection connection, String targetName, boolean randomize, Timestamp asOf, AssessmentContext context, ESignatureContext signatureContext, Collection<String> ids)
    throws AnswerSaveException
  {
    try
    {
      AssessmentRepository repository = new AssessmentRepository(connection, context, null, null);
      // Required is forced true only when this question is enabled and randomize is true; in every
      // other case the copy inherits required.
      Question copy = new Question(targetName, position, rowCount, columnCount, legacyLabel, label, scoreLimit, false, weight, score, scoring, sequence, (enabled) && (randomize) ? true : required, weightMode, timeLimit, timeLimitMode);
      if (enabled)
      {
        loadAttributes(connection);
        copy.setAttributes(getAttributes());
      }
      repository.save(copy, signatureContext);
    }
    catch (MessageException e)
    {
      LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
      throw new RuntimeException(e);
    }
    // Runs outside the try, so a failed repository save ends the method with a RuntimeException
    // before any answers are written.
    saveChanges(connection, targetName, true, randomize, asOf, context, ids);
  }
  
  /**
   * The branch follows this question's enabled flag, not the copy's; randomize, asOf and ids take
   * effect only in the regenerate branch.
   */
  public void saveChanges(Connection connection, String targetName, boolean regenerate, boolean randomize, Timestamp asOf, AssessmentContext context, Collection<String> ids)
    throws AnswerSaveException
  {
    // disabled questions keep their own answers; enabled ones either draw new answers or only rebind
    if (!enabled)
    {
      saveAnswers(connection, targetName, answers, context);
    }
    else if (regenerate)
    {
      saveAnswers(connection, targetName, loadAnswers(connection, randomize, asOf, ids), context);
    }
    else
    {
      saveBindings(connection, targetName);
    }
  }
  
  /**
   * A null list writes nothing. Otherwise each row is written under this question's position with
   * a 1-based ordinal, so three rows go out as ordinals 1, 2 and 3 in list order.
   */
  public final void saveAnswers(Connection connection, String targetName, List<PdfRow> rows, AssessmentContext context)
  {
    if (rows == null) {
      return;
    }
    for (int i = 0; i < rows.size(); i++)
    {
      PdfRow row = rows.get(i);
      SignoffWriter.write(connection, context, targetName, position, i + 1, row.key, row.indent, row.leftMargin, row.rightMargin, row.lineCount);
    }
  }
  
  private final void saveBindings(Connection connection, String targetName)
  {
    AssignmentDao assignmentDao = AssignmentDao.forAssessment(connection, name, position);
    // Assignments are looked up by this question's name and position, and their signature for
    // targetName is updated with a context created from a null argument.
    assignmentDao.updateSignature(connection, targetName, ESignatureContext.create((String) null));
  }
  
  private final List<PdfRow> loadAnswers(Connection connection, boolean randomize, Timestamp asOf, Collection<String> ids)
    throws AnswerSaveException
  {
    // A new unseeded Random is made on each call, so two randomized loads can produce different
    // answer sets.
    return AnswerLoader.load(connection, name, position, new Random(), randomize, asOf, ids);
  }
  
  /**
   * Returns one single-entry map per stored row, in row order, keyed by the row's indent and
   * holding the text renderCell produced; answers must be non-null.
   */
  final List<Map<Integer, String>> renderAnswers(Connection connection, ResourceBundle bundle, Locale locale, Document document, int questionNumber, ServletContext servletContext, DocumentFooterWriter writer, boolean printAnswers, ContextManager contextManager, UserSession session, List<String> labels)
    throws DocumentException, ValidationException, ProcessingException
  {
    List<Map<Integer, String>> rendered = new ArrayList<>();
    // Enabled questions are rejected with a ProcessingException before anything is added to the
    // document.
    if (isEnabled()) {
      throw new ProcessingException();
    }
    // The index is 1-based because renderCell receives it as the answer's number, and each row is
    // preceded by a spacer of 12.0.
    for (int i = 1; i <= answers.size(); i++)
    {
      PdfRow row = answers.get(i - 1);
      document.add(writer.createSpacer(12.0F));
      String text = row.renderCell(connection, bundle, locale, document, questionNumber, i, servletContext, writer, printAnswers, contextManager, session, labels);
      Map<Integer, String> cell = new HashMap<>();
      // Rows sharing an indent still give separate entries in the result, since a new map is made
      // for each row.
      cell.put(row.indent, text);
      rendered.add(cell);
    }
    return rendered;
  }
  
  public final ScoreUnit getScoring()
  {
    return scoring;
  }
  
  public final void setScoring(ScoreUnit scoring)
  {
    this.scoring = scoring;
  }
  
  public final float getScore()
  {
    return score;
  }
  
  public final void setScore(float score)
  {
    this.score = score;
  }
  
  public final List<PdfRow> getAnswers()
  {
    return answers;
  }
  
  public final void setAnswers(List<PdfRow> answers)
  {
    this.answers = answers;
  }
  
  public final boolean isEnabled()
  {
    return enabled;
  }
  
  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public final float getWeight()
  {
    return weight;
  }
  
  public final void setWeight(float weight)
  {
    this.weight = weight;
  }
  
  public final int getPosition()
  {
    return position;
  }
  
  public final void setPosition(int position)
  {
    this.position = position;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final void setName(String name)
  {
    this.name = name;
  }
  
  public final int getSequence()
  {
    return sequence;
  }
  
  public final void setSequence(int sequence)
  {
    this.sequence = sequence;
  }
  
  public final void setLabel(String label)
  {
    this.label = label;
  }
  
  public final void setRowCount(int rowCount)
  {
    this.rowCount = rowCount;
  }
  
  public final void setColumnCount(int columnCount)
  {
    this.columnCount = columnCount;
  }
  
  public final void setScoreLimit(int scoreLimit)
  {
    this.scoreLimit = scoreLimit;
  }
  
  public final void setLegacyLabel(String legacyLabel)
  {
    this.legacyLabel = legacyLabel;
  }
  
  public final boolean isRequired()
  {
    return required;
  }
  
  public final void setRequired(boolean required)
  {
    this.required = required;
  }
  
  public final void setWeightMode(ScoringMode weightMode)
  {
    this.weightMode = weightMode;
  }
  
  public final ScoringMode getWeightMode()
  {
    return weightMode;
  }
  
  public final TimeLimitMode getTimeLimitMode()
  {
    return timeLimitMode;
  }
  
  public final int getTimeLimit()
  {
    return timeLimit;
  }
  
  /**
   * Returns 0 for a non-positive limit or for NOT_APPLY; otherwise the limit times 1000, e.g. 90
   * gives 90000.
   */
  public final int getTimeLimitMillis()
  {
    if (timeLimit <= 0) {
      return 0;
    }
    if (timeLimitMode == TimeLimitMode.NOT_APPLY) {
      return 0;
    }
    return 1000 * timeLimit;
  }
  
  /**
   * Same normalisation as the constructor: a negative limit becomes 0, and NOT_APPLY or
   * NO_TIME_LIMIT store 0 whatever limit is passed. Only this method and the constructor assign
   * timeLimit, so the rule holds for every instance.
   */
  public final void setTimeLimit(TimeLimitMode mode, int limit)
  {
    if (limit < 0) {
      limit = 0;
    }
    timeLimitMode = mode;
    if ((timeLimitMode == TimeLimitMode.NOT_APPLY) || (timeLimitMode == TimeLimitMode.NO_TIME_LIMIT)) {
      timeLimit = 0;
    } else {
      timeLimit = limit;
    }
  }
  
  /**
   * Under SAME_WEIGHT every value maps to 1.0, e.g. 2.5 gives 1.0; any other mode, a null one
   * included, returns the value unchanged.
   */
  public final float applyWeight(float value)
  {
    if (ScoringMode.SAME_WEIGHT.equals(weightMode)) {
      return 1.0F;
    }
    return value;
  }
  
  public String getCode()
  {
    return code;
  }
  
  public void setCode(String code)
  {
    this.code = code;
  }
  
  public static void setScopeDepth(int depth)
  {
    scopeDepth = depth;
  }
  
  public static int getScopeDepth()
  {
    return scopeDepth;
  }
  
  /**
   * Returns 81 when the shared scope depth is 0 and 0 for any other depth, negatives included.
   */
  public static int computeStatus()
  {
    if (getScopeDepth() == 0) {
      return 81;
    }
    return 0;
  }
}
