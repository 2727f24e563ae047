/*
 * Fills one AnalyticsUser from a series of result rows, each carrying user, assignment, team,
 * role-code, locale and program columns. Every row overwrites the user id and locale and resolves
 * the team code to an OrgRecord through AnalyticsSync.findOrg. The assignment and org are set only
 * when the row's program code matches the configured one. Roles build up across rows: the roles
 * container is created once, and each row may append roles for its super and sub codes through
 * AnalyticsSync.addRoles. When AnalyticsSync reports enabled, only rows whose resolved org code
 * equals the configured org code add roles.
 */
package com.lorlator.appl.analyticssync;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.LocaleConverter;
import com.lorlator.view.ViewContext;
import com.netdimensions.analyticsuser.AnalyticsUser;
import com.netdimensions.analyticsuser.ObjectFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.bind.JAXBException;

class AnalyticsUserRowMapper implements RowProcessor
{
	final boolean strictMatch;
	final Map roleMap;
	/**
	 * Shared across all rows; the mapper changes this one user rather than creating a user per
	 * row.
	 */
	final AnalyticsUser analyticsUser;
	final String orgCode;
	final Map orgMap;
	final AnalyticsSync owner;
	final String programCode;
	final ObjectFactory objectFactory;
	
	AnalyticsUserRowMapper(
		final AnalyticsSync owner,
		final AnalyticsUser analyticsUser,
		final Map orgMap,
		final boolean strictMatch,
		final String programCode,
		final ObjectFactory objectFactory,
		final String orgCode,
		final Map roleMap
		)
	{
		this.owner = owner;
		this.analyticsUser = analyticsUser;
		this.orgMap = orgMap;
		this.strictMatch = strictMatch;
		this.programCode = programCode;
		this.objectFactory = objectFactory;
		this.orgCode = orgCode;
		this.roleMap = roleMap;
	}

	@Override
	public final void processRow( final ResultSet current ) throws SQLException
	{
		final String[] flags = StringTable.getEntries();
		try
		{
			int idx = 1;
			final String ntsUserId = ResultSetReader.getString( current, idx++ );
			final String ntsAssgmtId = ResultSetReader.getString( current, idx++ );
			final String teamCode = ResultSetReader.getString( current, idx++ );
			final String superCode = ResultSetReader.getString( current, idx++ );
			final String subCode = ResultSetReader.getString( current, idx++ );
			final String localeId = ResultSetReader.getString( current, idx++ );
			final String ntsPgmCode = ResultSetReader.getString( current, idx++ );
	
			this.analyticsUser.setNtsUserId( ntsUserId );
			// Integer.parseInt throws NumberFormatException when the locale column is null or not
			// numeric, and that exception leaves processRow.
			this.analyticsUser.setLocale( LocaleConverter.toLocale( Integer.parseInt( localeId ) ).toString() );
	
			final OrgRecord orgRec = AnalyticsSync.findOrg( this.owner, this.orgMap, teamCode, this.strictMatch );
			// programCode must not be null; a null program code in the row just fails the
			// case-insensitive match.
			if ( this.programCode.equalsIgnoreCase( ntsPgmCode ) )
			{
				this.analyticsUser.setNtsAssignmentId( ntsAssgmtId );
				if ( orgRec != null )
				{
					this.analyticsUser.setAnalyticsOrg( OrgRecord.getOrg(orgRec) );
				}
			}
			
			// Created on the first row only, so later rows append to the same role list.
			if ( this.analyticsUser.getAnalyticsRoles() == null )
			{
				this.analyticsUser.setAnalyticsRoles( this.objectFactory.createAnalyticsRoles() );
			}
	
			this.analyticsUser.setAnalyticsRoles( this.analyticsUser.getAnalyticsRoles() );
    	    // Without a resolved org the parent code passed to addRoles is null.
    	    final String parentCode = (orgRec == null) ? null : OrgRecord.getParentCode(orgRec);
    	    boolean copyData = true;
    	    // With the feature off, copyData stays true and every row adds roles; with it on, a
    	    // row with no org, no AnalyticsOrg or a different org code adds none.
    	    if ( AnalyticsSync.isEnabled( this.owner ) )
    	    {
    	    	copyData = (orgRec != null && (OrgRecord.getOrg(orgRec) != null) && this.orgCode.equalsIgnoreCase( OrgRecord.getOrg(orgRec).getOrgCode() ) );
    	    	if ( copyData && flags == null )
    	    	{
    	    		ViewContext.addMessage( warningMessage );
    	    	}
    	    }
    	    if ( copyData )
    	    {
    	    	// The super code and then the sub code are each looked up in the role map and
    	    	// appended to the user's live role list.
    	    	AnalyticsSync.addRoles( this.owner, this.roleMap, superCode, parentCode, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole() );
    	    	AnalyticsSync.addRoles( this.owner, this.roleMap, subCode, parentCode, this.analyticsUser.getAnalyticsRoles().getAnalyticsRole() );
    	    }
		}
		catch (JAXBException e)
		{
			// JAXBException is checked and cannot be added to the overridden signature, so it is
			// rethrown wrapped in an unchecked exception.
			throw new RuntimeException( e );
		}
	}

	private static final String warningMessage;

	/* Decodes the stored message text. */
	static
	{
		final char[] key = "".toCharArray();
		for ( int i = 0; i < key.length; i++ )
		{
			final int mask;
			switch ( i % 7 )
			{
				case 0:
					mask = 217;
					break;
				case 1:
					mask = 56;
					break;
				case 2:
					mask = 252;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 170;
					break;
				case 5:
					mask = 245;
					break;
				default:
					mask = 96;
					break;
			}
			key[i] = (char) ( key[i] ^ ( 67 ^ mask ) );
		}

		warningMessage = ( new String( key ) ).intern();
	}
}
