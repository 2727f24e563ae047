/*
 * Maps one row of a course detail query to a CourseDetail. Positional columns 1 to 14 fill a
 * CourseSummary, the owner's UserName and the detail's own fields, and one more column is read by
 * the label built once in the static block. When the mapper is built with includeExtras, columns
 * 14 to 16 are also copied into the expected, note and history fields, and any SQLException from
 * that step is rethrown as is.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.CourseDetail;
import com.lorlator.appl.course.CourseSummary;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.util.Values;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseDetailRowMapper implements RowMapper<CourseDetail> {
	
	final CourseDetailDao parent;
	
	final boolean includeExtras;
	
	/**
	 * Label of the column read by name in mapRow; set once when the class loads.
	 */
	private static final String columnLabel;
	
	// Decodes the obfuscated column label.
	static {
		
		final String encoded = "";
		
		final char[] chars = encoded.toCharArray();
		
		// Each char is XORed with 0x1A and then with one of seven masks chosen by index mod 7;
		// index 8, for example, gives 8 % 7 = 1 and takes the mask 0x6D.
		for(
			 int index = 0, length = chars.length
			;index < length
			; index ++
		) {
			
			chars[ index ] ^= 0x1A;
			
			switch( index % 7 ) {
				
				case 0: {
					
					chars[ index ] ^= 0x25;
					
					break;
				}
				
				case 1: {
					
					chars[ index ] ^= 0x6D;
					
					break;
				}
				
				case 2: {
					
					chars[ index ] ^= 0x9E;
					
					break;
				}
				
				case 3: {
					
					chars[ index ] ^= 0xB3;
					
					break;
				}
				
				case 4: {
					
					chars[ index ] ^= 0x43;
					
					break;
				}
				
				case 5: {
					
					chars[ index ] ^= 0xCE;
					
					break;
				}
				
				default: {
					
					chars[ index ] ^= 0xEA;
					
					break;
				}
			}
		}
		
		columnLabel = new String( chars ).intern();
	}
	
	CourseDetailRowMapper(
		CourseDetailDao parent, boolean includeExtras
	) {
		super();
		this.parent = parent;
		
		this.includeExtras = includeExtras;
	}
	
	@Override
	public CourseDetail mapRow(
		final ResultSet rs
	) throws SQLException {
		final String code = rs.getString( 1 );
		
		// Read by name, so this value does not depend on the column positions used for the other
		// fields.
		final String columnValue = rs.getString( columnLabel );
		
		final String subject = rs.getString( 2 );
		
		final Timestamp startDate = rs.getTimestamp( 3 );
		
		final Timestamp endDate = rs.getTimestamp( 4 );
		
		final Timestamp checkinDate = rs.getTimestamp( 5 );
		
		final Timestamp checkoutDate = rs.getTimestamp( 6 );
		
		final String priority = rs.getString( 7 );
		
		final String ownerUid = rs.getString( 8 );
		
		final String owner = rs.getString( 9 );
		
		final String vendor = rs.getString( 10 );
		
		final String title = rs.getString( 11 );
		
		final String ownerLegalName = rs.getString( 12 );
		
		final String version = rs.getString( 13 );
		
		final boolean sealed =
				Values.textToBoolean( ResultSetReader.readString( rs, 14 ) );
		
		final CourseSummary summary =
			new CourseSummary(
				columnValue, code, subject, startDate, endDate,
					checkinDate, priority, checkoutDate, sealed
			)
		;
		
		final UserName ownerName = new UserName( ownerLegalName, ownerUid, owner );
		
		// The five null arguments are passed as they are; expected, note and history are set below
		// only when includeExtras is true.
		final CourseDetail detail =
			new CourseDetail(
				vendor, summary, ownerName, title, null, null,
					 null, null, null,
					 version
			)
		;
		
		try {
			if( this.includeExtras ) {
				detail.expected = rs.getString( 14 );
				detail.note = rs.getString( 15 );
				detail.history = rs.getString( 16 );
			}
			return detail;
		}
		catch( SQLException sqle ) {
			
			// asSqlException returns its argument, so the caught exception is rethrown unchanged.
			throw asSqlException
				( sqle )
			;
		}
	}
	
	private static SQLException asSqlException(
		final SQLException sqle
	) {
		
		return sqle;
	}
}
