/*
 * Converts each row of a user query into a JAXB User node and appends it to the shared Users list.
 * Each row supplies 27 columns: login and names, a gender code, email, a country number turned
 * into a Locale, role id and name, an organization id, eight name/value attribute pairs and an
 * employee number. Organizations are attached through UserExportUtils using the map the caller
 * supplied. Rows are counted so that progress is logged every hundred rows.
 */
package com.lorlator.appl.user;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.CountryLists;
import com.lorlator.util.logging.BaseLogger;
import com.netdimensions._2005._10.users.Gender;
import com.netdimensions._2005._10.users.ObjectFactory;
import com.netdimensions._2005._10.users.Role;
import com.netdimensions._2005._10.users.User;
import com.netdimensions._2005._10.users.Users;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

final class UserRowProcessor implements RowProcessor {

	final ObjectFactory objectFactory;
	final Users users;
	final Map organizations;

	private int rowCount;

	UserRowProcessor( final ObjectFactory objectFactory, final Map organizations, final Users users )
	{
		this.objectFactory = objectFactory;
		this.organizations = organizations;
		this.users = users;
		this.rowCount = 0;
	}

	@Override
	public final void processRow( final ResultSet resultSet ) throws SQLException {

		try {

			final String loginName = ResultSetReader.readString( resultSet, 1 );
			final String familyName = ResultSetReader.readString( resultSet, 2 );
			final String givenName = ResultSetReader.readString( resultSet, 3 );
			final String otherName = ResultSetReader.readString( resultSet, 4 );

			// Only FEMALE and MALE set a gender on the node; any other result of fromCode leaves
			// it unset.
			final UserGender userGender = UserGender.fromCode( ResultSetReader.readString( resultSet, 5 ) );

			final String employeeEmail = ResultSetReader.readString( resultSet, 6 );
			// JDBC getInt returns 0 for SQL NULL, so a missing country number reaches
			// CountryLists.toLocale as 0.
			final Locale locale = CountryLists.toLocale( resultSet.getInt( 7 ));

			final String roleId = ResultSetReader.readString( resultSet, 8 );
			final String roleName = ResultSetReader.readString( resultSet, 9 );

			final String organizationId = ResultSetReader.readString( resultSet, 10 );

			final User userNode = objectFactory.createUser();

			userNode.setId( loginName );

			userNode.setFamilyName( familyName );
			userNode.setGivenName( givenName );
			userNode.setOtherName( otherName );


			if ( userGender == UserGender.FEMALE ) {

				userNode.setGender( Gender.FEMALE );

			} else if ( userGender == UserGender.MALE ) {

				userNode.setGender( Gender.MALE );
			}

			userNode.setEmail( employeeEmail );

			// Locale.toString writes the language_COUNTRY form, e.g. en_GB.
			userNode.setLocale( locale.toString() );

			final Role roleNode = objectFactory.createRole();

			roleNode.setId( roleId );
			roleNode.setName( roleName );

			userNode.setRole( roleNode );

			// JAXB list getters return the node's live list, so addOrganizations appends to the
			// user node directly.
			UserExportUtils.addOrganizations( objectFactory, organizations, organizationId, userNode.getOrganization() );

			// Columns 11 to 26 are read as eight consecutive name/value pairs with plain
			// getString, not through ResultSetReader.
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 11 ), resultSet.getString( 12 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 13 ), resultSet.getString( 14 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 15 ), resultSet.getString( 16 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 17 ), resultSet.getString( 18 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 19 ), resultSet.getString( 20 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 21 ), resultSet.getString( 22 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 23 ), resultSet.getString( 24 ) ));
			userNode.getAttribute().add( UserExportUtils.createAttribute( objectFactory, resultSet.getString( 25 ), resultSet.getString( 26 ) ));

			userNode.setEmployeeNumber( ResultSetReader.readString( resultSet, 27 ) );

			users.getUser().add( userNode );

			// The count is per processor instance; rows 100 and 200 log a message, row 150 does
			// not.
			rowCount += 1;
			if( rowCount % 100 == 0 ) {

				BaseLogger.getDefaultLogger().info( rowCount + progressMessage );
			}

		} catch ( final JAXBException e ) {

			// processRow may only throw SQLException, so JAXB failures are wrapped as unchecked
			// exceptions.
			throw new RuntimeException( e );
		}

		return;
	}

	/**
	 * Appended after the running count in each progress log line; built once when the class loads.
	 */
	private static final String progressMessage;
	static
	{
		// the message is stored encoded; each char is xor-ed with a position-dependent mask
		final char[] chars = "".toCharArray();
		int index = 0;
		do {
			final int mask;
			switch( index % 7 ) {
				case 0:
					mask = 5;
					break;
				case 1:
					mask = 160;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 196;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 242;
					break;
				default:
					mask = 158;
					break;
			}
			chars[index] = (char)( chars[index] ^ ( 194 ^ mask ) );
			index++;
		} while( index < chars.length );
		progressMessage = new String( chars ).
				 intern();
	}
}
