package com.lorlator.newreports;

import com.lorlator.core.ContextManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * The options a report form posts. Each key names one request parameter (its lower-case name);
 * a report reads the value or values the user chose for it from the request of its context.
 */
public enum ReportOptionsKey
{
	/**
	 * Each constant's lower-cased name is the request parameter and the message-key suffix, so
	 * renaming one changes both. COURSES and courses, and ORGANIZATION and organization, read the
	 * same parameter.
	 */
	ACADEMIC_YEAR, ACCOUNT, ACCOUNT_CLOSED_FLAG, ACTIVITY, ANSWER_RIGHTS, APPRAISERS,
	ASSESSMENTS, ASSESSMENT_ID, ASSESSMENT_SELECTION, ASSESSMENT_TYPES, AS_OF_DATE, ATTRIBUTE_VALUES,
	AUTHORS, CASE_INSENSITIVE_FIELD_1, CASE_INSENSITIVE_FIELD_2, CASE_INSENSITIVE_FILTER_1, CASE_INSENSITIVE_FILTER_2, CATEGORIES,
	CERTIFICATION, CERTIFICATIONS, CERTIFICATION_FILTER, CERTIFICATION_GROUP, CERTIFICATION_GROUP_FILTER, CLOSED_ACCOUNTS,
	CODE_SELECTION, COLUMNS, COMPETENCY, CONDITION_TYPE, CONTENT_CHOICE, CONTENT_ITEMS,
	CONTENT_PACKAGE_IDS, CONTEXT_FIELD, COURSE, COURSES, COURSE_CREATED_FROM, COURSE_DUE_TO,
	COURSE_FILTER, COURSE_ITEMS, COURSE_SESSIONS, COURSE_STATUS, D, DATA_ITEMS,
	DATE, DATE_FIELD_1, DATE_FIELD_2, DATE_FILTER, DATE_RANGE, EMAIL,
	END_DATE, EXCLUDE_CLOSED_ACCOUNTS, EXTRA_CONDITION, FILTER, FILTERED_USERS, FILTERS,
	FILTER_USER, FILTER_USERS, FILTER_VALUE, FIRST_DATE_FILTER, FIRST_FILTER, FIRST_INTERVAL,
	FORMAT, FROM_DATE, GROUPS, GROUP_FILTER, GROUP_ID, GROUP_SELECTION,
	G_2, ID_LIST, ID_LIST_FIELD, INCLUDE_EXPIRED, INCLUDE_INACTIVE_USERS, INCLUDE_WITHOUT_HISTORY,
	INSTRUCTORS, JOB_PROFILE, JOB_PROFILES, KEYS, KEYWORD, LAST_RUN,
	LOCATIONS, LRID, MANAGEES, MASTER_KEY, MODE, MODES,
	NAME_FILTER, ORGANIZATION, ORGANIZATIONS, ORGANIZATION_FILTER, ORG_ID, ORG_IDS,
	OUTPUT_FORMAT, OUTPUT_VALUES, OWNER_UID, PERIOD, PLANNING_CYCLE, PRIMARY_FILTER,
	P_2, Q, QUESTION_CATEGORIES, R, REQUEST_FILTER, REQUIREMENT_CREATED_FROM,
	REQUIREMENT_DUE_TO, ROLES, S, SCORE_RANGE, SEARCH_TEXT_1, SEARCH_TEXT_2,
	SECONDARY_FILTER, SECOND_DATE_FILTER, SECOND_FILTER, SECOND_INTERVAL, SECTIONS, SELECTED_COLUMNS,
	SELECTED_FILTERS, SELECTED_IDS, SELECTED_KEYS, SELECTED_ORGANIZATIONS, SELECTED_SESSIONS, SELECTED_USERS,
	SELECTED_VALUES, SELECTION, SESSION_IDS, SINGLE_COURSE_FILTER, START_DATE, START_WEEK,
	START_YEAR, STATUS, STATUSES, STATUS_FILTER, SURVEY_ID, T,
	TEXT_FILTER_1, TEXT_FILTER_2, TEXT_FILTER_3, TEXT_FILTER_4, TEXT_FILTER_5, TEXT_FILTER_6,
	TEXT_FILTER_7, THIRD_FILTER, TIME_ZONE, TO_DATE, TRAINER, TYPES,
	TYPE_IDS, TYPE_SELECTION, U, UPDATED_SINCE, USER, USERS,
	USER_ATTRIBUTES, USER_CRITERIA, USER_FIELD_1, USER_FIELD_2, USER_FIELD_3, USER_FIELD_4,
	USER_FIELD_5, USER_FIELD_6, USER_FILTER, USER_FILTER_1, USER_FILTER_2, USER_FILTER_3,
	USER_FILTER_4, USER_FILTER_5, USER_FILTER_6, USER_ID, USER_STATUS, USER_STATUSES,
	USER_TYPE, USER_TYPES, V, VIEW_LOCATION_TYPE, W, WEEK,
	X_2, YEAR, aE, aF, ab, ac_2,
	ar, az, bc, bd, c_2, courses,
	d_2, g, h, i_2, m, o,
	organization, u_2, z;

	/**
	 * Every caller gets the same zero-length array, so there are no contents to change.
	 */
	private static final int[] FLOW_TOKENS = new int[0];

	/**
	 * Locale.ROOT keeps the lower-casing the same whatever the server's default locale is.
	 */
	private final String parameter = name().toLowerCase(Locale.ROOT);

	/**
	 * Guard array of the report helpers' loops; never null.
	 */
	public static int[] flowTokens()
	{
		return FLOW_TOKENS;
	}

	@Override
	public String toString()
	{
		// Callers build parameter and message keys from toString(), so this must stay the
		// lower-case parameter name.
		return parameter;
	}

	/**
	 * The values chosen for this option in the request, in the order posted; empty when the
	 * report runs without a request or the option was not posted.
	 */
	public Set<String> getValues(ReportContext context)
	{
		HttpServletRequest request = context == null ? null : context.getRequest();
		if (request == null)
		{
			return Collections.emptySet();
		}
		// All posted values are read, not just the first, for options that allow several choices.
		String[] values = request.getParameterValues(parameter);
		if (values == null)
		{
			return Collections.emptySet();
		}
		// The set keeps the posted order and drops repeats after trimming: [" a", "a ", ""] gives
		// {"a"}.
		Set<String> result = new LinkedHashSet<String>();
		for (String value : values)
		{
			// Blank values count as not chosen.
			if (value != null && value.trim().length() > 0)
			{
				result.add(value.trim());
			}
		}
		return result;
	}

	public Set<String> getSelectedValues(ReportContext context)
	{
		return getValues(context);
	}

	public Set<String> b(ReportContext context)
	{
		return getValues(context);
	}

	/**
	 * The single value chosen for this option, or null when there is none.
	 */
	public String getValue(ReportContext context)
	{
		HttpServletRequest request = context == null ? null : context.getRequest();
		// A context without a request, such as a scheduled one, always gives null here.
		return request == null ? null : getValue(request);
	}

	public String getContextValue(ReportContext context)
	{
		return getValue(context);
	}

	public String valueFrom(ReportContext context)
	{
		return getValue(context);
	}

	/**
	 * The posted value of this option for the report's parameter list: trimmed, "" when absent.
	 */
	public String readValue(ContextManager context, HttpServletRequest request)
	{
		String value = request == null ? null : getValue(request);
		// The empty string stands for "not given" so that callers need no null check.
		return value == null ? "" : value;
	}

	public String getRequestValue(ContextManager context, HttpServletRequest request)
	{
		return readValue(context, request);
	}

	private String getValue(HttpServletRequest request)
	{
		// getParameter gives only the first value of a repeated parameter.
		String value = request.getParameter(parameter);
		if (value == null)
		{
			return null;
		}
		value = value.trim();
		return value.length() == 0 ? null : value;
	}
}
