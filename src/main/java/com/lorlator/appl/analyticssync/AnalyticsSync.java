package com.lorlator.appl.analyticssync;

import com.netdimensions.analyticsuser.AnalyticsRole;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;

/**
 * Owner of the row mappers that build the analytics sync records (StringListRowMapper and the others).
 */
public class AnalyticsSync
{
	private final boolean orgRestricted;

	/**
	 * @param orgRestricted whether roles are added only to the users of the organization the sync is run for
	 */
	public AnalyticsSync( final boolean orgRestricted )
	{
		this.orgRestricted = orgRestricted;
	}

	/** Whether roles are added only to the users of the organization the sync is run for. */
	public static boolean isEnabled( final AnalyticsSync sync )
	{
		// Reads the flag of the given instance; a null sync throws NullPointerException.
		return sync.orgRestricted;
	}

	/**
	 * The organization record of the given code: the one under that very key where the match is strict,
	 * else the first whose key equals the code ignoring case; null for none.
	 */
	public static OrgRecord findOrg( final AnalyticsSync sync, final Map orgMap, final String code, final boolean strictMatch )
	{
		if ( code == null )
		{
			return null;
		}
		final OrgRecord exact = (OrgRecord) orgMap.get( code );
		// With strict matching, a miss on the exact key ends the search; otherwise a
		// case-insensitive scan follows.
		if ( exact != null || strictMatch )
		{
			return exact;
		}
		// The scan is linear and returns the first match in the map's iteration order, which
		// decides the result when several keys differ only in case.
		for ( final Object entry : orgMap.entrySet() )
		{
			final Map.Entry e = (Map.Entry) entry;
			if ( code.equalsIgnoreCase( String.valueOf( e.getKey() ) ) )
			{
				return (OrgRecord) e.getValue();
			}
		}
		return null;
	}

	/**
	 * Adds to the given roles a copy of the role of each key of the comma-separated list found in the
	 * role map, leaving out a role bound to an organization other than the given parent organization.
	 */
	public static void addRoles( final AnalyticsSync sync, final Map roleMap, final String roleKeys, final String parentCode, final List<AnalyticsRole> roles )
		throws JAXBException
	{
		if ( roleKeys == null )
		{
			return;
		}
		// Each key is trimmed, so "a, b" finds both a and b; keys missing from the map are
		// skipped.
		for ( final String key : roleKeys.split( "," ) )
		{
			final RoleRecord rec = (RoleRecord) roleMap.get( key.trim() );
			if ( rec == null )
			{
				continue;
			}
			final String orgCode = RoleRecord.getOrgCode( rec );
			// A role with no organization, or a call with no parent code, is always added.
			if ( orgCode != null && parentCode != null && !orgCode.equalsIgnoreCase( parentCode ) )
			{
				continue;
			}
			// Each added role is a fresh copy, so changes to one user's roles never reach the role
			// map.
			roles.add( copy( RoleRecord.getRole( rec ) ) );
		}
	}

	/* A copy of the role through its XML binding, so that each user holds roles of its own. */
	private static AnalyticsRole copy( final AnalyticsRole role ) throws JAXBException
	{
		final JAXBContext context = JAXBContext.newInstance( AnalyticsRole.class );
		final JAXBElement<AnalyticsRole> element =
			new JAXBElement<AnalyticsRole>( new QName( "analyticsRole" ), AnalyticsRole.class, role );
		return context.createUnmarshaller().unmarshal( new JAXBSource( context, element ), AnalyticsRole.class ).getValue();
	}
}
