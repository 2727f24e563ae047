/*
 * Iterates a chain of field names: starting from the initial field, each next value is the link
 * mapped from the previous one in the manager's links. The chain ends when a field links to itself
 * or has no link, and position guards against cycles.
 */
package com.lorlator.db;

import com.google.common.collect.AbstractSequentialIterator;

class ResultIterator extends AbstractSequentialIterator<String>{
	int position=0;

	final Dataset source;

	ResultIterator(Dataset source,String initialField){
		super(initialField);
		this.source=source;
	}

	@Override
	protected String computeNext(String previous){
		// more steps than links means the chain loops
		if(position++>ContextManager.getLinks(source.manager).size())throw new IllegalStateException(message);
		final String next=ContextManager.getLinks(source.manager).get(previous);
		// Example: links {a→b, b→b} starting from a yield a, then b; a null link also ends the
		// iteration.
		return previous.equals(next)?null:next;
	}

	private static final String message;

	static{
		// each character is XOR-ed with the seed and a rotating seven-entry key
		final char[] chars="".toCharArray();
		for(int i=0;i<chars.length;i++){
			final int key;
			switch(i%7){
				case 0:
					key=176;
					break;
				case 1:
					key=133;
					break;
				case 2:
					key=192;
					break;
				case 3:
					key=102;
					break;
				case 4:
					key=112;
					break;
				case 5:
					key=120;
					break;
				default:
					key=163;
					break;
			}
			chars[i]=(char)(chars[i]^(246^key));
		}
		message=new String(chars).intern();
	}
}
