package com.lorlator.tx.test.deliver;

import com.google.common.base.Strings;
import com.google.common.html.HtmlEscapers;
import com.google.common.net.UrlEscapers;
import com.lorlator.aicc.data.format.CompletionMapper;
import com.lorlator.appl.quiz.AssessmentAttempt;
import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.quiz.GradingMode;
import com.lorlator.appl.assessment.ItemList;
import com.lorlator.appl.assessment.QuizItem;
import com.lorlator.appl.assessment.result.ItemRecord;
import com.lorlator.appl.exam.result.SubmissionDao;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.review.action.ReviewAction;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.db.params.ResultSetExtractors;
import com.lorlator.db.params.StringParam;
import com.lorlator.html.HtmlHelper;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.persistence.DataAccessFactory;
import com.lorlator.db.Query2;
import com.lorlator.tracking.result.status.Outcome;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.txserver.LicenseChecker;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.JQuery;
import com.lorlator.util.Values;
import com.lorlator.view.MessageView;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.button.Alignment;
import com.lorlator.view.component.button.IconButton;
import com.lorlator.view.component.event.EventBinding;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.widget.HeaderCell;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.BlockQuote;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Center;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Em;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Strong;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public final class ShowResult
  implements Transaction
{
  private static final String firstLabel;
  private static final String secondLabel;
  private final String endpointUrl = decryptString(28335, 18466);
  private static final String[] encryptedStrings;
  private static final String[] decodedStrings;

  // Unpacks the string table read by decryptString
  static {
    String[] strings = new String[139];
    int count = 0;
    String packed = "";
    int packedLength = ""
      .length();
    char segmentLength = '\u001a';
    int position = -1;
    decode:
    while (true) {
      int key = 167;
      position++;
      String segment = packed.substring(position, position + segmentLength);
      int stage = -1;
      while (true) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0: mask = 47; break;
            case 1: mask = 185; break;
            case 2: mask = 40; break;
            case 3: mask = 92; break;
            case 4: mask = 6; break;
            case 5: mask = 202; break;
            default: mask = 154; break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        String value = new String(chars).intern();
        if (stage == 0) {
          strings[count++] = value;
          if ((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
          }
          else {
            break decode;
          }
        }
        else {
          strings[count++] = value;
          if ((position += segmentLength) < packedLength) {
            segmentLength = packed.charAt(position);
            continue decode;
          }
          packed = "";
          packedLength = ""
            .length();
          segmentLength = '\u0006';
          position = -1;
        }
        key = 145;
        position++;
        segment = packed.substring(position, position + segmentLength);
        stage = 0;
      }
    }
    encryptedStrings = strings;
    decodedStrings = new String[139];
    firstLabel = decryptString(28378, -3377);
    secondLabel = decryptString(28294, 29615);
  }

  @Override
  public final void execute(TransactionContext context)
  {
    if (context.getContextManager().getAttemptCache().getAttempt(context.getUserSession().getAttemptKey()) == null)
    {
      context.setView(MessageView.create(decryptString(28347, -13766), false));
      return;
    }

    if (LicenseChecker.getLicenseKeys().length > 0)
    {
      renderDetails(context);
      return;
    }

    renderPage(context);
  }

  private static final int roundMillisToSeconds(long millis)
  {
    return
      (int)((millis / 1000L % 2L == 0L ? 1 : 0) != 0 ? (
        millis + 499L) / 1000L : (
        millis + 500L) / 1000L);
  }

  final void renderPage(TransactionContext context)
  {
    StringBuilder pageBuffer = context.getPageBuffer();

    Div div = new Div();
    div.setID(decryptString(28312, -7719));

    div.addElement(buildResultBody(context));

    includeScripts(context);

    HtmlBuffer.appendDocumentStart(pageBuffer);
    HtmlBuffer.appendStyles(pageBuffer);
    HtmlBuffer.appendBodyStart(pageBuffer);

    pageBuffer.append(div);

    pageBuffer.append(decryptString(28291, 22537));
  }

  private String buildResultBody(TransactionContext context)
  {
    StringBuilder builder = new StringBuilder();

    ContextManager appContext = context.getContextManager();

    UserSession userSession = context.getUserSession();

    boolean showNotice = context.getYnParameter(decryptString(28268, 14963));
    boolean noticeAccepted = context.getYnParameter(decryptString(28313, -22307));
    boolean previewMode = context.getYnParameter(decryptString(28329, 7354));
    boolean forwardFlag = context.getYnParameter(decryptString(28342, 9070), false);

    int questionTotal = 0;
    int correctTotal = 0;

    float maxScoreTotal = 0.0F;
    float scoreTotal = 0.0F;
    long durationTotal = 0L;
    int sectionCount = 0;

    AssessmentAttempt attempt = appContext.getAttemptCache().getAttempt(context.getUserSession().getAttemptKey());

    int supervisorAssessment = attempt.getTest().getExamType() == ExamType.SUPERVISOR_ASSESSMENT ? 1 : 0;
    String attemptId = attempt.getId();

    int showDuration = !appContext.getConfiguration().getAssessmentSettings().isDurationHidden() ? 1 : 0;

    attempt.getTest().writeHeader(context, null, getHeaderKey(), decryptString(28308, 16697));

    boolean submissionPending = attempt.isSubmissionPending();

    Connection connection = context.getConnection();

    boolean pending = hasPendingAttempt(attemptId, connection);
    boolean completed = hasCompletedAttempt(attemptId, connection);

    float scoreRatio = 0.0F;
    float scoreScale = attempt.getTest().getScale();
    GradingMode gradingMode = attempt.getTest().getGradingMode();

    if (!appContext.getConfiguration().getAssessmentSettings().isSimpleResultMode()) {
      if (attempt.getTest().isResultVisible()) {
        H2 heading = new H2().addElement(context.getResourceString(supervisorAssessment != 0
          ? decryptString(28409, -306) : decryptString(28320, 28290)));

        builder.append(heading);
        builder.append(HtmlHelper.createTextParagraph(context.getResourceString(supervisorAssessment != 0
          ? decryptString(28360, -134) : decryptString(28318, 20464))));

        List<ItemRecord> records = ItemRecord.listFor(connection, attempt);

        for (ItemRecord record : records) {
          sectionCount++;
          int sectionNumber = record.getSectionNumber();
          int questions = record.getQuestionCount();
          int correct = record.getCorrectCount();
          float score = record.getScore();
          float maxScore = record.getMaxScore();

          long duration;
          int durationSeconds;
          if (attempt.usesRecordedDuration()) {
            duration = record.getDuration();
            durationSeconds = roundMillisToSeconds(duration);
          }
          else {
            duration = record.getEndTime() - record.getStartTime();

            if ((attempt.getTest().getTimeLimit() != -1L) && (duration > attempt.getTest().getTimeLimit())) {
              duration = attempt.getTest().getTimeLimit();
            }
            else if ((attempt.getTest().getMaxDuration() != 0) && (duration > attempt.getTest().getMaxDuration())) {
              duration = attempt.getTest().getMaxDuration();
            }

            durationSeconds = roundMillisToSeconds(duration);
          }

          if (sectionCount == 1) {
            String resourceString = context.getResourceString(supervisorAssessment != 0
              ? decryptString(28257, 15864) : decryptString(28297, 9123));
            String sectionTitle = !pending && !completed ? resourceString
              : resourceString + " " + context.getResourceString(decryptString(28371, -23724));

            builder.append(new H3(sectionTitle));
            builder.append(decryptString(28393, -27290));

            builder.append(decryptString(28327, -1927)).append(decryptString(28396, 16321)).append(decryptString(28367, -17525));

            builder.append(decryptString(28267, -30882))
              .append(new HeaderCell(context.getResourceString(decryptString(28403, 5598))));

            builder.append(new HeaderCell(context.getResourceString(decryptString(28322, 12831))));

            if (!userSession.isCompactView()) {
              builder.append(new HeaderCell(context.getResourceString(decryptString(28259, -2953))));
            }

            builder.append(new HeaderCell(context.getResourceString(decryptString(28346, -13391))));
            if (!userSession.isCompactView()) {
              builder.append(new HeaderCell(context.getResourceString(decryptString(28386, -2319)))
                .setAlign(decryptString(28290, -28713)));
            }

            builder.append(new HeaderCell(context.getResourceString(decryptString(28293, 20074))));

            if (showDuration != 0) {
              builder.append(new HeaderCell(context.getResourceString(decryptString(28402, 13691))));
            }

            builder.append(decryptString(28337, 14498));
          }

          questionTotal += questions;
          correctTotal += correct;
          maxScoreTotal += maxScore;
          scoreTotal += score;
          durationTotal += duration;
          builder.append(decryptString(28395, 32643)).append(decryptString(28391, 14102))
            .append(decryptString(28359, 17469)).append(sectionNumber);

          builder.append(decryptString(28369, 14561)).append(decryptString(28391, 14102))
            .append(decryptString(28359, 17469))
            .append(attempt.getSections().get(sectionNumber - 1).getLocalizedTitle(attempt.getLearner()))
            .append(decryptString(28380, -11482));

          if (!userSession.isCompactView()) {
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469)).append(questions)
              .append(decryptString(28380, -11482));
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469)).append(correct)
              .append(decryptString(28380, -11482));
          }
          else {
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469)).append(correct + "" + questions)
              .append(decryptString(28380, -11482));
          }

          if (!userSession.isCompactView()) {
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469)).append(maxScore)
              .append(decryptString(28380, -11482));
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469));
            builder.append(new Em(Float.toString(score)))
              .append(decryptString(28380, -11482));
          }
          else {
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469));
            builder.append(new Em(Float.toString(score)) + "" + maxScore)
              .append(decryptString(28380, -11482));
          }

          if (showDuration != 0) {
            builder.append(decryptString(28315, 11588)).append(decryptString(28391, 14102))
              .append(decryptString(28359, 17469)).append(CompletionMapper.formatDuration(durationSeconds))
              .append(decryptString(28380, -11482));
          }

          builder.append(decryptString(28337, 14498));
        }
      }

      if (sectionCount > 0) {
        if (maxScoreTotal > 0.0F) {
          scoreRatio = scoreTotal / maxScoreTotal;

          if (scoreRatio < 0.0F) {
            scoreRatio = 0.0F;
          }
        }

        builder.append(decryptString(28382, -3264)).append(decryptString(28316, -14751))
          .append(decryptString(28357, 12971));

        builder.append(new Em(context.getResourceString(decryptString(28306, 27468))));
        builder.append(decryptString(28380, -11482));

        builder.append(decryptString(28353, 29981)).append(decryptString(28380, -11482));
        if (!userSession.isCompactView()) {
          builder.append(decryptString(28353, 29981)).append(questionTotal).append(decryptString(28380, -11482));
          builder.append(decryptString(28353, 29981)).append(correctTotal).append(decryptString(28380, -11482));
        }
        else {
          builder.append(decryptString(28353, 29981)).append(correctTotal + "" + questionTotal)
            .append(decryptString(28380, -11482));
        }

        String summary = NumberFormat.getNumberInstance(context.getLocale()).format(scoreTotal)
          + decryptString(28362, 1785)
          + AssessmentAttempt.formatScore(scoreRatio, gradingMode == GradingMode.PERCENTAGE, scoreScale)
          + decryptString(28307, 13316);

        if (!userSession.isCompactView()) {
          builder.append(decryptString(28353, 29981)).append(maxScoreTotal).append(decryptString(28380, -11482));
        }

        builder.append(new TD().setAlign(decryptString(28290, -28713)).addElement(new Em(summary)));

        if (showDuration != 0) {
          builder.append(new TD().setAlign(decryptString(28290, -28713))
            .addElement(CompletionMapper.formatDuration(roundMillisToSeconds(durationTotal)).toString()));
        }

        builder.append(decryptString(28354, -24829));
      }
    }

    if (attempt.getTest().getScoreGroupId() > 0) {
      builder.append(buildScoreTable(connection, context, attempt,
        context.getContextManager().getConfiguration().getAssessmentSettings().isSimpleResultMode()));
    }

    if ((attempt.getTest().isOutcomeShown()) && (attempt.getTest().isResultVisible()))
    {
      SubmissionDao submission = SubmissionDao.find(context.getConnection(), attemptId);

      if (submission == null) {
        builder.append("" + context.getResourceString(decryptString(28397, 17893)) + "");
      }
      else {
        Outcome outcome = submission.getResultOutcome();

        if (outcome == Outcome.PASSED) {
          builder.append(new B(context.getResourceString(supervisorAssessment != 0
            ? decryptString(28311, -21752) : decryptString(28388, -31747))));
        }
        else if (outcome == Outcome.FAILED) {
          builder.append(new B(context.getResourceString(supervisorAssessment != 0
            ? decryptString(28319, 15408) : decryptString(28383, 3622))));
        }
        else {
          builder.append("" + outcome.getLabel(context.getLocale()) + "");
        }
      }

      builder.append(decryptString(28392, 26010));
    }

    if (submissionPending) {
      SubmissionDao.markSubmitted(connection, attemptId,
        DataAccessFactory.getHandler(appContext, userSession.getLoginId()));
    }

    if (showNotice && noticeAccepted) {
      builder.append(new B(context.getResourceString(supervisorAssessment != 0
        ? decryptString(28325, -6383) : decryptString(28401, 2584))));
      builder.append(decryptString(28392, 26010));
    }
    else if (showNotice && !noticeAccepted) {
      builder.append(new B(context.getResourceString(decryptString(28390, -14387))));
      builder.append(decryptString(28392, 26010));
    }

    Div div = new Div();
    div.setClass(decryptString(28404, 26007));
    div.setID(decryptString(28414, -2191));
    if (submissionPending) {
      builder.append(new B(context.getResourceString(decryptString(28410, 7090))));
    }
    else if ((attempt.getTest().policy == ReviewPolicy.ALWAYS
        || attempt.getTest().policy == ReviewPolicy.IF_PASSED && attempt.getOutcome() == Outcome.PASSED)
        && attempt.getTest().isResultVisible())
    {
      List parameters = new ArrayList();
      parameters.add(new NameValuePair(decryptString(28329, 7354), Values.booleanToText(previewMode)));
      parameters.add(new NameValuePair(decryptString(28296, -20701), decryptString(28349, -25659)));
      parameters.add(new NameValuePair(decryptString(28406, 27246),
        UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(attemptId))));
      parameters.add(new NameValuePair(decryptString(28336, 19236),
        UrlEscapers.urlFormParameterEscaper().escape(
          Strings.nullToEmpty(context.getStringParameter(decryptString(28336, 19236))))));
      parameters.add(new NameValuePair(decryptString(28375, -18003),
        UrlEscapers.urlFormParameterEscaper().escape(
          Strings.nullToEmpty(context.getStringParameter(decryptString(28375, -18003))))));
      parameters.add(new NameValuePair(decryptString(28389, 15470), Values.booleanToText(forwardFlag)));
      if (previewMode) {
        parameters.add(new NameValuePair(decryptString(28385, -5394), attempt.getActivityId()));
        parameters.add(new NameValuePair(decryptString(28365, 28024), userSession.getToken(attempt.getActivityId())));
        parameters.add(new NameValuePair(decryptString(28341, -12818), ReviewAction.VIEW_EXAM_DETAIL.name()));
      }

      UrlBuilder urlBuilder = new UrlBuilder(this.endpointUrl, parameters);

      IconButton reviewButton = IconButton.create(decryptString(28300, 4277),
        context.getResourceString(decryptString(28314, -14016)));

      reviewButton.setAttribute(decryptString(28399, -26071), urlBuilder.toString());
      reviewButton.setAlignment(Alignment.LEFT);
      reviewButton.addEventBinding(new EventBinding(EventType.CLICK, decryptString(28376, 22830)));

      div.addElement(reviewButton.generate());
    }

    if (previewMode) {
      StringBuilder message = new StringBuilder();
      FormFields.appendMessage(message, context.getResourceString(decryptString(28366, 24014)), true, null, false, userSession);
      div.addElement(message.toString());
    }
    else {
      div.addElement(createButton(context.getBundle()));
    }

    builder.append(div);
    return builder.toString();
  }

  Button createButton(ResourceBundle bundle)
  {
    Button button = new Button();

    button.addElement(bundle.getString(decryptString(28269, 31870)));

    button.setID(decryptString(28358, -4327));

    button.setType(decryptString(28363, 2038));

    button.setClass(decryptString(28363, 2038));

    return button;
  }

  private String getHeaderKey()
  {
    return decryptString(28330, -27292);
  }

  private void includeScripts(TransactionContext context)
  {
    JQuery query = getConfiguredQuery();

    query.ui();

    context.getPageBuffer().append(query.getScripts(context));

    String[] scripts = {
      decryptString(28374, -2990),
      decryptString(28381, 14044),
      decryptString(28368, 32498),
      decryptString(28343, -20291) };

    int length = scripts.length;

    for (int i = 0; i < length; i++) {
      String script = scripts[i];
      HtmlBuffer.appendScript(context.getPageBuffer(), script, context.getBundle(),
        context.getContextManager().getInfo());
    }
  }

  protected final JQuery getConfiguredQuery()
  {
    JQuery query = newQuery();

    query.conditionizr();

    return query;
  }

  protected JQuery newQuery()
  {
    return JQuery.newInstanceWithCore();
  }

  private final void renderDetails(TransactionContext context)
  {
    ContextManager appContext = context.getContextManager();
    boolean previewMode = context.getYnParameter(decryptString(28329, 7354));

    UserSession userSession = context.getUserSession();

    StringBuilder pageBuffer = context.getPageBuffer();

    boolean showTotals = appContext.getConfiguration().getAssessmentSettings().isTotalsEnabled();

    float maxScoreTotal = 0.0F;
    float scoreTotal = 0.0F;

    AssessmentAttempt attempt = appContext.getAttemptCache().getAttempt(context.getUserSession().getAttemptKey());
    String attemptId = attempt.getId();

    attempt.getTest().writeTitle(context, null, getHeaderKey());

    includeScripts(context);

    HtmlBuffer.appendDocumentStart(pageBuffer);
    HtmlBuffer.appendStyles(pageBuffer);
    HtmlBuffer.appendBodyStart(pageBuffer);

    boolean submissionPending = attempt.isSubmissionPending();

    Connection connection = context.getConnection();

    float scoreRatio = 0.0F;

    SubmissionDao submission = SubmissionDao.find(connection, attemptId);
    Outcome overallOutcome = SubmissionDao.findOutcome(context.getConnection(), attemptId);

    UserName userName = UserName.lookup(connection, submission.getUserId());

    String firstName = userName == null ? "" : HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(userName.getFirstName()));
    String lastName = userName == null ? "" : HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(userName.getLastName()));

    List<ItemRecord> records = ItemRecord.listFor(connection, attempt);

    for (ItemRecord record : records)
    {
      maxScoreTotal += record.getMaxScore();
      scoreTotal += record.getScore();
    }

    if (maxScoreTotal > 0.0F) {
      scoreRatio = scoreTotal / maxScoreTotal;

      if (scoreRatio < 0.0F) {
        scoreRatio = 0.0F;
      }
    }

    pageBuffer.append(decryptString(28317, 29122));

    if (attempt.getTest().isResultVisible())
    {
      pageBuffer.append(new BlockQuote(new H2().addElement(
        new Center(context.getResourceString(decryptString(28320, 28290))))));
      pageBuffer.append(new BR());
      pageBuffer.append(new BR());

      pageBuffer.append(decryptString(28264, 22962)).append(decryptString(28407, 24605))
        .append(decryptString(28295, 28199)).append(decryptString(28309, -23249));

      pageBuffer.append(decryptString(28267, -30882))
        .append(new HeaderCell(new Strong(context.getResourceString(decryptString(28298, -19999)))).setColSpan(2));
      pageBuffer.append(decryptString(28256, -64));

      pageBuffer.append(decryptString(28267, -30882));
      pageBuffer.append(decryptString(28355, 8860)).append(decryptString(28295, 28199))
        .append(decryptString(28309, -23249));

      String learnerName = HtmlEscapers.htmlEscaper().escape(Strings.nullToEmpty(attempt.getLearner().getDisplayName()));

      pageBuffer.append(decryptString(28408, 29607));
      pageBuffer.append(context.getResourceString(decryptString(28288, -26879))).append("");
      pageBuffer.append(decryptString(28415, 17159));
      pageBuffer.append(decryptString(28299, -21754));
      pageBuffer.append(learnerName);
      pageBuffer.append(decryptString(28380, -11482));
      pageBuffer.append(decryptString(28337, 14498));
      pageBuffer.append(decryptString(28356, -1736));

      pageBuffer.append(decryptString(28267, -30882));
      pageBuffer.append(decryptString(28355, 8860)).append(decryptString(28295, 28199))
        .append(decryptString(28309, -23249));

      pageBuffer.append(decryptString(28408, 29607));
      pageBuffer.append(context.getResourceString(decryptString(28405, 12868))).append("");
      pageBuffer.append(decryptString(28415, 17159));
      pageBuffer.append(decryptString(28299, -21754));
      pageBuffer.append(submission.getSubmittedOn());
      pageBuffer.append(decryptString(28380, -11482));
      pageBuffer.append(decryptString(28337, 14498));
      pageBuffer.append(decryptString(28356, -1736));

      pageBuffer.append(decryptString(28334, -5567)).append(decryptString(28295, 28199))
        .append(decryptString(28309, -23249));
      pageBuffer.append(decryptString(28408, 29607));
      pageBuffer.append(context.getResourceString(decryptString(28301, -29504))).append("");
      pageBuffer.append(decryptString(28415, 17159));
      pageBuffer.append(decryptString(28299, -21754));
      pageBuffer.append(firstName);
      pageBuffer.append(" ");
      pageBuffer.append(lastName);
      pageBuffer.append(decryptString(28380, -11482));

      pageBuffer.append(decryptString(28256, -64));
      pageBuffer.append(decryptString(28267, -30882));
      pageBuffer.append(new HeaderCell(new Strong(context.getResourceString(decryptString(28377, 19193))
        + decryptString(28344, 20981) + learnerName)).setColSpan(2));

      pageBuffer.append(decryptString(28256, -64));

      String outcomeText = overallOutcome.getLabel(context.getLocale()).toUpperCase();

      if (overallOutcome == Outcome.FAILED) {
        outcomeText = decryptString(28310, -19719) + overallOutcome.getLabel(context.getLocale()).toUpperCase()
          + decryptString(28372, 31838);
      }

      pageBuffer.append(decryptString(28267, -30882));
      pageBuffer.append(decryptString(28334, -5567)).append(decryptString(28295, 28199))
        .append(decryptString(28309, -23249));
      pageBuffer.append(decryptString(28408, 29607));
      pageBuffer.append(context.getResourceString(decryptString(28387, 14711))).append("");
      pageBuffer.append(decryptString(28415, 17159));
      pageBuffer.append(decryptString(28299, -21754));
      pageBuffer.append(outcomeText);
      pageBuffer.append(decryptString(28380, -11482));
      pageBuffer.append(decryptString(28364, -9080));

      if ((!showTotals) || (records.size() == 1))
      {
        pageBuffer.append(decryptString(28334, -5567)).append(decryptString(28295, 28199))
          .append(decryptString(28309, -23249));
        pageBuffer.append(decryptString(28408, 29607));
        pageBuffer.append(context.getResourceString(decryptString(28332, -11573))).append("");
        pageBuffer.append(decryptString(28415, 17159));
        pageBuffer.append(decryptString(28299, -21754));
        pageBuffer.append(NumberFormat.getPercentInstance(context.getLocale()).format(scoreRatio));
        pageBuffer.append(decryptString(28380, -11482));
        pageBuffer.append(decryptString(28364, -9080));
      }

      pageBuffer.append(new HeaderCell(new Strong(context.getResourceString(decryptString(28266, 1983))))
        .setColSpan(2));

      pageBuffer.append(decryptString(28337, 14498));

      for (int i = 0; i < records.size(); i++)
      {
        ItemRecord record = records.get(i);

        float ratio = 0.0F;

        if (record.getMaxScore() > 0.0F) {
          ratio = record.getScore() / record.getMaxScore();

          if (ratio < 0.0F) {
            ratio = 0.0F;
          }
        }

        String percentText = NumberFormat.getPercentInstance(context.getLocale()).format(ratio);

        pageBuffer.append(decryptString(28267, -30882));

        pageBuffer.append(decryptString(28334, -5567)).append(decryptString(28295, 28199))
          .append(decryptString(28309, -23249));
        pageBuffer.append(decryptString(28408, 29607));

        pageBuffer.append(i + 1);
        pageBuffer.append(decryptString(28265, -30511)).append(context.getResourceString(decryptString(28305, -25870)))
          .append(decryptString(28270, 10550));
        pageBuffer.append(decryptString(28299, -21754));

        pageBuffer.append(record.getSectionTitle());
        pageBuffer.append(decryptString(28380, -11482));

        pageBuffer.append(decryptString(28398, 5985));
        pageBuffer.append(decryptString(28331, -206)).append(decryptString(28295, 28199))
          .append(decryptString(28348, -12620));

        float sectionRatio = record.getQuestionCount() == 0 ? 0.0F : record.getScore() / record.getMaxScore();

        Outcome sectionOutcome = (!record.isPercentageScored() ? record.getScore() : sectionRatio * 100.0F)
          >= record.getPassMark() ? Outcome.PASSED : Outcome.FAILED;

        String statusText = sectionOutcome.getLabel(context.getLocale()).toUpperCase();

        if (sectionOutcome == Outcome.FAILED) {
          statusText = decryptString(28310, -19719) + sectionOutcome.getLabel(context.getLocale()).toUpperCase()
            + decryptString(28372, 31838);
        }

        pageBuffer.append(context.getResourceString(decryptString(28387, 14711)))
          .append(decryptString(28338, 5143)).append(statusText)
          .append(decryptString(28352, -16856));

        pageBuffer.append(context.getResourceString(decryptString(28332, -11573)))
          .append(decryptString(28338, 5143)).append(percentText)
          .append(decryptString(28350, -24948));
        pageBuffer.append(decryptString(28380, -11482));

        pageBuffer.append(decryptString(28337, 14498));
      }

      pageBuffer.append(decryptString(28271, -26458));

      pageBuffer.append(decryptString(28380, -11482));

      pageBuffer.append(decryptString(28337, 14498));
      pageBuffer.append(decryptString(28271, -26458));
    }

    pageBuffer.append(new BR());
    pageBuffer.append(new BR());

    if (attempt.getTest().getScoreGroupId() > 0) {
      pageBuffer.append(buildScoreTable(connection, context, attempt,
        context.getContextManager().getConfiguration().getAssessmentSettings().isSimpleResultMode()));
    }

    pageBuffer.append(new BR());

    pageBuffer.append(decryptString(28264, 22962)).append(decryptString(28303, -26570));
    pageBuffer.append(decryptString(28373, -4986));
    pageBuffer.append(decryptString(28317, 29122));

    if (submissionPending) {
      SubmissionDao.markSubmitted(connection, attemptId,
        DataAccessFactory.getHandler(appContext, userSession.getLoginId()));
    }

    pageBuffer.append(new BR());
    pageBuffer.append(new BR());

    Div div = new Div();
    div.setClass(decryptString(28404, 26007));
    div.setID(decryptString(28414, -2191));

    if (submissionPending) {
      pageBuffer.append(context.getResourceString(decryptString(28410, 7090)));
    }
    else if ((attempt.getTest().policy == ReviewPolicy.ALWAYS
        || attempt.getTest().policy == ReviewPolicy.IF_PASSED && attempt.getOutcome() == Outcome.PASSED)
        && attempt.getTest().isResultVisible())
    {
      List parameters = new ArrayList();
      parameters.add(new NameValuePair(decryptString(28329, 7354), ""));
      parameters.add(new NameValuePair(decryptString(28296, -20701), decryptString(28349, -25659)));
      parameters.add(new NameValuePair(decryptString(28406, 27246),
        UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(attemptId))));
      parameters.add(new NameValuePair(decryptString(28336, 19236),
        UrlEscapers.urlFormParameterEscaper().escape(
          Strings.nullToEmpty(context.getStringParameter(decryptString(28336, 19236))))));
      parameters.add(new NameValuePair(decryptString(28375, -18003),
        UrlEscapers.urlFormParameterEscaper().escape(
          Strings.nullToEmpty(context.getStringParameter(decryptString(28375, -18003))))));
      parameters.add(new NameValuePair(decryptString(28389, 15470),
        Values.booleanToText(context.getYnParameter(decryptString(28342, 9070), false))));

      UrlBuilder urlBuilder = new UrlBuilder(this.endpointUrl, parameters);

      IconButton reviewButton = IconButton.create(decryptString(28300, 4277),
        context.getResourceString(decryptString(28314, -14016)));

      reviewButton.setAttribute(decryptString(28399, -26071), urlBuilder.toString());
      reviewButton.setAlignment(Alignment.LEFT);
      reviewButton.addEventBinding(new EventBinding(EventType.CLICK, decryptString(28376, 22830)));

      div.addElement(reviewButton.generate());
    }

    pageBuffer.append(decryptString(28302, 19408));

    pageBuffer.append(decryptString(28394, 21652));

    pageBuffer.append(decryptString(28271, -26458));

    pageBuffer.append(decryptString(28350, -24948));

    if (previewMode) {
      StringBuilder message = new StringBuilder();
      FormFields.appendMessage(message, context.getResourceString(decryptString(28366, 24014)), true, null, false, userSession);
      div.addElement(message.toString());

      pageBuffer.append(div);
      pageBuffer.append(decryptString(28302, 19408));
      pageBuffer.append(decryptString(28291, 22537));
      return;
    }

    if (!submissionPending) {
      StringBuilder form = new StringBuilder();

      form.append(decryptString(28326, -16798)).append(context.getBaseUrl()).append(decryptString(28333, 5991));

      form.append(FormFields.hiddenFields(context));

      form.append(FormFields.hiddenInput(decryptString(28412, -28438), decryptString(28379, 5840)));

      form.append(FormFields.button(decryptString(28345, 7826),
        context.getResourceString(decryptString(28370, -22002))));

      form.append(decryptString(28340, -9466));

      div.addElement(form.toString());
    }
    else {
      Input input = FormFields.button(decryptString(28351, -25024),
        context.getResourceString(decryptString(28411, 16864)));

      input.setOnClick(decryptString(28321, 15487));

      div.addElement(input);
    }

    pageBuffer.append(div);

    pageBuffer.append(decryptString(28302, 19408));

    pageBuffer.append(decryptString(28291, 22537));
  }

  private static final boolean hasPendingAttempt(String attemptId, Connection connection)
  {
    StringParam param = new StringParam(attemptId);
    String table = decryptString(28289, -7107);

    Query2 query = new Query2(decryptString(28323, -31569), table, param);

    return query.fetch(connection, ResultSetExtractors.HAS_NEXT).booleanValue();
  }

  private static final boolean hasCompletedAttempt(String attemptId, Connection connection)
  {
    StringParam param = new StringParam(attemptId);
    String table = decryptString(28361, 12232);

    Query2 query = new Query2(decryptString(28339, 3833), table, param);

    return query.fetch(connection, ResultSetExtractors.HAS_NEXT).booleanValue();
  }

  private static Element buildScoreTable(Connection connection, ViewContext viewContext, AssessmentAttempt attempt, boolean linkItems)
  {
    ItemList itemList = new ItemList(attempt.getTest().getScoreGroupId());

    itemList.load(connection, attempt.getId());

    List items = itemList.getItems();

    ElementContainer container = new ElementContainer();
    boolean pending = hasPendingAttempt(attempt.getId(), connection);

    String title = pending
      ? viewContext.getResourceString(decryptString(28400, 29258)) + " "
        + viewContext.getResourceString(decryptString(28371, -23724))
      : viewContext.getResourceString(decryptString(28400, 29258));

    container.addElement(new H3(title));

    Div div = new Div();
    div.setClass(decryptString(28413, -24692));

    Table table = new Table();
    table.setClass(decryptString(28396, 16321));

    table.addElement(new THead()
      .addElement(new TR()
        .addElement(new HeaderCell(viewContext.getResourceString(decryptString(28324, 8146))))
        .addElement(new HeaderCell(viewContext.getResourceString(decryptString(28292, -12098))).setColSpan(2))));

    Iterator iterator = items.iterator();

    while (iterator.hasNext()) {
      QuizItem item = (QuizItem) iterator.next();

      TR row = new TR();

      String itemTitle = item.getTitle();

      if (linkItems) {
        if (item.link != null && item.link.trim().length() > 0) {
          A anchor = new A();
          anchor.setHref(HtmlEscapers.htmlEscaper().escape(item.link));
          anchor.addElement(itemTitle);
          row.addElement(new TD(anchor).setAlign(decryptString(28328, 23699)));
        }
        else {
          row.addElement(new TD(itemTitle).setAlign(decryptString(28328, 23699)));
        }
      }
      else {
        row.addElement(new TD(itemTitle).setAlign(decryptString(28328, 23699)));
        row.addElement(new TD(NumberFormat.getNumberInstance(viewContext.getLocale()).format(item.score) + "" + item.maxScore)
          .setAlign(decryptString(28304, 8365)));
      }

      row.addElement(new TD(AssessmentAttempt.formatScore((float) (item.score / item.maxScore), true, 0.0F)
        + viewContext.getResourceString(decryptString(28384, 28436)))
        .setAlign(decryptString(28304, 8365)));

      table.addElement(row);
    }

    div.addElement(table);

    container.addElement(div);

    return container;
  }

  // Decodes a string table entry on first use and caches it
  private static String decryptString(int id, int key)
  {
    int index = (id ^ 0x6ee9) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int seed;
      switch (chars[0] & 0xff) {
        case 0: seed = 182; break;
        case 1: seed = 250; break;
        case 2: seed = 72; break;
        case 3: seed = 68; break;
        case 4: seed = 171; break;
        case 5: seed = 164; break;
        case 6: seed = 7; break;
        case 7: seed = 191; break;
        case 8: seed = 63; break;
        case 9: seed = 189; break;
        case 10: seed = 12; break;
        case 11: seed = 139; break;
        case 12: seed = 215; break;
        case 13: seed = 3; break;
        case 14: seed = 104; break;
        case 15: seed = 225; break;
        case 16: seed = 207; break;
        case 17: seed = 91; break;
        case 18: seed = 169; break;
        case 19: seed = 186; break;
        case 20: seed = 123; break;
        case 21: seed = 85; break;
        case 22: seed = 90; break;
        case 23: seed = 119; break;
        case 24: seed = 122; break;
        case 25: seed = 37; break;
        case 26: seed = 9; break;
        case 27: seed = 28; break;
        case 28: seed = 16; break;
        case 29: seed = 156; break;
        case 30: seed = 222; break;
        case 31: seed = 133; break;
        case 32: seed = 100; break;
        case 33: seed = 153; break;
        case 34: seed = 25; break;
        case 35: seed = 239; break;
        case 36: seed = 102; break;
        case 37: seed = 73; break;
        case 38: seed = 112; break;
        case 39: seed = 53; break;
        case 40: seed = 238; break;
        case 41: seed = 99; break;
        case 42: seed = 131; break;
        case 43: seed = 246; break;
        case 44: seed = 143; break;
        case 45: seed = 243; break;
        case 46: seed = 174; break;
        case 47: seed = 163; break;
        case 48: seed = 253; break;
        case 49: seed = 127; break;
        case 50: seed = 21; break;
        case 51: seed = 120; break;
        case 52: seed = 19; break;
        case 53: seed = 249; break;
        case 54: seed = 229; break;
        case 55: seed = 137; break;
        case 56: seed = 93; break;
        case 57: seed = 20; break;
        case 58: seed = 23; break;
        case 59: seed = 52; break;
        case 60: seed = 126; break;
        case 61: seed = 141; break;
        case 62: seed = 151; break;
        case 63: seed = 179; break;
        case 64: seed = 198; break;
        case 65: seed = 50; break;
        case 66: seed = 224; break;
        case 67: seed = 125; break;
        case 68: seed = 185; break;
        case 69: seed = 235; break;
        case 70: seed = 71; break;
        case 71: seed = 233; break;
        case 72: seed = 242; break;
        case 73: seed = 150; break;
        case 74: seed = 134; break;
        case 75: seed = 193; break;
        case 76: seed = 44; break;
        case 77: seed = 142; break;
        case 78: seed = 29; break;
        case 79: seed = 221; break;
        case 80: seed = 187; break;
        case 81: seed = 219; break;
        case 82: seed = 77; break;
        case 83: seed = 183; break;
        case 84: seed = 33; break;
        case 85: seed = 135; break;
        case 86: seed = 32; break;
        case 87: seed = 236; break;
        case 88: seed = 165; break;
        case 89: seed = 128; break;
        case 90: seed = 160; break;
        case 91: seed = 47; break;
        case 92: seed = 204; break;
        case 93: seed = 111; break;
        case 94: seed = 75; break;
        case 95: seed = 97; break;
        case 96: seed = 42; break;
        case 97: seed = 5; break;
        case 98: seed = 200; break;
        case 99: seed = 26; break;
        case 100: seed = 181; break;
        case 101: seed = 216; break;
        case 102: seed = 147; break;
        case 103: seed = 184; break;
        case 104: seed = 69; break;
        case 105: seed = 83; break;
        case 106: seed = 124; break;
        case 107: seed = 103; break;
        case 108: seed = 226; break;
        case 109: seed = 240; break;
        case 110: seed = 208; break;
        case 111: seed = 84; break;
        case 112: seed = 56; break;
        case 113: seed = 121; break;
        case 114: seed = 140; break;
        case 115: seed = 148; break;
        case 116: seed = 247; break;
        case 117: seed = 252; break;
        case 118: seed = 114; break;
        case 119: seed = 108; break;
        case 120: seed = 4; break;
        case 121: seed = 212; break;
        case 122: seed = 190; break;
        case 123: seed = 149; break;
        case 124: seed = 230; break;
        case 125: seed = 11; break;
        case 126: seed = 231; break;
        case 127: seed = 195; break;
        case 128: seed = 138; break;
        case 129: seed = 55; break;
        case 130: seed = 22; break;
        case 131: seed = 94; break;
        case 132: seed = 54; break;
        case 133: seed = 159; break;
        case 134: seed = 24; break;
        case 135: seed = 13; break;
        case 136: seed = 95; break;
        case 137: seed = 196; break;
        case 138: seed = 27; break;
        case 139: seed = 254; break;
        case 140: seed = 14; break;
        case 141: seed = 197; break;
        case 142: seed = 210; break;
        case 143: seed = 117; break;
        case 144: seed = 96; break;
        case 145: seed = 132; break;
        case 146: seed = 89; break;
        case 147: seed = 227; break;
        case 148: seed = 214; break;
        case 149: seed = 43; break;
        case 150: seed = 113; break;
        case 151: seed = 76; break;
        case 152: seed = 206; break;
        case 153: seed = 202; break;
        case 154: seed = 2; break;
        case 155: seed = 106; break;
        case 156: seed = 220; break;
        case 157: seed = 170; break;
        case 158: seed = 158; break;
        case 159: seed = 241; break;
        case 160: seed = 74; break;
        case 161: seed = 162; break;
        case 162: seed = 234; break;
        case 163: seed = 98; break;
        case 164: seed = 175; break;
        case 165: seed = 177; break;
        case 166: seed = 81; break;
        case 167: seed = 129; break;
        case 168: seed = 30; break;
        case 169: seed = 40; break;
        case 170: seed = 10; break;
        case 171: seed = 237; break;
        case 172: seed = 176; break;
        case 173: seed = 144; break;
        case 174: seed = 59; break;
        case 175: seed = 60; break;
        case 176: seed = 48; break;
        case 177: seed = 51; break;
        case 178: seed = 35; break;
        case 179: seed = 211; break;
        case 180: seed = 86; break;
        case 181: seed = 64; break;
        case 182: seed = 217; break;
        case 183: seed = 209; break;
        case 184: seed = 0; break;
        case 185: seed = 92; break;
        case 186: seed = 178; break;
        case 187: seed = 232; break;
        case 188: seed = 107; break;
        case 189: seed = 172; break;
        case 190: seed = 1; break;
        case 191: seed = 61; break;
        case 192: seed = 248; break;
        case 193: seed = 154; break;
        case 194: seed = 66; break;
        case 195: seed = 109; break;
        case 196: seed = 58; break;
        case 197: seed = 49; break;
        case 198: seed = 223; break;
        case 199: seed = 203; break;
        case 200: seed = 80; break;
        case 201: seed = 157; break;
        case 202: seed = 82; break;
        case 203: seed = 70; break;
        case 204: seed = 145; break;
        case 205: seed = 168; break;
        case 206: seed = 79; break;
        case 207: seed = 115; break;
        case 208: seed = 188; break;
        case 209: seed = 17; break;
        case 210: seed = 118; break;
        case 211: seed = 194; break;
        case 212: seed = 57; break;
        case 213: seed = 45; break;
        case 214: seed = 15; break;
        case 215: seed = 78; break;
        case 216: seed = 62; break;
        case 217: seed = 155; break;
        case 218: seed = 180; break;
        case 219: seed = 228; break;
        case 220: seed = 167; break;
        case 221: seed = 213; break;
        case 222: seed = 244; break;
        case 223: seed = 116; break;
        case 224: seed = 41; break;
        case 225: seed = 201; break;
        case 226: seed = 192; break;
        case 227: seed = 46; break;
        case 228: seed = 173; break;
        case 229: seed = 39; break;
        case 230: seed = 38; break;
        case 231: seed = 130; break;
        case 232: seed = 18; break;
        case 233: seed = 101; break;
        case 234: seed = 245; break;
        case 235: seed = 255; break;
        case 236: seed = 105; break;
        case 237: seed = 136; break;
        case 238: seed = 146; break;
        case 239: seed = 88; break;
        case 240: seed = 67; break;
        case 241: seed = 218; break;
        case 242: seed = 6; break;
        case 243: seed = 87; break;
        case 244: seed = 31; break;
        case 245: seed = 34; break;
        case 246: seed = 36; break;
        case 247: seed = 8; break;
        case 248: seed = 161; break;
        case 249: seed = 199; break;
        case 250: seed = 110; break;
        case 251: seed = 251; break;
        case 252: seed = 152; break;
        case 253: seed = 166; break;
        case 254: seed = 65; break;
        default: seed = 205; break;
      }
      int evenKey = (key & 0xff) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        }
        else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
}
