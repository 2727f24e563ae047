/*
 * Renders the results page for the current session's assessment attempt. execute finds the attempt
 * by session id, shows an error view when there is none, and otherwise calls renderReport in
 * report mode or renderPage. Both renderers write into the context's page buffer: per-group scores
 * and totals, an optional score-set table from buildScoreTable, pass/fail text, and action
 * buttons. Both also record terminated attempts through AttemptDao.terminate. Most markup,
 * parameter names and resource keys come from decodeString, which reads a string table built once
 * by the static initializer and caches each entry after its first use.
 */
package com.lorlator.tx.test.deliver;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.aicc.data.time.AiccResource;
import com.lorlator.appl.action.type.ViewAction;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.assessment.Attempt;
import com.lorlator.appl.assessment.QuestionGroup;
import com.lorlator.appl.assessment.QuestionScores;
import com.lorlator.appl.assessment.ScoreEntry;
import com.lorlator.appl.assessment.ScoringMethod;
import com.lorlator.appl.assessment.data.AttemptDao;
import com.lorlator.appl.assessment.data.QuestionScore;
import com.lorlator.appl.assessment.review.ReviewPolicy;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.jdbc.BooleanResultHandler;
import com.lorlator.jdbc.StringParam;
import com.lorlator.learning.status.type.Outcome;
import com.lorlator.lookup.LookupFactory;
import com.lorlator.html.HtmlFactory;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.hierarchy.KeywordQuery;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.JQuery;
import com.lorlator.util.PageWriter;
import com.lorlator.view.ErrorView;
import com.lorlator.view.ViewContext;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.button.ActionButton;
import com.lorlator.view.component.button.Alignment;
import com.lorlator.view.component.event.EventHandler;
import com.lorlator.view.component.event.EventType;
import com.lorlator.view.table.HeaderCell;

import java.sql.Connection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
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

/**
 * Its only instance field is the final continueUrl; all per-request data arrives through the
 * TransactionContext argument, and all output goes into the context's page buffer or view.
 */
public final class ShowResult implements Transaction
{
	/**
	 * Assigned only at the end of the static initializer, after decodedStrings and decodedCache
	 * exist, because decodeString reads both arrays.
	 */
	private static final String PRELOADED_TEXT;
	private static final String PRELOADED_LABEL;
	/**
	 * Base address for the ReviewPolicy ActionButton in buildResultHtml; renderReport decodes the
	 * same table entry inline instead of reading this field.
	 */
	private final String continueUrl = decodeString( 7682, -22496 );
	/**
	 * Encoded table entries in the order the static initializer read them; decodeString maps each
	 * id to one slot here.
	 */
	private static final String[] decodedStrings;
	/**
	 * Parallel to decodedStrings; a slot stays null until decodeString first decodes that entry,
	 * then holds the interned result.
	 */
	private static final String[] decodedCache;

	// Decodes the encoded string table; each chunk is prefixed by its length
	static
	{
		// Fixed at 139 slots, so the two encoded blobs together must hold exactly this many chunks
		// or the store past the end throws ArrayIndexOutOfBoundsException.
		String[] strings = new String[139];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		// Starts at -1 so the pre-increment at the top of the loop lands on offset 0 for the first
		// chunk.
		int offset = -1;
		outer:
		while ( true )
		{
			int key = 152;
			offset++;
			String chunk = data.substring( offset, offset + chunkLength );
			// Phase -1 marks the first blob and is handled by the default branch; phase 0 marks
			// the second blob.
			int phase = -1;
			while ( true )
			{
				char[] chars = chunk.toCharArray();
				int index = 0;
				do
				{
					int mask;
					// The mask repeats every seven characters, and each character is XOR-ed with
					// key^mask; XOR undoes itself, so this one routine both encodes and decodes.
					switch ( index % 7 )
					{
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 207;
							break;
						case 2:
							mask = 214;
							break;
						case 3:
							mask = 67;
							break;
						case 4:
							mask = 2;
							break;
						case 5:
							mask = 169;
							break;
						default:
							mask = 192;
							break;
					}
					chars[index] = (char)( chars[index] ^ ( key ^ mask ) );
					index++;
				}
				while ( index < chars.length );
				// Interning makes equal decoded entries share one String instance.
				String decoded = new String( chars ).intern();
				switch ( phase )
				{
					case 0:
						strings[count++] = decoded;
						if ( ( offset += chunkLength ) < dataLength )
						{
							chunkLength = data.charAt( offset );
							break;
						}
						// The arrays are published before the two preloaded strings are decoded,
						// since decodeString indexes both of them.
						decodedStrings = strings;
						decodedCache = new String[139];
						PRELOADED_LABEL = decodeString( 7689, -15480 );
						PRELOADED_TEXT = decodeString( 7781, 32707 );
						break outer;
					// First-blob chunk: after storing it, continue outer restarts with key 152 and
					// phase -1 for the next chunk. When the blob is exhausted, the code switches
					// to the second blob and resets offset so the lines after the switch begin
					// phase 0.
					default:
						strings[count++] = decoded;
						if ( ( offset += chunkLength ) < dataLength )
						{
							chunkLength = data.charAt( offset );
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\r';
						offset = -1;
						break;
				}
				// Reached only after a switch branch breaks. It sets the second-blob key and skips
				// the length character at the current offset.
				key = 21;
				offset++;
				chunk = data.substring( offset, offset + chunkLength );
				phase = 0;
			}
		}
	}

	@Override
	public final void execute( final TransactionContext context )
	{
		String[] decodeArgs = TestPreview.getArguments();
		final ContextManager cm = context.getContextManager();
		// The attempt is keyed by session id. renderPage and renderReport repeat this lookup
		// without a null check, so they rely on this guard having passed first.
		final Attempt attempt = cm.getAttemptRegistry().getAttempt( context.getUserSession().getSessionId() );
		if ( attempt == null )
		{
			context.setView( ErrorView.create( decodeString( 7699, 10440 ),
				false ) );
			return;
		}

		if ( context.getLicenseChecker().isReportMode() )
		{
			this.renderReport( context );
			// When TestPreview returns null arguments, report mode ends after the report.
			// Otherwise the normal page is appended to the same buffer as well.
			if ( decodeArgs == null )
			{
				return;
			}
		}
		this.renderPage( context );
	}

	/**
	 * Rounds to the nearest second, with exact half-seconds going to the even second: 2500 ms has
	 * even whole part 2, giving (2500+499)/1000 = 2, while 1500 ms has odd whole part 1, giving
	 * (1500+500)/1000 = 2.
	 */
	private static final int roundToSeconds( final long millis )
	{
		boolean compareTo = millis / 1000L % 2L == 0L;

		if ( compareTo != false )
		{
			return (int)( ( millis + 499L ) / 1000L );
		}
		else
		{
			return (int)( ( millis + 500L ) / 1000L );
		}
	}

	/**
	 * The result HTML is built completely before anything is written, so the attempt lookup, the
	 * database queries and any termination finish before page output starts.
	 */
	final void renderPage( final TransactionContext context )
	{
		final StringBuilder page = context.getPageBuffer();

		final Div pageDiv = new Div();
		pageDiv.setID( decodeString( 7775, -4943 ) );
		pageDiv.addElement( this.buildResultHtml( context ) );

		this.addScripts( context );

		PageWriter.writeDocType( page );
		PageWriter.writeHead( page );
		PageWriter.writeBodyStart( page );
		page.append( pageDiv );
		page.append( decodeString( 7793, 7369 ) );
	}

	/**
	 * Reads four Y/N request flags, then builds a per-group score table and totals row (only when
	 * linked scoring is off), the optional score-set table, the outcome text, detail messages and
	 * a div of buttons. It returns all of this as one string.
	 */
	private String buildResultHtml( final TransactionContext context )
	{
		final StringBuilder buffer = new StringBuilder();
		final ContextManager cm = context.getContextManager();
		final UserSession us = context.getUserSession();
		final boolean viewDetail = context.getYnParameter( decodeString( 7931, -19008 ) );
		final boolean allowContinue = context.getYnParameter( decodeString( 7772, 29061 ) );
		final boolean initialExamView = context.getYnParameter( decodeString( 7794, 8501 ) );
		// Unlike the three flags above, this lookup names an explicit default of false.
		final boolean hideMarks = context.getYnParameter( decodeString( 7933, 11594 ), false );
		int totalAttempted = 0;
		int totalCorrect = 0;
		String[] decodeArgs = TestPreview.getArguments();
		float points = 0;
		float earnedPoints = 0;
		long totalElapsedTime = 0;
		int rowCount = 0;

		// Not null-checked here; execute has already rejected a missing attempt.
		final Attempt attempt = cm.getAttemptRegistry().getAttempt( context.getUserSession().getSessionId() );
		final boolean isSupervisorAssessment = attempt.getTest().getType() == AssessmentType.SUPERVISOR_ASSESSMENT;
		final String attemptId = attempt.getId();
		// Despite its name, this flag only controls the elapsed-time column and the total-time
		// cell: it is true unless the system options hide elapsed time.
		final boolean showResults = !cm.getSystemConfig().getOptions().isElapsedTimeHidden();
		// initPage runs before any markup is built, passing the shared title from getResultTitle.
		attempt.getTest().initPage( context, null, getResultTitle(), decodeString( 7796, 30856 ) );
		final boolean attemptTerminated = attempt.isTerminated();
		final Connection con = context.getConnection();
		// Two separate queries by attempt id; their results only add a suffix to the first table
		// heading.
		final boolean attemptHadSubmission = hasSubmission( attemptId, con );
		final boolean attemptIsComplete = isComplete( attemptId, con );
		// Stays 0 when there are no rows or the total possible points are not positive.
		float percent = 0.0F;
		final float passable = attempt.getTest().getPassMark();
		final ScoringMethod scoring = attempt.getTest().getScoringMethod();

		// With linked scoring on, the per-group table and totals are skipped entirely, and
		// buildScoreTable later draws its rows with links.
		if ( !cm.getSystemConfig().getOptions().isLinkedScoring() )
		{
			if ( attempt.getTest().showsResults() )
			{
				buffer.append( new H2().addElement(
					context.getResourceString( isSupervisorAssessment ? decodeString( 7698, -24899 ) : decodeString( 7740, -19507 ) ) ) );
				buffer.append( HtmlFactory.createNote( context.getResourceString( isSupervisorAssessment ?
					decodeString( 7788, -12648 ) :
					decodeString( 7768, 17191 ) ) ) );

				// Each QuestionScore becomes one table row. The header is written lazily on the
				// first row, so an empty list produces no table and no totals row.
				Iterator i = QuestionScore.findByAttempt( con, attempt ).iterator();
				while ( i.hasNext() )
				{
					QuestionScore qs = (QuestionScore) i.next();
					rowCount++;

					final int rowNumber = qs.getGroupNumber();
					final int attempted = qs.getAttemptedCount();
					final int correct = qs.getCorrectCount();
					final float earned = qs.getEarnedPoints();
					final float possible = qs.getPossiblePoints();
					long elapsedTime = 0;
					int secs = 0;

					// With recorded time, the stored elapsed time is used. Otherwise it is end
					// minus start, capped by the time limit (skipped when -1) and by the max
					// duration (skipped when 0). For example, start 1000 and end 95000 with a
					// 60000 limit gives 60000 ms, which is 60 seconds.
					timing:
					{
						if ( attempt.isTimeRecorded() )
						{
							elapsedTime = qs.getElapsedTime();
							secs = roundToSeconds( elapsedTime );
							if ( decodeArgs == null )
							{
								break timing;
							}
						}

						elapsedTime = qs.getEndTime() - qs.getStartTime();
						limits:
						{
							if ( attempt.getTest().getTimeLimit() != -1
								&&
								elapsedTime
									> attempt.getTest().getTimeLimit() )
							{
								elapsedTime = attempt.getTest().getTimeLimit();
								if ( decodeArgs == null )
								{
									break limits;
								}
							}
							if ( attempt.getTest().getMaxDuration() != 0 )
							{
								if ( elapsedTime > attempt.getTest().getMaxDuration() )
								{
									elapsedTime = attempt.getTest().getMaxDuration();
								}
							}
						}

						secs = roundToSeconds( elapsedTime );
					}

					if ( rowCount == 1 )
					{
						String title = context.getResourceString(
							isSupervisorAssessment ? decodeString( 7726, -30526 ) : decodeString( 7716, 15761 ) );
						// Either a submission or a completion record adds the same resource suffix
						// to the heading.
						if ( attemptHadSubmission || attemptIsComplete )
						{
							title = title + " " + context.getResourceString( decodeString( 7696, 28748 ) );
						}

						buffer.append( new H3( title ) );
						buffer.append( decodeString( 7685, 14325 ) );
						buffer
							.append( decodeString( 7744, 12969 ) )
							.append( decodeString( 7763, -3278 ) )
							.append( decodeString( 7715, -16861 ) );
						buffer.append( decodeString( 7687, 14823 ) )
							.append( new HeaderCell( context.getResourceString( decodeString( 7780, -8500 ) ) ) );
						buffer.append( new HeaderCell( context.getResourceString( decodeString( 7761, 28212 ) ) ) );
						// Header cells must stay in step with the row cells below: seven columns
						// in full mode and five in compact mode, with one fewer in each when the
						// time column is hidden.
						if ( !us.isCompactMode() )
						{
							buffer.append( new HeaderCell( context.getResourceString( decodeString( 7922, -5001 ) ) ) );
						}

						buffer.append( new HeaderCell( context.getResourceString( decodeString( 7738, 26923 ) ) ) );
						if ( !us.isCompactMode() )
						{
							buffer.append( new HeaderCell( context.getResourceString( decodeString( 7680, 30226 ) ) ).setAlign(
								decodeString( 7803, 19279 ) ) );
						}

						buffer.append( new HeaderCell( context.getResourceString( decodeString( 7802, 9851 ) ) ) );
						if ( showResults )
						{
							buffer.append( new HeaderCell( context.getResourceString( decodeString( 7734, -9516 ) ) ) );
						}

						buffer.append( decodeString( 7743, 9006 ) );
					}

					// Totals are accumulated from the raw per-row values before any row cells are
					// written; the totals row uses them after the loop.
					totalAttempted += attempted;
					totalCorrect += correct;
					points += possible;
					earnedPoints += earned;
					totalElapsedTime += elapsedTime;
					buffer.append( decodeString( 7769, 23047 ) ).append(
						decodeString( 7705, -18288 ) ).append(
						decodeString( 7934, -19721 ) ).append( rowNumber );
					// The group name is fetched at index rowNumber - 1, so group numbers are
					// assumed to start at 1 and to stay within the attempt's group list.
					buffer.append( decodeString( 7719, -16624 ) )
						.append( decodeString( 7705, -18288 ) ).append(
						decodeString( 7934, -19721 ) ).append(
						( (QuestionGroup) attempt.getQuestionGroups().get( rowNumber - 1 ) ).getName(
							attempt
								.getContent() ) )
						.append(
							decodeString( 7683, 18066 ) );
					countCells:
					{
						if ( !us.isCompactMode() )
						{
							buffer.append( decodeString( 7920, 27679 ) )
								.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) ).append( attempted )
								.append( decodeString( 7683, 18066 ) );
							buffer.append( decodeString( 7920, 27679 ) )
								.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) ).append(
								correct )
								.append( decodeString( 7683, 18066 ) );
							if ( decodeArgs == null )
							{
								break countCells;
							}
						}
						// In compact mode the correct and attempted counts share a single cell
						// instead of two.
						buffer.append( decodeString( 7920, 27679 ) )
							.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) ).append(
							correct + "" + attempted )
							.append( decodeString( 7683, 18066 ) );
					}

					pointCells:
					{
						if ( !us.isCompactMode() )
						{
							buffer.append( decodeString( 7920, 27679 ) )
								.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) ).append( possible )
								.append( decodeString( 7683, 18066 ) );
							buffer.append( decodeString( 7920, 27679 ) )
								.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) );
							buffer.append( new Em( Float.toString( earned ) ) ).append( decodeString( 7683, 18066 ) );
							if ( decodeArgs == null )
							{
								break pointCells;
							}
						}
						buffer.append( decodeString( 7920, 27679 ) )
							.append( decodeString( 7705, -18288 ) ).append( decodeString( 7934, -19721 ) );
						// The Em element is concatenated as text with the possible points, so
						// compact mode shows earned and possible in one cell.
						buffer.append( new Em( Float.toString( earned ) ) + "" + possible ).append(
							decodeString( 7683, 18066 ) );
					}
					if ( showResults )
					{
						buffer.append( decodeString( 7920, 27679 ) ).append( decodeString( 7705, -18288 ) ).append(
							decodeString( 7934, -19721 ) ).append( AiccResource.formatDuration( secs ) ).append(
							decodeString( 7683, 18066 ) );
					}
					buffer.append( decodeString( 7743, 9006 ) );
					if ( decodeArgs != null )
					{
						break;
					}
				}
			}

			// The totals row exists only when at least one group row was written, matching the
			// lazily written header.
			if ( rowCount > 0 )
			{
				// The positive-points guard avoids dividing by zero. Negative earned totals clamp
				// to 0; for example, 7.5 earned of 10 possible gives 0.75.
				if ( points > 0 )
				{
					percent = earnedPoints / points;
					if ( percent < 0 )
					{
						percent = 0;
					}
				}

				buffer.append( decodeString( 7697, 21992 ) )
					.append( decodeString( 7786, -23454 ) ).append( decodeString( 7765, -14613 ) );
				buffer.append( new Em( context.getResourceString( decodeString( 7787, 31617 ) ) ) );
				buffer.append( decodeString( 7683, 18066 ) );
				buffer.append( decodeString( 7749, -18583 ) ).append( decodeString( 7683, 18066 ) );
				totalCounts:
				{
					if ( !us.isCompactMode() )
					{
						buffer.append( decodeString( 7749, -18583 ) ).append( totalAttempted )
							.append( decodeString( 7683, 18066 ) );
						buffer.append( decodeString( 7749, -18583 ) ).append( totalCorrect )
							.append( decodeString( 7683, 18066 ) );
						if ( decodeArgs == null )
						{
							break totalCounts;
						}
					}
					buffer.append( decodeString( 7749, -18583 ) ).append( totalCorrect + "" + totalAttempted )
						.append(
							decodeString( 7683, 18066 ) );
				}

				// Combines the locale-formatted earned points with Attempt.formatScore. That call
				// receives the fraction, whether the test scores by percentage, and the pass mark.
				final String display =
					NumberFormat.getNumberInstance( context.getLocale() ).format( earnedPoints ) + decodeString(
						7739, -19123 ) +
						Attempt.formatScore( percent, scoring == ScoringMethod.PERCENTAGE, passable ) + decodeString( 7782, -20981 );

				if ( !us.isCompactMode() )
				{
					// The possible-points total appears only in full mode, keeping the totals row
					// aligned with the compact header.
					buffer.append( decodeString( 7749, -18583 ) ).append( points ).append( decodeString( 7683, 18066 ) );
				}

				buffer.append( new TD().setAlign( decodeString( 7803, 19279 ) ).addElement( new Em( display ) ) );

				if ( showResults )
				{
					// Total time is rounded from the summed milliseconds, not from the per-row
					// seconds. Two rows of 1500 ms each show 2 s apiece, yet the total 3000 ms
					// shows 3 s.
					buffer.append( new TD().setAlign( decodeString( 7803, 19279 ) ).addElement( AiccResource.formatDuration( roundToSeconds( totalElapsedTime )
						)
						.toString() ) );
				}

				buffer.append( decodeString( 7723, 18578 ) );
			}
		}

		// Drawn whenever the test has a positive score-set id, regardless of linked scoring; the
		// linked-scoring option only decides whether its rows carry links.
		if ( attempt.getTest().getScoreSetId() > 0 )
		{
			buffer.append( buildScoreTable( con, context, attempt, context.getContextManager().getSystemConfig().getOptions().isLinkedScoring() ) );
		}
		if ( attempt.getTest().isOutcomeShown() )
		{
			if ( attempt.getTest().showsResults() )
			{
				// Outcome text needs both isOutcomeShown and showsResults, and comes from the
				// stored attempt record rather than the in-memory attempt.
				final AttemptDao dao = AttemptDao.find( context.getConnection(), attemptId );
				outcomeMessage:
				{
					if ( dao == null )
					{
						buffer.append( "" + context.getResourceString( decodeString( 7756, -20291 ) ) + "" );
						if ( decodeArgs == null )
						{
							break outcomeMessage;
						}
					}

					// PASSED and FAILED get bold resource messages that differ for supervisor
					// assessments; any other outcome shows the stored status's localized display
					// name.
					final Outcome outcome = dao.getOutcome();
					if ( outcome == Outcome.PASSED )
					{
						buffer.append( new B( context.getResourceString( isSupervisorAssessment ?
							decodeString( 7721, 2556 ) : decodeString( 7724, 22481 ) ) ) );
						if ( decodeArgs == null )
						{
							break outcomeMessage;
						}
					}

					if ( outcome == Outcome.FAILED )
					{
						buffer.append( new B( context.getResourceString( isSupervisorAssessment ?
							decodeString( 7691, 8828 ) : decodeString( 7709, 17543 ) ) ) );
						if ( decodeArgs == null )
						{
							break outcomeMessage;
						}
					}

					buffer.append( "" + dao.getStatus().getDisplayName( context.getLocale() ) + "" );
				}

				buffer.append( decodeString( 7928, 13760 ) );
			}
		}

		// A terminated attempt is written back through AttemptDao.terminate on every render of
		// this page, using a lookup built from the current user.
		if ( attemptTerminated )
		{
			AttemptDao.terminate( con, attemptId, LookupFactory.create( cm.getLookupContext(), (String) us.getCurrentUser().get() ) );
		}

		detailMessage:
		{
			// A detail request shows one of two messages, depending on whether continuing is
			// allowed.
			if ( viewDetail && allowContinue )
			{
				buffer.append( new B( context.getResourceString( isSupervisorAssessment ?
					decodeString( 7771, -27592 ) : decodeString( 7797, -27491 ) ) ) );
				buffer.append( decodeString( 7928, 13760 ) );
				if ( decodeArgs == null )
				{
					break detailMessage;
				}
			}
			if ( viewDetail && !allowContinue )
			{
				buffer.append( new B( context.getResourceString( decodeString( 7806, 11064 ) ) ) );
				buffer.append( decodeString( 7928, 13760 ) );
			}
		}

		// This class and id are shared with renderReport, so scripts or styles that target them
		// see the same container on both pages.
		final Div div = new Div();
		div.setClass( decodeString( 7694, -1486 ) );
		div.setID( decodeString( 7729, -16029 ) );

		review:
		{
			// A terminated attempt gets a message in place of the ReviewPolicy button.
			if ( attemptTerminated )
			{
				buffer.append( new B( context.getResourceString( decodeString( 7681, -29318 ) ) ) );
				if ( decodeArgs == null )
				{
					break review;
				}
			}
			// && binds tighter than ||, so IF_PASSED needs a passed outcome; the outer parentheses
			// make showsResults apply to both policies.
			if ( ( attempt.getTest().reviewPolicy == ReviewPolicy.ALWAYS
				|| attempt.getTest().reviewPolicy == ReviewPolicy.IF_PASSED
				&& attempt.getOutcome() == Outcome.PASSED )
				&& attempt.getTest().showsResults() )
			{
				// These pairs carry the initial-exam-view flag, a fixed pair, the escaped attempt
				// id (null becomes empty), two request parameters passed through unchanged, and
				// the hideMarks flag.
				final List pairs = new ArrayList();

				pairs.add( new NameValuePair( decodeString( 7794, 8501 ),
					BooleanStrings.toYn( initialExamView ) ) );
				pairs.add( new NameValuePair( decodeString( 7930, -24721 ),
					decodeString( 7733, -23722 ) ) );
				pairs.add( new NameValuePair( decodeString( 7746, -13973 ),
					UrlEscapers.urlFormParameterEscaper().escape(
						Strings.nullToEmpty(
							attemptId ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7702, 11365 ),
					context.getStringParameter( decodeString( 7702, 11365 ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7804, -26301 ),
					context.getStringParameter( decodeString( 7804, -26301 ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7778, 17402 ),
					BooleanStrings.toYn( hideMarks ) ) );

				// Only an initial exam view adds the activity id, the enrollment id for that
				// activity, and the VIEW_EXAM_DETAIL action name.
				if ( initialExamView )
				{
					pairs.add( new NameValuePair( decodeString( 7718, -11318 ),
						attempt
							.getActivityId() ) );
					pairs.add( new NameValuePair( decodeString( 7710, -20707 ),
						us.getEnrollmentId( attempt.getActivityId() ) ) );
					pairs.add( new NameValuePair( decodeString( 7700, -16200 ),
						ViewAction.VIEW_EXAM_DETAIL.name() ) );
				}

				final UrlBuilder builder = new UrlBuilder( continueUrl, pairs );

				final ActionButton cont = ActionButton.create(
					decodeString( 7728, 11363 ),
					context.getResourceString( decodeString( 7732, 22918 ) ) );

				// The built URL is stored as an attribute on the button; the click handler added
				// next is what uses it on the client.
				cont.setAttribute( decodeString( 7711, -6522 ), builder.toString() );
				cont.setAlignment( Alignment.LEFT );
				cont.addHandler( new EventHandler( EventType.CLICK, decodeString( 7798, -26450 ) ) );
				div.addElement( cont.generate() );
			}
		}

		// With null TestPreview arguments, an initial exam view shows only the message and no
		// continue button; every other view gets the plain continue button.
		if ( initialExamView )
		{
			StringBuilder Dbuffer = new StringBuilder();
			HtmlUtil.appendMessage( Dbuffer, context.getResourceString( decodeString( 7757, -13774 ) ) );
			div.addElement( Dbuffer.toString() );

			if ( decodeArgs != null )
			{
				div.addElement( this.createButton( context.getBundle() ) );
			}
		}
		else
		{
			div.addElement( createButton( context.getBundle() ) );
		}

		buffer.append( div );
		return buffer.toString();
	}

	/**
	 * The label comes from the bundle by key, so a missing key raises MissingResourceException.
	 * The type and CSS class receive the same decoded value.
	 */
	Button createButton( ResourceBundle rb )
	{
		Button cont = new Button();
		cont.addElement( rb.getString( decodeString( 7779, 6262 ) ) );
		cont.setID( decodeString( 7750, -6925 ) );
		cont.setType( decodeString( 7725, -26453 ) );
		cont.setClass( decodeString( 7725, -26453 ) );
		return cont;
	}

	/**
	 * Shared by initPage and initReportPage so both renderers use one title.
	 */
	private String getResultTitle()
	{
		return decodeString( 7753, 7970 );
	}

	/**
	 * Writes the jQuery scripts (core, conditionizr and UI) and then each listed script file into
	 * the page buffer, passing the bundle and the resource version. Non-null TestPreview arguments
	 * stop the loop after the first file.
	 */
	private void addScripts( final TransactionContext context )
	{
		JQuery query = this.createConfiguredJQuery();
		String[] test = TestPreview.getArguments();
		query.ui();

		final StringBuilder pageBuffer = context.getPageBuffer();
		pageBuffer.append( query.getScripts( context ) );

		String[] scriptArr = {	decodeString( 7684, -22245 ),
								decodeString( 7784, -31491 ),
								decodeString( 7707, -7411 ),
								decodeString( 7921, -22172 ) };
		for( String file : scriptArr )
		{
			PageWriter.writeScript( context.getPageBuffer(), file, context.getBundle(), context.getContextManager().getResourceVersion() );
			if ( test != null )
			{
				break;
			}
		}
	}

	/**
	 * conditionizr is always added on top of whatever createJQuery returns.
	 */
	protected final JQuery createConfiguredJQuery()
	{
		JQuery q = this.createJQuery();
		q.conditionizr();
		return q;
	}

	protected JQuery createJQuery()
	{
		return JQuery.newInstanceWithCore();
	}

	/**
	 * Report-mode renderer that writes straight into the page buffer: a summary table with title,
	 * start date, student name, status and percentage, then per-group rows, the score-set table,
	 * the ReviewPolicy button and the finishing controls.
	 */
	private final void renderReport( final TransactionContext context )
	{
		final ContextManager cm = context.getContextManager();
		String[] decodeArgs = TestPreview.getArguments();
		// Reads the same request flag that buildResultHtml names initialExamView.
		final boolean viewDetail = context.getYnParameter( decodeString( 7794, 8501 ) );
		final UserSession us = context.getUserSession();

		final StringBuilder page = context.getPageBuffer();

		// With group scoring on and more than one group, the overall percentage row is omitted and
		// only per-group percentages appear.
		final boolean useGroups = cm.getSystemConfig().getOptions().isGroupScoring();

		float possible = 0;
		float obtained = 0;

		final Attempt attempt = cm.getAttemptRegistry().getAttempt( context.getUserSession().getSessionId() );
		final String attemptId = attempt.getId();

		attempt.getTest().initReportPage( context, null, getResultTitle() );
		this.addScripts( context );
		PageWriter.writeDocType( page );
		PageWriter.writeHead( page );
		PageWriter.writeBodyStart( page );

		final boolean attemptTerminated = attempt.isTerminated();
		final Connection conn = context.getConnection();
		float percent = 0;
		// Not null-checked; the attempt must already have a stored record, because its user id is
		// read two lines below.
		final AttemptDao attemptRecord = AttemptDao.find( conn, attemptId );
		final Outcome outcome = AttemptDao.findOutcome( context.getConnection(), attemptId );
		final PersonName person = PersonName.find( conn, attemptRecord.getUserId() );
		// Names are HTML-escaped before output, and a missing person record yields empty names.
		final String studentFirst = person == null ? "" : StringEscapeUtils.escapeHtml( person.firstName );
		final String studentLast = person == null ? "" : StringEscapeUtils.escapeHtml( person.lastName );

		// The same list feeds the totals loop below and the per-group rows later, so both reflect
		// a single query.
		final List scores = QuestionScore.findByAttempt( conn, attempt );

		Iterator i = scores.iterator();

		// get scores for each question
		while ( i.hasNext() )
		{
			QuestionScore qs = (QuestionScore) i.next();

			possible += qs.getPossiblePoints();
			obtained += qs.getEarnedPoints();
			if ( decodeArgs != null )
			{
				break;
			}
		}

		// Same positive-points guard and zero clamp as the totals in buildResultHtml.
		if ( possible > 0 )
		{
			percent = obtained / possible;
			if ( percent < 0 )
			{
				percent = 0;
			}
		}

		page.append( decodeString( 7722, 7150 ) );
		if ( attempt.getTest().showsResults() )
		{
			page.append( new BlockQuote( new H2().addElement( new Center( context.getResourceString( decodeString( 7740,
				-19507 ) ) ) ) ) );
			page.append( new BR() );
			page.append( new BR() );

			page.append( decodeString( 7789, 17083 ) )
				.append( decodeString( 7807, 19849 ) )
				.append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );

			page.append( decodeString( 7687, 14823 ) )
				.append( new HeaderCell( new Strong( context.getResourceString( decodeString( 7790, -6790 ) ) ) ).setColSpan(
					2 ) );
			page.append( decodeString( 7759, 7720 ) );

			page.append( decodeString( 7687, 14823 ) );

			page.append( decodeString( 7712, -21137 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );

			final String assessmentTitle = attempt.getContent().getTitle();

			page.append( decodeString( 7752, 29943 ) );
			page.append( context.getResourceString( decodeString( 7773, 19692 ) ) ).append( "" );
			page.append( decodeString( 7730, 19945 ) );
			page.append( decodeString( 7801, -28656 ) );
			page.append( assessmentTitle );
			page.append( decodeString( 7683, 18066 ) );
			page.append( decodeString( 7743, 9006 ) );
			page.append( decodeString( 7720, 12925 ) );

			page.append( decodeString( 7687, 14823 ) );

			page.append( decodeString( 7712, -21137 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );
			page.append( decodeString( 7752, 29943 ) );
			page.append( context.getResourceString( decodeString( 7745, 29290 ) ) ).append( "" );
			page.append( decodeString( 7730, 19945 ) );
			page.append( decodeString( 7801, -28656 ) );
			page.append( attemptRecord.getStartDate() );
			page.append( decodeString( 7683, 18066 ) );
			page.append( decodeString( 7743, 9006 ) );
			page.append( decodeString( 7720, 12925 ) );

			page.append( decodeString( 7731, -17213 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );
			page.append( decodeString( 7752, 29943 ) );
			page.append( context.getResourceString( decodeString( 7935, -26632 ) ) ).append( "" );
			page.append( decodeString( 7730, 19945 ) );
			page.append( decodeString( 7801, -28656 ) );
			page.append( studentFirst );
			page.append( " " );
			page.append( studentLast );
			page.append( decodeString( 7683, 18066 ) );
			page.append( decodeString( 7759, 7720 ) );

			page.append( decodeString( 7687, 14823 ) );

			page.append( new HeaderCell( new Strong( context.getResourceString( decodeString( 7762, -17079 ) ) +
				decodeString( 7748, -13639 ) + assessmentTitle ) ).setColSpan(
				2 ) );
			page.append( decodeString( 7759, 7720 ) );

			// The outcome label is upper-cased in the request locale; FAILED is additionally
			// placed between two decoded strings.
			String status = outcome.getLabel( context.getLocale() ).toUpperCase();
			if ( outcome == Outcome.FAILED )
			{
				status = decodeString( 7690, -25093 ) + outcome.getLabel( context.getLocale() ).toUpperCase() + decodeString( 7703, -8428 );
			}

			page.append( decodeString( 7687, 14823 ) );

			page.append( decodeString( 7731, -17213 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );
			page.append( decodeString( 7752, 29943 ) );
			page.append( context.getResourceString( decodeString( 7776, 15747 ) ) ).append( "" );
			page.append( decodeString( 7730, 19945 ) );
			page.append( decodeString( 7801, -28656 ) );
			page.append( status );
			page.append( decodeString( 7683, 18066 ) );
			page.append( decodeString( 7704, -24799 ) );

			// The overall percentage uses the locale's percent format, so 0.75 is shown as a
			// percentage rather than a fraction.
			if ( !useGroups || scores.size() == 1 )
			{
				page.append( decodeString( 7731, -17213 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760,
					390 ) );
				page.append( decodeString( 7752, 29943 ) );
				page.append( context.getResourceString( decodeString( 7714, 20585 ) ) ).append( "" );
				page.append( decodeString( 7730, 19945 ) );
				page.append( decodeString( 7801, -28656 ) );
				page.append( NumberFormat.getPercentInstance( context.getLocale() ).format( percent ) );
				page.append( decodeString( 7683, 18066 ) );
				page.append( decodeString( 7704, -24799 ) );
			}

			page.append( new HeaderCell( new Strong( context.getResourceString( decodeString( 7795, 12082 ) ) ) ).setColSpan( 2 ) );

			page.append( decodeString( 7743, 9006 ) );

			// get scores for each question
			for ( int question = 0; question < scores.size(); question++ )
			{
				QuestionScore qus = (QuestionScore) scores.get( question );

				float perc = 0;
				// Per-group percentage with the same zero guard and clamp as the overall figure.
				if ( qus.getPossiblePoints() > 0 )
				{
					perc = qus.getEarnedPoints() / qus.getPossiblePoints();
					if ( perc < 0 )
					{
						perc = 0;
					}
				}

				final String p = NumberFormat.getPercentInstance( context.getLocale() ).format( perc );

				page.append( decodeString( 7687, 14823 ) );

				page.append( decodeString( 7731, -17213 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7760, 390 ) );
				page.append( decodeString( 7752, 29943 ) );
				page.append( question + 1 );
				page.append( decodeString( 7755, 17305 ) ).append( context.getResourceString( decodeString
				(
				7737,
				29255
				) ) ).append(
					decodeString( 7706, 9540 ) );
				page.append( decodeString( 7801, -28656 ) );
				page.append( qus.getName() );
				page.append( decodeString( 7683, 18066 ) );
				page.append( decodeString( 7727, 8307 ) );

				page.append( decodeString( 7688, 30133 ) ).append( decodeString( 7758, 17404 ) ).append( decodeString( 7932, 13882 ) );
				// For percentage groups the fraction is scaled by 100, so 3 of 4 points gives 75
				// against the pass mark. Other groups compare raw earned points, and a group with
				// no attempts starts at 0.
				float scoreToCompare = 0;
				if ( qus.getAttemptedCount() != 0 )
				{
					scoreToCompare = qus.getEarnedPoints() / qus.getPossiblePoints();
				}

				if ( qus.isPercentage() )
				{
					scoreToCompare = scoreToCompare * 100;
				}
				else
				{
					scoreToCompare = qus.getEarnedPoints();
				}

				// Reaching the pass mark exactly counts as a pass.
				Outcome scOutcome = scoreToCompare >= qus.getPassMark() ? Outcome.PASSED : Outcome.FAILED;
				String scStatus = scOutcome.getLabel( context.getLocale() ).toUpperCase();
				if ( scOutcome == Outcome.FAILED )
				{
					scStatus = decodeString( 7690, -25093 ) + scOutcome.getLabel( context.getLocale() ).toUpperCase() + decodeString( 7703,
						-8428 );
				}
				page.append( context.getResourceString( decodeString( 7776, 15747 ) ) ).append( decodeString( 7741, 11554 ) ).append(
					scStatus ).append( decodeString( 7766, 22061 ) );
				page.append( context.getResourceString( decodeString( 7714, 20585 ) ) ).append( decodeString( 7741, 11554 ) ).append(
					p ).append( decodeString( 7695, 31347 ) );

				page.append( decodeString( 7683, 18066 ) );
				page.append( decodeString( 7743, 9006 ) );

				if ( decodeArgs != null )
				{
					break;
				}
			}
			page.append( decodeString( 7747, -29413 ) );
			page.append( decodeString( 7683, 18066 ) );
			page.append( decodeString( 7743, 9006 ) );
			page.append( decodeString( 7747, -29413 ) );
		}

		page.append( new BR() );
		page.append( new BR() );

		// Same score-set table as renderPage, with links controlled by the linked-scoring option.
		if ( attempt.getTest().getScoreSetId() > 0 )
		{
			page.append( buildScoreTable( conn, context, attempt, context.getContextManager().getSystemConfig().getOptions().isLinkedScoring() ) );
		}

		page.append( new BR() );

		page.append( decodeString( 7789, 17083 ) ).append( decodeString( 7692, -2993 ) );

		page.append( decodeString( 7774, 21264 ) );
		page.append( decodeString( 7722, 7150 ) );

		// As in buildResultHtml, a terminated attempt is written back on every render.
		if ( attemptTerminated )
		{
			AttemptDao.terminate( conn, attemptId, LookupFactory.create( cm.getLookupContext(), (String) us.getCurrentUser().get() ) );
		}
		page.append( new BR() );
		page.append( new BR() );
		final Div div = new Div();
		div.setClass( decodeString( 7694, -1486 ) );
		div.setID( decodeString( 7729, -16029 ) );

		review:
		{
			if ( attemptTerminated )
			{
				page.append( context.getResourceString( decodeString( 7681, -29318 ) ) );
				if ( decodeArgs == null )
				{
					break review;
				}
			}
			// The same ReviewPolicy test as renderPage. Here the first pair has an empty value,
			// and hideMarks is read directly from the request.
			if ( ( attempt.getTest().reviewPolicy == ReviewPolicy.ALWAYS
				|| attempt.getTest().reviewPolicy == ReviewPolicy.IF_PASSED && attempt.getOutcome() == Outcome.PASSED )
				&& attempt.getTest().showsResults() )
			{
				final List pairs = new ArrayList();
				pairs.add( new NameValuePair( decodeString( 7794, 8501 ), "" ) );
				pairs.add( new NameValuePair( decodeString( 7930, -24721 ), decodeString( 7733, -23722 ) ) );
				pairs.add( new NameValuePair( decodeString( 7746, -13973 ),
					UrlEscapers.urlFormParameterEscaper().escape( Strings.nullToEmpty( attemptId ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7702, 11365 ),
					context.getStringParameter( decodeString( 7702, 11365 ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7804, -26301 ),
					context.getStringParameter( decodeString( 7804, -26301 ) ) ) );
				pairs.add( new NameValuePair( decodeString( 7778, 17402 ),
					BooleanStrings.toYn( context.getYnParameter( decodeString( 7933, 11594 ), false ) ) ) );

				// Same table entry as continueUrl, decoded inline.
				final UrlBuilder builder = new UrlBuilder( decodeString( 7682, -22496 ), pairs );

				final ActionButton cont = ActionButton.create(
					decodeString( 7728, 11363 ),
					context.getResourceString( decodeString( 7732, 22918 ) ) );

				cont.setAttribute( decodeString( 7711, -6522 ), builder.toString() );
				cont.setAlignment( Alignment.LEFT );

				cont.addHandler( new EventHandler( EventType.CLICK, decodeString( 7798, -26450 ) ) );

				div.addElement( cont.generate() );
			}
		}

		page.append( decodeString( 7713, 19646 ) );
		page.append( decodeString( 7686, -12147 ) );
		page.append( decodeString( 7747, -29413 ) );
		page.append( decodeString( 7695, 31347 ) );

		// For detail requests (when TestPreview gives no arguments), the message div is written
		// and the page closed early, so the finishing controls below are never added.
		if ( viewDetail )
		{
			StringBuilder Dbuffer = new StringBuilder();
			HtmlUtil.appendMessage( Dbuffer, context.getResourceString( decodeString( 7757, -13774 ) ) );
			div.addElement( Dbuffer.toString() );
			if ( decodeArgs == null )
			{
				page.append( div );
				page.append( decodeString( 7713, 19646 ) );
				page.append( decodeString( 7793, 7369 ) );
				return;
			}
		}

		Input btnFinish;
		// A running attempt gets an inline form posting to the base URL with the context's hidden
		// inputs, one fixed hidden pair and a submit input. A terminated attempt gets a finish
		// input with a click handler instead.
		if ( !attemptTerminated )
		{
			final StringBuilder sb = new StringBuilder();
			sb.append( decodeString( 7701, -18222 ) ).append( context.getBaseUrl() ).append( decodeString( 7754, -16538 ) );
			sb.append( HtmlUtil.createHiddenInputs( (ViewContext) context ) );
			sb.append( HtmlUtil.createHiddenInput( decodeString( 7767, 13893 ), decodeString( 7717, 28482 ) ) );
			sb.append( HtmlUtil.createSubmitInput( decodeString( 7929, 27931 ), context.getResourceString( decodeString( 7777, 3193 ) ) ) );
			sb.append( decodeString( 7792, 25807 ) );
			div.addElement( sb.toString() );
			if ( decodeArgs != null )
			{
				btnFinish =
					HtmlUtil.createSubmitInput( decodeString( 7764, -22245 ), context.getResourceString( decodeString( 7783, -3251 ) ) );
				btnFinish.setOnClick( decodeString( 7735, -8455 ) );
				div.addElement( btnFinish );
			}
		}
		else
		{
			btnFinish =
				HtmlUtil.createSubmitInput( decodeString( 7764, -22245 ), context.getResourceString( decodeString( 7783, -3251 ) ) );
			btnFinish.setOnClick( decodeString( 7735, -8455 ) );
			div.addElement( btnFinish );
		}

		page.append( div );
		page.append( decodeString( 7713, 19646 ) );
		page.append( decodeString( 7793, 7369 ) );
	}

	/**
	 * Runs a keyword query with the attempt id as its only parameter and unboxes the Boolean
	 * produced by BooleanResultHandler.
	 */
	private static final boolean hasSubmission( final String attemptId, final Connection con )
	{
		String stringId = decodeString( 7770, -9621 );
		return new KeywordQuery( decodeString( 7736, -24281 ), stringId, new StringParam( attemptId ) ).execute( con, BooleanResultHandler.INSTANCE )
			.booleanValue();
	}

	/**
	 * Same query pattern as hasSubmission, with a different keyword.
	 */
	private static final boolean isComplete( final String attemptId, final Connection con )
	{
		String stringId = decodeString( 7751, -15703 );
		return new KeywordQuery( decodeString( 7805, 16643 ), stringId, new StringParam( attemptId ) ).execute( con, BooleanResultHandler.INSTANCE )
			.booleanValue();
	}

	/**
	 * Loads the entries of the test's score set for this attempt and returns a heading plus a
	 * table. Each row shows the entry name, linked when showLinks is set and the url is not blank,
	 * then the score against the maximum, and finally a percentage.
	 */
	private static Element buildScoreTable( final Connection con, final ViewContext context, final Attempt attempt,
		boolean showLinks )
	{
		// get all session data
		final QuestionScores scores = new QuestionScores( attempt.getTest().getScoreSetId() );
		scores.load( con, attempt.getId() );

		final List rows = scores.getEntries();
		String[] decodeArgs = TestPreview.getArguments();

		ElementContainer div = new ElementContainer();

		// A second hasSubmission query by attempt id adds the same suffix used in
		// buildResultHtml's heading.
		String tmp =
			hasSubmission( attempt.getId(), con ) ?
				context.getResourceString( decodeString( 7785, 9342 ) )
					+ " " + context.getResourceString( decodeString( 7696, 28748 ) ) : context
				.getResourceString(
					decodeString( 7785, 9342 ) );
		div.addElement( new H3( tmp ) );
		Div div1 = new Div();
		div1.setClass( decodeString( 7708, -15787 ) );
		Table table = new Table();
		table.setClass( decodeString( 7763, -3278 ) );
		// The header has one name column and a second header spanning two columns for the score
		// and percentage cells.
		table.addElement(
			new THead().addElement( new TR().addElement( new HeaderCell( context.getResourceString( decodeString( 7800,
				-31198 ) ) ) ).addElement(
				new HeaderCell(
				context.getResourceString( decodeString( 7791, -17921 ) ) ).setColSpan( 2 ) ) ) );

		final Iterator iter = rows.iterator();
		TR tourRow;

		while ( iter.hasNext() )
		{
			tourRow = new TR();
			final ScoreEntry scoreEntry = (ScoreEntry) iter.next();
			String display = scoreEntry.getName();

			// with links only the name column is shown before the percentage
			cells:
			{
				if ( showLinks )
				{
					if ( scoreEntry.url != null && scoreEntry.url.trim().length() > 0 )
					{
						A objA = new A();
						objA.setHref( scoreEntry.url );
						objA.addElement( display );
						tourRow.addElement( new TD( objA ).setAlign( decodeString( 7693, 10315 ) ) );
						if ( decodeArgs == null )
						{
							break cells;
						}
					}

					tourRow.addElement( new TD( display ).setAlign( decodeString( 7693, 10315 ) ) );
					if ( decodeArgs == null )
					{
						break cells;
					}
				}

				tourRow.addElement( new TD( display ).setAlign( decodeString( 7693, 10315 ) ) );

				NumberFormat nf = NumberFormat.getNumberInstance( context.getLocale() );
				// The score is formatted for the context locale and concatenated with the maximum
				// score.
				display = nf.format( scoreEntry.score ) + ""
					+ scoreEntry.maxScore;
				tourRow.addElement( new TD( display ).setAlign( decodeString( 7742, 18935 ) ) );
			}

			// The score-to-maximum ratio is formatted as a percentage with pass mark 0, followed
			// by a resource suffix.
			display = Attempt.formatScore( (float)( scoreEntry.score / scoreEntry.maxScore ), true, 0 ) + context.getResourceString(
				decodeString( 7799, -21586 ) );

			tourRow.addElement( new TD( display ).setAlign( decodeString( 7742, 18935 ) ) );

			table.addElement( tourRow );

			if ( decodeArgs != null )
			{
				break;
			}
		}
		div1.addElement( table );
		div.addElement( div1 );
		return div;
	}

	// Decodes and caches an entry of the string table
	private static String decodeString( int id, int key )
	{
		// The id is XOR-ed with a fixed mask to get the slot. For example, 7680 (0x1E00) gives
		// 0x78, slot 120; any id whose slot is 139 or more falls outside the table.
		int index = ( id ^ 0x1e78 ) & 0xffff;
		if ( decodedCache[index] == null )
		{
			char[] chars = decodedStrings[index].toCharArray();
			int seed;
			// The low byte of the first encoded character picks a seed from a 256-entry
			// substitution table; default covers 255, the only value left after masking.
			switch ( chars[0] & 0xff )
			{
				case 0: seed = 172; break;
				case 1: seed = 45; break;
				case 2: seed = 210; break;
				case 3: seed = 57; break;
				case 4: seed = 37; break;
				case 5: seed = 222; break;
				case 6: seed = 204; break;
				case 7: seed = 23; break;
				case 8: seed = 202; break;
				case 9: seed = 226; break;
				case 10: seed = 234; break;
				case 11: seed = 199; break;
				case 12: seed = 140; break;
				case 13: seed = 214; break;
				case 14: seed = 197; break;
				case 15: seed = 151; break;
				case 16: seed = 67; break;
				case 17: seed = 241; break;
				case 18: seed = 110; break;
				case 19: seed = 112; break;
				case 20: seed = 195; break;
				case 21: seed = 169; break;
				case 22: seed = 147; break;
				case 23: seed = 255; break;
				case 24: seed = 158; break;
				case 25: seed = 236; break;
				case 26: seed = 72; break;
				case 27: seed = 206; break;
				case 28: seed = 193; break;
				case 29: seed = 18; break;
				case 30: seed = 244; break;
				case 31: seed = 154; break;
				case 32: seed = 64; break;
				case 33: seed = 10; break;
				case 34: seed = 56; break;
				case 35: seed = 239; break;
				case 36: seed = 82; break;
				case 37: seed = 87; break;
				case 38: seed = 179; break;
				case 39: seed = 153; break;
				case 40: seed = 177; break;
				case 41: seed = 78; break;
				case 42: seed = 138; break;
				case 43: seed = 2; break;
				case 44: seed = 12; break;
				case 45: seed = 167; break;
				case 46: seed = 245; break;
				case 47: seed = 232; break;
				case 48: seed = 107; break;
				case 49: seed = 119; break;
				case 50: seed = 163; break;
				case 51: seed = 209; break;
				case 52: seed = 8; break;
				case 53: seed = 96; break;
				case 54: seed = 76; break;
				case 55: seed = 69; break;
				case 56: seed = 215; break;
				case 57: seed = 196; break;
				case 58: seed = 134; break;
				case 59: seed = 181; break;
				case 60: seed = 188; break;
				case 61: seed = 113; break;
				case 62: seed = 14; break;
				case 63: seed = 237; break;
				case 64: seed = 144; break;
				case 65: seed = 21; break;
				case 66: seed = 133; break;
				case 67: seed = 213; break;
				case 68: seed = 221; break;
				case 69: seed = 116; break;
				case 70: seed = 189; break;
				case 71: seed = 73; break;
				case 72: seed = 91; break;
				case 73: seed = 251; break;
				case 74: seed = 132; break;
				case 75: seed = 29; break;
				case 76: seed = 20; break;
				case 77: seed = 216; break;
				case 78: seed = 11; break;
				case 79: seed = 90; break;
				case 80: seed = 225; break;
				case 81: seed = 13; break;
				case 82: seed = 164; break;
				case 83: seed = 123; break;
				case 84: seed = 50; break;
				case 85: seed = 1; break;
				case 86: seed = 27; break;
				case 87: seed = 83; break;
				case 88: seed = 224; break;
				case 89: seed = 40; break;
				case 90: seed = 62; break;
				case 91: seed = 55; break;
				case 92: seed = 16; break;
				case 93: seed = 240; break;
				case 94: seed = 49; break;
				case 95: seed = 19; break;
				case 96: seed = 117; break;
				case 97: seed = 194; break;
				case 98: seed = 218; break;
				case 99: seed = 24; break;
				case 100: seed = 238; break;
				case 101: seed = 26; break;
				case 102: seed = 149; break;
				case 103: seed = 201; break;
				case 104: seed = 161; break;
				case 105: seed = 184; break;
				case 106: seed = 103; break;
				case 107: seed = 139; break;
				case 108: seed = 122; break;
				case 109: seed = 47; break;
				case 110: seed = 66; break;
				case 111: seed = 115; break;
				case 112: seed = 211; break;
				case 113: seed = 108; break;
				case 114: seed = 89; break;
				case 115: seed = 105; break;
				case 116: seed = 156; break;
				case 117: seed = 106; break;
				case 118: seed = 248; break;
				case 119: seed = 137; break;
				case 120: seed = 30; break;
				case 121: seed = 120; break;
				case 122: seed = 28; break;
				case 123: seed = 230; break;
				case 124: seed = 92; break;
				case 125: seed = 160; break;
				case 126: seed = 233; break;
				case 127: seed = 7; break;
				case 128: seed = 162; break;
				case 129: seed = 85; break;
				case 130: seed = 148; break;
				case 131: seed = 93; break;
				case 132: seed = 173; break;
				case 133: seed = 171; break;
				case 134: seed = 15; break;
				case 135: seed = 48; break;
				case 136: seed = 34; break;
				case 137: seed = 143; break;
				case 138: seed = 166; break;
				case 139: seed = 100; break;
				case 140: seed = 159; break;
				case 141: seed = 220; break;
				case 142: seed = 4; break;
				case 143: seed = 170; break;
				case 144: seed = 59; break;
				case 145: seed = 42; break;
				case 146: seed = 207; break;
				case 147: seed = 190; break;
				case 148: seed = 51; break;
				case 149: seed = 35; break;
				case 150: seed = 249; break;
				case 151: seed = 52; break;
				case 152: seed = 150; break;
				case 153: seed = 187; break;
				case 154: seed = 25; break;
				case 155: seed = 70; break;
				case 156: seed = 235; break;
				case 157: seed = 146; break;
				case 158: seed = 174; break;
				case 159: seed = 152; break;
				case 160: seed = 99; break;
				case 161: seed = 46; break;
				case 162: seed = 127; break;
				case 163: seed = 44; break;
				case 164: seed = 79; break;
				case 165: seed = 111; break;
				case 166: seed = 142; break;
				case 167: seed = 135; break;
				case 168: seed = 33; break;
				case 169: seed = 136; break;
				case 170: seed = 36; break;
				case 171: seed = 41; break;
				case 172: seed = 118; break;
				case 173: seed = 131; break;
				case 174: seed = 104; break;
				case 175: seed = 75; break;
				case 176: seed = 231; break;
				case 177: seed = 74; break;
				case 178: seed = 121; break;
				case 179: seed = 6; break;
				case 180: seed = 71; break;
				case 181: seed = 165; break;
				case 182: seed = 81; break;
				case 183: seed = 228; break;
				case 184: seed = 98; break;
				case 185: seed = 217; break;
				case 186: seed = 125; break;
				case 187: seed = 253; break;
				case 188: seed = 250; break;
				case 189: seed = 182; break;
				case 190: seed = 124; break;
				case 191: seed = 84; break;
				case 192: seed = 185; break;
				case 193: seed = 32; break;
				case 194: seed = 155; break;
				case 195: seed = 61; break;
				case 196: seed = 80; break;
				case 197: seed = 180; break;
				case 198: seed = 39; break;
				case 199: seed = 31; break;
				case 200: seed = 219; break;
				case 201: seed = 203; break;
				case 202: seed = 43; break;
				case 203: seed = 223; break;
				case 204: seed = 17; break;
				case 205: seed = 94; break;
				case 206: seed = 68; break;
				case 207: seed = 58; break;
				case 208: seed = 129; break;
				case 209: seed = 176; break;
				case 210: seed = 178; break;
				case 211: seed = 212; break;
				case 212: seed = 0; break;
				case 213: seed = 229; break;
				case 214: seed = 9; break;
				case 215: seed = 3; break;
				case 216: seed = 5; break;
				case 217: seed = 54; break;
				case 218: seed = 86; break;
				case 219: seed = 60; break;
				case 220: seed = 191; break;
				case 221: seed = 200; break;
				case 222: seed = 128; break;
				case 223: seed = 198; break;
				case 224: seed = 130; break;
				case 225: seed = 175; break;
				case 226: seed = 205; break;
				case 227: seed = 246; break;
				case 228: seed = 168; break;
				case 229: seed = 242; break;
				case 230: seed = 101; break;
				case 231: seed = 227; break;
				case 232: seed = 114; break;
				case 233: seed = 157; break;
				case 234: seed = 252; break;
				case 235: seed = 77; break;
				case 236: seed = 141; break;
				case 237: seed = 208; break;
				case 238: seed = 192; break;
				case 239: seed = 126; break;
				case 240: seed = 22; break;
				case 241: seed = 97; break;
				case 242: seed = 53; break;
				case 243: seed = 38; break;
				case 244: seed = 243; break;
				case 245: seed = 102; break;
				case 246: seed = 88; break;
				case 247: seed = 145; break;
				case 248: seed = 183; break;
				case 249: seed = 63; break;
				case 250: seed = 95; break;
				case 251: seed = 109; break;
				case 252: seed = 247; break;
				case 253: seed = 65; break;
				case 254: seed = 186; break;
				default: seed = 254; break;
			}
			// The per-entry key's low byte minus the seed, wrapped into 0–255. A low byte of 32
			// with seed 45 gives -13, which becomes 243.
			int evenKey = ( key & 0xff ) - seed;
			if ( evenKey < 0 )
			{
				evenKey += 256;
			}
			// The key's second byte minus the seed. Masking to 16 bits first makes negative keys
			// use their two's-complement byte: -22496 is 0xA820, giving 168.
			int oddKey = ( ( key & 0xffff ) >>> 8 ) - seed;
			if ( oddKey < 0 )
			{
				oddKey += 256;
			}
			for ( int i = 0; i < chars.length; i++ )
			{
				char c = chars[i];
				// Even and odd positions use separate running keys, starting with the first
				// character, which also supplied the seed.
				if ( i % 2 == 0 )
				{
					chars[i] = (char)( c ^ evenKey );
					// The key is rotated right by 3 within 8 bits and mixed with the just-decoded
					// character. Each key therefore depends on all earlier output, so decoding
					// must run left to right.
					evenKey = ( ( evenKey >>> 3 | evenKey << 5 ) ^ chars[i] ) & 0xff;
				}
				else
				{
					chars[i] = (char)( c ^ oddKey );
					oddKey = ( ( oddKey >>> 3 | oddKey << 5 ) ^ chars[i] ) & 0xff;
				}
			}
			// Later calls with this id skip the decoding loop entirely.
			decodedCache[index] = new String( chars ).intern();
		}
		return decodedCache[index];
	}
}
