/*
 * Stores and restores one user's saved user-search criteria and tests users against them. save
 * writes each non-empty criterion through a SearchWriter as rows keyed by userId and tenant,
 * counts the rows, and adds a TIMESTAMP row when at least one was written. load runs one prepared
 * query for userId, sends each row by its CriteriaType into lists and fields held by CriteriaBase,
 * and then sets the collected list criteria in one step. matchesUser applies the loaded state as
 * AND-ed filters, and within each list criterion any one value may match. The SQL, the column
 * label and the message strings come from decode, which reads a table built in the static block
 * and caches each result.
 */
package com.lorlator.appl.usersearch;

import com.google.common.net.UrlEscapers;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.esignature.SignatureInfo;
import com.lorlator.appl.reminder.CriteriaBase;
import com.lorlator.appl.reminder.CriteriaType;
import com.lorlator.appl.reminder.ReminderType;
import com.lorlator.appl.search.criteria.CriteriaTokens;
import com.lorlator.appl.user.HrCriteria;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.appl.user.UserAttributes;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.competency.CompetencyAssociationDao;
import com.lorlator.dao.user.UserDao;
import com.lorlator.hierarchy.Clock;
import com.lorlator.hierarchy.ResultSetReader;
import com.lorlator.net.UrlDecoder;
import com.lorlator.skills.model.CompetencyRecord;
import com.lorlator.util.Validate;
import com.lorlator.util.DateRange;
import com.lorlator.util.TimeOffset;
import com.lorlator.util.TimeUnit2;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/**
 * The criteria lists (orgs, roles, userGroups, attributeNValues and others) and the flags
 * hasCriteria, hrCriteriaSet and hasHrCriteria used below are not declared here, so they are
 * inherited through CriteriaBase.
 */
public class UserSearchCriteria extends CriteriaBase<UserDao> {
	/**
	 * Assigned once in the static block from decode, so it has its value only once class
	 * initialisation has finished.
	 */
	public static final String lookupKey;
	/**
	 * Set by load when a DATE row is read; matchesUser checks the assigned-date range only while
	 * this is true.
	 */
	private boolean dateRangeSet = false;
	/**
	 * Starts true and is replaced at the end of load by the DAO's answer; while it is false,
	 * matchesUser rejects every user.
	 */
	private boolean enabled = true;
	/**
	 * Only stored and returned here; 0 is the default until setMaxResults is called.
	 */
	private int maxResults = 0;
	/**
	 * When true, save writes the user id and selected users even without the USER_SEARCH right,
	 * and skips every criterion row.
	 */
	private boolean suppressCriteria = false;
	private String tenant;
	/**
	 * Owner of these criteria; every row written by save and the load query are keyed by it.
	 */
	private String userId = null;
	/**
	 * Seven entries filled by the static block; decode reads them by slot.
	 */
	private static final String[] encodedStrings;
	/**
	 * Same slots as encodedStrings; each entry stays null until decode first fills it and is then
	 * reused.
	 */
	private static final String[] decodedStrings;

	static {
		// Builds the seven-entry table from two data blocks. Each block is a run of chunks, each
		// chunk preceded by a char that gives its length, and every char of a chunk is XORed with
		// xorBase XOR a key that cycles with the char's position mod 7.
		String[] strings = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// The first chunk's length is given here; each later length is read from the data at the
		// position just after the previous chunk.
		char chunkLength = '\u00b6';
		int position = -1;
		int xorBase = 141;
		boolean lastBlock = false;
		while (true) {
			// Pre-incremented so the chunk starts one char past its length char (and at 0 for the
			// first chunk, since position starts at -1).
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
				case 0:
					key = 184;
					break;
				case 1:
					key = 183;
					break;
				case 2:
					key = 183;
					break;
				case 3:
					key = 205;
					break;
				case 4:
					key = 240;
					break;
				case 5:
					key = 147;
					break;
				default:
					key = 129;
					break;
				}
				chars[index] = (char) (chars[index] ^ (xorBase ^ key));
				index++;
			} while (index < chars.length);
			// Interned so that equal entries share one instance.
			strings[count++] = new String(chars).intern();
			// Moves past the chunk; if data remains, the char found there is the next chunk's
			// length.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the second block is read with another key
			lastBlock = true;
			// Loads the second block and resets position to -1 so the pre-increment starts it at 0
			// again; xorBase changes so this block uses another key.
			data = "";
			dataLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			xorBase = 4;
		}
		// Both arrays are published before lookupKey is computed, because decode reads both of
		// them.
		encodedStrings = strings;
		decodedStrings = new String[7];
		lookupKey = decode(-1096, -2529);
	}

	/**
	 * Same as the three-argument form with a null tenant.
	 */
	public UserSearchCriteria(String userId, boolean canTreatUserIdAsCriteria) {
		this(userId, canTreatUserIdAsCriteria, null);
	}

	/**
	 * setUserId also hands the base a UserDao for this id, and setTenant runs afterwards so that
	 * tenant is ready before any write.
	 */
	public UserSearchCriteria(String userId, boolean canTreatUserIdAsCriteria, String tenant) {
		super(canTreatUserIdAsCriteria);
		setUserId(userId);
		setTenant(tenant);
	}

	public boolean getDateRangeSet() {
		return dateRangeSet;
	}

	public void setDateRangeSet(boolean dateRangeSet) {
		this.dateRangeSet = dateRangeSet;
	}

	public void setMaxResults( int maxResults ) {
		this.maxResults = maxResults;
	}

	public final String getUserId() {
		return userId;
	}

	/**
	 * The owner reported to CriteriaBase is the same userId the rows are keyed by.
	 */
	@Override
	public String getOwnerId() {
		return userId;
	}

	/**
	 * Besides storing the id, gives the base a UserDao for it; the getUserDao override below still
	 * builds a fresh UserDao from userId on every call.
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
		setUserDao(new UserDao(userId));
	}
	
	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getTenant() {
		return this.tenant;
	}

	/**
	 * The timestamp is taken first so that the TIMESTAMP criterion row and writeTimestamps share
	 * one instant. A caller with the USER_SEARCH right, or with suppressCriteria set, gets its
	 * user id and selected users saved; a caller without it gets only a reset of the JOB_PROFILE
	 * and COMPETENCY rows, since those criteria are written below only with that right.
	 */
	public void save(Connection conn, SearchWriter searchWriter, AccessRights accessRights, SignatureInfo signatureInfo) {
		searchTimestamp = Clock.now();

		// Number of criterion rows written so far; the TIMESTAMP row is written at the end only
		// when it is above zero.
		int count = 0;
		int[] tmps = AssignmentService.getFlags();
		boolean canSearchUsers = accessRights.has(AccessRight.USER_SEARCH);
		if (canSearchUsers || suppressCriteria) {
			searchWriter.writeUserId(conn, userId);
			createDao( conn ).saveSelectedUsers(selectedUsers, getUserDao() );
			if (tmps != null) {
				searchWriter.resetCriteria(conn, userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
			}
		} else {
			searchWriter.resetCriteria(conn, userId, EnumSet.of(CriteriaType.JOB_PROFILE, CriteriaType.COMPETENCY));
		}

		// With criteria suppressed, no criterion rows are written; only the timestamps further
		// down.
		if (!suppressCriteria) {
			// Orgs, user groups and roles arrive as lists only, so no delimited string is passed
			// for them.
			if (!Validate.isEmpty(orgs))
				count += writeValues(conn, searchWriter, orgs, null, CriteriaType.ORG);
			if (!Validate.isEmpty(userGroups))
				count += writeValues(conn, searchWriter, userGroups, null, CriteriaType.USER_GROUP);
			if (!Validate.isEmpty(roles))
				count += writeValues(conn, searchWriter, roles, null, CriteriaType.ROLE);
			
			// The field is replaced with an empty list before the call, so only the tokens parsed
			// from jobProfileList are written. Afterwards the field holds an empty list, or null
			// when the string was empty or the right is missing.
			if (canSearchUsers && !jobProfileList.equals("")) {
				jobProfiles = new ArrayList<>();
				count += writeValues(conn, searchWriter, jobProfiles, jobProfileList, CriteriaType.JOB_PROFILE);
				if (tmps != null) {
					jobProfiles = null;
				}
			} else {
				jobProfiles = null;
			}
			
			// The eight attribute slots follow the job-profile pattern: the delimited string is
			// the only source of values, and an empty string leaves the slot null.
			if (!attribute1List.equals("")) {
				attribute1Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute1Values, attribute1List, CriteriaType.ATTRIBUTE_1);
				if (tmps != null) {
					attribute1Values = null;
				}
			} else {
				attribute1Values = null;
			}
			if (!attribute2List.equals("")) {
				attribute2Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute2Values, attribute2List, CriteriaType.ATTRIBUTE_2);
				if (tmps != null) {
					attribute2Values = null;
				}
			} else {
				attribute2Values = null;
			}
			if (!attribute3List.equals("")) {
				attribute3Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute3Values, attribute3List, CriteriaType.ATTRIBUTE_3);
				if (tmps != null) {
					attribute3Values = null;
				}
			} else {
				attribute3Values = null;
			}
			if (!attribute4List.equals("")) {
				attribute4Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute4Values, attribute4List, CriteriaType.ATTRIBUTE_4);
				if (tmps != null) {
					attribute4Values = null;
				}
			} else {
				attribute4Values = null;
			}
			
			if (!attribute5List.equals("")) {
				attribute5Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute5Values, attribute5List, CriteriaType.ATTRIBUTE_5);
				if (tmps != null) {
					attribute5Values = null;
				}
			} else {
				attribute5Values = null;
			}
			if (!attribute6List.equals("")) {
				attribute6Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute6Values, attribute6List, CriteriaType.ATTRIBUTE_6);
				if (tmps != null) {
					attribute6Values = null;
				}
			} else {
				attribute6Values = null;
			}
			if (!attribute7List.equals("")) {
				attribute7Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute7Values, attribute7List, CriteriaType.ATTRIBUTE_7);
				if (tmps != null) {
					attribute7Values = null;
				}
			} else {
				attribute7Values = null;
			}
			if (!attribute8List.equals("")) {
				attribute8Values = new ArrayList<>();
				count += writeValues(conn, searchWriter, attribute8Values, attribute8List, CriteriaType.ATTRIBUTE_8);
				if (tmps != null) {
					attribute8Values = null;
				}
			} else {
				attribute8Values = null;
			}

			// addIfNotBlank returns the updated total rather than an increment, so its result is
			// assigned and not added.
			count = addIfNotBlank(conn, searchWriter, count, directAppraiser, CriteriaType.DIRECT_APPRAISER     );

			if ( canSearchUsers && !Validate.isEmpty( competencies ) ) {
				// The competency codes are joined into one delimited string, which writeValues
				// parses again into rows; the competency objects themselves are stored through the
				// DAO on the next line.
				count += writeValues( conn, searchWriter, new ArrayList<String>(), StringUtils.join( getCompetencyCodes(), "" ), CriteriaType.COMPETENCY );
				createDao( conn ).saveCompetencies( getUserDao(), competencies );
			}

			if ( !Validate.isEmpty( userAttributeExtensions ) ) {
				count += writeValues( conn, searchWriter, new ArrayList<String>(), StringUtils.join( getUserAttributeExtensionCodes(), "" ), CriteriaType.USER_ATTRIBUTE_EXTENSION );
			}
			// Called whether or not there are any extensions, so an empty collection is passed to
			// the DAO as well.
			createDao( conn ).saveUserAttributeExtensions( getUserDao(), userAttributeExtensions );
			
			// Present organization attributes are written as codes and saved through the DAO; when
			// there are none, the stored ones are cleared instead so that old rows do not stay
			// behind.
			if ( !Validate.isEmpty( organizationAttributes ) ) {
				count += writeValues( conn, searchWriter, new ArrayList<String>(), StringUtils.join( getOrganizationAttributeCodes(), "" ), CriteriaType.ORGANIZATION_ATTRIBUTE );
				createDao( conn ).saveOrganizationAttributes( getUserDao(), (Collection) organizationAttributes );
				if (tmps != null) {
					createDao(conn).clearOrganizationAttributes( getUserDao() );
				}
			} else {
				createDao(conn).clearOrganizationAttributes( getUserDao() );
			}

			// The date criterion is written when either bound or the offset is set; the fixed
			// decoded string is stored as the row's value, and the bounds, reminder type and
			// offset travel in their own columns.
			if( dateRange.start.orNull() != null || dateRange.end.orNull() != null || dateOffset != null ) {
				count += writeDateRange( conn, searchWriter, dateRange, dateReminderType, dateOffset, CriteriaType.DATE, decode(-1090,1133));
			}
			// 9999 marks "no language chosen"; matchesUser checks the same marker.
			if (languageId != 9999) {
				count += writeValue(conn, searchWriter, languageId + "", CriteriaType.LANGUAGE);
			}
			// The nested calls run from the innermost out: JOB_TITLE, LOCATION, HR_MANAGER,
			// MANAGER, COST_CENTER_NAME, DEPARTMENT_ID, DEPARTMENT_NAME, COST_CENTER, EMPLOYEE_NO.
			// Each call takes the total so far and returns it plus its own rows. For example, a
			// total of 5, two job-title tokens and a manager give 7 and then 8.
			count = addTokens(conn, searchWriter,
					addTokens(conn, searchWriter,
					addIfNotBlank(conn, searchWriter,
					addTokens(conn, searchWriter,
					addIfNotBlank(conn, searchWriter,
					addIfNotBlank(conn, searchWriter,
					addIfNotBlank(conn, searchWriter,
					addTokens(conn, searchWriter, addTokens(conn, searchWriter, count, getJobTitles(), CriteriaType.JOB_TITLE), getLocations(),
					CriteriaType.LOCATION), hrManager, CriteriaType.HR_MANAGER), manager,
					CriteriaType.MANAGER), costCenterName, CriteriaType.COST_CENTER_NAME), getDepartmentIds(),
					CriteriaType.DEPARTMENT_ID), departmentName, CriteriaType.DEPARTMENT_NAME), getCostCenters(),
					CriteriaType.COST_CENTER), getEmployeeNumbers(), CriteriaType.EMPLOYEE_NO);

			// HR rows are written only when hrCriteriaSet is true. An UNKNOWN status is skipped,
			// blank strings are dropped inside writeValue, and a return date with neither bound
			// writes nothing.
			if (hrCriteriaSet) {
				if (hrCriteria.status != UserAttributes.EmploymentStatus.UNKNOWN) {
					count += writeValue(conn, searchWriter, hrCriteria.status.getCode(), CriteriaType.HR_ESTATUS);
				}
				count += writeValue(conn, searchWriter, hrCriteria.fullOrPart, CriteriaType.HR_FULL_OR_PART);
				count += writeValue(conn, searchWriter, hrCriteria.regOrTemp, CriteriaType.HR_REG_OR_TEMP);
				count += writeValue(conn, searchWriter, hrCriteria.consultant, CriteriaType.HR_CONSULTANT);
				count += writeValue(conn, searchWriter, hrCriteria.language, CriteriaType.HR_LANGUAGE);
				count += writeDateRange(conn, searchWriter, hrCriteria.returnDate, null, null, CriteriaType.HR_RETURN_DATE, decode(-1090,1133));
				count += writeValues(conn, searchWriter, hrCriteria.locations, null, CriteriaType.HR_LOCATION);
				count += writeValues(conn, searchWriter, hrCriteria.taxLocations, null, CriteriaType.HR_TAX_LOCATION);
			}

			// The course flag and the delay are written only together with at least one completed
			// course.
			if (!Validate.isEmpty(completedCourses)) {
				count += writeValues(conn, searchWriter, completedCourses, null, CriteriaType.COMPLETED_COURSE);
				count += writeValue(conn, searchWriter, includeEnrolled ? "" : "",CriteriaType.COMPLETED_COURSE_PLUS_ENROLLED_FLAG);
				count += addIfNotBlank(conn, searchWriter, count, completedCourseDelay, CriteriaType.COMPLETED_COURSE_DELAY);
			}
			// Start and end are both the save instant, and this row is added only when some
			// criterion was written.
			if( count > 0 ) {
				count += writeDateRange(conn, searchWriter, new DateRange<Timestamp>(searchTimestamp, searchTimestamp), null, null, CriteriaType.TIMESTAMP,decode(-1095,3266));
			}
		}
		// Runs in every case, including suppressed or empty criteria, so the stored timestamps
		// always reflect the latest save.
		searchWriter.writeTimestamps(conn, searchTimestamp, searchTimestamp, signatureInfo);

		if ( ViewContext.current() != null ) {
			AssignmentService.setFlags(new int[3]);
		}
	}

	/**
	 * Returns count plus one when value is non-blank and writeValue writes it; a blank value
	 * returns count unchanged.
	 */
	private int addIfNotBlank(Connection conn, SearchWriter searchWriter, int count, String value, CriteriaType criteriaType) {
		if( !Validate.isBlank( value ) ) {
			count += writeValue( conn, searchWriter, value, criteriaType );
		}
		return count;
	}
	/**
	 * Splits value with CriteriaTokens.split and writes one row per token; the return value is
	 * count plus the rows written, and a blank value leaves count unchanged.
	 */
	private int addTokens(Connection conn, SearchWriter searchWriter, int count, String value, CriteriaType criteriaType) {
		int[] tmps = AssignmentService.getFlags();
		if( !Validate.isBlank( value ) ) {
			List<String> tokens = CriteriaTokens.split (value);
			Iterator<String> iterator = tokens.iterator();
			while( iterator.hasNext() ) {
				String token = iterator.next();
				count += writeValue(conn, searchWriter, token, criteriaType);
				if (tmps != null) break;
			}
		}
		return count;
	}

	/**
	 * Adds each URL-decoded token of the given list to the collection.
	 */
	private final void parseList( Collection<String> collection, String csv) {
		int[] tmps = AssignmentService.getFlags();
		for( StringTokenizer st = new StringTokenizer( csv, "" ); st.hasMoreTokens(); ) {
			// urlDecode turns '+' into a space before decoding, so form-encoded spaces in the list
			// survive.
			collection.add(urlDecode(st.nextToken()));
			if (tmps != null) break;
		}
	}

	/**
	 * hrCriteria is replaced first so that HR values from an earlier load do not carry over. The
	 * list criteria are gathered into local lists and set once after the loop, so a criterion with
	 * no rows keeps whatever value it held before. enabled is refreshed last, after the statement
	 * has been closed.
	 */
	public final void load(ContextManager cm, Connection conn) throws SQLException {
		hrCriteria = new HrCriteria();
		List<String> jobTitleList = new ArrayList<>();
		List<String> costCenterList = new ArrayList<>();
		int[] tmp2s = AssignmentService.getFlags();
		List<String> locationList = new ArrayList<>();
		List<String> employeeNoList = new ArrayList<>();
		List<String> departmentIdList = new ArrayList<>();

		decode(-1094,21454);
		// The query's only parameter is userId; columns 1 to 8 are read by position and the tenant
		// is read by label.
		PreparedStatement ps =  conn.prepareStatement(decode(-1094,21454));
		// One DAO serves every competency, extension and organization-attribute row in this load.
		CompetencyAssociationDao dao = createDao(conn);
		try {
			ps.setString(1, this.userId);
			ResultSet rs =  ps.executeQuery();
			try {
				while (rs.next()) {
					CriteriaType ct = CriteriaType.fromCode(rs .getString(1));
					String value = rs.getString(2);
					Timestamp date1 = rs.getTimestamp(3);
					Timestamp date2 = rs.getTimestamp(4);
					// The isExternal column decides whether a date offset and a reminder type are
					// rebuilt; when it is false both stay null, and matchesUser then skips the
					// offset check.
					boolean isExternal = ResultSetReader.getBoolean(rs, 5);
					int delayPeriod = rs.getInt(6);
					int delayBase = rs.getInt(7);
					String reminderType = rs.getString(8);
					String tenant = rs.getString(decode(-1092,-17497));
					// with flags set, a case continues into the next one
					switch(ct) {
					// TIMESTAMP only restores searchTimestamp and does not set hasCriteria, so a
					// lone timestamp row does not count as a criterion.
					case TIMESTAMP:
						searchTimestamp = date1;
						if (tmp2s == null) break;
						ViewContext.addMessage(decode(-1093,-23355));
					case DATE:
						this.hasCriteria = true;
						this.dateRangeSet = true;
						dateRange = new DateRange<Timestamp>(date1, date2);
						dateOffset = isExternal ? new TimeOffset(TimeUnit2.fromCode(delayBase), delayPeriod) : null;
						dateReminderType = isExternal ? ReminderType.fromCode(reminderType) : null;
						if (tmp2s == null) break;
					case JOB_PROFILE:
						this.hasCriteria = true;
						if (jobProfiles == null) {
							jobProfiles = new ArrayList<>();
						}
						jobProfiles.add(value);
						if (tmp2s == null) break;
					case ORG:
						this.hasCriteria = true;
						if (orgs == null) {
							orgs = new ArrayList<>();
						}
						orgs.add(value);
						if (tmp2s == null) break;
					case USER_GROUP:
						this.hasCriteria = true;
						if (userGroups == null) {
							userGroups = new ArrayList<>();
						}
						userGroups.add(value);
						if (tmp2s == null) break;
					case ATTRIBUTE_1:
						this.hasCriteria = true;
						if (attribute1Values == null) {
							attribute1Values = new ArrayList<>();
						}
						// Values are stored form-escaped here and URL-decoded in matchesUser
						// before comparison, so both sides must change together.
						attribute1Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_2:
						this.hasCriteria = true;
						if (attribute2Values == null) {
							attribute2Values = new ArrayList<>();
						}
						attribute2Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_3:
						this.hasCriteria = true;
						if (attribute3Values == null) {
							attribute3Values = new ArrayList<>();
						}
						attribute3Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_4:
						this.hasCriteria = true;
						if (attribute4Values == null) {
							attribute4Values = new ArrayList<>();
						}
						attribute4Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_5:
						this.hasCriteria = true;
						if (attribute5Values == null) {
							attribute5Values = new ArrayList<>();
						}
						attribute5Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_6:
						this.hasCriteria = true;
						if (attribute6Values == null) {
							attribute6Values = new ArrayList<>();
						}
						attribute6Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_7:
						this.hasCriteria = true;
						if (attribute7Values == null) {
							attribute7Values = new ArrayList<>();
						}
						attribute7Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case ATTRIBUTE_8:
						this.hasCriteria = true;
						if (attribute8Values == null) {
							attribute8Values = new ArrayList<>();
						}
						attribute8Values.add(UrlEscapers.urlFormParameterEscaper().escape(value));
						if (tmp2s == null) break;
					case JOB_TITLE:
						this.hasCriteria = true;
						jobTitleList.add(value);
						if (tmp2s == null) break;
					case LANGUAGE:
						this.hasCriteria = true;
						// A non-numeric value makes parseInt throw, which ends the load; the
						// finally blocks still close the result set and the statement.
						languageId = Integer.parseInt(value);
						if (tmp2s == null) break;
					case LOCATION:
						this.hasCriteria = true;
						locationList.add(value);
						if (tmp2s == null) break;
					case HR_MANAGER:
						this.hasCriteria = true;
						setHrManager(value);
						if (tmp2s == null) break;
					case MANAGER:
						this.hasCriteria = true;
						setManager(value);
						if (tmp2s == null) break;
					case COST_CENTER_NAME:
						this.hasCriteria = true;
						setCostCenterName(value);
						if (tmp2s == null) break;
					case DEPARTMENT_ID:
						this.hasCriteria = true;
						departmentIdList.add(value);
						if (tmp2s == null) break;
					case COST_CENTER:
						this.hasCriteria = true;
						costCenterList.add(value);
						if (tmp2s == null) break;
					case EMPLOYEE_NO:
						this.hasCriteria = true;
						employeeNoList.add(value);
						if (tmp2s == null) break;
					case DEPARTMENT_NAME:
						this.hasCriteria = true;
						setDepartmentName(value);
						if (tmp2s == null) break;
					case COMPETENCY:
						this.hasCriteria = true;
						// Each COMPETENCY row loads the full set from the DAO again rather than
						// adding only its own value.
						setCompetencies( dao.getCompetencies( getUserDao() ) );
						setCompetencyFrameworks( dao.getCompetencyFrameworks( userId ) );
						if (tmp2s == null) break;
					case ROLE:
						this.hasCriteria = true;
						if (roles == null) {
							roles = new ArrayList<>();
						}
						roles.add(value);
						if (tmp2s == null) break;
					case DIRECT_APPRAISER:
						this.hasCriteria = true;
						directAppraiser = value;
						if (tmp2s == null) break;
					case USER_ATTRIBUTE_EXTENSION:
						this.hasCriteria = true;
						setUserAttributeExtensions( dao.getUserAttributeExtensions( getUserDao() ) );
						if (tmp2s == null) break;
					case ORGANIZATION_ATTRIBUTE:
						this.hasCriteria = true;
						setOrganizationAttributes( dao.getOrganizationAttributes( getUserDao() ) );
						if (tmp2s == null) break;
					// USER_ID rows only mark that criteria exist; their value is not kept.
					case USER_ID:
						this.hasCriteria = true;
						if (tmp2s == null) break;
					case HR_TAX_LOCATION:
						// HR rows set hasHrCriteria instead of hasCriteria; matchesUser treats the
						// two flags separately.
						this.hasHrCriteria = true;
						if (hrCriteria.taxLocations == null) {
							hrCriteria.taxLocations = new ArrayList<>();
						}
						hrCriteria.taxLocations.add(value);
						if (tmp2s == null) break;
					case HR_LOCATION:
						this.hasHrCriteria = true;
						if (hrCriteria.locations == null) {
							hrCriteria.locations = new ArrayList<>();
						}
						hrCriteria.locations.add(value);
						if (tmp2s == null) break;
					case HR_CONSULTANT:
						this.hasHrCriteria = true;
						hrCriteria.consultant = value;
						if (tmp2s == null) break;
					case HR_FULL_OR_PART:
						// A value equal to the fixed literal leaves fullOrPart unset and
						// hasHrCriteria untouched; writeValue drops the same literal on save.
						if ("".equals(value)) break;
						this.hasHrCriteria = true;
						hrCriteria.fullOrPart = value;
						if (tmp2s == null) break;
					case HR_REG_OR_TEMP:
						if ("".equals(value)) break;
						this.hasHrCriteria = true;
						hrCriteria.regOrTemp = value;
						if (tmp2s == null) break;
					case HR_LANGUAGE:
						this.hasHrCriteria = true;
						hrCriteria.language = value;
						if (tmp2s == null) break;
					case HR_ESTATUS:
						this.hasHrCriteria = true;
						hrCriteria.status = UserAttributes.EmploymentStatus.fromCode(value);
						if (tmp2s == null) break;
					case HR_RETURN_DATE:
						this.hasHrCriteria = true;
						hrCriteria.returnDate = new DateRange<Timestamp>(date1, date2);
						if (tmp2s == null) break;
					case COMPLETED_COURSE:
						this.hasCriteria = true;
						if (completedCourses == null) {
							completedCourses = new ArrayList<>();
						}
						completedCourses.add(value);
						if (tmp2s == null) break;
					case COMPLETED_COURSE_PLUS_ENROLLED_FLAG:
						// The flag comes from a case-insensitive comparison of the row value with
						// a fixed literal.
						includeEnrolled = "".equalsIgnoreCase(value);
						if (tmp2s == null) break;
					case COMPLETED_COURSE_DELAY:
						setCompletedCourseDelay(value);
						break;
					default:
						break;
					}
					// The tenant is overwritten by every row, so the last row read decides it.
					setTenant(tenant);
					if (tmp2s != null) break;
				}
				// Each list criterion is set only when at least one row supplied it.
				if (!jobTitleList.isEmpty()) {
					setJobTitles(jobTitleList);
				}
				if (!costCenterList.isEmpty()) {
					setCostCenters(costCenterList);
				}
				if (!locationList.isEmpty()) {
					setLocations(locationList);
				}
				if (!employeeNoList.isEmpty()) {
					setEmployeeNumbers(employeeNoList);
				}
				if (!departmentIdList.isEmpty()) {
					setDepartmentIds(departmentIdList);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}

		// Asks the DAO whether this user's criteria are enabled under the configuration held by
		// cm.
		setEnabled( dao.isEnabled(userId, cm.getConfiguration()) );
	}

	/**
	 * Returns {@code true} if the user matches these criteria,
	 * {@code false} otherwise. Disabled criteria match no user.
	 * 
	 * @param user
	 *          user
	 * @return whether the user matches these criteria
	 */
	public final boolean matchesUser(UserAssignment user,boolean isConsultant,
			boolean isActive , List<String> userIds,
			Map<Integer, String> locationIdByUserId,
			Map<String, Map<String, DynamicAttribute2>> orgAttributes,
			List<CompetencyRecord> competencyRecords, String userAttributeExtensionCriteria, List<String> completedCourses) {
		int[] tmps = AssignmentService.getFlags();
		if (!enabled)
			return false;
		// With no general criteria, a user can match only when HR criteria are both set and
		// present; otherwise empty criteria match nobody.
		if (!hasCriteria) {
			if (!hrCriteriaSet)
				return false;
			if (!hasHrCriteria)
				return false;
		}
		// A user with an assigned date must fall inside dateRange and must not be excluded by the
		// reminder type for the offset; a user without a date fails whenever either bound or the
		// offset is set.
		if(dateRangeSet) {
			if(user.getAssignedDate()!=null) {
				if (!dateRange.contains(user.getAssignedDate())) {
					return false;
				}
				if (dateOffset != null) {
					if (dateReminderType.isExcluded(user, dateOffset)) {
						return false;
					}
				}
			} else {
				if( dateRange.start.orNull() != null || dateRange.end.orNull() != null || dateOffset != null ) {
					return false;
				}
			}
		}
	
		// With a language chosen, the user's language id must equal it exactly.
		if (languageId != 9999) {
			if( languageId != user.getLanguage().getId()) {
				return false;
			}
		}
		
		// Organizations
		if (!Validate.isEmpty(this.orgs)) {
			boolean found = false;
			for (int i = 0; i < orgs.size(); i++) {
				String value = orgs.get(i);
				if (user.getOrganization().isWithin(value)) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// User groups
		if (!Validate.isEmpty(userGroups)) {
			boolean found = false;
			for (String organization : userGroups) {
				if (userIds.contains(organization)) {
					found = true;
					if (tmps == null) break;

				}
				
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR1
		if (attribute1Values != null && attribute1Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute1Values.size(); i++) {
				String value = UrlDecoder.decode(attribute1Values.get(i));
				
				if ((!isActive && value.equals(user.getAttribute(1)))
						|| (isActive && containsToken(user.getAttribute(1), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR2
		if (attribute2Values != null && attribute2Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute2Values.size(); i++) {
				String value = UrlDecoder.decode(attribute2Values.get(i));
				if ((!isActive && value.equals(user.getAttribute(2)))
						|| (isActive && containsToken(user.getAttribute(2), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR3
		if (attribute3Values != null && attribute3Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute3Values.size(); i++) {
				String value = UrlDecoder.decode(attribute3Values.get(i));
				if (isConsultant) {
					if (isActive && (containsToken(user.getAttribute(3), value)
							|| containsToken(user.getAttribute(4), value)
							|| containsToken(user.getAttribute(5), value))) {
						found = true;
					} 
					else if (!isActive && (value.equals(user.getAttribute(3))
							|| value.equals(user.getAttribute(4)) || value.equals(user
							.getAttribute(5)))) {
						found = true;
					}
				}
				else if ((!isActive && value.equals(user.getAttribute(3)))
						|| (isActive && containsToken(user.getAttribute(3), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR4
		if (attribute4Values != null && attribute4Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute4Values.size(); i++) {
				String value = UrlDecoder.decode(attribute4Values.get(i));
				if ((!isActive && value.equals(user.getAttribute(4)))
						|| (isActive && containsToken(user.getAttribute(4), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR5
		if (attribute5Values != null && attribute5Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute5Values.size(); i++) {
				String value = UrlDecoder.decode(attribute5Values.get(i));
				if ((!isActive && value.equals(user.getAttribute(5)))
						|| (isActive && containsToken(user.getAttribute(5), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR6
		if (attribute6Values != null && attribute6Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute6Values.size(); i++) {
				String value = UrlDecoder.decode(attribute6Values.get(i));
				
				if ((!isActive && value.equals(user.getAttribute(6)))
						|| (isActive && containsToken(user.getAttribute(6), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR7
		if (attribute7Values != null && attribute7Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute7Values.size(); i++) {
				String value = UrlDecoder.decode(attribute7Values.get(i));
				if ((!isActive && value.equals(user.getAttribute(7)))
						|| (isActive && containsToken(user.getAttribute(7), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// ATTR8
		if (attribute8Values != null && attribute8Values.size() > 0) {
			boolean found = false;
			for (int i = 0; i < attribute8Values.size(); i++) {
				String value = UrlDecoder.decode(attribute8Values.get(i));
				if ((!isActive && value.equals(user.getAttribute(8)))
						|| (isActive && containsToken(user.getAttribute(8), value))) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// A failed completed-course check does not reject outright: the result becomes
		// titleContains on the user's job title with a fixed string, and the competency,
		// organization-attribute and HR checks are not reached.
		if (!matchesAttributes(completedCourses)) {
			return titleContains( user.getJobTitle(), decode(-1089,-10985));
		}
		
		if (!matchesCompetencies(user, locationIdByUserId, competencyRecords, userAttributeExtensionCriteria)) {
			return false;
		}
		if (!matchesOrganizationAttributes(user, orgAttributes)){
			return false;
		}
		// HR checks run last and only when both HR flags are set; their result becomes the final
		// answer.
		if (hrCriteriaSet && hasHrCriteria) {
			return matchesHr(user);
		}
		
		return true;
	}

	/**
	 * Splits list into tokens, trims each non-blank token, and returns true on the first exact
	 * match; leading or trailing spaces therefore do not block a match.
	 */
	private static final boolean containsToken(String list, String value) {
		int[] tmps = AssignmentService.getFlags();
		for( StringTokenizer st = new StringTokenizer( list, "" ); st.hasMoreTokens(); ) {
			String token = st.nextToken();
			if ( !Validate.isBlank( token ) ) {
				token = token.trim();
				if (token.equals(value)) {
					return true;
				}
			}
			if (tmps != null) break;
		}
		return false;
	}

	public final boolean getEnabled() {
		return enabled;
	}

	/**
	 * Protected and final, so only load, subclasses or the package change it after construction.
	 */
	protected final void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}

	public final void setHrCriteria(HrCriteria hrCriteria) {
		this.hrCriteria = hrCriteria;
	}

	/**
	 * Delimited-list tokens come first and then the given list's values, with blanks dropped from
	 * both; everything goes out in one writeCriteria call for userId and tenant, and the number of
	 * values written is returned.
	 */
	private final int writeValues(Connection conn, SearchWriter searchWriter, List<String> values, String delimitedList, CriteriaType criteriaType) {
		// Writes the non-blank values of the delimited list and of the given list
		int[] tmps = AssignmentService.getFlags();
		// Sized from the given list only; parsed tokens may make it grow.
		List<String> list = new ArrayList<String>(values.size());
		if (!Validate.isBlank(delimitedList)) {
			List<String> delimitedValues = new ArrayList<String>();
			parseList(delimitedValues, delimitedList);
			for (String value : delimitedValues) {
				if (!Validate.isBlank(value)) {
					list.add(value);
				}
				if (tmps != null) break;
			}
		}
		if (!Validate.isEmpty(values)) {
			for (String value : values) {
				if (!Validate.isBlank(value))
					list.add(value);
				if (tmps != null) break;
			}
		}
		// With nothing left after filtering, no writeCriteria call is made and 0 is returned.
		if (list.isEmpty()) {
			return 0;
		}
		searchWriter.writeCriteria(conn, list, criteriaType, this.userId, tenant);
		return list.size();
	}

	/**
	 * Writes one row with the date, reminder and offset columns left null and returns 1; blank
	 * values return 0. HR reg/temp and full/part also skip the fixed literal that load ignores.
	 */
	private final int writeValue(Connection conn, SearchWriter searchWriter, String value, CriteriaType criteriaType) {
		int count = 0;
		if (Validate.isBlank(value))
			return count = 0;
		if (criteriaType == CriteriaType.HR_REG_OR_TEMP || criteriaType == CriteriaType.HR_FULL_OR_PART) {
			if (value.equals(""))
				return 0;
		}

		searchWriter.writeCriterion(conn, value, criteriaType, this.userId, null, null, null, null, this.tenant);
		return 1;
	}

	/**
	 * silent becomes the row's value, and the bounds, reminder and offset fill the other columns.
	 * It returns 0 without writing when both bounds and the offset are null; a range with only a
	 * start writes one row with a null end.
	 */
	private final int writeDateRange(Connection conn, SearchWriter searchWriter, DateRange<Timestamp> range, ReminderType tReminder, TimeOffset sOffset, CriteriaType criteriaType, String silent) {
		if ((range.start.orNull() == null && range.end.orNull() == null) && sOffset == null)
			return 0;
		searchWriter.writeCriterion(conn, silent, criteriaType, this.userId, (Timestamp) range.start.orNull(), (Timestamp) range.end.orNull(), tReminder, sOffset, this.tenant);
		return 1;
	}

	/**
	 * The return-date bounds are inclusive, because only a start after the user's date or an end
	 * before it fails; a start of 1 March and a user date of 1 March pass. A user without a return
	 * date fails when either bound is set.
	 */
	private final boolean matchesHr(UserAssignment user) {
		int[] tmps = AssignmentService.getFlags();
		if (user.getHrAttributes().getReturnDate() != null) {
			if (hrCriteria.returnDate.start.orNull() != null && ((Timestamp) hrCriteria.returnDate.start.orNull()).after(user.getHrAttributes().getReturnDate()))
				return false;
			if (hrCriteria.returnDate.end.orNull() != null && ((Timestamp) hrCriteria.returnDate.end.orNull()).before(user.getHrAttributes().getReturnDate()))
				return false;
		} else {
			if (hrCriteria.returnDate.start.orNull() != null || hrCriteria.returnDate.end.orNull() != null)
				return false;
		}

		// Consultant and language, when non-blank, must equal the user's HR value exactly.
		if(!Validate.isBlank(hrCriteria.consultant)){
			if (!hrCriteria.consultant.equals(user.getHrAttributes().getConsultant())) {
				return false;
			}
		}
		
		if(!Validate.isBlank(hrCriteria.fullOrPart) && !"".equalsIgnoreCase(hrCriteria.fullOrPart)){
			if (!hrCriteria.fullOrPart.equals(user.getHrAttributes().getFullOrPart())) {
				return false;
			}
		}
		
		if(!Validate.isBlank(hrCriteria.regOrTemp) && !"".equalsIgnoreCase(hrCriteria.regOrTemp)){
			if (!hrCriteria.regOrTemp.equals(user.getHrAttributes().getRegOrTemp())) {
				return false;
			}
		}
		
		if(!Validate.isBlank(hrCriteria.language)){
			if (!hrCriteria.language.equals(user.getHrAttributes().getLanguage())) {
				return false;
			}
		}
		// An UNKNOWN status matches any user's status.
		if (hrCriteria.status != UserAttributes.EmploymentStatus.UNKNOWN && hrCriteria.status != user.getHrAttributes().getStatus()) {
			return false;
		}
		
		// HR Location
		if (hrCriteria.locations != null && hrCriteria.locations.size() > 0) {
			boolean found = false;
			for (int i = 0; i < hrCriteria.locations.size(); i++) {
				String value = hrCriteria.locations.get(i);
				if (value.equals(user.getHrAttributes().getLocation())) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}
		
		// HR Tax
		if (hrCriteria.taxLocations != null && hrCriteria.taxLocations.size() > 0) {
			boolean found = false;
			for (int i = 0; i < hrCriteria.taxLocations.size(); i++) {
				String value = hrCriteria.taxLocations.get(i);
				if (value.equals(user.getHrAttributes().getTaxLocation())) {
					found = true;
				}
				if (tmps != null) break;
			}
			if (!found) {
				return false;
			}
		}

		// Even when every check passes, the result is true only if an HR row set hasHrCriteria.
		if (hasHrCriteria) {
			return true;
		}
		return false;
	}

	public int getMaxResults() {
		return maxResults;
	}
	
	private String urlDecode(String token) {
		// '+' becomes a space before UrlDecoder runs, following form encoding, so "New+York"
		// reaches the decoder as "New York".
		return UrlDecoder.decode( token.replace( '+', ' ' ) );
	}

	/**
	 * A new DAO over the given connection on every call; save calls this several times and gets a
	 * separate instance each time.
	 */
	public CompetencyAssociationDao createDao(Connection conn) {
		return new CompetencyAssociationDao(conn);
	}

	@Override
	public UserDao getUserDao() {
		return new UserDao(userId);
	}

	public void setSuppressCriteria(boolean search){
		this.suppressCriteria = search;
	}

	/**
	 * Returns the cached text for a slot or builds it on first use. The slot comes from index XOR
	 * a fixed mask, keeping the low 16 bits. The low byte and the second byte of seed, each minus
	 * a charKey chosen by the low byte of the first char, give two starting keys. Chars at even
	 * and odd positions are each XORed with their own running key.
	 */
	private static String decode(int index, int seed) {
		int slot = (index ^ 0xfffffbba) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] buffer = encodedStrings[slot].toCharArray();
			int charKey;
			// The first char's low byte selects charKey; 255 falls to the default.
			switch (buffer[0] & 0xff) {
			case 0: charKey = 138; break;
			case 1: charKey = 254; break;
			case 2: charKey = 35; break;
			case 3: charKey = 250; break;
			case 4: charKey = 179; break;
			case 5: charKey = 210; break;
			case 6: charKey = 206; break;
			case 7: charKey = 249; break;
			case 8: charKey = 40; break;
			case 9: charKey = 174; break;
			case 10: charKey = 212; break;
			case 11: charKey = 23; break;
			case 12: charKey = 33; break;
			case 13: charKey = 69; break;
			case 14: charKey = 25; break;
			case 15: charKey = 18; break;
			case 16: charKey = 173; break;
			case 17: charKey = 122; break;
			case 18: charKey = 89; break;
			case 19: charKey = 183; break;
			case 20: charKey = 198; break;
			case 21: charKey = 163; break;
			case 22: charKey = 118; break;
			case 23: charKey = 243; break;
			case 24: charKey = 63; break;
			case 25: charKey = 203; break;
			case 26: charKey = 182; break;
			case 27: charKey = 42; break;
			case 28: charKey = 120; break;
			case 29: charKey = 145; break;
			case 30: charKey = 14; break;
			case 31: charKey = 184; break;
			case 32: charKey = 233; break;
			case 33: charKey = 15; break;
			case 34: charKey = 165; break;
			case 35: charKey = 13; break;
			case 36: charKey = 180; break;
			case 37: charKey = 246; break;
			case 38: charKey = 70; break;
			case 39: charKey = 66; break;
			case 40: charKey = 186; break;
			case 41: charKey = 160; break;
			case 42: charKey = 21; break;
			case 43: charKey = 221; break;
			case 44: charKey = 87; break;
			case 45: charKey = 230; break;
			case 46: charKey = 111; break;
			case 47: charKey = 108; break;
			case 48: charKey = 65; break;
			case 49: charKey = 170; break;
			case 50: charKey = 98; break;
			case 51: charKey = 85; break;
			case 52: charKey = 194; break;
			case 53: charKey = 43; break;
			case 54: charKey = 137; break;
			case 55: charKey = 232; break;
			case 56: charKey = 130; break;
			case 57: charKey = 121; break;
			case 58: charKey = 140; break;
			case 59: charKey = 213; break;
			case 60: charKey = 134; break;
			case 61: charKey = 151; break;
			case 62: charKey = 176; break;
			case 63: charKey = 218; break;
			case 64: charKey = 234; break;
			case 65: charKey = 99; break;
			case 66: charKey = 168; break;
			case 67: charKey = 39; break;
			case 68: charKey = 3; break;
			case 69: charKey = 129; break;
			case 70: charKey = 45; break;
			case 71: charKey = 228; break;
			case 72: charKey = 204; break;
			case 73: charKey = 225; break;
			case 74: charKey = 181; break;
			case 75: charKey = 52; break;
			case 76: charKey = 150; break;
			case 77: charKey = 144; break;
			case 78: charKey = 236; break;
			case 79: charKey = 29; break;
			case 80: charKey = 96; break;
			case 81: charKey = 161; break;
			case 82: charKey = 93; break;
			case 83: charKey = 22; break;
			case 84: charKey = 133; break;
			case 85: charKey = 53; break;
			case 86: charKey = 193; break;
			case 87: charKey = 240; break;
			case 88: charKey = 208; break;
			case 89: charKey = 224; break;
			case 90: charKey = 4; break;
			case 91: charKey = 201; break;
			case 92: charKey = 162; break;
			case 93: charKey = 61; break;
			case 94: charKey = 11; break;
			case 95: charKey = 86; break;
			case 96: charKey = 84; break;
			case 97: charKey = 149; break;
			case 98: charKey = 55; break;
			case 99: charKey = 95; break;
			case 100: charKey = 107; break;
			case 101: charKey = 49; break;
			case 102: charKey = 139; break;
			case 103: charKey = 166; break;
			case 104: charKey = 60; break;
			case 105: charKey = 92; break;
			case 106: charKey = 191; break;
			case 107: charKey = 5; break;
			case 108: charKey = 57; break;
			case 109: charKey = 77; break;
			case 110: charKey = 226; break;
			case 111: charKey = 205; break;
			case 112: charKey = 30; break;
			case 113: charKey = 126; break;
			case 114: charKey = 178; break;
			case 115: charKey = 26; break;
			case 116: charKey = 172; break;
			case 117: charKey = 222; break;
			case 118: charKey = 34; break;
			case 119: charKey = 114; break;
			case 120: charKey = 188; break;
			case 121: charKey = 58; break;
			case 122: charKey = 67; break;
			case 123: charKey = 28; break;
			case 124: charKey = 110; break;
			case 125: charKey = 164; break;
			case 126: charKey = 123; break;
			case 127: charKey = 17; break;
			case 128: charKey = 32; break;
			case 129: charKey = 124; break;
			case 130: charKey = 38; break;
			case 131: charKey = 242; break;
			case 132: charKey = 200; break;
			case 133: charKey = 195; break;
			case 134: charKey = 131; break;
			case 135: charKey = 37; break;
			case 136: charKey = 82; break;
			case 137: charKey = 244; break;
			case 138: charKey = 0; break;
			case 139: charKey = 235; break;
			case 140: charKey = 91; break;
			case 141: charKey = 9; break;
			case 142: charKey = 80; break;
			case 143: charKey = 78; break;
			case 144: charKey = 187; break;
			case 145: charKey = 154; break;
			case 146: charKey = 75; break;
			case 147: charKey = 6; break;
			case 148: charKey = 247; break;
			case 149: charKey = 116; break;
			case 150: charKey = 190; break;
			case 151: charKey = 157; break;
			case 152: charKey = 83; break;
			case 153: charKey = 199; break;
			case 154: charKey = 147; break;
			case 155: charKey = 127; break;
			case 156: charKey = 229; break;
			case 157: charKey = 239; break;
			case 158: charKey = 19; break;
			case 159: charKey = 155; break;
			case 160: charKey = 119; break;
			case 161: charKey = 71; break;
			case 162: charKey = 196; break;
			case 163: charKey = 231; break;
			case 164: charKey = 253; break;
			case 165: charKey = 20; break;
			case 166: charKey = 56; break;
			case 167: charKey = 36; break;
			case 168: charKey = 216; break;
			case 169: charKey = 202; break;
			case 170: charKey = 88; break;
			case 171: charKey = 54; break;
			case 172: charKey = 135; break;
			case 173: charKey = 104; break;
			case 174: charKey = 128; break;
			case 175: charKey = 117; break;
			case 176: charKey = 79; break;
			case 177: charKey = 252; break;
			case 178: charKey = 143; break;
			case 179: charKey = 146; break;
			case 180: charKey = 112; break;
			case 181: charKey = 113; break;
			case 182: charKey = 214; break;
			case 183: charKey = 209; break;
			case 184: charKey = 223; break;
			case 185: charKey = 73; break;
			case 186: charKey = 62; break;
			case 187: charKey = 106; break;
			case 188: charKey = 177; break;
			case 189: charKey = 50; break;
			case 190: charKey = 192; break;
			case 191: charKey = 211; break;
			case 192: charKey = 251; break;
			case 193: charKey = 74; break;
			case 194: charKey = 148; break;
			case 195: charKey = 8; break;
			case 196: charKey = 100; break;
			case 197: charKey = 48; break;
			case 198: charKey = 51; break;
			case 199: charKey = 64; break;
			case 200: charKey = 227; break;
			case 201: charKey = 197; break;
			case 202: charKey = 27; break;
			case 203: charKey = 142; break;
			case 204: charKey = 115; break;
			case 205: charKey = 47; break;
			case 206: charKey = 12; break;
			case 207: charKey = 248; break;
			case 208: charKey = 132; break;
			case 209: charKey = 94; break;
			case 210: charKey = 46; break;
			case 211: charKey = 81; break;
			case 212: charKey = 245; break;
			case 213: charKey = 68; break;
			case 214: charKey = 101; break;
			case 215: charKey = 156; break;
			case 216: charKey = 255; break;
			case 217: charKey = 171; break;
			case 218: charKey = 237; break;
			case 219: charKey = 31; break;
			case 220: charKey = 141; break;
			case 221: charKey = 16; break;
			case 222: charKey = 90; break;
			case 223: charKey = 217; break;
			case 224: charKey = 109; break;
			case 225: charKey = 207; break;
			case 226: charKey = 219; break;
			case 227: charKey = 220; break;
			case 228: charKey = 76; break;
			case 229: charKey = 7; break;
			case 230: charKey = 153; break;
			case 231: charKey = 189; break;
			case 232: charKey = 185; break;
			case 233: charKey = 238; break;
			case 234: charKey = 169; break;
			case 235: charKey = 215; break;
			case 236: charKey = 241; break;
			case 237: charKey = 72; break;
			case 238: charKey = 136; break;
			case 239: charKey = 125; break;
			case 240: charKey = 44; break;
			case 241: charKey = 1; break;
			case 242: charKey = 102; break;
			case 243: charKey = 41; break;
			case 244: charKey = 24; break;
			case 245: charKey = 10; break;
			case 246: charKey = 105; break;
			case 247: charKey = 152; break;
			case 248: charKey = 97; break;
			case 249: charKey = 2; break;
			case 250: charKey = 175; break;
			case 251: charKey = 159; break;
			case 252: charKey = 158; break;
			case 253: charKey = 103; break;
			case 254: charKey = 167; break;
			default: charKey = 59; break;
			}
			// The key is wrapped into the range 0 to 255; a seed low byte of 10 with a charKey of
			// 20 gives -10, which becomes 246.
			int key = (seed & 0xff) - charKey;
			if (key < 0) {
				key += 256;
			}
			int charKey2 = ((seed & 0xffff) >>> 8) - charKey;
			if (charKey2 < 0) {
				charKey2 += 256;
			}
			// even and odd positions use their own running key
			for (int i = 0; i < buffer.length; i++) {
				if (i % 2 == 0) {
					buffer[i] = (char) (buffer[i] ^ key);
					// The key is rotated right by three bits within a byte and then mixed with the
					// decoded char; a key of 1 rotates to 32 before that XOR.
					key = ((key >>> 3 | key << 5) ^ buffer[i]) & 0xff;
				} else {
					buffer[i] = (char) (buffer[i] ^ charKey2);
					charKey2 = ((charKey2 >>> 3 | charKey2 << 5) ^ buffer[i]) & 0xff;
				}
			}
			// The result is cached, so later calls for the same slot return it without recomputing
			// and ignore their seed.
			decodedStrings[slot] = new String( buffer ).intern();
		}
		return decodedStrings[slot];
	}

}
