/*
 * Enumerates spelling variants of a word as a linked chain of iterators. Each link holds the text
 * before one separator code point, that code point, and a rest link for what follows; the chain
 * ends in a sentinel that yields its word once. A link first emits prefix+codePoint+rest, then
 * prefix+table replacement+rest, and it re-arms its rest between passes so that the rest's
 * variants repeat under each choice.
 */
package com.lorlator.core.index.ngram;

import java.util.Iterator;

class NgramIterator implements Iterator<CharSequence>{

	@Override
	public boolean hasNext() {
		return pending || (rest!=null && rest.hasNext());
	}

	@Override
	public CharSequence next() {
		// The flag is read fresh on every call, so changing NgramAnalyzer's static state
		// mid-iteration changes the output.
		int flag = NgramAnalyzer.getFlag();
		if(codePoint==0) {
			pending=false;
			return prefix;
		}
		buffer.setLength(0);
		buffer.append(prefix);
		if(pending) {
			buffer.appendCodePoint(codePoint);
			buffer.append(rest.next());
			if(!rest.hasNext()) {
				setPending(false);

				//edge case at the end of a word
				if(flag == 0)
					buffer.append(NgramTokenFilter.getTable()[codePoint - 0xc4]).append(rest.next());
			}
		}
		else {
			buffer.append(NgramTokenFilter.getTable()[codePoint - 0xc4]).append(rest.next());
		}
		// The same StringBuilder is returned each time and overwritten by the next call, so
		// callers must consume or copy it first.
		return buffer;
	}

	@Override
	public void remove() {
		throw new AssertionError();
	}

	// resets the rest of the chain so it can be iterated again
	private void setPending(boolean pending) {
		this.pending = pending;
		if(0  != codePoint) rest.setPending(true);
	}

	public NgramIterator(NgramTokenFilter outer, CharSequence prefix, int codePoint, CharSequence remainder) {
		this.outer = outer;
		pending=true;
		this.prefix = prefix;
		this.codePoint = codePoint;
		int sep = outer.findSeparator(remainder);
		if(0 <= sep) 
		{
			rest = new NgramIterator(outer, remainder.subSequence(0, sep), 
					Character.codePointAt(remainder, sep),
					remainder.subSequence(sep + 1, remainder.length()));
		}
		else {
			rest = new NgramIterator(outer, remainder);
		}


		buffer = new StringBuilder();
	}
	final NgramTokenFilter outer;
	private final CharSequence  prefix;
	private final int codePoint;
	private final NgramIterator rest;
	private boolean pending;
	private StringBuilder buffer;

	public NgramIterator(NgramTokenFilter outer, CharSequence word) {
		this.outer = outer;
		pending=true;
		this.prefix = word;
		
		//sentinel 
		this.pending = true;
		codePoint =0;
		rest=null;
	}


}
