/*
 * Maps a course summary row to a CourseDetail, reading columns 1 to 15 through ResultSetReader
 * plus one column by the label built once in the static block. Columns 1 to 14 and the labelled
 * column form a CourseSummary, the owner's UserName and the detail's own fields, and column 15
 * supplies the note, which goes straight into the CourseDetail constructor. There is no switch for
 * extra columns, so every row must carry column 15.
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

class CourseSummaryRowMapper implements RowMapper<CourseDetail> {
	
	final CourseDetailDao parent;
	
	/**
	 * Label of the column read by name in mapRow; assigned once when the class loads.
	 */
	private static final String columnLabel;
	
	// Decodes the obfuscated column label.
	static {
		
		final String encoded = "";
		
		final char[] chars = encoded.toCharArray();
		
		// Each char is XORed with 0xb1 and then with the mask for its index mod 7; index 13 gives
		// 13 % 7 = 6, which falls to the default mask 0x7D.
		for(
			 int index = 0, length = chars.length
			;index < length
			; index ++
		) {
			
			chars[ index ] ^= 0xb1;
			
			switch( index % 7 ) {
				
				case 0: {
					
					chars[ index ] ^= 0xB9;
					
					break;
				}
				
				case 1: {
					
					chars[ index ] ^= 0x7E;
					
					break;
				}
				
				case 2: {
					
					chars[ index ] ^= 0x6F;
					
					break;
				}
				
				case 3: {
					
					chars[ index ] ^= 0x93;
					
					break;
				}
				
				case 4: {
					
					chars[ index ] ^= 0xF2;
					
					break;
				}
				
				case 5: {
					
					chars[ index ] ^= 0x86;
					
					break;
				}
				
				default: {
					
					chars[ index ] ^= 0x7D;
					
					break;
				}
			}
		}
		
		columnLabel = new String( chars ).intern();
	}
	
	CourseSummaryRowMapper(final CourseDetailDao parent) {
		super();
		this.parent = parent;
	}

	@Override
	public CourseDetail mapRow(final ResultSet rs) throws SQLException {
		
		final String code = ResultSetReader.readString( rs, 1 );
		
		// Read by name, independent of the positions used for the other columns.
		final String columnValue = rs.getString( columnLabel );
		
		final String subject = ResultSetReader.readString( rs, 2 );
		
		// The null default is cast so the argument has type Timestamp.
		final Timestamp startDate = ResultSetReader.readTimestamp( rs, 3, (Timestamp) null );
		
		final Timestamp endDate = ResultSetReader.readTimestamp( rs, 4, (Timestamp) null );
		
		final Timestamp checkinDate =
				ResultSetReader.readTimestamp( rs, 5, (Timestamp) null );
		
		final Timestamp checkoutDate =
				ResultSetReader.readTimestamp( rs, 6, (Timestamp) null );
		
		final String priorityLabel =
				ResultSetReader.readString( rs, 7 );
		
		final String ownerUid =
				ResultSetReader.readString( rs, 8 );
		
		final String ownerQid =
				ResultSetReader.readString( rs, 9 );
		
		final String vendor =
				ResultSetReader.readString( rs, 10 );
		
		final String title =
				ResultSetReader.readString( rs, 11 );
		
		final String ownerLegalName =
				ResultSetReader.readString( rs, 12 );
		
		final String version =
				ResultSetReader.readString( rs, 13 );
		
		// Column 14 is read as text and turned into the sealed flag by Values.textToBoolean.
		final boolean sealed =
				Values.textToBoolean
					( ResultSetReader.readString( rs, 14 ) )
		;
		
		final String note =
				ResultSetReader.readString( rs, 15 );
		
		final CourseSummary summary =
			new CourseSummary(
				columnValue, code, subject, startDate, endDate, 
					checkinDate, priorityLabel, checkoutDate, sealed
			)
		;
		
		final UserName ownerName =
			new UserName( ownerLegalName, ownerUid, ownerQid )
		;
		
		final CourseDetail detail =
			new CourseDetail(
				vendor, summary, ownerName, title, null, null,
					 null, null, null,
					 version, note
			)
		;
		return detail;
	}
}
