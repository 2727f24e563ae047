/*
 * Orders NameValuePairs by their name fields with case-sensitive String.compareTo, so "B" sorts
 * before "a"; the stored RecordSet is not consulted.
 */
package com.lorlator.appl.user.search;

import com.lorlator.net.NameValuePair;

import java.util.Comparator;

class ParamNameComparator implements Comparator<NameValuePair> {

	final RecordSet owner;
	ParamNameComparator(RecordSet resultBox) {
		owner = resultBox;
	}

	@Override
	public int compare(NameValuePair o1, NameValuePair o2) {
		return o1.name.compareTo(o2.name);
	}

}
