package com.lorlator.tx.exam.review;

import com.lorlator.appl.advert.GradeBook;
import com.lorlator.appl.advert.ScoreFormat;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.assessment.Enrollment;
import com.lorlator.appl.assessment.ExamDefinition;
import com.lorlator.appl.assessment.GradingType;
import com.lorlator.appl.assessment.score.ArTranscriptWriter;
import com.lorlator.appl.assessment.score.ItemWeight;
import com.lorlator.appl.CourseFinder;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.enrollment.EnrollmentQuery;
import com.lorlator.dao.appl.enrollment.scorecalc.CurveScore;
import com.lorlator.database.QueryExecutor;
import com.lorlator.database.StringParam;
import com.lorlator.db.QueryParam;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.ParamParser;
import com.lorlator.util.TitleArgs;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.FormField;
import com.lorlator.view.form.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TextArea;

public final class ExamRegrade implements Transaction{

	
	private static final int MAX_TITLE_LENGTH = 150; // Maximum title length shown in the selection list

	
	@Override
	public final void execute(final TransactionContext txCtx) throws SQLException {
		final ResourceBundle bundle = txCtx.getBundle();
		final boolean isDev = RuntimeFlags.isTraceMode();
		final StringBuilder out = txCtx.getPageBuffer();

		final RegradeRequest request = new RegradeRequest(null);
		
		RegradeRequest.setSourceId(request, txCtx.getStringParameter(decodeString(-936, -20759)));
		RegradeRequest.setTargetId(request, txCtx.getStringParameter(decodeString(-942, 7720), null));
		RegradeRequest.setCourseId(request, txCtx.getStringParameter(decodeString(-973, -22306), null));
		RegradeRequest.setGradeItemId(request, txCtx.getStringParameter(decodeString(-975, -16797), ""));
		RegradeRequest.setPossible(request, txCtx.getIntParameter(RegradeRequest.getGradeItemId(request) + decodeString(-946, -20025)));
		RegradeRequest.setPending(request, txCtx.getIntParameter(RegradeRequest.getGradeItemId(request) + decodeString(-1012, 23444)));
		String state = txCtx.getStringParameter(decodeString(-941, 3066) , decodeString(-830, -29120));

		try {
			if (RegradeRequest.getTargetId(request) == null)
				lookupRequest(txCtx.getConnection(), request);
		} catch (Exception e) {
			throw wrapException(e);
		}
		final ContextManager cmgr = txCtx.getContextManager();
		final Course course = cmgr.getCourseServices().getCourseFinder().find(txCtx.getConnection(), RegradeRequest.getCourseId(request));
		final NavItem navItem = course.getNavItem();
		final String sectionName = txCtx.getTitleAndIdFormat().format(new TitleArgs(course.getTitle(), RegradeRequest.getCourseId(request)));


		try {
			LayoutUtil.appendHeader(out, cmgr, txCtx);
			appendEscapedMessages(out, bundle);
			out.append(decodeString(-1009, -11586));
			out.append(decodeString(-995, -15896));
			out.append(MessageFormat.format(bundle.getString(decodeString(-992, -354)), (Object[]) new String[] {
					sectionName
					}
					));

			if (navItem == NavItem.HOME) {
				out.append(new BR()).append(bundle.getString(decodeString(-935, -25070))).append(decodeString(-1007, 11586)).append(StringEscapeUtils.escapeHtml4(RegradeRequest.getTargetId(request)));
			}
		}

		catch (Exception e) {
			throw wrapException(e);
		}
		gradeForm: {
			try {
				out.append(decodeString(-819, -17317));
				out.append(decodeString(-1001, -23766)).append(txCtx.getBaseUrl()).append(decodeString(-965, 13472));
				out.append(FormFields.hidden(decodeString(-918, -16944), decodeString(-989, -26328)));
				out.append(FormFields.hidden(decodeString(-942, 7720), RegradeRequest.getTargetId(request)));
				out.append(FormFields.hidden(decodeString(-973, -22306), RegradeRequest.getCourseId(request)));
				out.append(decodeString(-908, -5442));

				// Without a chosen grade item, or on the first step, only the selection form is shown
				if (Validate.isBlank(RegradeRequest.getGradeItemId(request)) || state.equals(decodeString(-830, -29120)))
					break gradeForm;

			}

			catch (Exception e) {
				throw wrapException(e);
			}
			final GradeBook book = GradeBook.find(txCtx.getConnection(), RegradeRequest.getGradeItemId(request), cmgr, cmgr.getAuthContext().getScope(), false);
			try {
				if (book == null) {
					out.append(decodeString(-977, 23958));
					out.append(decodeString(-923, -19523));
					out.append(FormFields.hidden(decodeString(-918, -16944), decodeString(-989, -26328)));
					out.append(decodeString(-1016, 17254));
					out.append(decodeString(-899, -21639));
					out.append(FormFields.submit(decodeString(-986, -2332), bundle.getString(decodeString(-982, -910))));
					out.append(decodeString(-828, -27327));
					out.append(decodeString(-961, -21302));
					out.append(decodeString(-944, -24679));
					return;
				}
			}

			catch (Exception e) {
				throw wrapException(e);
			}
			out.append(decodeString(-907, 14138)).append(bundle.getString(decodeString(-1005, 19431)));
			out.append(decodeString(-964, 16949)).append(StringEscapeUtils.escapeHtml4(RegradeRequest.getGradeItemId(request))).append(decodeString(-1011, 24636));
			out.append(decodeString(-828, -27327));
			String scoreText;
			try {
				scoreText = book.getSource().load(txCtx.getConnection(), RegradeRequest.getGradeItemId(request), cmgr, cmgr.getAuthContext().getScope(), false).getText();
			} catch (Exception e) {
				throw new RuntimeException(e);

			}
			final FormField scoreF = FormFields.textArea(decodeString(-1022, -22330), scoreText,5, 50,  bundle.getString(decodeString(-991, 25387)));
			scoreF.getControl().setReadOnly(true);
			scoreF.getControl().setStyle(decodeString(-928, -25397));
			out.append(decodeString(-907, 14138)).append(scoreF.getLabel());
			out.append(decodeString(-900, -441));
			out.append(scoreF.getControl());
			out.append(decodeString(-828, -27327));
			out.append(decodeString(-970, 32219));
			out.append(decodeString(-958, -32043)).append(txCtx.getBaseUrl()).append(decodeString(-965, 13472));
			final FormField commentF = FormFields.textArea(decodeString(-897, -18513), "",3, 50, bundle.getString(decodeString(-998, -18419)));
			final TextArea comment = commentF.getControl();
			comment.setStyle(decodeString(-928, -25397));
			out.append(decodeString(-907, 14138)).append(commentF.getLabel());
			out.append(decodeString(-900, -441));
			out.append(comment);
			out.append(decodeString(-828, -27327));
			out.append(decodeString(-899, -21639));
			StringBuilder nvPairs = buildGradeRows(txCtx, request, state);

			try {
				out.append(decodeString(-831, -12425));
				out.append(decodeString(-960, 7221));
				out.append(FormFields.hidden(decodeString(-832, -5222), nvPairs.toString()));
				out.append(FormFields.submit(decodeString(-943, -6737), bundle.getString(decodeString(-904, 27622))));
				out.append(decodeString(-911, -27208));
				out.append(decodeString(-932, 6889));
				FormFields.appendButton(out, bundle.getString(decodeString(-956, 16428)));
				out.append(decodeString(-994, -14027)).append(txCtx.getBaseUrl()).append(decodeString(-965, 13472));
				out.append(FormFields.hidden(decodeString(-918, -16944), decodeString(-989, -26328)));
				out.append(FormFields.hidden(decodeString(-973, -22306) , RegradeRequest.getCourseId(request)));
				out.append(FormFields.hidden(decodeString(-942, 7720) , RegradeRequest.getTargetId(request)));
				
				out.append(FormFields.hidden(decodeString(-975, -16797), RegradeRequest.getGradeItemId(request)));
				out.append(FormFields.hiddenInt(RegradeRequest.getGradeItemId(request) + decodeString(-946, -20025), RegradeRequest.getPossible(request)));
				out.append(FormFields.hiddenInt(RegradeRequest.getGradeItemId(request) + decodeString(-1012, 23444) , RegradeRequest.getPending(request)));
				out.append(FormFields.hidden(decodeString(-941, 3066), decodeString(-1013, -22250)));
				out.append(FormFields.submit(decodeString(-905, 13823) , bundle.getString(decodeString(-929, 27999))));
				out.append(decodeString(-985, 17931));
				out.append(decodeString(-1024, 29562));
		
				if (ViewContext.getCurrent() != null) {
					return;
				}
			}
			catch (Exception e) {
				throw wrapException(e);
			}
			RuntimeFlags.setTraceMode(!isDev);
			return;
		}
		out.append(decodeString(-910, -10307)).append(bundle.getString(decodeString(-1014, 3054))).append(decodeString(-1016, 17254));
		appendSectionSelect(txCtx.getConnection(), request, out, bundle);
		out.append(decodeString(-1023, 27140));
		out.append(FormFields.submit(decodeString(-986, -2332), bundle.getString(decodeString(-982, -910))));
		out.append(decodeString(-1010, 29246));
		final Input cancel = FormFields.button(decodeString(-915, 26813), bundle.getString(decodeString(-978, -5971)));
		cancel.setOnClick(decodeString(-963, -28078));
		out.append(cancel);
		out.append(decodeString(-828, -27327));
		out.append(FormFields.hidden(decodeString(-941, 3066), decodeString(-990, 17756)));
		out.append(decodeString(-961, -21302));
		out.append(decodeString(-944, -24679));
	}
		
		private static final void appendNameValueRows(StringBuilder out, StringBuilder nvPairs) {
		    // Parse the name-value pairs into a string array
		    final String pairsString = nvPairs.toString();
		    final Collection<String> collection = ParamParser.split(pairsString, "");
		    final boolean isDev = RuntimeFlags.isDevMode();
		    final String[] pairs = collection.toArray(new String[collection.size()]);

		    // Append the table structure
		    out.append(decodeString(-980, -14465))
		       .append(decodeString(-997, 2175));

		    // First column of name-value pairs
		    for (int i = 0; i < pairs.length / 2; i++) {
		        final String name = pairs[2 * i];
		        if (Validate.isBlank(name) && !isDev)
		            continue;
		        final String value = pairs[2 * i + 1];
		        out.append(decodeString(-959, 5523))
		           .append(decodeString(-949, 27865))
		           .append(name)
		           .append(value)
		           .append(decodeString(-925, -4983));
		        if (isDev)
		            break;
		    }

		    out.append(decodeString(-953, -14988));
		    out.append(decodeString(-996, 150)).append(decodeString(-948, 11534));

		    // Second column of name-value pairs
		    for (int i = 0; i < pairs.length / 2; i++) {
		        final String name = pairs[2 * i];

		        if (Validate.isBlank(name) && !isDev)
		            continue;

		        final String value = pairs[2 * i + 1];
		        out.append(decodeString(-959, 5523))
		                .append(decodeString(-949, 27865))
		                .append(name)
		                .append(value)
		                .append(decodeString(-914, 31366));
		        if (isDev)
		            break;
		    }

		    // Close the table
		    out.append(decodeString(-981, 16166));
		    out.append(decodeString(-996, 150));
		    out.append(decodeString(-1004, -27982));
		}

	
	private static final void appendScriptHeader(final StringBuilder out) {
		out.append(decodeString(-945, 29152)).append(decodeString(-955, 32730)).append(decodeString(-988, 17418))
		.append(decodeString(-825, 27642)).append(decodeString(-901, 26496))
		.append(decodeString(-1004, -27982));
	}
	
	private static final String formatScore(final float score) {
		
		try {
		final DecimalFormat formatter = new DecimalFormat(decodeString(-966, -3278));
		return formatter.format(score);
		}
		
		catch(Exception e) {}
		return "";
	}
	
	private static final StringBuilder buildGradeRows(final TransactionContext txCtx, final RegradeRequest request, final String state) throws SQLException {
		final boolean isDev = RuntimeFlags.isDevMode();
		final UserSession userSession = txCtx.getUserSession();
		final boolean showIncomplete = isDev;
		final ResourceBundle bundle = txCtx.getBundle();
		final Connection conn = txCtx.getConnection();
		String onclickFunc = decodeString(-954, 15325);
		final StringBuilder nvPairs = new StringBuilder(500);

		final ContextManager cmgr = txCtx.getContextManager();
		final CourseFinder finder = cmgr == null ? Course.DEFAULT_FINDER : cmgr.getCourseServices().getCourseFinder();
		final NavItem navItem = finder.find(conn, RegradeRequest.getCourseId(request)).getNavItem();
		final boolean regrading = state.equals(decodeString(-1013, -22250));
		final StringBuilder oQuiz = txCtx.getPageBuffer();
		LayoutUtil.appendHeader(oQuiz, cmgr, txCtx);
		
		oQuiz.append(decodeString(-993, 27314));
		
		
		oQuiz.append(decodeString(-1020, -600)).append(txCtx.getBaseUrl()).append("");
		oQuiz.append((FormFields.hidden(decodeString(-918, -16944) , decodeString(-938, -18406))));
		oQuiz.append(FormFields.hidden(decodeString(-1021, -11848), navItem.getId()));
		oQuiz.append((FormFields.hidden(decodeString(-976, -13415),  "")));
		oQuiz.append(FormFields.hidden(decodeString(-973, -22306),  RegradeRequest.getCourseId(request)));
		oQuiz.append(FormFields.hidden(decodeString(-942, 7720),  RegradeRequest.getTargetId(request)));
		oQuiz.append((FormFields.hiddenInt(decodeString(-946, -20025) , RegradeRequest.getPossible(request))));
		oQuiz.append((FormFields.hiddenInt(decodeString(-1012, 23444),  RegradeRequest.getPending(request))));
		
		int count = 0;
		CourseStatus courseStatus;
		for (final Enrollment enroll : EnrollmentQuery.find(conn, RegradeRequest.getCourseId(request), RegradeRequest.getTargetId(request),
				cmgr.getSettings().enrollmentView.getValue())) {
			courseStatus = enroll.getStatus();
			if (courseStatus == CourseStatus.ADMINISTRATIVE_ENTRY || courseStatus == CourseStatus.APPROVAL_DENIED
					|| courseStatus == CourseStatus.SHARED || (courseStatus == CourseStatus.RESOURCE && !showIncomplete)
					|| (enroll.getUserId().equals(userSession.getUserId()) && !showIncomplete) || (enroll.getWithdrawalCode() != null && !(enroll.getWithdrawalCode().equals("")) && !showIncomplete))
				continue;
			final boolean pendApp = ++count == 1;

			final boolean unapp = (courseStatus == CourseStatus.PENDING_APPROVAL || courseStatus == CourseStatus.WAITLISTED);
			
			final boolean gradable = !unapp;
			final int mexGradeLvl = userSession.getGradeLevel(enroll.getUserId());

			// Table header before the first listed enrollment
			if (pendApp) {
				oQuiz.append(decodeString(-947, -29733));

				oQuiz.append(decodeString(-907, 14138)).append(bundle.getString(decodeString(-999, 9400)));
				 oQuiz.append(decodeString(-939, -14220));
				 oQuiz.append(decodeString(-931, 7358));
				 oQuiz.append(decodeString(-1008, -10647));
				 final Input selectAll = FormFields.checkbox(decodeString(-1018, 12128) ,  "", false, "").getInput();
				 selectAll.setOnClick(decodeString(-937, 3627));
				oQuiz.append(new HeaderCell(selectAll));
				oQuiz.append(new HeaderCell(bundle.getString(decodeString(-909, -11051))));
				oQuiz.append(new HeaderCell(bundle.getString(decodeString(-969, 6652))));
				oQuiz.append(new HeaderCell(bundle.getString(decodeString(-912, 26144))));
				oQuiz.append(new HeaderCell(bundle.getString(decodeString(-898, 10640))));
				oQuiz.append(decodeString(-952, 8107));
			}

			oQuiz.append(decodeString(-930, -9798)).append(onclickFunc).append(decodeString(-967, -8327));
			
			final StringBuilder checkBoxAction = new StringBuilder(100);
			checkBoxAction.append(decodeString(-959, 5523)).append(decodeString(-827, -3344))
					.append(enroll.getRecordKey())
					.append(enroll.getAttemptId()).append(decodeString(-933, 1343))
					.append(decodeString(-959, 5523)).append(decodeString(-949, 27865))
					.append(enroll.getRecordKey()).append(enroll.getAttemptId()).append(decodeString(-902, -26174));
			final String idNamePrefix = enroll.getRecordKey() + enroll.getAttemptId();
			final Input cbox = FormFields.checkbox(decodeString(-949, 27865) + idNamePrefix, "", "".equals(enroll.getRegradeFlag()), "").getInput();
			cbox.setDisabled(!gradable);
			cbox.setOnChange(checkBoxAction.toString());
			cbox.setOnClick(decodeString(-913, -30103));
			oQuiz.append(cbox);
			oQuiz.append(decodeString(-922, -21862));oQuiz.append(decodeString(-932, 6889));
			oQuiz.append(decodeString(-1006, -5994));oQuiz.append(decodeString(-916, 27698));
			oQuiz.append(txCtx.getContextManager().resolvePath(decodeString(-962, 29639)));
			oQuiz.append(decodeString(-924, 2514)).append(txCtx.encryptStringParameter(enroll.getRecordKey()));
			oQuiz.append(decodeString(-934, -13256));
			oQuiz.append(decodeString(-926, 32319));
			oQuiz.append(decodeString(-927, -24420))
					.append(enroll.getUserId());
			oQuiz.append(decodeString(-820, 11562))
					.append(mexGradeLvl);
			oQuiz.append(decodeString(-919, 3424));
			oQuiz.append((decodeString(-974, -28299)));
			oQuiz.append("");

			final UserName userName = new UserName(enroll.getFirstName(), enroll.getMiddleName(), enroll.getLastName());
			oQuiz.append(cmgr.getNameFormatter().formatNameAndPid(userName));
			oQuiz.append(decodeString(-920, 16685));
			if(gradable)nvPairs.append(enroll.getRecordKey()).append("").append(enroll.getAttemptId()).append("");

			oQuiz.append(FormFields.hidden(decodeString(-827, -3344) + idNamePrefix , ""));
			final ItemWeight weight = ItemWeight.load(conn, enroll.getAttemptId(), RegradeRequest.getPossible(request), RegradeRequest.getPending(request));
			final ArTranscriptWriter atrans= ArTranscriptWriter.load(conn, enroll.getAttemptId());
			final float weightNoCurve = computeItemScore(conn, request, weight, regrading);

			final float curvedWeight = computeItemScore(conn, request, weight, true);
			final float uncurvedWeight = computeItemScore(conn, request, weight, false);
			oQuiz.append(decodeString(-1015, -25703)).append(formatScore(uncurvedWeight)).append(decodeString(-957, 18091));
			oQuiz.append(regrading ? decodeString(-972, -971) : "").append(formatScore(weightNoCurve));
			oQuiz.append(regrading ? decodeString(-1019, -29341) : "");
			oQuiz.append(FormFields.hidden(decodeString(-1002, -1283) + idNamePrefix, Float.toString(curvedWeight)));

			if (regrading && (curvedWeight == weightNoCurve))
				oQuiz.append(decodeString(-1000, 27475));
			oQuiz.append(FormFields.hidden(decodeString(-940, 4061) + idNamePrefix, Float.toString(curvedWeight - uncurvedWeight)));

			final boolean eligRegrade = isEligibleForRegrade(conn, atrans, RegradeRequest.getCourseId(request), atrans.getScore()+ curvedWeight - uncurvedWeight,
					atrans.getPossibleScore(), regrading);
			
			
			oQuiz.append(decodeString(-957, 18091));
			oQuiz.append((regrading) ? decodeString(-972, -971) : "");

			oQuiz.append(eligRegrade ? bundle.getString(decodeString(-1017, 6010)) : bundle.getString(decodeString(-984, -20034)));
			oQuiz.append(regrading ? decodeString(-1019, -29341) : "");

			
			oQuiz.append(FormFields.hidden(decodeString(-971, -11242) + idNamePrefix, 
				
					  isEligibleForRegrade(conn, atrans, RegradeRequest.getCourseId(request), atrans.getScore() + curvedWeight - uncurvedWeight, atrans.getPossibleScore(), true) ? "" 
					   : 
						""));
			oQuiz.append(decodeString(-828, -27327));
			// Alternate the row attribute between the two values
			onclickFunc = onclickFunc.equals(decodeString(-954, 15325))
					? decodeString(-917, 10532) 
					: decodeString(-954, 15325);
			if (showIncomplete) 
						break;
		}

		HtmlWriter.beginBlock(oQuiz);appendNameValueRows(oQuiz, nvPairs);appendScriptHeader(oQuiz);HtmlWriter.endBlock(oQuiz);
		oQuiz.append(decodeString(-1003, -1325)).append(decodeString(-828, -27327));
		oQuiz.append(decodeString(-951, -5644));
		return nvPairs;
	}
	
	private static final void lookupRequest(final Connection conn, final RegradeRequest request) {
		final String nerts = decodeString(-906, -25412);
		QueryParam[] params = {new StringParam(RegradeRequest.getSourceId(request)), new StringParam(RegradeRequest.getSourceId(request))};
		String[] vals = QueryExecutor.queryStrings(decodeString(-979, 18805),  conn, nerts, new RegradeCallback(), params);
		RegradeRequest.setCourseId(request,vals[0]);RegradeRequest.setTargetId(request,vals[1]);
	}
	
	private static final float computeItemScore(final Connection conn, final RegradeRequest request, final ItemWeight weight, final boolean curve) throws SQLException {
		float weightNoCurve = (float) weight.getScore();
		if (curve) {
			weightNoCurve = CurveScore.apply(conn, RegradeRequest.getCourseId(request), RegradeRequest.getPossible(request), RegradeRequest.getPending(request), weightNoCurve);
		}
		return Math.abs(weightNoCurve);
	}
	
	public static final void appendSectionSelect(final Connection conn, final RegradeRequest request, StringBuilder out, final ResourceBundle bundle) throws SQLException {
		final String sqlGetQuizes = decodeString(-987, 16286);
		final boolean isDev = RuntimeFlags.isDevMode();
		final List<Integer> possible = new ArrayList<Integer>();final List<Integer> pending = new ArrayList<Integer>();final List<String> actResIds = new ArrayList<String>();
		final boolean showPast = isDev;
		final List<Option> options = new ArrayList<Option>();

		final PreparedStatement ps = conn.prepareStatement(sqlGetQuizes);
		try {
			ps.setString(1, RegradeRequest.getCourseId(request));
			final ResultSet rs = ps.executeQuery();
			try {
				while (rs.next()) {
					final int pos = rs.getInt(1);
					final int pend = rs.getInt(2);
					String actResId = rs.getString(3);
					String title =ScoreFormat.truncate(ScoreFormat.forType(rs.getInt(4)).getTitle(conn, actResId),MAX_TITLE_LENGTH);
					Option o= new Option().setValue(actResId).addElement(pos + "" + pend +" "+ actResId + " " + title );
					options.add(o);
					possible.add(pos);pending.add(pend);actResIds.add(actResId);
					if (showPast) break;
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		final SelectField requestParam = new SelectField(decodeString(-975, -16797),  bundle.getString(decodeString(-1005, 19431)),decodeString(-975, -16797), options, bundle.getLocale());
		out.append(decodeString(-907, 14138)).append(requestParam.getLabel());out.append(decodeString(-900, -441));out.append(requestParam.getControl());
		for(int i=0;i<actResIds.size();i++) {
			out.append(FormFields.hiddenInt(actResIds.get(i) + decodeString(-946, -20025), possible.get(i)));
			out.append(FormFields.hiddenInt(actResIds.get(i) + decodeString(-1012, 23444), pending.get(i)));
			if (showPast) break;
		}
		out.append(decodeString(-828, -27327));
	}
	
	private static final void appendEscapedMessages(StringBuilder out, ResourceBundle bundle) {
		HtmlWriter.beginBlock(out);
		out.append(decodeString(-829, -22514)).append('\n');
		out.append(decodeString(-983, -13364));
		out.append(decodeString(-968, -6351))
				.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-998, -18419))))
				.append(StringEscapeUtils.escapeEcmaScript(bundle.getString(decodeString(-950, 16234))))
				.append(decodeString(-921, 19123));
		out.append(decodeString(-903, 22686));
		out.append(decodeString(-826, 30337));
		HtmlWriter.endBlock(out);
		
		
	}
	
	
	private static final boolean isEligibleForRegrade(final Connection conn, final ArTranscriptWriter transcript, final String secId,
			final double curvedScore, final double itemWeight, final boolean hasBeenGraded) {
	
		final boolean isDev = RuntimeFlags.isTraceMode();
		if (hasBeenGraded) {
			final ExamDefinition definition = ExamDefinition.load(conn, secId);
			
			final GradingType gradeType = definition.getGradingType();
			final double passingScore = definition.getPassingScore();
			// The points comparison and this early result only apply while the trace flag is set
			final boolean passed = (gradeType == GradingType.POINTS && isDev) ? (curvedScore >= passingScore)
					: ((curvedScore / itemWeight) * 100.0 >= passingScore);
			if (isDev)
				return passed;
		}
	
		return transcript.getPassStatus() != null && transcript.getPassStatus().equals("");
	}
	
	private static final String decodeString(int id1,int id2) {
		final int cacheIdx = (id1 ^ 0xFFFFFC44) & 0xFFFF;
		if (decodeCache[cacheIdx] == null) {
			final char[] chars = encodedStrings[cacheIdx].toCharArray();

			// Determine the seed for decryption based on the first character
			int baseKey;
			switch (chars[0] & 0xFF) {
				case 0: baseKey = 184; break;
				case 1: baseKey = 186; break;
				case 2: baseKey = 193; break;
				case 3: baseKey = 202; break;
				case 4: baseKey = 124; break;
				case 5: baseKey = 155; break;
				case 6: baseKey = 27; break;
				case 7: baseKey = 248; break;
				case 8: baseKey = 8; break;
				case 9: baseKey = 96; break;
				case 10: baseKey = 63; break;
				case 11: baseKey = 254; break;
				case 12: baseKey = 3; break;
				case 13: baseKey = 53; break;
				case 14: baseKey = 67; break;
				case 15: baseKey = 223; break;
				case 16: baseKey = 106; break;
				case 17: baseKey = 15; break;
				case 18: baseKey = 108; break;
				case 19: baseKey = 58; break;
				case 20: baseKey = 179; break;
				case 21: baseKey = 141; break;
				case 22: baseKey = 213; break;
				case 23: baseKey = 162; break;
				case 24: baseKey = 112; break;
				case 25: baseKey = 45; break;
				case 26: baseKey = 173; break;
				case 27: baseKey = 23; break;
				case 28: baseKey = 174; break;
				case 29: baseKey = 153; break;
				case 30: baseKey = 246; break;
				case 31: baseKey = 37; break;
				case 32: baseKey = 168; break;
				case 33: baseKey = 239; break;
				case 34: baseKey = 230; break;
				case 35: baseKey = 19; break;
				case 36: baseKey = 41; break;
				case 37: baseKey = 79; break;
				case 38: baseKey = 127; break;
				case 39: baseKey = 80; break;
				case 40: baseKey = 88; break;
				case 41: baseKey = 154; break;
				case 42: baseKey = 169; break;
				case 43: baseKey = 227; break;
				case 44: baseKey = 44; break;
				case 45: baseKey = 181; break;
				case 46: baseKey = 247; break;
				case 47: baseKey = 205; break;
				case 48: baseKey = 12; break;
				case 49: baseKey = 120; break;
				case 50: baseKey = 160; break;
				case 51: baseKey = 35; break;
				case 52: baseKey = 42; break;
				case 53: baseKey = 159; break;
				case 54: baseKey = 110; break;
				case 55: baseKey = 143; break;
				case 56: baseKey = 146; break;
				case 57: baseKey = 84; break;
				case 58: baseKey = 59; break;
				case 59: baseKey = 152; break;
				case 60: baseKey = 187; break;
				case 61: baseKey = 118; break;
				case 62: baseKey = 78; break;
				case 63: baseKey = 219; break;
				case 64: baseKey = 142; break;
				case 65: baseKey = 32; break;
				case 66: baseKey = 222; break;
				case 67: baseKey = 92; break;
				case 68: baseKey = 147; break;
				case 69: baseKey = 177; break;
				case 70: baseKey = 0; break;
				case 71: baseKey = 55; break;
				case 72: baseKey = 56; break;
				case 73: baseKey = 161; break;
				case 74: baseKey = 209; break;
				case 75: baseKey = 64; break;
				case 76: baseKey = 85; break;
				case 77: baseKey = 119; break;
				case 78: baseKey = 129; break;
				case 79: baseKey = 38; break;
				case 80: baseKey = 201; break;
				case 81: baseKey = 130; break;
				case 82: baseKey = 68; break;
				case 83: baseKey = 122; break;
				case 84: baseKey = 242; break;
				case 85: baseKey = 199; break;
				case 86: baseKey = 34; break;
				case 87: baseKey = 217; break;
				case 88: baseKey = 132; break;
				case 89: baseKey = 116; break;
				case 90: baseKey = 140; break;
				case 91: baseKey = 26; break;
				case 92: baseKey = 50; break;
				case 93: baseKey = 125; break;
				case 94: baseKey = 13; break;
				case 95: baseKey = 89; break;
				case 96: baseKey = 98; break;
				case 97: baseKey = 245; break;
				case 98: baseKey = 135; break;
				case 99: baseKey = 28; break;
				case 100: baseKey = 95; break;
				case 101: baseKey = 244; break;
				case 102: baseKey = 82; break;
				case 103: baseKey = 62; break;
				case 104: baseKey = 36; break;
				case 105: baseKey = 233; break;
				case 106: baseKey = 5; break;
				case 107: baseKey = 170; break;
				case 108: baseKey = 47; break;
				case 109: baseKey = 150; break;
				case 110: baseKey = 6; break;
				case 111: baseKey = 183; break;
				case 112: baseKey = 77; break;
				case 113: baseKey = 232; break;
				case 114: baseKey = 163; break;
				case 115: baseKey = 252; break;
				case 116: baseKey = 104; break;
				case 117: baseKey = 113; break;
				case 118: baseKey = 231; break;
				case 119: baseKey = 16; break;
				case 120: baseKey = 51; break;
				case 121: baseKey = 121; break;
				case 122: baseKey = 48; break;
				case 123: baseKey = 109; break;
				case 124: baseKey = 7; break;
				case 125: baseKey = 195; break;
				case 126: baseKey = 21; break;
				case 127: baseKey = 137; break;
				case 128: baseKey = 194; break;
				case 129: baseKey = 43; break;
				case 130: baseKey = 218; break;
				case 131: baseKey = 215; break;
				case 132: baseKey = 214; break;
				case 133: baseKey = 196; break;
				case 134: baseKey = 238; break;
				case 135: baseKey = 220; break;
				case 136: baseKey = 103; break;
				case 137: baseKey = 198; break;
				case 138: baseKey = 229; break;
				case 139: baseKey = 39; break;
				case 140: baseKey = 221; break;
				case 141: baseKey = 156; break;
				case 142: baseKey = 74; break;
				case 143: baseKey = 134; break;
				case 144: baseKey = 4; break;
				case 145: baseKey = 1; break;
				case 146: baseKey = 91; break;
				case 147: baseKey = 86; break;
				case 148: baseKey = 228; break;
				case 149: baseKey = 182; break;
				case 150: baseKey = 40; break;
				case 151: baseKey = 17; break;
				case 152: baseKey = 49; break;
				case 153: baseKey = 60; break;
				case 154: baseKey = 211; break;
				case 155: baseKey = 235; break;
				case 156: baseKey = 204; break;
				case 157: baseKey = 207; break;
				case 158: baseKey = 136; break;
				case 159: baseKey = 10; break;
				case 160: baseKey = 251; break;
				case 161: baseKey = 149; break;
				case 162: baseKey = 243; break;
				case 163: baseKey = 166; break;
				case 164: baseKey = 157; break;
				case 165: baseKey = 71; break;
				case 166: baseKey = 123; break;
				case 167: baseKey = 189; break;
				case 168: baseKey = 30; break;
				case 169: baseKey = 190; break;
				case 170: baseKey = 158; break;
				case 171: baseKey = 11; break;
				case 172: baseKey = 100; break;
				case 173: baseKey = 102; break;
				case 174: baseKey = 188; break;
				case 175: baseKey = 61; break;
				case 176: baseKey = 237; break;
				case 177: baseKey = 212; break;
				case 178: baseKey = 180; break;
				case 179: baseKey = 167; break;
				case 180: baseKey = 216; break;
				case 181: baseKey = 14; break;
				case 182: baseKey = 178; break;
				case 183: baseKey = 175; break;
				case 184: baseKey = 117; break;
				case 185: baseKey = 99; break;
				case 186: baseKey = 65; break;
				case 187: baseKey = 90; break;
				case 188: baseKey = 241; break;
				case 189: baseKey = 191; break;
				case 190: baseKey = 164; break;
				case 191: baseKey = 224; break;
				case 192: baseKey = 87; break;
				case 193: baseKey = 75; break;
				case 194: baseKey = 29; break;
				case 195: baseKey = 115; break;
				case 196: baseKey = 145; break;
				case 197: baseKey = 200; break;
				case 198: baseKey = 128; break;
				case 199: baseKey = 2; break;
				case 200: baseKey = 255; break;
				case 201: baseKey = 203; break;
				case 202: baseKey = 83; break;
				case 203: baseKey = 24; break;
				case 204: baseKey = 94; break;
				case 205: baseKey = 144; break;
				case 206: baseKey = 185; break;
				case 207: baseKey = 250; break;
				case 208: baseKey = 52; break;
				case 209: baseKey = 18; break;
				case 210: baseKey = 66; break;
				case 211: baseKey = 236; break;
				case 212: baseKey = 226; break;
				case 213: baseKey = 93; break;
				case 214: baseKey = 206; break;
				case 215: baseKey = 22; break;
				case 216: baseKey = 76; break;
				case 217: baseKey = 72; break;
				case 218: baseKey = 249; break;
				case 219: baseKey = 253; break;
				case 220: baseKey = 165; break;
				case 221: baseKey = 54; break;
				case 222: baseKey = 31; break;
				case 223: baseKey = 107; break;
				case 224: baseKey = 111; break;
				case 225: baseKey = 151; break;
				case 226: baseKey = 33; break;
				case 227: baseKey = 114; break;
				case 228: baseKey = 57; break;
				case 229: baseKey = 210; break;
				case 230: baseKey = 97; break;
				case 231: baseKey = 171; break;
				case 232: baseKey = 25; break;
				case 233: baseKey = 69; break;
				case 234: baseKey = 208; break;
				case 235: baseKey = 139; break;
				case 236: baseKey = 101; break;
				case 237: baseKey = 172; break;
				case 238: baseKey = 234; break;
				case 239: baseKey = 197; break;
				case 240: baseKey = 131; break;
				case 241: baseKey = 240; break;
				case 242: baseKey = 73; break;
				case 243: baseKey = 105; break;
				case 244: baseKey = 133; break;
				case 245: baseKey = 70; break;
				case 246: baseKey = 176; break;
				case 247: baseKey = 81; break;
				case 248: baseKey = 20; break;
				case 249: baseKey = 46; break;
				case 250: baseKey = 126; break;
				case 251: baseKey = 192; break;
				case 252: baseKey = 138; break;
				case 253: baseKey = 9; break;
				case 254: baseKey = 225; break;
				default: baseKey = 148;
			}

			// Initialize offsets for each byte
			int offset1 = (id2 & 0xFF) - baseKey;
			if (offset1 < 0) offset1 += 256;
			int offset2 = ((id2 & 0xFFFF) >>> 8) - baseKey;
			if (offset2 < 0) offset2 += 256;

			// Decode the characters
			for (int i = 0; i < chars.length; i++) {
				if ((i % 2) == 0) {
					chars[i] ^= offset1;
					offset1 = (((offset1 >>> 3) | (offset1 << 5)) ^ chars[i]) & 0xFF;
				} else {
					chars[i] ^= offset2;
					offset2 = (((offset2 >>> 3) | (offset2 << 5)) ^ chars[i]) & 0xFF;
				}
			}

			decodeCache[cacheIdx] = new String(chars).intern();
		}
		return decodeCache[cacheIdx];		
	}
	
	// Rethrows the given exception unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Exception> RuntimeException wrapException(final Exception e) throws T {
		throw (T) e;
	}

	private static final String[] encodedStrings;

	private static final String[] decodeCache;
	
	static {
		final String[] strings = new String[138];
		int count = 0;
		String raw = "";
		int strLen = "".length();
		char mSize = '\u000b';
		int idx = -1;
		int key = 158;
		boolean secondPart = false;

		// Split the packed text into length-prefixed chunks and unmask each one
		while (true) {
			idx++;
			final char[] v = raw.substring(idx, idx + mSize).toCharArray();
			int off = 0;
			do {
				final int mask;
				switch (off % 7) {
				case 0:
					mask = 219;
					break;
				case 1:
					mask = 191;
					break;
				case 2:
					mask = 224;
					break;
				case 3:
					mask = 233;
					break;
				case 4:
					mask = 150;
					break;
				case 5:
					mask = 180;
					break;
				default:
					mask = 177;
				}
				v[off] = (char) (v[off] ^ (key ^ mask));
				off++;
			} while (off < v.length);

			strings[count++] = new String(v).intern();
			if ((idx += mSize) < strLen) {
				mSize = raw.charAt(idx);
				continue;
			}
			if (secondPart)
				break;

			// Continue with the second packed text
			raw = "";
			strLen = "".length();
			mSize = '\u0004';
			idx = -1;
			key = 77;
			secondPart = true;
		}
		encodedStrings = strings;decodeCache =new String[138];
	}	
	
}
