/*
 * Adapts a ReminderService and a fixed JDBC connection to the ReminderScheduler interface. Both
 * methods clear the service's running flag. flushRange then has the service process the given time
 * window over that connection.
 */
package com.lorlator.appl.reminder;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.Timestamp;

//Accessor class to ReminderService
class TimedJobRunner implements ReminderScheduler {

   
    final ReminderService service;
    final Connection connection;
    TimedJobRunner (ReminderService service, Connection connection)
    {
    	this.service = service;
    	this.connection = connection;
    }
	
    @Override
    public void flush() {
		service.setRunning(false);
	}
	
	@Override
	public void flushRange(Timestamp from, Timestamp to, SignatureContext context)
	{
		service.setRunning(false);
     	service.process(connection, from, to, context);
	}
	
}
