/*
 * Holds an ordered list of approval participants and answers questions about position: who follows
 * a given participant, who is first, last or second to last, and whether any participant has a
 * super-appraiser scope. The constructor copies the given list's elements into the chain's own
 * list, so later changes to the caller's list leave the chain alone. getApprovers, however, hands
 * out that internal list, so changes made through it do alter the chain. Lookups match by key, by
 * name or by equals, depending on the method.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Predicates2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApproverChain
{
	private final List<Participant> approvers = new ArrayList<Participant>();

	/**
	 * Set once at class load by decode, and used as the exception message when getNext finds no
	 * successor.
	 */
	private static final String errorMessage = decode("".toCharArray());

	/**
	 * Unmasks an XOR-encoded string constant.
	 */
	private static String decode(char[] chars)
	{
		// Each character is XORed with 105 ^ mask, where mask cycles through seven values by
		// position. The array passed in is overwritten, and the resulting string is interned.
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0:
					mask = 141;
					break;
				case 1:
					mask = 134;
					break;
				case 2:
					mask = 247;
					break;
				case 3:
					mask = 167;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ (105 ^ mask));
		}
		return new String(chars).intern();
	}

	public ApproverChain(List<Participant> approvers)
	{
		if (approvers != null)
		{
			this.approvers.addAll(approvers);
		}
	}

	public List<Participant> getApprovers()
	{
		return approvers;
	}

	public Participant getNext(Participant approver)
	{
		// The loop stops before the final element, because that element has no successor. With
		// keys [A, B, C], passing B matches at i = 1 and returns C. Passing C, or a key that is
		// not in the chain, falls through to the exception.
		for(int i=0;i<approvers.size()-1;i++)
		{
			if(approver.getKey().equals(approvers.get(i).getKey()))
			{
				return approvers.get(i+1);
			}
		}
		throw new RuntimeException(errorMessage);
	}

	public Map<String, Participant> getApproverMap()
	{
		Map<String, Participant> map = new HashMap<String, Participant>();
		for(Participant approver:approvers)
		{
			// If a key appears twice, the later participant overwrites the earlier one.
			map.put(approver.getKey(), approver);
		}
		return map;
	}

	public List<Participant> getOthers(Participant participant)
	{
		// Matches with equals rather than by key, unlike getNext and findByKey; every other
		// element is kept in chain order.
		List<Participant> others = new ArrayList<Participant>();

		for(Participant approver:approvers)
		{
			if(approver.equals(participant))
			{
				continue;
			}
			others.add(approver);
		}
		return others;
	}

	public boolean isPair()
	{
		return approvers.size() == 2;
	}

	public Participant getFirst()
	{
		return approvers.get(0);
	}

	public Participant getLast()
	{
		return approvers.get(approvers.size() -1);
	}

	public List<Participant> filterByKeys(String[] keyArray)
	{
		final List keys = Arrays.asList(keyArray);
		return CollectionUtil.filter(approvers, Predicates2.asPredicate(new KeyInListPredicate(keys)));
	}

	public Participant findByName(String stringValue)
	{
		for(Participant participant:approvers)
		{
			if(participant.getName().equals(stringValue))
			{
				return participant;
			}
		}
		return null;
	}

	/**
	 * Builds two entries, so isPair is true for the default chain.
	 */
	public static ApproverChain createDefault()
	{
		List<Participant> approvers = new ArrayList<Participant>();
		approvers.add(Participant.firstDefault());
		approvers.add(Participant.secondDefault());
		return new ApproverChain(approvers);
	}

	public boolean isSecondToLast(Participant participant)
	{
		if(approvers.size() <= 1)
		{
			return false;
		}
		// Index size - 2 is the second-to-last element, and the guard above keeps that index
		// non-negative.
		Participant last = approvers.get(approvers.size() -2);
		if(participant.equals(last))
		{
			return true;
		}
		return false;
	}

	public boolean isLast(Participant participant)
	{
		if(approvers.size() <= 0)
		{
			return false;
		}
		Participant last = approvers.get(approvers.size() -1);
		if(participant.equals(last))
		{
			return true;
		}
		return false;
	}

	public boolean hasSuperApprover()
	{
		for (Participant participant : getApprovers())
		{
		 // Any one of these four scopes counts, and the first matching participant ends the scan.
		 if (participant.getAccessScope() == AccessScope.SUPER_APPRAISER
		            || participant.getAccessScope() == AccessScope.APPRAISEE_AND_SUPER_APPRAISER
		            || participant.getAccessScope() == AccessScope.APPRAISER_AND_SUPER_APPRAISER
		            || participant.getAccessScope() == AccessScope.ALL)
		 {
		     return true;
		 }
		}
		return false;
	}

	public Participant findByKey(String key)
	{
		for(Participant participant:approvers)
		{
			if(participant.getKey().equals(key))
			{
				return participant;
			}
		}
		return null;
	}
}
