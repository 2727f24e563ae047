package com.lorlator.tx.test.deliver;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.aicc.data.format.DurationFormatter;
import com.lorlator.appl.assessment.AnswerItem;
import com.lorlator.appl.assessment.AttemptList;
import com.lorlator.appl.assessment.ExamType;
import com.lorlator.appl.assessment.GradingType;
import com.lorlator.appl.assessment.ResultRow;
import com.lorlator.appl.assessment.TestAttempt;
import com.lorlator.appl.ar.assessment.Category;
import com.lorlator.appl.assessment.result.ArTranscriptWriter;
import com.lorlator.appl.assessment.result.QuestionResult;
import com.lorlator.appl.exam.action.ExamAction;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.auth.AuthSessionFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.database.BooleanResultType;
import com.lorlator.database.StringParam;
import com.lorlator.db.BooleanQuery2;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.tracking.data.status.CompletionStatus;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.ui.HtmlHelper;
import com.lorlator.util.BoolStrings;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.JQuery;
import com.lorlator.view.ErrorView;
import com.lorlator.view.RenderContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.Alignment;
import com.lorlator.view.component.event.ComponentEvent;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.table.HeaderCell;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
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

public final class ShowResult implements Transaction {

	private static final String resultHeading;

	private static final String resultFooter;

	private final String servletUrl = decodeString(-25980, -1393);

	@Override
	public final void execute(TransactionContext context) {
		boolean isPreview = TestPreview.isPreviewMode();

		// Without an attempt there is nothing to show
		TestAttempt attempt = context.getContextManager().getAttemptManager().getAttempt(context.getUserSession().getUserId());
		if (attempt == null) {
			context.setView(ErrorView.create(decodeString(-25866,-29475), false));
			return;
		}

		// Licensed installations get the report view
		if (context.getLicenseChecker().isLicensed()) {
			renderReport(context);
			if (!isPreview) {
				return;
			}
		}

		renderPage(context);
	}

	private static final int roundToSeconds(long elapsed) {
		return (int) ((elapsed / 1000 % 2 == 0) ? (elapsed + 499) / 1000 : (elapsed + 500) / 1000);
	}

	final void renderPage(TransactionContext context) {
		StringBuilder buffer = context.getPageBuffer();

		Div content = new Div();
		content.setID(decodeString(-26019,-16276));
		content.addElement(buildResultHtml(context));

		addPageScripts(context);
		HtmlWriter.writeHead(buffer);
		HtmlWriter.writeBodyStart(buffer);
		HtmlWriter.writeBodyEnd(buffer);

		buffer.append(content);

		buffer.append(decodeString(-25937,32490));
	}

	private String buildResultHtml(TransactionContext context) {
		StringBuilder buffer = new StringBuilder();
		ContextManager manager = context.getContextManager();
		UserSession session = context.getUserSession();
		boolean submit = context.getYnParameter(decodeString(-25940,4671));
		boolean review = context.getYnParameter(decodeString(-25926,14591));
		boolean isPreview = TestPreview.isPreviewMode();
		boolean showSubmit = context.getYnParameter(decodeString(-25965,8857));
		boolean browseList = context.getYnParameter(decodeString(-25868,6023), false);

		int correct = 0;
		int total = 0;
		float maxScore = 0f;
		float totalScore = 0f;
		long totalTime = 0;
		int qCount = 0;

		TestAttempt attempt = manager.getAttemptManager().getAttempt(context.getUserSession().getUserId());
		boolean supervised = attempt.getPolicy().getExamType() == ExamType.SUPERVISOR_ASSESSMENT;
		String aid = attempt.getAttemptId();
		boolean useTime = !manager.getSettings().getOptions().isTimeHidden();

		attempt.getPolicy().apply(context, null, getStatusPageId(), decodeString(-25974,-8415));

		boolean needsSubmit = attempt.needsSubmit();
		Connection conn = context.getConnection();
		boolean attemptFound = hasAttemptRecord(aid, conn);
		boolean hasItems = hasPendingAttempt(aid, conn);

		float overall = 0f;
		float requiredPct = attempt.getPolicy().getPassThreshold();
		GradingType gradingType = attempt.getPolicy().getGradingType();

		if (!manager.getSettings().getOptions().isHideResults()) {
			if (attempt.getPolicy().isEnabled()) {
				buffer.append(new H2().addElement(context.getResourceString(supervised ? decodeString(-26017,-30106) : decodeString(-25911,28298))));

				String policyText = attempt.getPolicy().getDescription();
				if (StringUtils.isNotBlank(policyText)) {
					buffer.append(HtmlHelper.createTextParagraph(policyText).setClass(decodeString(-25961,-19732)));
				}

				buffer.append(HtmlHelper.createTextParagraph(context.getResourceString(supervised ? decodeString(-25975,27410) : decodeString(-25938,-16530))));

				Iterator<QuestionResult> iter = QuestionResult.loadResults(conn, attempt).iterator();
				while (iter.hasNext()) {
					QuestionResult result = iter.next();

					++qCount;
					int order = result.getNumber();
					int questionCorrect = result.getCorrectCount();
					int questionTotal = result.getTotalCount();

					float score = result.getPointsEarned();
					float possible = result.getPointsPossible();

					long elapsed;
					int timeSeconds;
					if (attempt.isTimed() && !isPreview) {
						elapsed = result.getElapsedTime();
						timeSeconds = roundToSeconds(elapsed);
					} else {
						// Time = difference between question start and end times
						elapsed = result.getEndTime() - result.getStartTime();

						// Cap the elapsed time at the policy's time limits
						if (attempt.getPolicy().getTimeLimit() != -1 && elapsed > attempt.getPolicy().getTimeLimit()) {
							elapsed = attempt.getPolicy().getTimeLimit();
							if (isPreview && attempt.getPolicy().getTimeLimitSeconds() != 0 && elapsed > attempt.getPolicy().getTimeLimitSeconds()) {
								elapsed = attempt.getPolicy().getTimeLimitSeconds();
							}
						} else if (attempt.getPolicy().getTimeLimitSeconds() != 0 && elapsed > attempt.getPolicy().getTimeLimitSeconds()) {
							elapsed = attempt.getPolicy().getTimeLimitSeconds();
						}
						timeSeconds = roundToSeconds(elapsed);
					}

					if (qCount == 1) {
						// Print the header
						String attemptTitle;
						attemptTitle = context.getResourceString(supervised ? decodeString(-25928,-18608) : decodeString(-25863,-26271));
						if (attemptFound || hasItems) {
							attemptTitle += " " + context.getResourceString(decodeString(-25920,8527));
						}
						buffer.append(new H3(attemptTitle));

						buffer.append(decodeString(-25892,-15881));
						buffer.append(decodeString(-25933,-30681)).append(decodeString(-25976,15859)).append(decodeString(-25969,-17534));
						buffer.append(decodeString(-25963,9178)).append(new HeaderCell(context.getResourceString(decodeString(-25876,-6384))));
						buffer.append(new HeaderCell(context.getResourceString(decodeString(-25865,10534))));

						if (!session.isRestricted()) {
							buffer.append(new HeaderCell(context.getResourceString(decodeString(-25915,19738))));
						}
						buffer.append(new HeaderCell(context.getResourceString(decodeString(-25958,29085))));

						if (!session.isRestricted()) {
							buffer.append(new HeaderCell(context.getResourceString(decodeString(-25917,-11289))).setAlign(decodeString(-25879,13970)));
						}
						buffer.append(new HeaderCell(context.getResourceString(decodeString(-25916,-21971))));

						// Time
						if (useTime) {
							buffer.append(new HeaderCell(context.getResourceString(decodeString(-25972,-18352))));
						}
						buffer.append(decodeString(-25909,-6950));
					}

					// Update result summary totals
					correct += questionCorrect;
					total += questionTotal;
					maxScore += possible;
					totalScore += score;
					totalTime += elapsed;

					buffer.append(decodeString(-25905,-13307)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(order);

					buffer.append(decodeString(-25913,-21771)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436));
					buffer.append(((AnswerItem) attempt.getAnswers().get(order - 1)).format(attempt.getUser())).append(decodeString(-25867,-15265));

					// Correct and total counts
					if (!session.isRestricted()) {
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(questionCorrect).append(decodeString(-25867,-15265));
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(questionTotal).append(decodeString(-25867,-15265));
					}
					if (session.isRestricted() || isPreview) {
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(questionTotal+""+questionCorrect).append(decodeString(-25867,-15265));
					}

					if (!session.isRestricted()) {
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(possible).append(decodeString(-25867,-15265));
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436));
						buffer.append(new Em(Float.toString(score))).append(decodeString(-25867,-15265));
					}
					if (session.isRestricted() || isPreview) {
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436));
						buffer.append(new Em(Float.toString(score))+""+possible).append(decodeString(-25867,-15265));
					}

					if (useTime) {
						buffer.append(decodeString(-25872,14101)).append(decodeString(-25859,27936)).append(decodeString(-25883,29436)).append(DurationFormatter.format(timeSeconds)).append(decodeString(-25867,-15265));
					}

					buffer.append(decodeString(-25909,-6950));
					if (isPreview) {
						break;
					}
				}
				if (qCount > 0) {
					if (maxScore > 0) {
						overall = totalScore / maxScore;
						if (overall < 0) {
							overall = 0f;
						}
					}

					// Totals row
					buffer.append(decodeString(-25982,9690)).append(decodeString(-26030,-14102)).append(decodeString(-25887,27069));
					buffer.append(new Em(context.getResourceString(decodeString(-25910,24872))));
					buffer.append(decodeString(-25867,-15265));

					buffer.append(decodeString(-25964,-18937)).append(decodeString(-25867,-15265));

					if (!session.isRestricted()) {
						buffer.append(decodeString(-25964,-18937)).append(correct).append(decodeString(-25867,-15265));
						buffer.append(decodeString(-25964,-18937)).append(total).append(decodeString(-25867,-15265));
					}
					if (session.isRestricted() || isPreview) {
						buffer.append(decodeString(-25964,-18937)).append(total+""+correct).append(decodeString(-25867,-15265));
					}

					// Points
					String formattedScore = NumberFormat.getNumberInstance(context.getLocale()).format(totalScore) + decodeString(-25957,-23466) +
							TestAttempt.formatScore(overall, gradingType == GradingType.PERCENTAGE, requiredPct) + decodeString(-25888,-29962);
					if (!session.isRestricted()) {
						buffer.append(decodeString(-25964,-18937)).append(maxScore).append(decodeString(-25867,-15265));
					}

					buffer.append(new TD().setAlign(decodeString(-25879,13970)).addElement(new Em(formattedScore)));

					// Total time
					if (useTime) {
						buffer.append(new TD().setAlign(decodeString(-25879,13970)).addElement(DurationFormatter.format(roundToSeconds(totalTime)).toString()));
					}

					buffer.append(decodeString(-25898,12858));
				}
			}
		}

		// Build the question attempt table
		if (attempt.getPolicy().getQuestionCount() > 0) {
			Element table = buildAttemptTable(
					conn,
					context,
					attempt,
					context.getContextManager().getSettings().getOptions().isHideResults());

			buffer.append(table);
		}

		CompletionStatus passed = null;
		if (attempt.getPolicy().isTranscriptEnabled() && attempt.getPolicy().isEnabled()) {
			// Look up pass/fail status
			ArTranscriptWriter writer = ArTranscriptWriter.load(context.getConnection(), aid);
			if (writer == null) {
				buffer.append("" + context.getResourceString(decodeString(-25942,9587)) + "");
			}
			if (writer != null || isPreview) {
				passed = writer.getStatus();
				if (passed == CompletionStatus.PASSED) {
					buffer.append(new B(context.getResourceString(supervised ? decodeString(-25921,1558) : decodeString(-25871,-18196))));
				} else if (passed == CompletionStatus.FAILED) {
					buffer.append(new B(context.getResourceString(supervised ? decodeString(-25875,-10327) : decodeString(-25874,-9158))));
				}
				if (isPreview || passed != CompletionStatus.PASSED && passed != CompletionStatus.FAILED) {
					buffer.append("" + writer.getStatusLabel().format(context.getLocale()) + "");
				}
			}
			buffer.append(decodeString(-25978,18668));
		}

		if (needsSubmit) {
			ArTranscriptWriter.store(
					conn,
					aid,
					AuthSessionFactory.create(manager.getSessionStore(), (String) session.getSessionHolder().get()));
		}

		if (submit && review && passed != CompletionStatus.FAILED) {
			buffer.append(new B(context.getResourceString(supervised ? decodeString(-25877,25068) : decodeString(-25951,3526))));
			buffer.append(decodeString(-25978,18668));
		}  else if (submit && !review) {
			buffer.append(new B(context.getResourceString(decodeString(-25908,-8386))));
			buffer.append(decodeString(-25978,18668));
		}

		Div divButtons = new Div();
		divButtons.setClass(decodeString(-25919,28286));
		divButtons.setID(decodeString(-25858,23043));
		if (needsSubmit) {
			buffer.append(new B(context.getResourceString(decodeString(-25939,26976))));
		}
		if ((!needsSubmit || isPreview) && (attempt.getPolicy().category == Category.ALWAYS ||
				(attempt.getPolicy().category == Category.IF_PASSED && attempt.getStatus() == CompletionStatus.PASSED ) )
				&& attempt.getPolicy().isEnabled()) {
			List<NameValuePair> rvParams = new ArrayList<NameValuePair>();

			rvParams.add(new NameValuePair(decodeString(-25965,8857),BoolStrings.toFlag(showSubmit)));
			rvParams.add(new NameValuePair(decodeString(-25954,6961),decodeString(-25981,-19532)));
			rvParams.add(new NameValuePair(decodeString(-26021,-24349), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(aid))));
			rvParams.add(new NameValuePair(decodeString(-25878,-15866), context.getStringParameter(decodeString(-25878,-15866))));
			rvParams.add(new NameValuePair(decodeString(-25885,4305), context.getStringParameter(decodeString(-25885,4305))));
			rvParams.add(new NameValuePair(decodeString(-25947,-2380),BoolStrings.toFlag(browseList)));
			if (showSubmit) {
				rvParams.add(new NameValuePair(decodeString(-26032,12200), attempt.getTestId()));
				rvParams.add(new NameValuePair(decodeString(-25902,3426), session.getTestTitle(attempt.getTestId())));
				rvParams.add(new NameValuePair(decodeString(-25918,-28971), ExamAction.VIEW_EXAM_DETAIL.name()));
			}

			UrlBuilder urlBuilder = new UrlBuilder(servletUrl, rvParams);

			ActionButton button = ActionButton.create(decodeString(-25889,17943), context.getResourceString(decodeString(-25953,-12757)));
			button.setParameter(decodeString(-25956,-20339), urlBuilder.toString());

			button.setAlignment(Alignment.LEFT);
			button.addEvent(new ComponentEvent(EventType.CLICK, decodeString(-25880,12731)));
			divButtons.addElement(button.generate());
		}
		if (showSubmit) {
			StringBuilder divMessage = new StringBuilder();
			FormFields.appendText(
					divMessage,
					context.getResourceString(decodeString(-25862,8064)));

			divButtons.addElement(divMessage.toString());
			if (isPreview) {
				divButtons.addElement( buildSubmitButton(context.getBundle()) );
			}
		} else {
			divButtons.addElement( buildSubmitButton(context.getBundle()) );

		}
		buffer.append(divButtons);

		return buffer.toString();
	}

	Button buildSubmitButton(ResourceBundle bundle) {
		Button button = new Button();
		button.addElement( bundle.getString(decodeString(-25861,16574)));
		button.setID( decodeString(-25945,-3822));
		button.setType(decodeString(-25977,25981));
		button.setClass( decodeString(-25977,25981));
		return button;
	}

	private String getStatusPageId() {
		return decodeString(-25890,-9836);
	}

	private void addPageScripts(TransactionContext context) {
		JQuery basejQuery = createScriptQuery();
		basejQuery.ui();

		boolean isPreview = TestPreview.isPreviewMode();

		StringBuilder buffer = context.getPageBuffer();
		buffer.append(basejQuery.getScripts(context));

		String[] scripts = new String[] {
				decodeString(-25932,-25620),
				decodeString(-25904,-16787),
				decodeString(-25881,7511),
				decodeString(-25955,-29636)
		};
		for (String path : scripts) {
			HtmlWriter.writeScript(
					context.getPageBuffer(),
					path,
					context.getBundle(),
					context.getContextManager().getScriptBase());

			if (isPreview) break;
		}
	}

	/**
	 * Creates the base JQuery object and adds conditionizr to it.
	 *
	 * @return the base JQuery object
	 */
	protected final JQuery createScriptQuery() {
		JQuery base = createBaseQuery();
		base.conditionizr();

		return base;
	}

	/**
	 * Creates the base JQuery object with the core library already added.
	 *
	 * @return the base JQuery object
	 */
	protected JQuery createBaseQuery() {
		return JQuery.newInstanceWithCore();
	}

	private final void renderReport(TransactionContext context) {
		ContextManager manager = context.getContextManager();
		boolean isPreview = TestPreview.isPreviewMode();
		boolean submit = context.getYnParameter(decodeString(-25965,8857));
		UserSession session = context.getUserSession();
		StringBuilder buffer = context.getPageBuffer();

		boolean show = manager.getSettings().getOptions().isShowScores();
		String aid;
		float maxScore = 0f;
		float totalScore = 0f;

		TestAttempt attempt = manager.getAttemptManager().getAttempt(context.getUserSession().getUserId());
		aid = attempt.getAttemptId();
		attempt.getPolicy().apply(context, null, getStatusPageId());

		addPageScripts(context);
		HtmlWriter.writeHead(buffer);
		HtmlWriter.writeBodyStart(buffer);
		HtmlWriter.writeBodyEnd(buffer);

		boolean needsSubmit = attempt.needsSubmit();
		Connection conn = context.getConnection();
		float overall = 0f;
		boolean attempted = isPreview;
		ArTranscriptWriter transcript = ArTranscriptWriter.load(conn, aid);
		CompletionStatus status = ArTranscriptWriter.getCompletionStatus(context.getConnection(), aid);

		// Transcript user fields
		UserName userName = UserName.load(conn, transcript.getUserId());

		String firstName = userName == null ? "" : StringEscapeUtils.escapeHtml(userName.firstName);
		String lastName = userName == null ? "" : StringEscapeUtils.escapeHtml(userName.lastName);
		List<QuestionResult> stats = QuestionResult.loadResults(conn, attempt);
		for (QuestionResult question : stats) {
			maxScore += question.getPointsPossible();
			totalScore += question.getPointsEarned();
			if (attempted) {
				break;
			}
		}

		if (maxScore > 0) {
			overall = totalScore / maxScore;
			if (overall < 0) {
				overall = 0f;
			}
		}

		buffer.append(decodeString(-26018,-16672));
		if (attempt.getPolicy().isEnabled()) {
			buffer.append(new BlockQuote(new H2().addElement(new Center(context.getResourceString(decodeString(-25911,28298))))));

			buffer.append(new BR());
			buffer.append(new BR());

			buffer.append(decodeString(-25950,-22071)).append(decodeString(-26020,-4486)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));
			// Header that spans 2 columns.
			buffer.append(decodeString(-25963,9178)).append(new HeaderCell( new Strong(context.getResourceString(decodeString(-26024,-8371)))).setColSpan(2));
			buffer.append(decodeString(-26023,-32767));

			buffer.append(decodeString(-25963,9178));
			buffer.append(decodeString(-25903,26173)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

			// Username
			String username = StringEscapeUtils.escapeHtml(attempt.getUser().getFullName());

			buffer.append(decodeString(-25979,-1233));
			buffer.append(context.getResourceString(decodeString(-25929,28250))).append("");
			buffer.append(decodeString(-25936,-15640));
			buffer.append(decodeString(-25971,-26039));

			buffer.append(username);
			buffer.append(decodeString(-25867,-15265));

			buffer.append(decodeString(-25909,-6950));
			buffer.append(decodeString(-25923,-351));

			buffer.append(decodeString(-25963,9178));
			buffer.append(decodeString(-25903,26173)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

			// Submission date
			buffer.append(decodeString(-25979,-1233));
			buffer.append(context.getResourceString(decodeString(-25907,-11802))).append("");
			buffer.append(decodeString(-25936,-15640));
			buffer.append(decodeString(-25971,-26039));

			buffer.append(transcript.getSubmitDate());
			buffer.append(decodeString(-25867,-15265));

			buffer.append(decodeString(-25909,-6950));
			buffer.append(decodeString(-25923,-351));

			buffer.append(decodeString(-25873,25545)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

			// Transcript user's name
			buffer.append(decodeString(-25979,-1233));
			buffer.append(context.getResourceString(decodeString(-25935,-27714))).append("");
			buffer.append(decodeString(-25936,-15640));
			buffer.append(decodeString(-25971,-26039));

			buffer.append(firstName);
			buffer.append(" ");
			buffer.append(lastName);
			buffer.append(decodeString(-25867,-15265));

			buffer.append(decodeString(-26023,-32767));
			buffer.append(decodeString(-25963,9178));
			buffer.append(new HeaderCell( new Strong(context.getResourceString(decodeString(-25924,30117)) + decodeString(-25931,764) + username)).setColSpan(2));
			buffer.append(decodeString(-26023,-32767));

			// Store the user status
			String statusStr = status.toDisplay(context.getLocale()).toUpperCase();
			if (status == CompletionStatus.FAILED) {
				statusStr = decodeString(-25864,7266) +
						status.toDisplay(context.getLocale()).toUpperCase() + decodeString(-25912,30857);
			}

			buffer.append(decodeString(-25963,9178));
			buffer.append(decodeString(-25873,25545)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

			// Status
			buffer.append(decodeString(-25979,-1233));
			buffer.append(context.getResourceString(decodeString(-25925,-26453))).append("");
			buffer.append(decodeString(-25936,-15640));
			buffer.append(decodeString(-25971,-26039));
			buffer.append(statusStr);
			buffer.append(decodeString(-25867,-15265));

			buffer.append(decodeString(-25968,-20825));

			if (!show || stats.size() == 1) {
				buffer.append(decodeString(-25873,25545)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

				// Overall score
				buffer.append(decodeString(-25979,-1233));
				buffer.append(context.getResourceString(decodeString(-25899,23336))).append("");
				buffer.append(decodeString(-25936,-15640));
				buffer.append(decodeString(-25971,-26039));

				buffer.append(NumberFormat.getPercentInstance(context.getLocale()).format(overall));
				buffer.append(decodeString(-25867,-15265));

				buffer.append(decodeString(-25968,-20825));
			}

			buffer.append(new HeaderCell( new Strong(context.getResourceString(decodeString(-25930,-1640)))).setColSpan(2));
			buffer.append(decodeString(-25909,-6950));

			// Per question results
			for (int result = 0; result < stats.size(); result++) {
				QuestionResult qResult = stats.get(result);
				float perc = 0f;

				// Get the scored percent
				if (qResult.getPointsPossible() > 0) {
					perc = qResult.getPointsEarned() / qResult.getPointsPossible();
					if (perc < 0) {
						perc = 0f;
					}
				}
				String sPerc = NumberFormat.getPercentInstance(context.getLocale()).format(perc);

				buffer.append(decodeString(-25963,9178));
				buffer.append(decodeString(-25873,25545)).append(decodeString(-25927,-2454)).append(decodeString(-26029,-21859));

				// Question number
				buffer.append(decodeString(-25979,-1233));
				buffer.append((result+1));
				buffer.append(decodeString(-25967,2232)).append(context.getResourceString(decodeString(-25906,-10318))).append(decodeString(-25946,-24053));
				buffer.append(decodeString(-25971,-26039));
				buffer.append(qResult.getText());
				buffer.append(decodeString(-25867,-15265));

				buffer.append(decodeString(-25891,-3235));

				buffer.append(decodeString(-26031,8224)).append(decodeString(-25927,-2454)).append(decodeString(-25949,-32381));

				// Question status and score
				float score = 0;
				if (qResult.getCorrectCount() != 0)
					score = qResult.getPointsEarned() / qResult.getPointsPossible();
				boolean scoreReached = (!qResult.isPercentScored() ? qResult.getPointsEarned() : score * 100) >= qResult.getPassMark();
				CompletionStatus qStatus = scoreReached ? CompletionStatus.PASSED : CompletionStatus.FAILED;
				String qStatusStr = qStatus.toDisplay(context.getLocale()).toUpperCase();
				if (qStatus == CompletionStatus.FAILED) {
					qStatusStr = decodeString(-25864,7266) +
							qStatus.toDisplay(context.getLocale()).toUpperCase() + decodeString(-25912,30857);
				}
				buffer.append(context.getResourceString(decodeString(-25925,-26453))).append(decodeString(-25970,-646)).append(qStatusStr).append(decodeString(-25895,16039));

				buffer.append(context.getResourceString(decodeString(-25899,23336))).append(decodeString(-25970,-646)).append(sPerc).append(decodeString(-25922,31731));

				buffer.append(decodeString(-25867,-15265));

				buffer.append(decodeString(-25909,-6950));
				if (attempted) break;
			}

			buffer.append(decodeString(-25870,14871));
			buffer.append(decodeString(-25867,-15265));

			buffer.append(decodeString(-25909,-6950));
			buffer.append(decodeString(-25870,14871));
		}

		buffer.append(new BR());
		buffer.append(new BR());

		// Build the question attempt table
		if (attempt.getPolicy().getQuestionCount() > 0) {
			buffer.append(
					buildAttemptTable(
							conn,
							context,
							attempt,
							context.getContextManager().getSettings().getOptions().isHideResults()));
		}

		buffer.append(new BR());

		buffer.append(decodeString(-25950,-22071)).append(decodeString(-25894,-10298));
		buffer.append(decodeString(-26022,-10720));
		buffer.append(decodeString(-26018,-16672));

		if (needsSubmit) {
			ArTranscriptWriter.store(
					conn,
					aid,
					AuthSessionFactory.create(manager.getSessionStore(), (String) session.getSessionHolder().get()));
		}

		buffer.append(new BR());
		buffer.append(new BR());

		Div divButtons = new Div();
		divButtons.setClass(decodeString(-25919,28286));
		divButtons.setID(decodeString(-25858,23043));
		if (needsSubmit) {
			buffer.append(context.getResourceString(decodeString(-25939,26976)));
		}
		if ((!needsSubmit || attempted) && (attempt.getPolicy().category == Category.ALWAYS ||
				(attempt.getPolicy().category == Category.IF_PASSED && attempt.getStatus() == CompletionStatus.PASSED ) )
				&& attempt.getPolicy().isEnabled()) {
			List<NameValuePair> rvParams = new ArrayList<NameValuePair>();

			rvParams.add(new NameValuePair(decodeString(-25965,8857),""));

			rvParams.add(new NameValuePair(decodeString(-25954,6961),decodeString(-25981,-19532)));
			rvParams.add(new NameValuePair(decodeString(-26021,-24349), UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(aid))));

			rvParams.add(new NameValuePair(decodeString(-25878,-15866), context.getStringParameter(decodeString(-25878,-15866))));
			rvParams.add(new NameValuePair(decodeString(-25885,4305), context.getStringParameter(decodeString(-25885,4305))));
			rvParams.add(new NameValuePair(decodeString(-25947,-2380),BoolStrings.toFlag(context.getYnParameter(decodeString(-25868,6023),false))));

			UrlBuilder fullUrl = new UrlBuilder(decodeString(-25980,-1393), rvParams);

			ActionButton button = ActionButton.create(decodeString(-25889,17943), context.getResourceString(decodeString(-25953,-12757)));
			button.setParameter(decodeString(-25956,-20339), fullUrl.toString());

			button.setAlignment(Alignment.LEFT);
			button.addEvent(new ComponentEvent(EventType.CLICK, decodeString(-25880,12731)));
			divButtons.addElement(button.generate());
		}
		buffer.append(decodeString(-25948,6461));
		buffer.append(decodeString(-25860,-12262));
		buffer.append(decodeString(-25870,14871));
		buffer.append(decodeString(-25922,31731));

		Input button;
		if (submit) {
			StringBuilder divMessage = new StringBuilder();
			FormFields.appendText(
					divMessage,
					context.getResourceString(decodeString(-25862,8064)));

			divButtons.addElement(divMessage.toString());
			if (!isPreview) {
				buffer.append(divButtons);

				buffer.append(decodeString(-25948,6461));
				buffer.append(decodeString(-25937,32490));
				return;
			}
		}
		if (!needsSubmit) {
			StringBuilder divMessage = new StringBuilder();
			divMessage.append(decodeString(-25983,3899)).append(context.getBaseUrl()).append(decodeString(-25886,2895));
			divMessage.append(FormFields.hiddenFields((RenderContext) context));
			divMessage.append(FormFields.hiddenField(decodeString(-25884,-19974),decodeString(-25959,2493)));
			divMessage.append(FormFields.buttonInput(decodeString(-25882,2438), context.getResourceString(decodeString(-25857,-11760))));
			divMessage.append(decodeString(-25897,30770));

			divButtons.addElement(divMessage.toString());
			if (isPreview) {
				button = FormFields.buttonInput(decodeString(-25934,26769), context.getResourceString(decodeString(-25966,-20710)));
				button.setOnClick(decodeString(-25893,-5742));

				divButtons.addElement(button);
			}
		} else {
			button = FormFields.buttonInput(decodeString(-25934,26769), context.getResourceString(decodeString(-25966,-20710)));
			button.setOnClick(decodeString(-25893,-5742));

			divButtons.addElement(button);
		}
		buffer.append(divButtons);

		buffer.append(decodeString(-25948,6461));
		buffer.append(decodeString(-25937,32490));
		return;
	}

	private static final boolean hasAttemptRecord(String aid, Connection conn) {
		return new BooleanQuery2(decodeString(-25943,-20424),decodeString(-25984,5382), new StringParam(aid)).execute(conn, BooleanResultType.BOOLEAN);
	}

	private static final boolean hasPendingAttempt(String aid, Connection conn) {
		return new BooleanQuery2(decodeString(-25944,7236),decodeString(-25952,31894), new StringParam(aid)).execute(conn, BooleanResultType.BOOLEAN);
	}

	private static Element buildAttemptTable(
			Connection db,
			ViewContext context,
			TestAttempt attempt,
			boolean isHidden) {

		boolean isPreview = TestPreview.isPreviewMode();
		AttemptList previousItems = new AttemptList(attempt.getPolicy().getQuestionCount());
		previousItems.load(db, attempt.getAttemptId());

		List<ResultRow> items = previousItems.getItems();
		Div div = new Div();
		ElementContainer container = new ElementContainer();
		String t = (hasAttemptRecord(attempt.getAttemptId(), db) ?
				context.getResourceString(decodeString(-25973,-6453)) + " " +
						context.getResourceString(decodeString(-25920,8527)) :
				context.getResourceString(decodeString(-25973,-6453)));
		container.addElement(new H3(t));
		div.setClass(decodeString(-25914,9063));
		Table table = new Table();
		table.setClass(decodeString(-25976,15859));
		THead head = new THead();

		table.addElement(head.addElement(
				new TR().addElement(new HeaderCell(context.getResourceString(decodeString(-25962,-16591))))
						.addElement(new HeaderCell(context.getResourceString(decodeString(-25941,-13251))).setColSpan(2))));

		for (ResultRow row : items) {
			TR  tr = new TR();
			String title = row.getTitle();
			if (isHidden) {
				if (row.url != null && row.url.trim().length() > 0) {
					A link = new A();

					link.setHref(row.url);
					link.addElement(title);
					tr.addElement(new TD(link).setAlign(decodeString(-25901,-30239)));
					if (isPreview) {
						tr.addElement(new TD(title).setAlign(decodeString(-25901,-30239)));
					}
				} else {
					tr.addElement(new TD(title).setAlign(decodeString(-25901,-30239)));
				}
			}
			if (!isHidden || isPreview) {
				tr.addElement(new TD(title).setAlign(decodeString(-25901,-30239)));
				tr.addElement(new TD(NumberFormat.getNumberInstance(context.getLocale()).format(row.points)+""+row.maxPoints).setAlign(decodeString(-25960,-10712)));
			}
			tr.addElement(new TD(TestAttempt.formatScore((float) (row.points / row.maxPoints), true , 0.0f)+context.getResourceString(decodeString(-25896,31359))).setAlign(decodeString(-25960,-10712)));

			table.addElement(tr);
			if (isPreview) {
				break;
			}
		}

		div.addElement(table);
		container.addElement(div);

		return container;
	}

	private static String decodeString(int decodeHash, int decodeKey) {
		int index = (decodeHash ^ 0xffff9ad8) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			int seed;
			switch (chars[0] & 255) {
				case 0: seed = 28; break;
				case 1: seed = 29; break;
				case 2: seed = 103; break;
				case 3: seed = 138; break;
				case 4: seed = 22; break;
				case 5: seed = 222; break;
				case 6: seed = 249; break;
				case 7: seed = 160; break;
				case 8: seed = 129; break;
				case 9: seed = 246; break;
				case 10: seed = 168; break;
				case 11: seed = 91; break;
				case 12: seed = 237; break;
				case 13: seed = 61; break;
				case 14: seed = 167; break;
				case 15: seed = 3; break;
				case 16: seed = 165; break;
				case 17: seed = 39; break;
				case 18: seed = 35; break;
				case 19: seed = 93; break;
				case 20: seed = 55; break;
				case 21: seed = 120; break;
				case 22: seed = 197; break;
				case 23: seed = 162; break;
				case 24: seed = 209; break;
				case 25: seed = 219; break;
				case 26: seed = 242; break;
				case 27: seed = 196; break;
				case 28: seed = 45; break;
				case 29: seed = 150; break;
				case 30: seed = 16; break;
				case 31: seed = 178; break;
				case 32: seed = 95; break;
				case 33: seed = 173; break;
				case 34: seed = 58; break;
				case 35: seed = 59; break;
				case 36: seed = 78; break;
				case 37: seed = 112; break;
				case 38: seed = 181; break;
				case 39: seed = 174; break;
				case 40: seed = 13; break;
				case 41: seed = 141; break;
				case 42: seed = 1; break;
				case 43: seed = 57; break;
				case 44: seed = 50; break;
				case 45: seed = 140; break;
				case 46: seed = 33; break;
				case 47: seed = 41; break;
				case 48: seed = 101; break;
				case 49: seed = 34; break;
				case 50: seed = 200; break;
				case 51: seed = 88; break;
				case 52: seed = 207; break;
				case 53: seed = 67; break;
				case 54: seed = 232; break;
				case 55: seed = 84; break;
				case 56: seed = 19; break;
				case 57: seed = 44; break;
				case 58: seed = 0; break;
				case 59: seed = 143; break;
				case 60: seed = 243; break;
				case 61: seed = 153; break;
				case 62: seed = 176; break;
				case 63: seed = 107; break;
				case 64: seed = 186; break;
				case 65: seed = 136; break;
				case 66: seed = 144; break;
				case 67: seed = 221; break;
				case 68: seed = 135; break;
				case 69: seed = 151; break;
				case 70: seed = 99; break;
				case 71: seed = 122; break;
				case 72: seed = 231; break;
				case 73: seed = 40; break;
				case 74: seed = 214; break;
				case 75: seed = 137; break;
				case 76: seed = 240; break;
				case 77: seed = 216; break;
				case 78: seed = 180; break;
				case 79: seed = 87; break;
				case 80: seed = 157; break;
				case 81: seed = 208; break;
				case 82: seed = 96; break;
				case 83: seed = 30; break;
				case 84: seed = 113; break;
				case 85: seed = 139; break;
				case 86: seed = 248; break;
				case 87: seed = 20; break;
				case 88: seed = 10; break;
				case 89: seed = 253; break;
				case 90: seed = 114; break;
				case 91: seed = 37; break;
				case 92: seed = 51; break;
				case 93: seed = 156; break;
				case 94: seed = 227; break;
				case 95: seed = 250; break;
				case 96: seed = 171; break;
				case 97: seed = 224; break;
				case 98: seed = 159; break;
				case 99: seed = 90; break;
				case 100: seed = 235; break;
				case 101: seed = 125; break;
				case 102: seed = 191; break;
				case 103: seed = 11; break;
				case 104: seed = 102; break;
				case 105: seed = 82; break;
				case 106: seed = 117; break;
				case 107: seed = 132; break;
				case 108: seed = 53; break;
				case 109: seed = 179; break;
				case 110: seed = 238; break;
				case 111: seed = 17; break;
				case 112: seed = 158; break;
				case 113: seed = 148; break;
				case 114: seed = 201; break;
				case 115: seed = 68; break;
				case 116: seed = 2; break;
				case 117: seed = 7; break;
				case 118: seed = 169; break;
				case 119: seed = 70; break;
				case 120: seed = 225; break;
				case 121: seed = 124; break;
				case 122: seed = 25; break;
				case 123: seed = 233; break;
				case 124: seed = 69; break;
				case 125: seed = 46; break;
				case 126: seed = 15; break;
				case 127: seed = 154; break;
				case 128: seed = 89; break;
				case 129: seed = 229; break;
				case 130: seed = 147; break;
				case 131: seed = 64; break;
				case 132: seed = 177; break;
				case 133: seed = 170; break;
				case 134: seed = 255; break;
				case 135: seed = 166; break;
				case 136: seed = 210; break;
				case 137: seed = 184; break;
				case 138: seed = 38; break;
				case 139: seed = 188; break;
				case 140: seed = 52; break;
				case 141: seed = 5; break;
				case 142: seed = 127; break;
				case 143: seed = 26; break;
				case 144: seed = 62; break;
				case 145: seed = 48; break;
				case 146: seed = 128; break;
				case 147: seed = 251; break;
				case 148: seed = 220; break;
				case 149: seed = 126; break;
				case 150: seed = 24; break;
				case 151: seed = 203; break;
				case 152: seed = 244; break;
				case 153: seed = 130; break;
				case 154: seed = 131; break;
				case 155: seed = 21; break;
				case 156: seed = 106; break;
				case 157: seed = 110; break;
				case 158: seed = 152; break;
				case 159: seed = 119; break;
				case 160: seed = 254; break;
				case 161: seed = 74; break;
				case 162: seed = 241; break;
				case 163: seed = 247; break;
				case 164: seed = 245; break;
				case 165: seed = 79; break;
				case 166: seed = 116; break;
				case 167: seed = 63; break;
				case 168: seed = 187; break;
				case 169: seed = 142; break;
				case 170: seed = 97; break;
				case 171: seed = 199; break;
				case 172: seed = 109; break;
				case 173: seed = 183; break;
				case 174: seed = 111; break;
				case 175: seed = 77; break;
				case 176: seed = 66; break;
				case 177: seed = 228; break;
				case 178: seed = 32; break;
				case 179: seed = 211; break;
				case 180: seed = 230; break;
				case 181: seed = 115; break;
				case 182: seed = 83; break;
				case 183: seed = 193; break;
				case 184: seed = 80; break;
				case 185: seed = 195; break;
				case 186: seed = 146; break;
				case 187: seed = 100; break;
				case 188: seed = 205; break;
				case 189: seed = 206; break;
				case 190: seed = 215; break;
				case 191: seed = 192; break;
				case 192: seed = 85; break;
				case 193: seed = 123; break;
				case 194: seed = 6; break;
				case 195: seed = 104; break;
				case 196: seed = 71; break;
				case 197: seed = 9; break;
				case 198: seed = 94; break;
				case 199: seed = 72; break;
				case 200: seed = 213; break;
				case 201: seed = 73; break;
				case 202: seed = 27; break;
				case 203: seed = 12; break;
				case 204: seed = 149; break;
				case 205: seed = 223; break;
				case 206: seed = 155; break;
				case 207: seed = 133; break;
				case 208: seed = 76; break;
				case 209: seed = 204; break;
				case 210: seed = 31; break;
				case 211: seed = 108; break;
				case 212: seed = 226; break;
				case 213: seed = 81; break;
				case 214: seed = 194; break;
				case 215: seed = 198; break;
				case 216: seed = 185; break;
				case 217: seed = 190; break;
				case 218: seed = 234; break;
				case 219: seed = 23; break;
				case 220: seed = 56; break;
				case 221: seed = 54; break;
				case 222: seed = 217; break;
				case 223: seed = 86; break;
				case 224: seed = 252; break;
				case 225: seed = 43; break;
				case 226: seed = 175; break;
				case 227: seed = 182; break;
				case 228: seed = 18; break;
				case 229: seed = 8; break;
				case 230: seed = 164; break;
				case 231: seed = 60; break;
				case 232: seed = 218; break;
				case 233: seed = 49; break;
				case 234: seed = 189; break;
				case 235: seed = 65; break;
				case 236: seed = 14; break;
				case 237: seed = 4; break;
				case 238: seed = 36; break;
				case 239: seed = 47; break;
				case 240: seed = 202; break;
				case 241: seed = 98; break;
				case 242: seed = 105; break;
				case 243: seed = 236; break;
				case 244: seed = 239; break;
				case 245: seed = 161; break;
				case 246: seed = 212; break;
				case 247: seed = 145; break;
				case 248: seed = 92; break;
				case 249: seed = 118; break;
				case 250: seed = 172; break;
				case 251: seed = 134; break;
				case 252: seed = 75; break;
				case 253: seed = 121; break;
				case 254: seed = 163; break;
				default: seed = 42; break;
			}
			int evenKey = (decodeKey & 255) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((decodeKey & 65535) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions use separate rolling keys
			for (int i = 0; i < chars.length; ++i) {
				if (i % 2 == 0) {
					chars[i] = (char)(chars[i] ^ evenKey);
					evenKey = (((evenKey >>> 3 | evenKey << 5) & 255) ^ chars[i]) & 255;
					continue;
				}
				chars[i] = (char)(chars[i] ^ oddKey);
				oddKey = (((oddKey >>> 3 | oddKey << 5) & 255) ^ chars[i]) & 255;
			}
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;
	static {
		String[] strings = new String[140];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 55;
		boolean lastPart = false;
		// The data is a sequence of length-prefixed chunks, read in two parts with different keys
		while (true) {
			String chunk = data.substring(++position, position + chunkLength);
			char[] chars = chunk.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
					case 0: mask = 108; break;
					case 1: mask = 124; break;
					case 2: mask = 32; break;
					case 3: mask = 83; break;
					case 4: mask = 226; break;
					case 5: mask = 147; break;
					default: mask = 89; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 230;
			lastPart = true;
		}
		encodedStrings = strings;
		decodedStrings = new String[140];
		resultFooter = decodeString(-25869,-4418);
		resultHeading = decodeString(-25900,-17921);
	}
}
