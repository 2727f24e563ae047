/*
 * Adapts a catalog product into an order line: quantity, name and display text are read from the
 * wrapped product on each call, the amount is quantity times the product's unit price, and both
 * price-rule lookups return the JSON null element. The key given at construction is what the
 * course-group index and the course lookup use to find this line.
 */
package com.lorlator.order;

import com.lorlator.appl.attribute.Attribute;
import com.lorlator.appl.catalog.product.CatalogProduct;
import com.lorlator.json.JsonElement2;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.format.TitleAndIdFormat;

import java.util.Locale;
import java.util.Map;

public class CatalogOrderItem extends OrderItem
{
	public final CatalogProduct catalogItem;
	private final String key;

	/**
	 * The product's attribute mapper becomes the line's kind, and its unit price amount is passed
	 * as the last superclass argument, so getTaxRate and getAmountPair see that unit price.
	 */
	public CatalogOrderItem(String key, String id, double basePrice, PaymentAction category, CatalogProduct catalogItem)
	{
		super(id, category, catalogItem.getPriceSettings().attributeMapper, basePrice, catalogItem.getUnitPrice().amount);
		this.catalogItem = catalogItem;
		this.key = key;
	}

	@Override
	public final String format(CalendarFactory calendarFactory, Locale locale, TitleAndIdFormat titleAndIdFormat)
	{
		return catalogItem.getDisplayName();
	}

	@Override
	public final String getKey()
	{
		return key;
	}

	/**
	 * Example: quantity 3 at unit price 4.50 gives 13.5, and getTotal then adds the rounded base
	 * price.
	 */
	@Override
	public final double computeAmount()
	{
		return catalogItem.getQuantity() * catalogItem.getUnitPrice().amount;
	}

	@Override
	public final String getTypeLabel()
	{
		return typeLabel;
	}

	@Override
	public final String getName()
	{
		return catalogItem.getName();
	}

	@Override
	public final int getQuantity()
	{
		return catalogItem.getQuantity();
	}

	@Override
	public final JsonElement2 getPriceRule(TransactionContext transactionContext)
	{
		return JsonElement2.NULL;
	}

	@Override
	public JsonElement2 resolvePriceRule(Map<String, Attribute> attributes)
	{
		return JsonElement2.NULL;
	}

	private static final String typeLabel = decode("".toCharArray());

	// Decodes an obfuscated string constant.
	private static String decode(char[] chars)
	{
		int index = 0;
		do
		{
			final int mask;
			switch(index % 7)
			{
				case 0:
					mask = 150;
					break;
				case 1:
					mask = 179;
					break;
				case 2:
					mask = 95;
					break;
				case 3:
					mask = 199;
					break;
				case 4:
					mask = 65;
					break;
				case 5:
					mask = 225;
					break;
				default:
					mask = 62;
					break;
			}
			chars[index] = (char) (chars[index] ^ (35 ^ mask));
			index++;
		}
		while(index < chars.length);
		return new String(chars).intern();
	}
}
