/*
 * Wraps an OptionItem as a cart item whose price scales with the option's quantity and rate. Its
 * id is the option id passed in, which GroupIndex uses to find the group it joins.
 */
package com.lorlator.cart;

import com.lorlator.appl.catalog.option.OptionItem;
import com.lorlator.appl.field.FieldValue;
import com.lorlator.format.TitleFormat;
import com.lorlator.json.JsonValue;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;

import java.util.Locale;
import java.util.Map;

public class Option2 
	extends Item2 {
	
	public final OptionItem 
		item;
	
	private final String code;

	public Option2(
									String optionId, 
									String id,
									double price,
									Action action,
									OptionItem item) {
		// The id argument becomes the title, which Cart.addItem uses as the section key, and the
		// rate amount also serves as the surcharge.
		super(id, action, item.getPricing().category, price,
										item.getRate().amount);
		this.item = item;
		this.code = optionId;
	}
	
	@Override
	public final String formatWith(CalendarFactory format, Locale locale, TitleFormat x) {
		return item.getDisplayText();
	}
	
	@Override
	public final String getId() {
		return code;
	}
	
	/**
	 * Quantity times rate: for example, 3 at 12.5 gives 37.5, and getTotal then adds the base
	 * price.
	 */
	@Override
	public final double getVariablePrice() {
		return item.getQuantity() * item.getRate().amount;
	}
	
	private final static String typeCode;
	
	/**
	 * Same value for every Option2, set once in the static block.
	 */
	@Override
	public final String getCode() {
		return typeCode;
	}
	
	@Override
	public final String getLabel() {
		return item.getLabel();
	}
	
	@Override
	public final int getQuantity() {
		return this.item.getQuantity();
	}

	/**
	 * Options give no quote of their own.
	 */
	@Override
	public final JsonValue quote(TransactionContext context) {
		return JsonValue.NULL;
	}

	@Override
	public JsonValue quoteFromValues(Map<String, FieldValue> formValues) {
		return JsonValue.NULL;
	}
	
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR-decodes the type code one character at a time
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 100;
				break;
			case 1:
				mask = 124;
				break;
			case 2:
				mask = 79;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 1;
				break;
			case 5:
				mask = 44;
				break;
			default:
				mask = 141;
				break;
			}
			chars[index] = (char) (chars[index] ^ (29 ^ mask));
			index++;
		} while (index < chars.length);
		typeCode = new String(chars).intern();
	}
	
}
