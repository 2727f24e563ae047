package com.lorlator.core.index.analysis;

import com.lorlator.view.ViewContext;

import java.util.Iterator;

class BigramIterator implements Iterator<CharSequence> {
	/**
	 * Creates an iterator that returns {@code text} once.
	 */
	public BigramIterator(CjkFilter filter, CharSequence text) {
		this.filter = filter;
		started = true;
		this.text = text;
		this.started = true;
		codePoint = 0;
		rest = null;
	}
	public boolean hasNext() {
		return started || rest != null && rest.hasNext();
	}
	/**
	 * Returns the next term: the text followed either by the code point or by
	 * its replacement, and then by the next term of the rest.
	 */
	public CharSequence next() {
		String separator = CjkAnalyzer.getSeparator();
		if (codePoint == 0) {
			started = false;

			return text;
		}
		buffer.setLength(0);
		buffer.append(text);
		if (started) {
			buffer.appendCodePoint(codePoint);
			buffer.append(rest.next());
			if (!rest.hasNext()) {
				setStarted(false);
				if (separator == null) {
					buffer.append(CjkFilter.getReplacements()[codePoint - 0xC4]);
					buffer.append(rest.next());
				}
			}
		} else {
			buffer.append(CjkFilter.getReplacements()[codePoint - 0xC4]);
			buffer.append(rest.next());
		}
		return buffer;
	}
	private void setStarted(boolean started) {
		this.started = started;
		if (codePoint == 0) {

			return;
		}

		rest.setStarted(true);
	}
	/**
	 * Not supported. throws an exception.
	 */
	public void remove() {
		throw new AssertionError();
	}
	private final CharSequence text;
	private final int codePoint;
	private BigramIterator rest;
	private boolean started;
	private StringBuilder buffer;
	final CjkFilter filter;
	
	private static final String message = decode("");
	/**
	 * Splits {@code rest} at the position found by the filter and chains an
	 * iterator over the remainder.
	 */
	public BigramIterator(CjkFilter filter, CharSequence text, int codePoint, CharSequence rest) {
		this.filter = filter;
		String separator = CjkAnalyzer.getSeparator();
		started = true;
		this.text = text;
		this.codePoint = codePoint;
		int pos = filter.findSplit(rest);

		if (0 <= pos) {
			this.rest = new BigramIterator(
				filter, rest.subSequence(0, pos), Character.codePointAt(rest, pos),
				rest.subSequence(pos + 1, rest.length()));
			if (separator == null) {
				ViewContext.log(message);
				this.rest = new BigramIterator(filter, rest);
			}
			}
		else
			this.rest = new BigramIterator(filter, rest);
		buffer = new StringBuilder();
	}

	/**
	 * Decodes a string stored XOR-masked in the class file.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 192;
					break;
				case 2:
					key = 223;
					break;
				case 3:
					key = 166;
					break;
				case 4:
					key = 13;
					break;
				case 5:
					key = 225;
					break;
				default:
					key = 255;
					break;
			}
			chars[i] = (char) (chars[i] ^ (224 ^ key));
		}
		return new String(chars).intern();
	}
}
