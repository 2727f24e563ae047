package com.lorlator.appl.tincan.statement;

import com.lorlator.appl.tincan.TincanStatement;
import com.lorlator.appl.tincan.json.TincanJsonStatement;

import java.util.List;

/**
 * 
 * An interface for any processor of statements
 *
 */
public interface StatementSink {
	
	/**
	 * 
	 * Processes a list of JSON statements.
	 * 
	 * @param statements the statements to send
	 */
	void sendStatements(List<TincanJsonStatement> statements);
	
	/**
	 * 
	 * Processes a list of records.
	 * 
	 * @param statements the statements to send
	 */
	void sendRecords(List<TincanStatement> statements);
	
}
