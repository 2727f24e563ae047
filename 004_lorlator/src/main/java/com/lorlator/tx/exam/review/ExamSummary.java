package com.lorlator.tx.exam.review;

import com.lorlator.appl.Course;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.RegradeEntry;
import com.lorlator.appl.assessment.Registration;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.transcript.CourseInfo;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.course.CourseDao;
import com.lorlator.dao.appl.exam.AcceptedTermsDao;
import com.lorlator.dao.appl.exam.AwardDao;
import com.lorlator.dao.appl.regrade.RegradeEntryDao;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.error.AppException;
import com.lorlator.objects.ObjectType;
import com.lorlator.graph.SqlParameter;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.scoring.transcript.TranscriptItem;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.StringLimiter;
import com.lorlator.util.TemplateWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.MessageView;
import com.lorlator.view.html.HtmlCell;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

public final class ExamSummary 
	implements Transaction
{
	static final String defaultSummary;
	static final String sessionKeyName;
	static final String scoreLabel;
	public static final String nameLabel;
	public static final String EMPTY = "";
	static String formTarget;
	private static final String[] encoded;
	private static final String[] decoded;

	// Unpacks the string table from the packed data.
	static
	{
		String[] table = new String[ 126 ];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u0016';
		int pos = -1;
		outer: while ( true )
		{
			int key = 214;
			pos++;
			String chunk = data.substring( pos, pos + chunkLength );
			int stage = -1;
			while ( true )
			{
				int stageCopy = stage;
				int stageSpare = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int started;
				if ( charCount <= 1 )
				{
					started = 0;
				}
				else
				{
					started = 1;
				}
				while ( true )
				{
					if ( started != 0 )
					{
						int limitCopy = limit;
						char[] source = buffer;
						int offset = keyCopy;
						limit = limitCopy;
						if ( limitCopy <= index )
						{
							String text = new String( buffer ).intern();
							int limitSpare = limit;
							switch ( stageCopy )
							{
								case 0:
									table[ count++ ] = text;
									if (( pos += chunkLength ) < dataLength )
									{
										chunkLength = data.charAt( pos );
										break;
									}
									encoded = table;
									decoded = new String[ 126 ];
									defaultSummary = decode( -5957, -7420 );
									nameLabel = decode( -5949, 29815 );
									sessionKeyName = decode( -5917, -30329 );
									scoreLabel = decode( -6008, -21862 );
									formTarget = decode( -5909, -3146 );
									break outer;
								default:
									table[ count++ ] = text;
									if (( pos += chunkLength ) < dataLength )
									{
										chunkLength = data.charAt( pos );
										continue outer;
									}
									data = "";
									dataLength = ""
											.length();
									chunkLength = '\u000f';
									pos = -1;
									break;
							}
							key = 237;
							pos++;
							chunk = data.substring( pos, pos + chunkLength );
							stage = 0;
							break;
						}
						started = 0;
						continue;
					}
					int keyValue = keyCopy;
					char[] source = buffer;
					int offset = index;
					while ( true )
					{
						char[] target = source;
						int at = offset;
						int mask = keyValue;
						char ch = source[ offset ];
						int salt;
						switch ( index % 7 )
						{
							case 0: salt = 216; break;
							case 1: salt = 126; break;
							case 2: salt = 217; break;
							case 3: salt = 171; break;
							case 4: salt = 187; break;
							case 5: salt = 2; break;
							default: salt = 157; break;
						}
						target[ at ] = (char) ( ch ^ ( mask ^ salt ));
						index++;
						if ( keyCopy != 0 )
						{
							started = 1;
							break;
						}
						keyValue = keyCopy;
						source = buffer;
						offset = keyCopy;
					}
				}
			}
		}
	}
	
	@Override
	public final void execute( TransactionContext tcontext )
	{	
		tcontext.setView( new ExamSummaryView( this, true, tcontext ));
	}
	
	
	private static final void appendCourseSummaries( StringBuilder pageBuffer,
				Connection conn, Map<String, ?> summaries, ResourceBundle bundle )
	{		
		int mode = ConfigFlags.mode();
		int i = 0;
		final Set<String> keys = summaries.keySet();
		for ( String submoduleKey : keys )
		{
			try
			{
				if ( i > 0 )
				{
					pageBuffer.append( new BR());  //writes <br/>
				}
			}
			catch ( AppException ex ) { throw ex; }
			pageBuffer.append( renderScoreSummary( conn, bundle, submoduleKey ));
			i++;
			if ( mode != 0 ) break;
		}																
	}
	
	
	private static final void appendSection( String baseUrl, ResourceBundle bundle, StringBuilder pageBuffer,
				Connection conn, Map<String, String> sectionSummaries )
	{
		pageBuffer.append( decode( -5934, -7066 ));
		pageBuffer.append( renderEntryRows( baseUrl, bundle, sectionSummaries ));
		pageBuffer.append( decode( -6005, 13308 ));
		
		pageBuffer.append( decode( -5934, -7066 ));
		pageBuffer.append( renderCourseNames( conn, sectionSummaries.keySet()));
		pageBuffer.append( decode( -6005, 13308 ));
	}
	
	private static final Map<String, String> loadCourseCompletions( Connection conn, String parentCourseKey ) 
	{
		String submoduleCompletionsQuery =
			decode( -5952, -8561 ) +
				Registration.COMPLETED_BUT_NOT_GRADED.id +
			decode( -5928, 2932 ) +
				Registration.COMPLETED_AND_GRADED.id +
			decode( -5974, 24612 );
		LoggerFactory.getLogger().debug( decode( -5923, 6849 ) + submoduleCompletionsQuery );
	
	
		Map<String, String> submoduleCompletions = new HashMap<>();
		CompletionCollector completionColl =
					new CompletionCollector( submoduleCompletions );
		SqlParameter[]	parms =
		{	
			new StringParameter( parentCourseKey )
		};
		
		QueryRunner.query( decode( -5985, 23521 ),
					conn, submoduleCompletionsQuery, completionColl, parms );
					
					
		return submoduleCompletions;
	}
	
	private static final void appendSplitItems( StringBuilder pageBuffer,
				StringBuilder ugKeyBuffer )
	{
		// split the list of keys on the delimiter
		Collection<String> ugKeys = StringLimiter.split( ugKeyBuffer.toString(), "" );
		int mode = ConfigFlags.mode();
		String[] ugKeyArray = ugKeys.toArray( new String[ ugKeys.size()] );
	
		pageBuffer.append( decode( -5918, 28199 ) );
		for ( String ugKey : ugKeyArray )
		{
			if ( Validate.isBlank( ugKey ) && mode == 0 )
			{
				continue;
			}
	
			pageBuffer.append( decode( -5946, 15946 )).append(
						decode( -5927, 14870 ) + ugKey ).append(
							decode( -5903, 9183 ) );
			if ( mode != 0 ) break;
		}
	
		pageBuffer.append( decode( -5993, 16070 ));
		pageBuffer.append( decode( -5920, -15018 ));
	}

	
	private static final String formatNumber( float number )
	{
		try { return new DecimalFormat( decode( -5980, -7475 ) ).format( number ) + ""; }
		catch (Exception ex) { return ""; }
	}
	
	private static final void appendStatusLabel( StringBuilder pageBuffer,
				CourseStatus courseCompletionStatus, Locale locale )
	{
		pageBuffer.append( decode( -5934, -7066 ));
		pageBuffer.append( courseCompletionStatus.getLabel().localize( locale ).toUpperCase());
		pageBuffer.append( decode( -6005, 13308 ));
	}
	
	private static final String renderScoreSummary( Connection conn, ResourceBundle bundle, String courseKey )
	{
		StringBuilder scoreSqlQuery =
					new StringBuilder( decode( -5922, -15973 ) );

		List<SqlParameter>	parmList = new ArrayList<>();
		parmList.add( new StringParameter( courseKey ));
		SqlParameter[]	parms = parmList.toArray( new SqlParameter[ parmList.size()] );

		float fTotal = 0f;
		float fPointsObtained = 0f;
		String gradingScheme = "";
		ScoreTotals totals = QueryRunner.queryFirst( decode( -5983, -29284 ),
					conn, scoreSqlQuery.toString(), new Entity(), parms );
		if ( totals != null )
		{
			fPointsObtained = totals.pointsObtained;
			fTotal = totals.total;
			gradingScheme = totals.gradingScheme;
		}

		float percent = 0f;

		if ( fTotal != 0f )
		{
			percent = 100f * fPointsObtained / fTotal;
		}

		StringBuilder scoreBuffer = new StringBuilder();

		try
		{
			scoreBuffer.append( formatNumber( percent ));
			if ( "".equals( gradingScheme ))
			{
				scoreBuffer.append( "" ).append( bundle.getString( decode( -6011, 24253 ))).append( "" );
			}
		}
		catch ( AppException ex ) { throw ex; }
		try { if ( "".equals( gradingScheme )) { scoreBuffer.append( decode( -5941, 26853 )).append( bundle.getString( decode( -5951, 8133 ))).append( decode( -5925, -8198 )); } } catch ( AppException ex ) { throw ex; }

		return scoreBuffer.toString();

	}

	private static final String renderEntryRows( String baseUrl, ResourceBundle bundle,
				Map<String, String> sectionSummaries )
	{
		int mode = ConfigFlags.mode();
		StringBuilder entryButtons = new StringBuilder( 100 );
		int i = 0;		
		for ( Map.Entry<String, String> entry : sectionSummaries.entrySet() )
		{
			String itemKey = entry.getKey();
			String itemText = entry.getValue();
			try
			{
				if ( i > 0 )
				{
					entryButtons.append( decode( -5976, 32149 ) );
				}
			}
			catch ( AppException ex ) { throw ex; }

			LoggerFactory.getLogger().debug( decode( -5968, -6206 ) + itemKey );
			entryButtons.append( decode( -5924, -30759 ) );
			entryButtons.append( decode( -5926, -6141 ));
			entryButtons.append( baseUrl + decode( -5970, -24474 ) );
			entryButtons.append( decode( -5904, -3660 )).append( itemKey );
			entryButtons.append( decode( -5892, 18149 )).append( itemText );
			entryButtons.append( decode( -5942, -863 ) );
			entryButtons.append( decode( -5978, -4904 ) );
			entryButtons.append( decode( -5969, -30317 ) );
			entryButtons.append( "" );
			entryButtons.append( bundle.getString( decode( -5945, -12719 ) ));
			entryButtons.append( decode( -6002, 6203 ) );
			i++;
			if ( mode != 0 ) break;
		}
		return entryButtons.toString();
	}


	private static final int countEnrolled( Connection conn, String courseKey )
	{
		return CourseDao.countStudents( conn, courseKey );
	}


	private static final String renderCourseNames( Connection conn, Set<String> courseKeys )
	{
		StringBuilder retVal = new StringBuilder( 100 );
		int mode = ConfigFlags.mode();
		
		int i = 0;
		for ( String submoduleKey : courseKeys )
		{
			try
			{
				if ( i > 0 )
				{
					retVal.append( new BR());  //writes <br/>
				}
			}
			catch ( AppException ex ) { throw ex; }
			try
			{
				retVal.append( CourseInfo.load( conn, submoduleKey ).label );
			}
			catch ( AppException ex )
			{
				// a name that cannot be loaded is left out
			}
			i++;
			if ( mode != 0 ) break;
		}
		return retVal.toString();
	}

	public static final void renderReviewPage( TransactionContext tcontext )
	{
		int nGradingState = ConfigFlags.mode();
		AccessRights accessControl = tcontext.getAccessControl();
		UserSession session = tcontext.getUserSession();
		ResourceBundle bundle = tcontext.getBundle();
		StringBuilder pageBuffer = tcontext.getPageBuffer();
		String sRowEmphColorStyle = decode( -5929, -23954 );

		StringBuilder ugKeyListing = new StringBuilder( 500 );
		int nGradedCount = 0;
		String userKey = tcontext.getStringParameter( decode( -5914, 4806 ), "" );
		String courseKey = tcontext.getStringParameter( decode( -5957, -7420 ), "" );
		String titleOption = tcontext.getStringParameter( decode( -6016, -5832 ), "" );


		ContextManager contextManager = tcontext.getContextManager();

		Connection conn = tcontext.getConnection();


		Course course = contextManager.getDaos().getCourseDao().findCourse( conn, courseKey );
		String courseId = course.getCourseKey();

		Set<String> teachable = session.getPermissions().getAccessibleIds( conn, ObjectType.TEST_REVIEW, 1 );
		try
		{
			teachable.addAll( session.getPermissions().getAccessibleIds( conn, ObjectType.TEST_REVIEW, 2 ));

			if ( !teachable.contains( courseId ))
			{
				tcontext.setView( MessageView.create( decode( -5948, -22530 ), false ).build());
				return;
			}
		}
		catch ( AppException ex ) { throw ex; }

		Module instructMode = course.getMode();
		String title  = tcontext.getTitleAndIdFormat().format ( new AttributeValue ( course.getTitle(), courseKey ));

		SimpleDateFormat sdf = new SimpleDateFormat(
					decode( -5932, 20583 ), tcontext.getLocale() );

		String startDateString = null;
		String endDateString = null;

		Exam exam = Exam.load( conn, courseId );
		try { if ( exam.getStartDate() != null ) { startDateString = sdf.format ( exam.getStartDate()); } else { startDateString = ""; } } catch (AppException ex) { throw ex;	}
		try { if ( exam.getEndDate() != null ) { endDateString = sdf.format ( exam.getEndDate()); } else { endDateString = ""; } } catch (AppException ex) { throw ex;	}

		int enrollCount = countEnrolled( conn, courseKey );

		TemplateWriter.writeHeader( pageBuffer, contextManager, tcontext );

		pageBuffer.append( decode( -5919, 22530 ) );
		pageBuffer.append( decode( -5911, 7043 )).append( tcontext.getBaseUrl() ).append( "" );
		pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -5894, -22039 ) ));
		pageBuffer.append( FormFields.hiddenNumber( decode( -5915, -27742 ), enrollCount ));
		pageBuffer.append( FormFields.hiddenField( decode( -6016, -5832 ), titleOption ));
		pageBuffer.append( FormFields.hiddenField( decode( -5975, -20016 ), instructMode.getMessageKey() ));
		pageBuffer.append( FormFields.hiddenField( decode( -5891, -8535 ), "" ));
		pageBuffer.append( FormFields.hiddenField( decode( -5995, -26596 ), courseKey ));
		pageBuffer.append( FormFields.hiddenField( decode( -5959, -17789 ), userKey ));

		int nCounter = 0;

		AcceptedTermsDao acd = new AcceptedTermsDao( conn );

		for ( RegradeEntry pertinentInfo : RegradeEntryDao.findEntries(
					conn, courseKey, userKey,
					contextManager.getModules().getEnrollment()
								.enrollmentDao() ))
		{
			if ( isHiddenStatus( pertinentInfo ) && nGradingState == 0 )
			{
				continue;
			}

			if ( !Validate.isBlank( pertinentInfo.getComment()) && !"".equals( pertinentInfo.getComment()) && nGradingState == 0 )
			{
				continue;
			}

			if ( acd.hasAccepted( pertinentInfo.getPersonId(), session.getUserId()) && nGradingState == 0 )
			{
				continue;
			}

			nCounter++;
			boolean bIsNonCredit = ( pertinentInfo.getStatus() == CourseStatus.PENDING_APPROVAL || pertinentInfo.getStatus() == CourseStatus.WAITLISTED );

			if ( nCounter == 1 )
			{
				pageBuffer.append( decode( -5910, 20027 ) );
				pageBuffer.append( MessageFormat.format( bundle.getString( decode( -5998, 5032 ) ), title ));

				if ( Module.ROOT.equals( instructMode ))
				{
					pageBuffer.append( decode( -5976, 32149 )).append( bundle.getString( decode( -5947, -12255 )) + decode( -5906, 22638 )).append( escapeHtml( userKey ));
				}

				pageBuffer.append( decode( -6009, -15954 ) );
				if ( startDateString != null )
				{
					pageBuffer.append( decode( -5938, -27419 ) );
					pageBuffer.append( bundle.getString( decode( -5955, -31591 ) )).append( " " );
					pageBuffer.append( startDateString );
					if ( endDateString != null )
					{
						pageBuffer.append( " " ).append( bundle.getString( decode( -5933, -16621 ) )).append( " " );
						pageBuffer.append( endDateString );
					}
					pageBuffer.append( decode( -5967, 25604 ) );
				}
				pageBuffer.append( decode( -5902, -26968 ) );
				pageBuffer.append( decode( -5893, 963 ) );

				pageBuffer.append( createStyledLabel( bundle, decode( -6010, 27713 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5899, 30021 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5987, -2958 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5992, 30567 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5897, 24448 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -6001, 20983 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5898, -8186 ) ));
				pageBuffer.append( decode( -5935, -31776 ));
			}

			pageBuffer.append( decode( -5981, -16060 )).append( sRowEmphColorStyle ).append( "" );
			pageBuffer.append( decode( -6012, 19431 ));

			if ( AwardDao.hasAward( conn, pertinentInfo.getEntryKey(), courseKey ))
			{
				pageBuffer.append( FormFields.checkbox( decode( -5990, 31340 ), pertinentInfo.getPersonId() + "" + pertinentInfo.getEntryKey(), false, "" ).render());
				nGradedCount++;
			}

			pageBuffer.append( decode( -6005, 13308 ));
			pageBuffer.append( decode( -5934, -7066 ) );

			UserName userName = new UserName( pertinentInfo.getFirstName(), pertinentInfo.getMiddleName(), pertinentInfo.getLastName());
			try
			{
				pageBuffer.append( escapeHtml( contextManager.getNameFormatter().formatNameAndPid( userName )));
				if ( !bIsNonCredit ) { ugKeyListing.append( tcontext.encryptStringParameter( pertinentInfo.getEntryKey() )).append( "" ); }
			}
			catch (AppException ex) { throw ex;	}

			try { pageBuffer.append( FormFields.hiddenField( decode( -6015, -29751 ) + pertinentInfo.getEntryKey(), "" )); pageBuffer.append( decode( -5908, 462 )).append( pertinentInfo.getNotes() != null ? escapeHtml( pertinentInfo.getNotes() ) : "" ).append( decode( -6005, 13308 ) ); } catch (AppException ex) { throw ex;	}
			appendStatusLabel( pageBuffer, pertinentInfo.getStatus(), tcontext.getLocale());

			String submoduleKey = TranscriptItem.findForEntry( conn, pertinentInfo.getEntryKey());
			Map<String, String> sectionSummaries = loadCourseCompletions( conn, submoduleKey );
			
			pageBuffer.append( decode( -5905, 6116 ) );
			appendCourseSummaries( pageBuffer, conn, sectionSummaries, bundle );
			pageBuffer.append( decode( -6005, 13308 ) );
			
			appendSection( tcontext.getBaseUrl(), bundle, pageBuffer, conn, sectionSummaries );
			
			pageBuffer.append( decode( -5935, -31776 ));
			sRowEmphColorStyle = sRowEmphColorStyle.equals( decode( -5929, -23954 ) ) ? decode( -5965, 9044 ) : decode( -5929, -23954 );

			if ( nGradingState != 0 ) break;
		}
	
		if ( nCounter == 0 )
		{
			pageBuffer.append( decode( -5972, -15915 ) );
			pageBuffer.append( FormFields.messageBox( bundle.getString( decode( -5943, 15644 ) ), false, session ));
			pageBuffer.append( decode( -5936, -15189 ) );
			pageBuffer.append( decode( -6006, 24908 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );
			pageBuffer.append( decode( -5889, -19168 ) );
			pageBuffer.append( decode( -5986, 3715 ) );
			pageBuffer.append( decode( -5939, 7733 ) ).append( decode( -5971, -30951 )).append( decode( -5956, -30665 )).append( tcontext.getResourceString( decode( -5979, -9145 ))).append( decode( -6013, 16810 ) );
			pageBuffer.append( decode( -5972, -15915 ) );
		}

		// the form controls follow only when entries were listed or the flow mode is set
		if ( nCounter != 0 || nGradingState != 0 )
		{
			HtmlWriter.startPage( pageBuffer );

			appendSplitItems( pageBuffer, ugKeyListing );

			HtmlWriter.endPage( pageBuffer );
  

			pageBuffer.append( decode( -5930, -12603 )).append( decode( -5921, 25828 ) );
			pageBuffer.append( decode( -6000, -4020 ) );
			pageBuffer.append( decode( -6012, 19431 ));

			Input submit = FormFields.button( decode( -5901, -24050 ), tcontext.getBundle().getString( decode( -5977, 10292 ) ));
			try { submit.setOnClick( decode( -5954, 11835 ) ); pageBuffer.append( submit ); } catch (AppException ex) { throw ex;	}
			pageBuffer.append( decode( -6005, 13308 ));
			pageBuffer.append( decode( -6012, 19431 ) );

			pageBuffer.append( FormFields.hiddenField( formTarget, ugKeyListing.toString()));
	
			try { pageBuffer.append( FormFields.submitButton( decode( -5963, -31091 ), bundle.getString( decode( -5960, 18367 ))).setDisabled( nGradedCount == 0)); } catch (AppException ex) { throw ex;	}
			pageBuffer.append( decode( -6005, 13308 ));
			pageBuffer.append( decode( -5972, -15915 ) );
			if ( accessControl.isAllowed( MenuPermission.RO_ALLOW_EXAM_GRADING ))
			{
				pageBuffer.append( decode( -5940, 17361 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );
				pageBuffer.append( FormFields.hiddenField( decode( -5995, -26596 ), courseKey ));
				pageBuffer.append( FormFields.hiddenField( decode( -5959, -17789 ), userKey ));
				pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -5896, -20357 ) ));
				pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5988, 2239 ) )));
				pageBuffer.append( decode( -5916, -26568 ) );
			}

			pageBuffer.append( decode( -5912, -30492 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );
			pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -6014, -24115 ) ));
			pageBuffer.append( FormFields.hiddenField( decode( -5958, 27340 ), courseKey ));
			pageBuffer.append( FormFields.hiddenField( decode( -6016, -5832 ), titleOption ));
		
			pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5950, -6001 ))));
			pageBuffer.append( decode( -5916, -26568 ));


			Input button = FormFields.button( decode( -5991, -32646 ), bundle.getString( decode( -5953, -9849 )));
			button.setOnClick( decode( -5895, 14630 ) + tcontext.getBaseUrl()
				+ decode( -5999, -26256 ) + courseKey + 
							decode( -5994, 18330 ) );
			pageBuffer.append( decode( -6012, 19431 ) );
			pageBuffer.append( button );
			pageBuffer.append( decode( -6005, 13308 ));
			pageBuffer.append( decode( -5912, -30492 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );

			pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -5900, 1184 ) ));
		
			pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5979, -9145 ))));
			pageBuffer.append( decode( -5916, -26568 ));
			pageBuffer.append( decode( -5984, 32528 ));
		}

		pageBuffer.append( decode( -6004, -31115 ));
	}


	public static final void renderGradingPage( TransactionContext tcontext )
	{
		AccessRights accessControl = tcontext.getAccessControl();
		UserSession session = tcontext.getUserSession();
		ResourceBundle bundle = tcontext.getBundle();
		StringBuilder pageBuffer = tcontext.getPageBuffer();
		String sRowEmphColorStyle = decode( -5929, -23954 );

		StringBuilder ugKeyListing = new StringBuilder( 500 );
		String userKey = tcontext.getStringParameter( decode( -5914, 4806 ), "" );
		String courseKey = tcontext.getStringParameter( decode( -5957, -7420 ), "" );
		int nGradingState = ConfigFlags.level();
		String titleOption = tcontext.getStringParameter( decode( -6016, -5832 ), "" );

		ContextManager contextManager = tcontext.getContextManager();

		Connection conn = tcontext.getConnection();


		Course course = contextManager.getDaos().getCourseDao().findCourse( conn, courseKey );
		String courseId = course.getCourseKey();

		Set<String> teachable = session.getPermissions().getAccessibleIds( conn, ObjectType.TEST_REVIEW, 1 );
		try
		{
			teachable.addAll( session.getPermissions().getAccessibleIds( conn, ObjectType.TEST_REVIEW, 2 ));

			if ( !teachable.contains( courseId ))
			{
				tcontext.setView( MessageView.create( decode( -5948, -22530 ), false ).build());
				return;
			}
		}
		catch ( AppException ex ) { throw ex; }

		Module instructMode = course.getMode();
		String title  = tcontext.getTitleAndIdFormat().format ( new AttributeValue ( course.getTitle(), courseKey ));

		TemplateWriter.writeHeader( pageBuffer, contextManager, tcontext );

		pageBuffer.append( decode( -5919, 22530 ) );
		pageBuffer.append( decode( -6003, -30319 ));
		int nCounter = 0;

		for ( RegradeEntry pertinentInfo : RegradeEntryDao.findEntries(
					conn, courseKey, userKey,
					contextManager.getModules().enrollment
								.enrollmentDao() ))
		{

			if ( isHiddenStatus( pertinentInfo ) && nGradingState != 0 )
			{
				continue;
			}

			if ( !Validate.isBlank( pertinentInfo.getComment()) && !"".equals( pertinentInfo.getComment()) && nGradingState != 0 )
			{
				continue;
			}

			if ( pertinentInfo.getPersonId().equals( session.getUserId()) && nGradingState != 0 )
			{
				continue;
			}

			nCounter++;
			boolean bIsNonCredit = ( pertinentInfo.getStatus() == CourseStatus.PENDING_APPROVAL ||
						pertinentInfo.getStatus() == CourseStatus.WAITLISTED );

			int nAwards = session.getAwardCount( pertinentInfo.getPersonId());

			if ( nCounter == 1 )
			{
				pageBuffer.append( decode( -5910, 20027 ) );
				pageBuffer.append( MessageFormat.format( bundle.getString( decode( -5998, 5032 ) ), title ));

				if ( Module.ROOT.equals( instructMode ))
				{
					pageBuffer.append( decode( -5976, 32149 )).append( bundle.getString( decode( -5947, -12255 )) + decode( -5906, 22638 )).append( escapeHtml( userKey ));
				}

				pageBuffer.append( decode( -6009, -15954 ) );
				pageBuffer.append( decode( -5902, -26968 ) );
				pageBuffer.append( decode( -5893, 963 ) );

				pageBuffer.append( createStyledLabel( bundle, decode( -5899, 30021 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5987, -2958 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5992, 30567 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5897, 24448 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -6001, 20983 ) ));
				pageBuffer.append( createStyledLabel( bundle, decode( -5996, 20218 ) ));
				pageBuffer.append( decode( -5935, -31776 ));
			}

			pageBuffer.append( decode( -5981, -16060 )).append( sRowEmphColorStyle ).append( "" );
			pageBuffer.append( decode( -5934, -7066 ));

			UserName userName = new UserName( pertinentInfo.getFirstName(), pertinentInfo.getMiddleName(), pertinentInfo.getLastName());
			try
			{
				pageBuffer.append( escapeHtml( contextManager.getNameFormatter().formatNameAndPid( userName )));
				if ( !bIsNonCredit ) { ugKeyListing.append( pertinentInfo.getEntryKey()).append( "" ); }
			}
			catch (AppException ex) { throw ex;	}

			pageBuffer.append( FormFields.hiddenField( decode( -6015, -29751 ) + pertinentInfo.getEntryKey(), "" ));
			pageBuffer.append( decode( -5908, 462 )).append( pertinentInfo.getNotes() != null ? escapeHtml( pertinentInfo.getNotes() ) : "" ).append( decode( -6005, 13308 ) );
			appendStatusLabel( pageBuffer, pertinentInfo.getStatus(), tcontext.getLocale());

			String submoduleKey = TranscriptItem.findForEntry( conn, pertinentInfo.getEntryKey());
			Map<String, String> sectionSummaries = loadCourseCompletions( conn, submoduleKey );
			
			pageBuffer.append( decode( -5905, 6116 ));
			appendCourseSummaries( pageBuffer, conn, sectionSummaries, tcontext.getBundle());
			pageBuffer.append( decode( -6005, 13308 ) ); 

			pageBuffer.append( decode( -5934, -7066 ));
			pageBuffer.append( decode( -5966, -7751 ) );
			pageBuffer.append( decode( -5926, -6141 ) );

			pageBuffer.append( contextManager.getProperty( decode( -5982, 3538 ) ));
			pageBuffer.append( decode( -5997, 4130 )).append( tcontext.encryptStringParameter( pertinentInfo.getEntryKey() ));
			pageBuffer.append( decode( -5973, -29130 ) );
			
			pageBuffer.append( decode( -5942, -863 ) );
			pageBuffer.append( decode( -5937, 21279 ) );

			pageBuffer.append( decode( -5892, 18149 ) ).append( pertinentInfo.getPersonId());

			pageBuffer.append( decode( -6007, -3617 ) ).append( nAwards );
			pageBuffer.append( decode( -5964, -5053 ) );
			
			pageBuffer.append( decode( -5969, -30317 ));
			pageBuffer.append( "" );
			pageBuffer.append( bundle.getString( decode( -5945, -12719 ) ));
			pageBuffer.append( decode( -6002, 6203 ) );
			pageBuffer.append( decode( -6005, 13308 ) );
			pageBuffer.append( decode( -5934, -7066 ));
			pageBuffer.append( renderCourseNames( conn, sectionSummaries.keySet()));
			pageBuffer.append( decode( -6005, 13308 ));
			
			pageBuffer.append( FormFields.hiddenField( decode( -5907, -9636 ) + pertinentInfo.getEntryKey(), pertinentInfo.getPersonId()));

			pageBuffer.append( decode( -5935, -31776 ));
			sRowEmphColorStyle = sRowEmphColorStyle.equals( decode( -5929, -23954 ) ) ? decode( -5965, 9044 ) : decode( -5929, -23954 );

			if ( nGradingState == 0 ) break;
		}
	
		if ( nCounter == 0 )
		{
			pageBuffer.append( FormFields.messageBox( bundle.getString( decode( -5943, 15644 ) ), false, session ));
			pageBuffer.append( decode( -5936, -15189 ) );
			FormFields.appendButton( pageBuffer, bundle.getString( decode( -5979, -9145 ) ));
		}

		// the form controls follow when entries were listed or the flow level is zero
		if ( nCounter != 0 || nGradingState == 0 )
		{
			HtmlWriter.startPage( pageBuffer );

			appendSplitItems( pageBuffer, ugKeyListing );

			HtmlWriter.endPage( pageBuffer );

			pageBuffer.append( decode( -5930, -12603 )).append( decode( -5921, 25828 ) );
			pageBuffer.append( decode( -5976, 32149 ) );

			pageBuffer.append( decode( -5972, -15915 ) );
			pageBuffer.append( decode( -5913, 13370 ) );
			pageBuffer.append( decode( -6012, 19431 ) );

			Input submit = FormFields.button( decode( -5901, -24050 ), tcontext.getBundle().getString( decode( -5977, 10292 ) ));
			try { submit.setOnClick( decode( -5954, 11835 ) ); pageBuffer.append( submit ); } catch (AppException ex) { throw ex;	}
			pageBuffer.append( decode( -6005, 13308 ));

			if ( accessControl.isAllowed( MenuPermission.RO_ALLOW_EXAM_GRADING ))
			{
				pageBuffer.append( decode( -5940, 17361 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );
				pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -5896, -20357 ) )); 
				pageBuffer.append( FormFields.hiddenField( decode( -5959, -17789 ), userKey ));
				pageBuffer.append( FormFields.hiddenField( decode( -5995, -26596 ), courseKey ));
				pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5988, 2239 ))));

				pageBuffer.append( decode( -5916, -26568 ));
			}

			pageBuffer.append( decode( -5912, -30492 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );
			pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -6014, -24115 ) ));
			pageBuffer.append( FormFields.hiddenField( decode( -5958, 27340 ), courseKey ));
			pageBuffer.append( FormFields.hiddenField( decode( -6016, -5832 ), titleOption ));
			pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5950, -6001 ))));
			pageBuffer.append( decode( -5916, -26568 ));


			Input button = FormFields.button( decode( -5991, -32646 ), bundle.getString( decode( -5953, -9849 )));
			button.setOnClick( decode( -5895, 14630 ) + tcontext.getBaseUrl()
				+ decode( -5999, -26256 ) + courseKey + decode( -5994, 18330 ) );
			pageBuffer.append( decode( -6012, 19431 ) );
			pageBuffer.append( button );
			pageBuffer.append( decode( -6005, 13308 ));
			pageBuffer.append( decode( -5912, -30492 )).append( tcontext.getBaseUrl()).append( decode( -6013, 16810 ) );

			pageBuffer.append( FormFields.hiddenField( decode( -5890, -12448 ), decode( -5900, 1184 ) ));
			pageBuffer.append( FormFields.submitButton( decode( -5931, -11657 ), bundle.getString( decode( -5979, -9145 ))));
			pageBuffer.append( decode( -5916, -26568 ));
			pageBuffer.append( decode( -5984, 32528 ));
		}

		pageBuffer.append( decode( -6004, -31115 ));
	}

	private static final boolean isHiddenStatus( RegradeEntry pertinentInfo )
	{
		try { if ( pertinentInfo.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY ) return true; } catch (AppException ex) { throw ex;	}
		try { if ( pertinentInfo.getStatus() == CourseStatus.APPROVAL_DENIED ) return true; } catch (AppException ex) { throw ex;	}
		try { if ( pertinentInfo.getStatus() == CourseStatus.SHARED ) return true; } catch (AppException ex) { throw ex;	}
		try { if ( pertinentInfo.getStatus() == CourseStatus.RESOURCE ) return true; } catch (AppException ex) { throw ex;	}
		return false;
	}

	private static final HtmlCell createStyledLabel( ResourceBundle bundle, String labelKey )
	{
		HtmlCell labelCell = new HtmlCell( bundle.getString( labelKey ));
		labelCell.setClass( decode( -5944, -27716 ) );

		return labelCell;
	}

	// Encodes plain text for output inside HTML.
	private static String escapeHtml( String text )
	{
		if ( text == null )
		{
			return "";
		}
		StringBuilder out = new StringBuilder( text.length() + 16 );
		for ( char c : text.toCharArray() )
		{
			switch ( c )
			{
				case '<': out.append( "&lt;" ); break;
				case '>': out.append( "&gt;" ); break;
				case '&': out.append( "&amp;" ); break;
				case '"': out.append( "&quot;" ); break;
				case '\'': out.append( "&#39;" ); break;
				default: out.append( c ); break;
			}
		}
		return out.toString();
	}

	// Returns the string of the given slot, unpacking it on first use.
	private static String decode( int id, int seed )
	{
		int slot = ( id ^ 0xffffe8c9 ) & 0xffff;
		if ( decoded[ slot ] == null )
		{
			char[] chars = encoded[ slot ].toCharArray();
			int salt;
			switch ( chars[ 0 ] & 0xff )
			{
				case 0: salt = 158; break;
				case 1: salt = 54; break;
				case 2: salt = 7; break;
				case 3: salt = 58; break;
				case 4: salt = 241; break;
				case 5: salt = 243; break;
				case 6: salt = 208; break;
				case 7: salt = 5; break;
				case 8: salt = 170; break;
				case 9: salt = 186; break;
				case 10: salt = 104; break;
				case 11: salt = 188; break;
				case 12: salt = 70; break;
				case 13: salt = 168; break;
				case 14: salt = 178; break;
				case 15: salt = 131; break;
				case 16: salt = 106; break;
				case 17: salt = 67; break;
				case 18: salt = 102; break;
				case 19: salt = 93; break;
				case 20: salt = 236; break;
				case 21: salt = 232; break;
				case 22: salt = 223; break;
				case 23: salt = 108; break;
				case 24: salt = 107; break;
				case 25: salt = 224; break;
				case 26: salt = 57; break;
				case 27: salt = 195; break;
				case 28: salt = 141; break;
				case 29: salt = 253; break;
				case 30: salt = 124; break;
				case 31: salt = 193; break;
				case 32: salt = 159; break;
				case 33: salt = 81; break;
				case 34: salt = 166; break;
				case 35: salt = 147; break;
				case 36: salt = 0; break;
				case 37: salt = 51; break;
				case 38: salt = 198; break;
				case 39: salt = 245; break;
				case 40: salt = 105; break;
				case 41: salt = 98; break;
				case 42: salt = 219; break;
				case 43: salt = 233; break;
				case 44: salt = 248; break;
				case 45: salt = 59; break;
				case 46: salt = 167; break;
				case 47: salt = 37; break;
				case 48: salt = 61; break;
				case 49: salt = 45; break;
				case 50: salt = 146; break;
				case 51: salt = 134; break;
				case 52: salt = 179; break;
				case 53: salt = 212; break;
				case 54: salt = 154; break;
				case 55: salt = 225; break;
				case 56: salt = 101; break;
				case 57: salt = 221; break;
				case 58: salt = 201; break;
				case 59: salt = 50; break;
				case 60: salt = 62; break;
				case 61: salt = 15; break;
				case 62: salt = 10; break;
				case 63: salt = 206; break;
				case 64: salt = 165; break;
				case 65: salt = 87; break;
				case 66: salt = 254; break;
				case 67: salt = 65; break;
				case 68: salt = 181; break;
				case 69: salt = 32; break;
				case 70: salt = 119; break;
				case 71: salt = 74; break;
				case 72: salt = 151; break;
				case 73: salt = 28; break;
				case 74: salt = 64; break;
				case 75: salt = 82; break;
				case 76: salt = 23; break;
				case 77: salt = 19; break;
				case 78: salt = 99; break;
				case 79: salt = 79; break;
				case 80: salt = 149; break;
				case 81: salt = 84; break;
				case 82: salt = 113; break;
				case 83: salt = 40; break;
				case 84: salt = 171; break;
				case 85: salt = 187; break;
				case 86: salt = 189; break;
				case 87: salt = 1; break;
				case 88: salt = 120; break;
				case 89: salt = 148; break;
				case 90: salt = 42; break;
				case 91: salt = 78; break;
				case 92: salt = 20; break;
				case 93: salt = 100; break;
				case 94: salt = 190; break;
				case 95: salt = 114; break;
				case 96: salt = 43; break;
				case 97: salt = 183; break;
				case 98: salt = 13; break;
				case 99: salt = 2; break;
				case 100: salt = 143; break;
				case 101: salt = 116; break;
				case 102: salt = 136; break;
				case 103: salt = 126; break;
				case 104: salt = 72; break;
				case 105: salt = 182; break;
				case 106: salt = 17; break;
				case 107: salt = 152; break;
				case 108: salt = 44; break;
				case 109: salt = 38; break;
				case 110: salt = 53; break;
				case 111: salt = 214; break;
				case 112: salt = 117; break;
				case 113: salt = 121; break;
				case 114: salt = 89; break;
				case 115: salt = 203; break;
				case 116: salt = 231; break;
				case 117: salt = 174; break;
				case 118: salt = 157; break;
				case 119: salt = 77; break;
				case 120: salt = 122; break;
				case 121: salt = 197; break;
				case 122: salt = 135; break;
				case 123: salt = 86; break;
				case 124: salt = 110; break;
				case 125: salt = 155; break;
				case 126: salt = 153; break;
				case 127: salt = 252; break;
				case 128: salt = 26; break;
				case 129: salt = 12; break;
				case 130: salt = 103; break;
				case 131: salt = 69; break;
				case 132: salt = 22; break;
				case 133: salt = 144; break;
				case 134: salt = 29; break;
				case 135: salt = 8; break;
				case 136: salt = 249; break;
				case 137: salt = 177; break;
				case 138: salt = 199; break;
				case 139: salt = 238; break;
				case 140: salt = 75; break;
				case 141: salt = 196; break;
				case 142: salt = 216; break;
				case 143: salt = 48; break;
				case 144: salt = 255; break;
				case 145: salt = 34; break;
				case 146: salt = 4; break;
				case 147: salt = 83; break;
				case 148: salt = 41; break;
				case 149: salt = 150; break;
				case 150: salt = 176; break;
				case 151: salt = 3; break;
				case 152: salt = 115; break;
				case 153: salt = 213; break;
				case 154: salt = 162; break;
				case 155: salt = 240; break;
				case 156: salt = 242; break;
				case 157: salt = 226; break;
				case 158: salt = 6; break;
				case 159: salt = 90; break;
				case 160: salt = 63; break;
				case 161: salt = 39; break;
				case 162: salt = 27; break;
				case 163: salt = 246; break;
				case 164: salt = 217; break;
				case 165: salt = 30; break;
				case 166: salt = 235; break;
				case 167: salt = 92; break;
				case 168: salt = 229; break;
				case 169: salt = 227; break;
				case 170: salt = 16; break;
				case 171: salt = 169; break;
				case 172: salt = 133; break;
				case 173: salt = 118; break;
				case 174: salt = 129; break;
				case 175: salt = 191; break;
				case 176: salt = 130; break;
				case 177: salt = 185; break;
				case 178: salt = 230; break;
				case 179: salt = 66; break;
				case 180: salt = 132; break;
				case 181: salt = 71; break;
				case 182: salt = 36; break;
				case 183: salt = 173; break;
				case 184: salt = 222; break;
				case 185: salt = 127; break;
				case 186: salt = 47; break;
				case 187: salt = 220; break;
				case 188: salt = 112; break;
				case 189: salt = 211; break;
				case 190: salt = 194; break;
				case 191: salt = 192; break;
				case 192: salt = 95; break;
				case 193: salt = 142; break;
				case 194: salt = 25; break;
				case 195: salt = 218; break;
				case 196: salt = 237; break;
				case 197: salt = 9; break;
				case 198: salt = 250; break;
				case 199: salt = 35; break;
				case 200: salt = 202; break;
				case 201: salt = 85; break;
				case 202: salt = 123; break;
				case 203: salt = 97; break;
				case 204: salt = 80; break;
				case 205: salt = 49; break;
				case 206: salt = 73; break;
				case 207: salt = 56; break;
				case 208: salt = 215; break;
				case 209: salt = 31; break;
				case 210: salt = 18; break;
				case 211: salt = 138; break;
				case 212: salt = 140; break;
				case 213: salt = 91; break;
				case 214: salt = 125; break;
				case 215: salt = 247; break;
				case 216: salt = 128; break;
				case 217: salt = 94; break;
				case 218: salt = 139; break;
				case 219: salt = 209; break;
				case 220: salt = 234; break;
				case 221: salt = 24; break;
				case 222: salt = 239; break;
				case 223: salt = 11; break;
				case 224: salt = 161; break;
				case 225: salt = 164; break;
				case 226: salt = 204; break;
				case 227: salt = 184; break;
				case 228: salt = 205; break;
				case 229: salt = 207; break;
				case 230: salt = 46; break;
				case 231: salt = 145; break;
				case 232: salt = 156; break;
				case 233: salt = 68; break;
				case 234: salt = 163; break;
				case 235: salt = 14; break;
				case 236: salt = 52; break;
				case 237: salt = 244; break;
				case 238: salt = 180; break;
				case 239: salt = 55; break;
				case 240: salt = 111; break;
				case 241: salt = 76; break;
				case 242: salt = 96; break;
				case 243: salt = 160; break;
				case 244: salt = 109; break;
				case 245: salt = 21; break;
				case 246: salt = 88; break;
				case 247: salt = 175; break;
				case 248: salt = 137; break;
				case 249: salt = 172; break;
				case 250: salt = 200; break;
				case 251: salt = 210; break;
				case 252: salt = 60; break;
				case 253: salt = 228; break;
				case 254: salt = 251; break;
				default: salt = 33; break;
			}
			int saltValue = salt;
			int lowKey = ( seed & 0xff ) - saltValue;
			if ( lowKey < 0 )
			{
				lowKey += 256;
			}
			int highKey = (( seed & 0xffff ) >>> 8 ) - saltValue;
			if ( highKey < 0 )
			{
				highKey += 256;
			}
			for ( int index = 0; index < chars.length; index++ )
			{
				int parity = index % 2;
				int pos = index;
				char ch = chars[ pos ];
				if ( parity == 0 )
				{
					chars[ pos ] = (char) ( ch ^ lowKey );
					lowKey = (( lowKey >>> 3 | lowKey << 5 ) ^ chars[ index ] ) & 0xff;
				}
				else
				{
					chars[ pos ] = (char) ( ch ^ highKey );
					highKey = (( highKey >>> 3 | highKey << 5 ) ^ chars[ index ] ) & 0xff;
				}
			}
			decoded[ slot ] = new String( chars ).intern();
		}
		return decoded[ slot ];
	}

}
