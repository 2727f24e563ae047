package com.lorlator.newreports;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.lorlator.objects.ObjectType;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.appl.AppInfo;
import com.lorlator.appl.assessment.AssessmentType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.report.wizard.ReportColumn;
import com.lorlator.appl.user.AccountStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.reportOptionsKey.CertificationExamKey;
import com.lorlator.newreports.reportOptionsKey.EvaluationExamId;
import com.lorlator.newreports.reportOptionsKey.SkillsExamKey;
import com.lorlator.newreports.reportOptionsKey.SupervisorAssessmentKey;
import com.lorlator.newreports.reportOptionsKey.Survey;
import com.lorlator.newreports.reportOptionsKey.Test;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.screen.Layout;
import com.lorlator.screen.LayoutRenderer;
import com.lorlator.html.HtmlFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.FieldDefaults;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.ListSplitter;
import com.lorlator.util.RequestParams;
import com.lorlator.util.ResourceUtil;
import com.lorlator.util.StringReplacer;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.widget.AttributeWidget;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;

/**
 * Static helpers shared by the report classes. {@code Utility$ExtendedParams} holds the report
 * parameters read from the request.
 */
public final class Utility {

	public static final String OPEN_MARKER;

	public static final String CLOSE_MARKER;

	private static final String EMPTY = "";

	private static final String[] ENCODED_TABLE;

	private static final String[] DECODED_CACHE;

	static {
		// unpacks the string pool: two packed parts, each a run of length-prefixed masked chunks
		String[] pool = new String[111];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		int mask = 171;
		boolean lastPart = false;
		while( true ) {
			position++;
			char[] chunk = packed.substring( position, position + chunkLength ).toCharArray();
			int j = 0;
			do {
				int salt;
				switch( j % 7 ) {
				case 0: salt = 170; break;
				case 1: salt = 211; break;
				case 2: salt = 71; break;
				case 3: salt = 160; break;
				case 4: salt = 199; break;
				case 5: salt = 56; break;
				default: salt = 104; break;
				}
				chunk[j] = (char)( chunk[j] ^ ( mask ^ salt ) );
				j++;
			} while( j < chunk.length );
			pool[count++] = new String( chunk ).intern();
			if( ( position += chunkLength ) < packedLength ) {
				chunkLength = packed.charAt( position );
				continue;
			}
			if( lastPart ) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			mask = 248;
			lastPart = true;
		}
		ENCODED_TABLE = pool;
		DECODED_CACHE = new String[111];
		CLOSE_MARKER = decodeString( 8453, 24633 );
		OPEN_MARKER = decodeString( 8450, 21924 );
	}

	private Utility() {
		// no instances
	}

	/**
	 * Reads and trims a request parameter; a value that starts and ends with the marker loses
	 * its first and last character.
	 */
	public static final String getRequestParam( String paramName, HttpServletRequest request ) {
		String value = RequestParams.getString( paramName + decodeString( 8541, 19370 ), request, EMPTY ).trim();
		if( value.startsWith( EMPTY ) && value.endsWith( EMPTY ) ) {
			value = value.substring( 1, value.length() - 1 );
		}
		return value;
	}

	/** Splits a request parameter into a set of values. */
	public static final Set<String> getRequestParamSet( String paramName, HttpServletRequest request ) {
		return new HashSet<String>( ListSplitter.split( getRequestParam( paramName, request ),
				EMPTY ) );
	}

	/**
	 * Reads and trims a request parameter, strips the enclosing marker as
	 * {@link #getRequestParam(String, HttpServletRequest)} does and removes the replaced text.
	 */
	public static final String getRequestParamText( String paramName, HttpServletRequest request ) {
		String value = RequestParams.getString( paramName + decodeString( 8451, 4087 ), request, EMPTY ).trim();
		if( value.startsWith( EMPTY ) && value.endsWith( EMPTY ) ) {
			value = value.substring( 1, value.length() - 1 );
		}
		return StringReplacer.replace( value, decodeString( 8514, 32654 ), EMPTY );
	}

	public static final String joinValues( Iterable<String> values ) {
		return joinValues( values, EMPTY, EMPTY );
	}

	public static final String joinValues( Iterable<String> values, String delimPrefix, String delimSuffix ) {
		return joinValues( values, delimPrefix, false, delimSuffix );
	}

	/**
	 * Joins a list of string values, skipping the prefix before the first value when
	 * {@code suppressInitialPrefix} is set.
	 */
	public static final String joinValues( Iterable<String> values, String delimPrefix,
			boolean suppressInitialPrefix, String delimSuffix ) {
		StringBuilder result = new StringBuilder();
		if( values != null ) {
			for( String nextValue : values ) {
				if( result.length() > 0 ) {
					result.append( EMPTY );
				}
				if( !suppressInitialPrefix || result.length() > 0 ) {
					result.append( delimPrefix );
				}
				result.append( StringUtils.replace( nextValue, EMPTY, decodeString( 8550, 4141 ) ) );
				result.append( delimSuffix );
			}
		} else {
			result.append( EMPTY );
		}
		return result.toString();
	}

	/** Joins the non-blank values with the bundle's list patterns. */
	public static final String joinWithAnd( Iterable<String> values, ResourceBundle r ) {
		String ret = null;
		String last = null;
		int i = 1;
		List<String> nonBlanks = nonBlankValues( values );
		if( nonBlanks.size() > 0 ) {
			for( String value : nonBlanks ) {
				if( nonBlanks.size() == 1 ) {
					return value;
				}
				if( Validate.isBlank( ret ) ) {
					ret = value;
				} else if( i < nonBlanks.size() ) {
					ret = MessageFormat.format( r.getString( decodeString( 8455, 22967 ) ), ret, value );
				} else {
					last = value;
				}
				i++;
			}
			return MessageFormat.format( r.getString( decodeString( 8553, 14367 ) ), ret, last );
		}
		return EMPTY;
	}

	/** Filters a collection down to its non-blank string values. */
	public static final List<String> nonBlankValues( Iterable<String> values ) {
		List<String> ret = new ArrayList<String>();
		if( values != null ) {
			for( String s : values ) {
				if( !Validate.isBlank( s ) ) {
					ret.add( s );
				}
			}
		}
		return ret;
	}

	/** Appends the two radio buttons with the date field between them, followed by the selection list. */
	public static final void appendToggle( StringBuilder sb, ResourceBundle r, String ppID,
			CalendarFactory calendar, FieldDefaults defaults ) {
		Map<String, String> toggleOptions = new HashMap<String, String>();
		toggleOptions.put( EMPTY, r.getString( decodeString( 8505, -147 ) ) );
		toggleOptions.put( EMPTY, r.getString( decodeString( 8567, 407 ) ) );

		String prefix = ppID + decodeString( 8539, 20146 );
		String rdoID = ppID + decodeString( 8521, 7315 );

		AttributeWidget attrInclude = HtmlUtil.selectWidget( ppID + decodeString( 8482, -14740 ), EMPTY,
				r.getString( decodeString( 8535, -19977 ) ) );
		String include = MessageFormat.format( attrInclude.getPattern().toString(),
				attrInclude.getSelect().setSize( 2 ).setDisabled( true ).setID( prefix ),
				HtmlFactory.createOptions( toggleOptions, ppID + decodeString( 8512, -7570 ) ) )
				+ new BR() + r.getString( decodeString( 8481, -8964 ) );

		Input pickerRadio = HtmlUtil.radioButton( ppID + EMPTY, ppID, EMPTY, true, EMPTY ).getInput();
		sb.append( HtmlUtil.hiddenField( rdoID, decodeString( 8492, 23412 ) ).setID( rdoID ) );
		pickerRadio.setOnClick( decodeString( 8531, 9421 ) + prefix + decodeString( 8571, -15913 ) + rdoID
				+ decodeString( 8487, -29244 ) + ppID + decodeString( 8524, 2212 ) );
		sb.append( pickerRadio );

		sb.append( defaults.render( calendar, r.getLocale(), true, false ) );

		sb.append( " " ).append( r.getString( decodeString( 8517, 28745 ) ) ).append( " " );
		Input pickerRadio2 = HtmlUtil.radioButton( ppID + EMPTY, ppID, EMPTY, false, EMPTY ).getInput();
		pickerRadio2.setOnClick( decodeString( 8531, 9421 ) + prefix + decodeString( 8547, 1366 ) + rdoID
				+ decodeString( 8526, 11025 ) + ppID + decodeString( 8510, -6002 ) + ppID + decodeString( 8524, 2212 ) );
		sb.append( decodeString( 8493, -32177 ) ).append( pickerRadio2 );

		sb.append( include );
	}

	/**
	 * Appends the given text and one entry per element of the collection; does nothing for a
	 * null or empty collection.
	 */
	public static final void appendList( StringBuilder sb, String label, Collection<?> c ) {
		if( c == null || c.isEmpty() ) {
			return;
		}
		sb.append( " " ).append( label ).append( " " );
		sb.append( decodeString( 8566, -21348 ) );
		for( int i = 0; i < c.size(); i++ ) {
			if( i > 0 ) {
				sb.append( EMPTY );
			}
			sb.append( EMPTY );
		}
		sb.append( decodeString( 8557, -6151 ) );
	}

	/**
	 * Binds the values to consecutive statement parameters starting at
	 * {@code firstParameterIndex}, returning the next free parameter index.
	 */
	public static final int bindValues( int firstParameterIndex, PreparedStatement stmt, Set<?> values )
			throws SQLException {
		return bindValues( firstParameterIndex, stmt, values, false );
	}

	/** As {@link #bindValues(int, PreparedStatement, Set)}, optionally trimming string values. */
	public static final int bindValues( int firstParameterIndex, PreparedStatement stmt, Set<?> values,
			boolean trimValues ) throws SQLException {
		int stmtIndex = firstParameterIndex;
		if( values != null ) {
			for( Object value : values ) {
				if( value instanceof Integer ) {
					stmt.setInt( stmtIndex++, ( (Integer)value ).intValue() );
				} else if( trimValues && value instanceof String ) {
					stmt.setString( stmtIndex++, ( (String)value ).trim() );
				} else {
					stmt.setObject( stmtIndex++, value );
				}
			}
		}
		return stmtIndex;
	}

	/** Joins the set's values without a wrapping marker. */
	public static final String joinSet( Set<String> values ) {
		return joinSet( values, EMPTY );
	}

	/** Joins the set's values without a wrapping marker, optionally trimming each value. */
	public static final String joinSet( Set<String> values, boolean trim ) {
		return joinSet( values, EMPTY, trim );
	}

	/** Joins a set of values, wrapping each in the given marker. */
	public static final String joinSet( Set<? extends Object> values, String marker ) {
		return joinSet( values, marker, false );
	}

	/** Joins the non-null values with the separator, wrapping each in the given marker. */
	public static final String joinSet( Set<? extends Object> values, String marker, boolean trim ) {
		StringBuilder sb = new StringBuilder();
		for( Object o : values ) {
			if( o != null ) {
				String s = o.toString();
				if( trim ) {
					s = s.trim();
				}
				if( sb.length() == 0 ) {
					sb.append( marker ).append( s ).append( marker );
				} else {
					sb.append( decodeString( 8461, -24509 ) ).append( marker ).append( s ).append( marker );
				}
			}
		}
		return sb.toString();
	}

	/** Appends the expression built by {@link #buildPrefix(String, boolean)}, using the context's setting. */
	public static final void appendPrefixed( String parameter, StringBuilder sb,
			ContextManager cntxt ) {
		boolean autoPrefix = cntxt != null && cntxt.getConfiguration().getReportSettings().isAutoPrefix();
		sb.append( buildPrefix( parameter, autoPrefix ) );
	}

	/** Builds the expression around the column name, with the middle parts in one of two orders. */
	public static final String buildPrefix( String columnName, boolean noPrefix ) {
		return noPrefix
				? ( decodeString( 8498, -12310 ) + columnName + decodeString( 8506, 4697 ) + columnName
						+ decodeString( 8544, 4460 ) + columnName + decodeString( 8540, 13557 ) )
				: ( decodeString( 8498, -12310 ) + columnName + decodeString( 8544, 4460 )
						+ columnName + decodeString( 8506, 4697 ) + columnName + decodeString( 8540, 13557 ) );
	}

	/** Renders the layout and appends it to the builder. */
	public static final void appendLayout( ContextManager cntxt, StringBuilder search, String label,
			String pattern, Layout layout, Locale locale ) {
		search.append( LayoutRenderer.render( cntxt, label, null, pattern, null, OPEN_MARKER, null, CLOSE_MARKER,
				null, decodeString( 8500, -22577 ), layout, locale, AppInfo.EDGE ) );
	}

	/** Registers the user filter options. */
	public static final ReportOptions withDefaults( ReportOptions opts ) {
		return withDefaults( opts, true );
	}

	/** Registers the user filter options, optionally including the e-mail option. */
	public static final ReportOptions withDefaults( ReportOptions opts, boolean includeEmail ) {
		opts.setOption( ReportOptionsKey.USER_FILTER_1, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.USER_FILTER_2, new ReportOptions.ReportOption( false, true ) );
		if( includeEmail ) {
			opts.setOption( ReportOptionsKey.EMAIL, new ReportOptions.ReportOption( false, true ) );
		}
		opts.setOption( ReportOptionsKey.USER_FILTER_3, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.USER_FILTER_4, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.USER_FILTER_5, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.FROM_DATE, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.USER_FILTER_6, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_1, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_2, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_3, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_4, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_5, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_6, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_7, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( UserAttr.USER_ATTRIBUTE_8, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.TO_DATE, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.EXCLUDE_CLOSED_ACCOUNTS, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.SEARCH_TEXT_1, new ReportOptions.ReportOption( false, true ) );
		opts.setOption( ReportOptionsKey.SEARCH_TEXT_2, new ReportOptions.ReportOption( false, true ) );
		return opts;
	}

	/** Reads the report parameters and their labels from the context's request and bundle. */
	public static final Utility$ExtendedParams buildParams( ReportContext ctx ) {
		ResourceBundle r = ctx.getBundle();
		HttpServletRequest request = ctx.getRequest();
		CalendarFactory c = ctx.getCalendarFactory();

		Utility$ExtendedParams params = new Utility$ExtendedParams();
		params.databaseType = DatabaseType.forDatabase( ctx.getDatabase() );

		String[][] paramSettings = Utility$ExtendedParams.getSettings( params );

		/*
		 * CAUTION: The order of parameter settings cannot be changed!!. To enforce the
		 * specific order the parameter settings is appended below.
		 */
		paramSettings[0][0] = r.getString( decodeString( 8497, -30342 ) );
		paramSettings[1][0] = r.getString( decodeString( 8543, -6318 ) );
		paramSettings[2][0] = r.getString( decodeString( 8532, 15493 ) );
		paramSettings[3][0] = r.getString( decodeString( 8525, -25549 ) );
		paramSettings[4][0] = r.getString( decodeString( 8503, -15184 ) );
		paramSettings[5][0] = r.getString( decodeString( 8454, 21886 ) );
		paramSettings[6][0] = r.getString( decodeString( 8495, -30409 ) );
		paramSettings[7][0] = r.getString( decodeString( 8448, -20452 ) );
		paramSettings[8][0] = r.getString( decodeString( 8528, 19993 ) );
		paramSettings[9][0] = r.getString( decodeString( 8511, 32521 ) );
		paramSettings[10][0] = r.getString( decodeString( 8449, -1744 ) );
		paramSettings[11][0] = r.getString( decodeString( 8485, -4556 ) );
		paramSettings[12][0] = r.getString( decodeString( 8520, -13925 ) );
		paramSettings[13][0] = r.getString( decodeString( 8522, -145 ) );
		paramSettings[14][0] = r.getString( decodeString( 8545, -25302 ) );
		paramSettings[15][0] = r.getString( decodeString( 8558, -28010 ) );
		paramSettings[16][0] = r.getString( decodeString( 8562, 22058 ) );
		paramSettings[17][0] = r.getString( decodeString( 8574, 16134 ) );
		paramSettings[18][0] = r.getString( decodeString( 8456, 13947 ) );
		paramSettings[19][0] = r.getString( decodeString( 8509, 28116 ) );
		paramSettings[20][0] = r.getString( decodeString( 8569, -6613 ) );
		paramSettings[21][0] = r.getString( decodeString( 8494, -11434 ) );
		paramSettings[22][0] = r.getString( decodeString( 8549, -22015 ) );
		paramSettings[23][0] = r.getString( decodeString( 8504, -20124 ) );
		paramSettings[24][0] = r.getString( decodeString( 8536, 29037 ) );

		paramSettings[0][1] = getRequestParam( ReportOptionsKey.USER_FILTER_1.toString(), request );
		paramSettings[1][1] = getRequestParam( ReportOptionsKey.USER_FILTER_2.toString(), request );
		String email = ReportOptionsKey.EMAIL.getContextValue( ctx );
		ContextManager cntxt = ctx.getContextManager();
		paramSettings[2][1] = Validate.isBlank( email ) ? EMPTY
				: email;
		paramSettings[3][1] = getRequestParam( ReportOptionsKey.USER_FILTER_3.toString(), request );
		paramSettings[4][1] = getRequestParam( ReportOptionsKey.USER_FILTER_4.toString(), request );
		paramSettings[5][1] = getRequestParam( ReportOptionsKey.USER_FILTER_5.toString(), request );
		Timestamp fromDate = EKPDate.getTimestamp( ReportOptionsKey.FROM_DATE.toString(), request, c );
		paramSettings[6][1] = ( fromDate == null ? EMPTY : fromDate.toString() );
		paramSettings[7][1] = getRequestParam( ReportOptionsKey.USER_FILTER_6.toString(), request );
		paramSettings[8][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_1.toString(), request );
		paramSettings[9][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_2.toString(), request );
		paramSettings[10][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_3.toString(), request );
		paramSettings[11][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_4.toString(), request );
		paramSettings[12][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_5.toString(), request );
		paramSettings[13][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_6.toString(), request );
		paramSettings[14][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_7.toString(), request );
		paramSettings[15][1] = getRequestParam( UserAttr.USER_ATTRIBUTE_8.toString(), request );
		Timestamp toDate = EKPDate.getTimestamp( ReportOptionsKey.TO_DATE.toString(), request, c );
		paramSettings[16][1] = ( toDate == null ? EMPTY : toDate.toString() );
		paramSettings[17][1] = RequestParams.getString(
				decodeString( 8507, 28897 ), request, decodeString( 8537, -6091 ) );
		paramSettings[18][1] = RequestParams.getString(
				decodeString( 8534, -13856 ), request, decodeString( 8537, -6091 ) );
		paramSettings[19][1] = RequestParams.getString(
				decodeString( 8546, 4327 ), request, decodeString( 8530, 17519 ) );
		paramSettings[20][1] = RequestParams.getString(
				decodeString( 8499, -23882 ), request, decodeString( 8530, 17519 ) );
		paramSettings[21][1] = ReportOptionsKey.EXCLUDE_CLOSED_ACCOUNTS.getRequestValue( cntxt, request );
		paramSettings[22][1] = getRequestParam( ReportOptionsKey.ID_LIST.toString(), request );
		paramSettings[23][1] = getRequestParam( ReportOptionsKey.SEARCH_TEXT_1.toString(), request );
		paramSettings[24][1] = getRequestParam( ReportOptionsKey.SEARCH_TEXT_2.toString(), request );

		return params;
	}

	public static final void appendParams( StringBuilder sb, String userPrefix,
			Utility$ExtendedParams p ) {
		appendParams( sb, userPrefix, p, true );
	}

	/** Appends the pool's criteria for visible, not deleted users when the pool yields any. */
	public static final void appendPermittedUsers( StringBuilder sb, String userPrefix, PermittedObjectPool pool ) {
		if( pool != null ) {
			String poolSql = pool.getFilterSql( ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER );
			if( !Validate.isBlank( poolSql ) ) {
				sb.append( decodeString( 8527, 5623 ) ).append( userPrefix ).append( decodeString( 8519, -3650 ) )
						.append( poolSql );
			}
		}
	}

	/** Appends the criteria for every filled-in parameter to the builder. */
	public static final void appendParams( StringBuilder sb, String userPrefix, Utility$ExtendedParams p,
			boolean prefixReportCriteria ) {
		DatabaseType dbType = p.databaseType;
		String[][] paramSettings = Utility$ExtendedParams.getSettings( p );
		StringBuilder criteria = new StringBuilder();
		if( !Validate.isBlank( paramSettings[0][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8459, 3476 ) )
					.append( ResourceUtil.escapeSql( paramSettings[0][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[1][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8460, -11987 ) )
					.append( ResourceUtil.escapeSql( paramSettings[1][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[2][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8542, 15349 ) )
					.append( ResourceUtil.escapeSql( paramSettings[2][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[3][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8483, -21031 ) )
					.append( ResourceUtil.escapeSql( paramSettings[3][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[4][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8555, -1795 ) )
					.append( ResourceUtil.escapeSql( paramSettings[4][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[5][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8502, 22294 ) )
					.append( ResourceUtil.escapeSql( paramSettings[5][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[7][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8568, -28597 ) )
					.append( ResourceUtil.escapeSql( paramSettings[7][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[8][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8458, -4297 ) )
					.append( ResourceUtil.escapeSql( paramSettings[8][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[9][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8559, 15095 ) )
					.append( ResourceUtil.escapeSql( paramSettings[9][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[10][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8533, 5568 ) )
					.append( ResourceUtil.escapeSql( paramSettings[10][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[11][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8573, -16387 ) )
					.append( ResourceUtil.escapeSql( paramSettings[11][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[12][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8480, 11260 ) )
					.append( ResourceUtil.escapeSql( paramSettings[12][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[13][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8513, 8942 ) )
					.append( ResourceUtil.escapeSql( paramSettings[13][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[14][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8518, -31053 ) )
					.append( ResourceUtil.escapeSql( paramSettings[14][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[15][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8463, 26898 ) )
					.append( ResourceUtil.escapeSql( paramSettings[15][1] ) ).append( decodeString( 8529, -6937 ) );
		}
		if( !Validate.isBlank( paramSettings[6][1] ) ) {
			criteria.append( decodeString( 8501, -6888 ) ).append( userPrefix ).append( decodeString( 8488, -11320 ) );
			if( decodeString( 8491, -2427 ).equals( paramSettings[17][1] ) ) {
				criteria.append( EMPTY );
			} else if( decodeString( 8572, -19019 ).equals( paramSettings[17][1] ) ) {
				criteria.append( EMPTY );
			} else {
				criteria.append( EMPTY );
			}
			criteria.append( dbType.toSql( Timestamp.valueOf( paramSettings[6][1] ) ) );
			if( !Validate.isBlank( paramSettings[19][1] )
					&& decodeString( 8489, -27824 ).equalsIgnoreCase( paramSettings[19][1] ) ) {
				criteria.append( decodeString( 8556, 32255 ) ).append( userPrefix ).append( decodeString( 8552, 22327 ) );
			}
			criteria.append( decodeString( 8554, -28458 ) );
		}
		if( !Validate.isBlank( paramSettings[16][1] ) ) {
			criteria.append( decodeString( 8501, -6888 ) ).append( userPrefix ).append( decodeString( 8548, -6695 ) );
			if( decodeString( 8491, -2427 ).equals( paramSettings[18][1] ) ) {
				criteria.append( EMPTY );
			} else if( decodeString( 8572, -19019 ).equals( paramSettings[18][1] ) ) {
				criteria.append( EMPTY );
			} else {
				criteria.append( EMPTY );
			}
			criteria.append( dbType.toSql( Timestamp.valueOf( paramSettings[16][1] ) ) );
			if( !Validate.isBlank( paramSettings[20][1] )
					&& decodeString( 8489, -27824 ).equalsIgnoreCase( paramSettings[20][1] ) ) {
				criteria.append( decodeString( 8556, 32255 ) ).append( userPrefix ).append( decodeString( 8496, 24567 ) );
			}
			criteria.append( decodeString( 8554, -28458 ) );
		}
		if( BooleanStrings.isTrue( paramSettings[21][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( EMPTY ).append( userPrefix )
					.append( decodeString( 8570, -29393 ) ).append( AccountStatus.ACCOUNT_CLOSED.ordinal() )
					.append( decodeString( 8501, -6888 ) ).append( userPrefix + decodeString( 8575, -21400 ) )
					.append( decodeString( 8556, 32255 ) ).append( userPrefix + decodeString( 8565, -16610 ) )
					.append( dbType.currentTimestamp() ).append( decodeString( 8564, -4816 ) ).append( " " );
		}
		if( !Validate.isBlank( paramSettings[22][1] ) ) {
			criteria.append( decodeString( 8508, -27025 ) ).append( userPrefix ).append( decodeString( 8561, -18889 ) )
					.append( FluentIterable.from( Splitter.on( ',' ).omitEmptyStrings().trimResults()
							.split( paramSettings[22][1] ) ).transform( new Function<String, Integer>() {
								@Override
								public Integer apply( String value ) {
									// values that are not numbers become null and are filtered out below
									try {
										return Integer.valueOf( value );
									} catch( NumberFormatException e ) {
										return null;
									}
								}
							} ).filter( Predicates.notNull() ).join( Joiner.on( ',' ) ) )
					.append( decodeString( 8554, -28458 ) );
		}
		if( !Validate.isBlank( paramSettings[23][1] ) ) {
			criteria.append( decodeString( 8538, 29346 ) ).append( userPrefix ).append( decodeString( 8523, -2287 ) )
					.append( ResourceUtil.escapeLikePattern( paramSettings[23][1].toLowerCase() ) )
					.append( decodeString( 8563, 27749 ) );
		}
		if( !Validate.isBlank( paramSettings[24][1] ) ) {
			criteria.append( decodeString( 8538, 29346 ) ).append( userPrefix ).append( decodeString( 8452, 29152 ) )
					.append( ResourceUtil.escapeLikePattern( paramSettings[24][1].toLowerCase() ) )
					.append( decodeString( 8563, 27749 ) );
		}
		if( criteria.length() > 0 ) {
			insertBeforeMarkers( sb, criteria, prefixReportCriteria );
		}
	}

	/**
	 * Appends the criteria; with {@code prefixReportCriteria} they are also inserted before each
	 * marker found in the builder.
	 */
	private static final void insertBeforeMarkers( StringBuilder sb, StringBuilder params,
			boolean prefixReportCriteria ) {
		if( prefixReportCriteria ) {
			int index = indexOfMarker( sb, 0 );
			while( index != -1 ) {
				sb.insert( index - 1, params );
				index = indexOfMarker( sb, index + params.length() + 5 );
			}
		}
		sb.append( params );
	}

	private static final int indexOfMarker( StringBuilder sb, int start ) {
		int i1 = sb.indexOf( decodeString( 8484, 29026 ), start );
		int i2 = sb.indexOf( decodeString( 8462, 2634 ), start );
		if( i1 == -1 ) {
			return i2;
		}
		if( i2 == -1 ) {
			return i1;
		}
		return Math.min( i1, i2 );
	}

	public static final CellValue parseRange( String range ) {
		if( range == null ) {
			return CellFactory.EMPTY;
		}
		try {
			double d = Double.parseDouble( range );
			return CellFactory.number( d );
		} catch( NumberFormatException e ) {
			return CellFactory.text( range );
		}
	}

	/**
	 * Returns the other bundle's text for the column when it matches one of the attribute's two
	 * headers in the first bundle, or null otherwise.
	 */
	public static String localizedColumnName( ReportColumn rc, DynamicAttribute attr,
			ResourceBundle r, ResourceBundle other ) {
		String localized = r.getString( attr.getLabelKey() );
		String dataHeader = localized + r.getString( decodeString( 8560, 338 ) );
		String langHeader = localized + r.getString( decodeString( 8515, 11651 ) );
		if( dataHeader.equals( rc.getLabel() ) ) {
			return other.getString( attr.getLabelKey() ) + other.getString( decodeString( 8560, 338 ) );
		}
		return langHeader.equals( rc.getLabel() )
				? other.getString( attr.getLabelKey() ) + other.getString( decodeString( 8515, 11651 ) )
				: null;
	}

	/** Returns the report option key for the assessment type, or null for any other type. */
	public static ReportOptionsKey keyFor( AssessmentType type ) {
		switch( type ) {
		case TEST:
			return Test.KEY;
		case EVALUATION:
			return EvaluationExamId.KEY;
		case SUPERVISOR_ASSESSMENT:
			return SupervisorAssessmentKey.KEY;
		case CERTIFICATION:
			return CertificationExamKey.KEY;
		case SURVEY:
			return Survey.KEY;
		case SKILLS_EXAM:
			return SkillsExamKey.KEY;
		default:
			return null;
		}
	}

	/** Formats the timestamp with the report pattern, or returns null when it is null. */
	public static String formatTimestamp( Timestamp ts ) {
		return ts == null ? null : DateFormatUtils.format( ts, decodeString( 8490, -6514 ) );
	}

	private static String decodeString( final int hash, final int seed ) {
		final int tblIdx = ( hash ^ 0x2166 ) & 0xffff;
		if( DECODED_CACHE[tblIdx] == null ) {
			char[] arr = ENCODED_TABLE[tblIdx].toCharArray();
			final int key;
			switch( arr[0] & 0xff ) {
			case 0: key = 41; break; case 1: key = 55; break; case 2: key = 75; break; case 3: key = 216; break;
			case 4: key = 114; break; case 5: key = 198; break; case 6: key = 20; break; case 7: key = 235; break;
			case 8: key = 74; break; case 9: key = 58; break; case 10: key = 147; break; case 11: key = 196; break;
			case 12: key = 230; break; case 13: key = 112; break; case 14: key = 85; break; case 15: key = 111; break;
			case 16: key = 26; break; case 17: key = 60; break; case 18: key = 33; break; case 19: key = 4; break;
			case 20: key = 15; break; case 21: key = 227; break; case 22: key = 125; break; case 23: key = 189; break;
			case 24: key = 115; break; case 25: key = 223; break; case 26: key = 38; break; case 27: key = 149; break;
			case 28: key = 190; break; case 29: key = 200; break; case 30: key = 69; break; case 31: key = 163; break;
			case 32: key = 44; break; case 33: key = 250; break; case 34: key = 91; break; case 35: key = 154; break;
			case 36: key = 96; break; case 37: key = 102; break; case 38: key = 224; break; case 39: key = 6; break;
			case 40: key = 148; break; case 41: key = 49; break; case 42: key = 5; break; case 43: key = 130; break;
			case 44: key = 243; break; case 45: key = 168; break; case 46: key = 242; break; case 47: key = 217; break;
			case 48: key = 84; break; case 49: key = 255; break; case 50: key = 2; break; case 51: key = 234; break;
			case 52: key = 107; break; case 53: key = 99; break; case 54: key = 244; break; case 55: key = 208; break;
			case 56: key = 232; break; case 57: key = 195; break; case 58: key = 57; break; case 59: key = 56; break;
			case 60: key = 3; break; case 61: key = 183; break; case 62: key = 31; break; case 63: key = 169; break;
			case 64: key = 101; break; case 65: key = 203; break; case 66: key = 77; break; case 67: key = 165; break;
			case 68: key = 109; break; case 69: key = 59; break; case 70: key = 19; break; case 71: key = 62; break;
			case 72: key = 229; break; case 73: key = 205; break; case 74: key = 140; break; case 75: key = 116; break;
			case 76: key = 39; break; case 77: key = 184; break; case 78: key = 172; break; case 79: key = 88; break;
			case 80: key = 202; break; case 81: key = 21; break; case 82: key = 187; break; case 83: key = 134; break;
			case 84: key = 124; break; case 85: key = 155; break; case 86: key = 193; break; case 87: key = 23; break;
			case 88: key = 246; break; case 89: key = 204; break; case 90: key = 106; break; case 91: key = 139; break;
			case 92: key = 199; break; case 93: key = 213; break; case 94: key = 36; break; case 95: key = 218; break;
			case 96: key = 222; break; case 97: key = 145; break; case 98: key = 237; break; case 99: key = 206; break;
			case 100: key = 240; break; case 101: key = 177; break; case 102: key = 194; break; case 103: key = 104; break;
			case 104: key = 30; break; case 105: key = 120; break; case 106: key = 141; break; case 107: key = 214; break;
			case 108: key = 253; break; case 109: key = 175; break; case 110: key = 180; break; case 111: key = 24; break;
			case 112: key = 66; break; case 113: key = 22; break; case 114: key = 129; break; case 115: key = 8; break;
			case 116: key = 28; break; case 117: key = 43; break; case 118: key = 171; break; case 119: key = 174; break;
			case 120: key = 53; break; case 121: key = 135; break; case 122: key = 16; break; case 123: key = 14; break;
			case 124: key = 197; break; case 125: key = 252; break; case 126: key = 210; break; case 127: key = 51; break;
			case 128: key = 27; break; case 129: key = 117; break; case 130: key = 90; break; case 131: key = 0; break;
			case 132: key = 95; break; case 133: key = 209; break; case 134: key = 81; break; case 135: key = 162; break;
			case 136: key = 108; break; case 137: key = 127; break; case 138: key = 64; break; case 139: key = 37; break;
			case 140: key = 12; break; case 141: key = 45; break; case 142: key = 78; break; case 143: key = 63; break;
			case 144: key = 72; break; case 145: key = 9; break; case 146: key = 50; break; case 147: key = 123; break;
			case 148: key = 158; break; case 149: key = 89; break; case 150: key = 251; break; case 151: key = 153; break;
			case 152: key = 113; break; case 153: key = 25; break; case 154: key = 225; break; case 155: key = 131; break;
			case 156: key = 29; break; case 157: key = 132; break; case 158: key = 167; break; case 159: key = 146; break;
			case 160: key = 61; break; case 161: key = 207; break; case 162: key = 1; break; case 163: key = 160; break;
			case 164: key = 173; break; case 165: key = 128; break; case 166: key = 233; break; case 167: key = 13; break;
			case 168: key = 143; break; case 169: key = 159; break; case 170: key = 249; break; case 171: key = 32; break;
			case 172: key = 87; break; case 173: key = 118; break; case 174: key = 239; break; case 175: key = 170; break;
			case 176: key = 86; break; case 177: key = 254; break; case 178: key = 82; break; case 179: key = 47; break;
			case 180: key = 34; break; case 181: key = 54; break; case 182: key = 97; break; case 183: key = 121; break;
			case 184: key = 176; break; case 185: key = 40; break; case 186: key = 201; break; case 187: key = 150; break;
			case 188: key = 73; break; case 189: key = 220; break; case 190: key = 94; break; case 191: key = 70; break;
			case 192: key = 188; break; case 193: key = 103; break; case 194: key = 136; break; case 195: key = 10; break;
			case 196: key = 71; break; case 197: key = 18; break; case 198: key = 241; break; case 199: key = 164; break;
			case 200: key = 83; break; case 201: key = 92; break; case 202: key = 245; break; case 203: key = 80; break;
			case 204: key = 221; break; case 205: key = 156; break; case 206: key = 166; break; case 207: key = 67; break;
			case 208: key = 68; break; case 209: key = 110; break; case 210: key = 226; break; case 211: key = 247; break;
			case 212: key = 186; break; case 213: key = 105; break; case 214: key = 219; break; case 215: key = 228; break;
			case 216: key = 17; break; case 217: key = 48; break; case 218: key = 98; break; case 219: key = 138; break;
			case 220: key = 192; break; case 221: key = 178; break; case 222: key = 122; break; case 223: key = 191; break;
			case 224: key = 211; break; case 225: key = 133; break; case 226: key = 46; break; case 227: key = 151; break;
			case 228: key = 35; break; case 229: key = 100; break; case 230: key = 52; break; case 231: key = 179; break;
			case 232: key = 215; break; case 233: key = 126; break; case 234: key = 42; break; case 235: key = 137; break;
			case 236: key = 157; break; case 237: key = 248; break; case 238: key = 119; break; case 239: key = 7; break;
			case 240: key = 181; break; case 241: key = 238; break; case 242: key = 79; break; case 243: key = 152; break;
			case 244: key = 142; break; case 245: key = 161; break; case 246: key = 144; break; case 247: key = 11; break;
			case 248: key = 185; break; case 249: key = 93; break; case 250: key = 236; break; case 251: key = 212; break;
			case 252: key = 231; break; case 253: key = 76; break; case 254: key = 65; break; default: key = 182; break;
			}
			int evenMask = ( seed & 0xff ) - key;
			if( evenMask < 0 ) {
				evenMask += 256;
			}
			int oddMask = ( ( seed & 0xffff ) >>> 8 ) - key;
			if( oddMask < 0 ) {
				oddMask += 256;
			}
			for( int i = 0; i < arr.length; i++ ) {
				if( i % 2 == 0 ) {
					arr[i] = (char)( arr[i] ^ evenMask );
					evenMask = ( ( evenMask >>> 3 | evenMask << 5 ) ^ arr[i] ) & 0xff;
				} else {
					arr[i] = (char)( arr[i] ^ oddMask );
					oddMask = ( ( oddMask >>> 3 | oddMask << 5 ) ^ arr[i] ) & 0xff;
				}
			}
			DECODED_CACHE[tblIdx] = new String( arr ).intern();
		}
		return DECODED_CACHE[tblIdx];
	}

}
