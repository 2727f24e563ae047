/*
 * Builds the positional parameters for an assignment statement from the string it is applied to
 * and the assignment type, key and e-signature fixed at construction. As a Guava Function it lets
 * a caller vary only that one string between executions.
 */
package com.lorlator.dao.appl.course;

import com.google.common.base.Function;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.filter.AssignmentType;
import com.lorlator.dao.key.AssignmentKey;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.NullParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.Values;

import java.sql.Types;

class StatementParamsFunction implements Function<String, QueryParam[]> {
	
	final AssignmentDao parent;
	
	final AssignmentType type;
	
	final AssignmentKey reference;
	
	final ESignature2 signature;
	
	StatementParamsFunction(
		AssignmentDao parent,
		AssignmentType type,
		AssignmentKey k,
		ESignature2 signature2
	) {
		this.parent = parent;
		
		this.type = type;
		
		this.reference = k;
		
		this.signature = signature2;
	}
	
	@Override
	public final QueryParam[] apply(
		String result
	) {
		
		// Order matters because parameters bind by position: type code, applied string, key code,
		// module code and assignee, then two null timestamps, the false flag and three typed
		// nulls, then the signature's updater id, date, meaning and legal name, fifteen in all.
		return new QueryParam[] {
				new StringParam
					( type.getCode() )
				,
				new StringParam
					( result )
				,
				new StringParam
					( reference.getCode() )
				,
				new StringParam
					( reference.getModule().getCode() )
				,
				new StringParam
					( reference.getAssignedTo() )
				,
				new TimestampParam
					( null )
				,
				new TimestampParam
					( null )
				,
				new StringParam
					( Values.booleanToText( false ) )
				,
				// typed SQL NULLs
				new NullParam
					( Types.VARCHAR )
				,
				new NullParam
					( Types.INTEGER )
				,
				new NullParam
					( Types.INTEGER )
				,
				new StringParam
					( signature.getLastUpdatedByUid() )
				,
				new TimestampParam
					( signature.getLastUpdatedDate() )
				,
				new StringParam
					( signature.getUpdateMeaning() )
				,
				new StringParam
					( signature.getUpdaterLegalName() )
		};
	}
}
