/*
 * Holds an ordered list of appraisal participants and answers position questions about it: who
 * follows a given participant, who is first, last or second-to-last, and lookups by key or name.
 * The constructor copies the caller's list into its own ArrayList, so later changes to the
 * caller's list do not affect the chain. getSteps hands out that internal list itself, so edits
 * made through it change every later answer. getNext, indexByKey and findByKey compare getKey
 * values, while excluding, isPenultimate and isLast rely on Participant.equals.
 */
package com.lorlator.appl.appraisal;

import com.lorlator.util.ListFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppraisalChain {

	private final List<Participant> steps;

	/**
	 * Message of the exception thrown by getNext, built once when the class loads by the static
	 * block below.
	 */
	private static final String noNextMessage;
	static {
		// decodes the obfuscated message text
		char[] data = "".toCharArray();
		int pos = 0;
		// Each char is XORed with a mask picked by its index modulo 7 and then with key; changing
		// any mask or the key changes the resulting text.
		for (int key = 34, len = data.length; len > pos; pos++) {
			char ch = data[pos];
			switch (pos % 7) {
			case 0:
				ch ^= 142;
				break;
			case 1:
				ch ^= 20;
				break;
			case 2:
				ch ^= 129;
				break;
			case 3:
				ch ^= 188;
				break;
			case 4:
				ch ^= 206;
				break;
			case 5:
				ch ^= 6;
				break;
			default:
				ch ^= 189;
				break;
			}
			data[pos] = (char) (ch ^ key);
		}
		noNextMessage = new String(data).intern();
	}

	/**
	 * A null list yields an empty chain, on which getFirst and getLast throw
	 * IndexOutOfBoundsException.
	 */
	public AppraisalChain(List<Participant> steps) {
		this.steps = new ArrayList<>();
		if (steps != null) {
			this.steps.addAll(steps);
		}
	}

	public List<Participant> getSteps() {
		return steps;
	}

	public Participant getNext(Participant participant) {
		// The loop stops one short of the end, so the last step has no successor: in a chain A, B,
		// C, getNext(C) throws, as does a participant whose key is not in the chain.
		for (int i = 0; i < steps.size() - 1; i++) {
			if (participant.getKey().equals(steps.get(i).getKey())) {
				return steps.get(i + 1);
			}
		}
		throw new RuntimeException(noNextMessage);
	}

	/**
	 * Duplicate keys collapse, and the later step in chain order wins.
	 */
	public Map<String, Participant> indexByKey() {
		Map<String, Participant> result = new HashMap<>();

		for (Participant step : steps) {
			result.put(step.getKey(), step);
		}

		return result;
	}

	/**
	 * Drops every step equal to the argument, not just the first one.
	 */
	public List<Participant> excluding(Participant participant) {

		List<Participant> result = new ArrayList<>();

		for (Participant step : steps) {
			if (!step.equals(participant)) {
				result.add(step);
			}
		}

		return result;
	}

	public boolean isPair() {
		return steps.size() == 2;
	}

	public Participant getFirst() {
		return steps.get(0);
	}

	public Participant getLast() {
		return steps.get(steps.size() - 1);
	}

	/**
	 * Each step's name is checked against the whole names list, so the cost grows with steps times
	 * names.
	 */
	public List<Participant> filterByNames(String[] names) {
		final List<String> ids = Arrays.asList(names);

		return ListFilters.filter(steps, step -> ids.contains(step.getName()));
	}

	/**
	 * Returns the first match in chain order, or null when no step matches; a step with a null
	 * name throws NullPointerException here.
	 */
	public Participant findByName(String name) {
		for (Participant step : steps) {
			if (step.getName().equals(name)) {
				return step;
			}
		}

		return null;
	}

	/**
	 * Builds a two-step chain, so isPair is true for it.
	 */
	public static AppraisalChain createDefault() {
		List<Participant> steps = new ArrayList<>();
		steps.add(Participant.firstDefault());
		steps.add(Participant.secondDefault());
		return new AppraisalChain(steps);
	}

	/**
	 * In a chain A, B, C only B is penultimate; chains with fewer than two steps have none.
	 */
	public boolean isPenultimate(Participant participant) {
		if (steps.size() <= 1) {
			return false;
		} else if (participant.equals(steps.get(steps.size() - 2))) {
			return true;
		}

		return false;
	}

	public boolean isLast(Participant participant) {

		// Guards the empty chain, where get(-1) would throw.
		if (steps.size() <= 0) {
			return false;
		} else if (participant.equals(steps.get(steps.size() - 1))) {
			return true;
		}

		return false;
	}

	/**
	 * True as soon as any step's role is one of the four AccessLevel values that include super
	 * appraiser; an empty chain gives false.
	 */
	public boolean hasSuperAppraiser() {
		for (Participant step : getSteps()) {
			if (step.getRole() == AccessLevel.SUPER_APPRAISER) {
				return true;
			} else if (step.getRole() == AccessLevel.APPRAISEE_AND_SUPER_APPRAISER) {
				return true;
			} else if (step.getRole() == AccessLevel.APPRAISER_AND_SUPER_APPRAISER) {
				return true;
			} else if (step.getRole() == AccessLevel.ALL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first step whose key equals the argument, or null when none does.
	 */
	public Participant findByKey(String key) {
		for (Participant step : steps) {
			if (step.getKey().equals(key)) {
				return step;
			}
		}

		return null;
	}

}
