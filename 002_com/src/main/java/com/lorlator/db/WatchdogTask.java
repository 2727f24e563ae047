package com.lorlator.db;

import com.lorlator.util.logging.LoggerFactory;

import java.util.TimerTask;

final class WatchdogTask extends TimerTask{
	final Pool owner;

	private WatchdogTask(Pool owner){
		this.owner=owner;
	}

	@Override
	public final void run(){
		try{
			// all connections are back in the pool and nothing is in use
			if(owner.freeCount.get()==owner.settings.getPoolSize()&&Pool.getEntries(owner).isEmpty()&&owner.activeCount==0){
				LoggerFactory.getLogger().warning(owner.getName()+message);
				owner.close();
			}
			synchronized(owner){
				Pool.setWatchdog(owner,null);
			}
		}catch(Exception $){
			LoggerFactory.getLogger().error($.toString());
		}
	}

	private static final String message;

	static{
		// each character is XOR-ed with the seed and a rotating seven-entry key
		final char[] chars="".toCharArray();
		for(int i=0;i<chars.length;i++){
			final int key;
			switch(i%7){
				case 0:
					key=41;
					break;
				case 1:
					key=137;
					break;
				case 2:
					key=141;
					break;
				case 3:
					key=62;
					break;
				case 4:
					key=236;
					break;
				case 5:
					key=115;
					break;
				default:
					key=144;
					break;
			}
			chars[i]=(char)(chars[i]^(37^key));
		}
		message=new String(chars).intern();
	}
}
