/*
 * Timer task closing an open, idle session, marking it inactive, then cancelling its timer so
 * checks stop.
 */
package com.lorlator.db;

import java.util.Timer;
import java.util.TimerTask;

class IdleCheckTask extends TimerTask{
	final Timer timer;
	final Session2 owner;

	IdleCheckTask(Session2 owner,Timer timer){
		this.owner=owner;
		this.timer=timer;
	}

	@Override
	public void run(){
		if(owner.isOpen()&&owner.isIdle()){
			owner.close();
			owner.setActive(false);
			timer.cancel();
		}
	}
}
