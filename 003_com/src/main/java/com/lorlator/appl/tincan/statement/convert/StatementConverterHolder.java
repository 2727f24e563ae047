/*
 * Holds one converter from TincanStatement records to SDK Statements, built when the holder is
 * constructed and given this holder as its owner.
 */
package com.lorlator.appl.tincan.statement.convert;

import com.google.common.base.Function;
import com.lorlator.appl.tincan.TincanStatement;

import gov.adlnet.xapi.model.Statement;

public class StatementConverterHolder extends StateGuard {

	public StatementConverterHolder() {
		super();
	}

	public Function<TincanStatement,Statement> statementConverter = new TincanStatementFunction(this) ;
	
}
