/*
 * Keeps an ordered list of ObjectiveDefinition participants and answers questions about position
 * and lookup: which participant follows another, which is first, last or second to last, and which
 * match a key, a code or a set of codes. Order is the order of the list given to the constructor.
 * getNext, findByKey and findByCode match through getKey or getCode, while listOthers,
 * isPenultimate and isLast rely on ObjectiveDefinition.equals. getParticipants hands out the
 * internal list, so changes made through it alter every later answer.
 */
package com.lorlator.appl.appraisal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordered chain of the participants of an appraisal.
 */
public class ParticipantChain {

	private final List<ObjectiveDefinition> participants = new ArrayList<ObjectiveDefinition>();

	/**
	 * Copies the caller's list so that later changes to it leave the chain alone; null gives an
	 * empty chain.
	 */
	public ParticipantChain(List<ObjectiveDefinition> participants) {
		if (participants != null) {
			this.participants.addAll(participants);
		}
	}

	public List<ObjectiveDefinition> getParticipants() {
		return participants;
	}

	public ObjectiveDefinition getNext(ObjectiveDefinition current) {
		// The loop stops before the last index, so the exception follows when the last participant
		// is matched, when no key matches, or when the chain has fewer than two members. With keys
		// A, B and C, getNext(B) returns C and getNext(C) throws.
		for (int i = 0; i < (participants.size() - 1); i++) {
			if (current.getKey().equals(participants.get(i).getKey())) {
				return participants.get(i + 1);
			}
		}
		throw new RuntimeException(errorMessage);
	}

	/**
	 * Message of the exception thrown by getNext, computed once at class load by the static block
	 * below.
	 */
	private static final String errorMessage;

	static {
		// the message is stored XOR-encoded
		char[] chars = "".toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 69;
				break;
			case 1:
				mask = 188;
				break;
			case 2:
				mask = 241;
				break;
			case 3:
				mask = 72;
				break;
			case 4:
				mask = 165;
				break;
			case 5:
				mask = 35;
				break;
			default:
				mask = 191;
				break;
			}
			chars[index] = (char) (chars[index] ^ (52 ^ mask));
			index++;
		} while (index < chars.length);
		errorMessage = new String(chars).intern();
	}

	public Map<String, ObjectiveDefinition> toKeyMap() {

		// With duplicate keys the later participant wins, since put replaces the earlier value.
		Map<String, ObjectiveDefinition> keyMap = new HashMap<String, ObjectiveDefinition>();
		for (ObjectiveDefinition participant : participants) {
			keyMap.put(participant.getKey(), participant);
		}
		return keyMap;
	}

	/**
	 * 指定のパーティシパント以外を返す。
	 *
	 * @param currentParticipant
	 *            現在のパーティシパント
	 * @return その他のパーティシパント
	 */
	public List<ObjectiveDefinition> listOthers(ObjectiveDefinition currentParticipant) {
		// Keeps the chain order; when currentParticipant is not in the chain, the result holds
		// every participant.
		List<ObjectiveDefinition> others = new ArrayList<ObjectiveDefinition>();
		for (ObjectiveDefinition participant : participants) {
			if (!participant.equals(currentParticipant)) {
				others.add(participant);
			}
		}
		return others;
	}

	public boolean isPair() {
		return participants.size() == 2;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty chain, and getLast does the same.
	 */
	public ObjectiveDefinition getFirst() {
		return participants.get(0);
	}

	public ObjectiveDefinition getLast() {
		return participants.get(participants.size() - 1);
	}

	public List<ObjectiveDefinition> filterByNames(String[] names) {
		// Keeps the chain order and matches each participant's code exactly against the given
		// names.
		final List<String> nameList = Arrays.asList(names);
		return com.lorlator.util.CollectionUtil.filter(participants,
				com.lorlator.util.ListMapper.toPredicate(new com.google.common.base.Function<ObjectiveDefinition, Boolean>() {
					@Override
					public Boolean apply(ObjectiveDefinition participant) {
						return nameList.contains(participant.getCode());
					}
				}));
	}

	/**
	 * Returns the first participant whose code equals code, or null when none does.
	 */
	public ObjectiveDefinition findByCode(String code) {
		for (ObjectiveDefinition participant : participants) {
			if (participant.getCode().equals(code)) {
				return participant;
			}
		}
		return null;
	}

	// ユーティリティ：デフォルト構成
	public static ParticipantChain createDefault() {
		List<ObjectiveDefinition> list = new ArrayList<ObjectiveDefinition>();
		list.add(ObjectiveDefinition.defaultFirst());
		list.add(ObjectiveDefinition.defaultSecond());
		// The chain holds exactly two participants, so isPair is true for it.
		return new ParticipantChain(list);
	}

	// 最後の2つ目の評価者かどうか
	public boolean isPenultimate(ObjectiveDefinition participant) {
		// With participants A, B and C only B qualifies; a chain of zero or one participant has no
		// second to last, so the answer is false.
		if (participants.size() <= 1)
			return false;
		if (!participant.equals(participants.get(participants.size() - 2)))
			return false;
		return true;
	}

	public boolean isLast(ObjectiveDefinition participant) {
		// An empty chain has no last participant, so the answer is false.
		if (participants.size() <= 0)
			return false;
		if (!participant.equals(participants.get(participants.size() - 1)))
			return false;
		return true;
	}

	/**
	 * 社内評価チェーンにスーパーアプライザーが登録されているかチェックする
	 *
	 * @return スーパーアプライザーが登録されていればtrue、登録されていなければfalseを返す。<br>
	 *         1件計算で登録されていた場合も、trueとする。
	 */
	public boolean hasSuperAppraiser() {
		// Any one of the four access modes checked below counts, ALL included; the loop returns on
		// the first match, and an empty chain yields false.
		for (final ObjectiveDefinition obDefinition : getParticipants()) {

			if (obDefinition.getAccessMode() == AccessMode.SUPER_APPRAISER) {
				return true;
			}

			if (obDefinition.getAccessMode() == AccessMode.APPRAISEE_AND_SUPER_APPRAISER) {
				return true;
			}

			if (obDefinition.getAccessMode() == AccessMode.APPRAISER_AND_SUPER_APPRAISER) {
				return true;
			}

			if (obDefinition.getAccessMode() == AccessMode.ALL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Works like findByCode but matches on getKey, and returns null when no key matches.
	 */
	public ObjectiveDefinition findByKey(String key) {
		for (ObjectiveDefinition participant : participants) {
			if (participant.getKey().equals(key)) {
				return participant;
			}
		}
		return null;
	}
}
