/*
 * Turns each RenderableItem into an ECS HTML Input by passing a class-wide string and the item's
 * code to FormFields.textField. The string is built once, when the class loads, by the static
 * initializer at the bottom. Every call to apply reuses that same string.
 */
package com.lorlator.appl.assessment.copy;

import com.google.common.base.Function;
import com.lorlator.s.compare.RenderableItem;
import com.lorlator.util.FormFields;

import org.apache.ecs.html.Input;

class InputFunction implements Function<RenderableItem, Input> {
	final CopyView view;
	/**
	 * Assigned exactly once, in the static initializer, so it is ready before any instance exists.
	 */
	private static final String decodedValue;

	InputFunction(CopyView owner) {
		this.view = owner;
	}

	@Override
	public Input apply(RenderableItem item) {
		// The shared string goes first and the item's code second; the two trailing arguments are
		// the same on every call.
		return FormFields.textField(decodedValue,
				item.getCode(), false, "").toInput();
	}
	static {
		// The loop alternates between two steps. One step stops when index reaches the array
		// length. The other step rewrites the character at index and then moves index on by one.
		char[] decodeChar = "".toCharArray();
		int length = decodeChar.length;
		int index = 0;
		int total = length;
		char[] source = decodeChar;
		int start = 156;
		boolean flag = true;
		if (total <= 1) {
			flag = false;
		}
		for (; ; ) {
			if (flag == false) {
				int free = start;
				char[] items = source;
				int s = index;
				do {
					char source2 = items[s];
					int decoded;
					switch (index % 7) {
						case 0:
							decoded = 62;
							break;
						case 1:
							decoded = 3;
							break;
						case 2:
							decoded = 144;
							break;
						case 3:
							decoded = 111;
							break;
						case 4:
							decoded = 16;
							break;
						case 5:
							decoded = 110;
							break;
						default:
							decoded = 11;
					}

					int xorKey = decoded;
					// Each character is XORed with the fixed start value and with a key chosen by
					// its position modulo 7.
					items[s] = (char) (source2 ^ free ^ xorKey);

					index++;
					free = start;
					s = start;
				} while (start == 0);
				flag = true;
				continue;
			}

			int free = total;
			char[] items = source;
			int s = start;
			total = free;
			if (total <= index) {
				break;
			}

			flag = false;
		}
		// Interned, so equal strings share one instance.
		String decoded = (new String(source)).intern();
		int service = total;
		decodedValue = decoded;
	}
}
