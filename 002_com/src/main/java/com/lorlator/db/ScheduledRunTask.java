/*
 * Timer task that, when fired, passes its pool, connection entry and mode to Pool.runScheduled.
 */
package com.lorlator.db;

import java.util.TimerTask;

class ScheduledRunTask extends TimerTask{
	final int mode;
	final Pool owner;
	final ConnectionEntry target;

	ScheduledRunTask(Pool owner,ConnectionEntry target,int mode){
		this.owner=owner;
		this.target=target;
		this.mode=mode;
	}

	@Override public final void run(){Pool.runScheduled(owner,target,mode);}
}
