/*
 * Cart line backed by a Product. The entry code given at construction becomes its code, while
 * title, description, quantity and pricing key come from the product. The extra amount passed to
 * the base class is the product's unit price, and the base amount multiplies that unit price by
 * quantity. Both pricing methods return Element.NULL, and every instance shares the same static
 * label.
 */
package com.lorlator.cart;

import com.lorlator.format.TitleFormat;
import com.lorlator.appl.pricing.PriceContext;
import com.lorlator.appl.catalog.product.Product;
import com.lorlator.element.Element;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;

import java.util.Locale;
import java.util.Map;

public class ProductItem extends CartItem {
	
	private final Product product;
	private final String code;
	private final static String label;
		
	public ProductItem(String entryCode, String sku, double adjustedAmount, Category category, Product product) {
		// The product is dereferenced before the field is set, so a null product fails in this
		// call.
		super(sku, category, product.getPricing().chargeKey, adjustedAmount, product.getUnitPrice().amount);
		this.product= product;
		this.code= entryCode;
	}

	@Override
	public final String getTitle(CalendarFactory cf, Locale locale, TitleFormat format) {
		return this.product.getTitle();
	}

	@Override
	public final String getCode() {
		return this.code;
	}
	
	@Override
	public final double getBaseAmount() {
		// Example: a quantity of 3 at a unit price of 4.5 gives a base amount of 13.5, and
		// getTotal then adds the adjusted amount.
		return this.product.getQuantity()*this.product.getUnitPrice().amount;
	}
	
	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final String getDescription() {
		return this.product.getDescription();
	}

	@Override
	public final int getQuantity() {
		return this.product.getQuantity();
	}

	@Override
	public final Element priceFor(TransactionContext tc) {
		return Element.NULL;
	}
	
	@Override
	public Element priceForMap(Map<String, PriceContext> cntxt) {
		return Element.NULL;
	}
	
	public Product getProduct() {
		return product;
	}

	// Decodes the stored label; the first character is always decoded.
	static {
		String encoded = "";
		char[]chars=encoded.toCharArray();
		int length=chars.length;
		int i=0;
		boolean condition=false;
		int seed=244;
		while(!condition){
			int mask=seed;
			// Each character is XORed with the seed and one of seven values chosen by its index
			// modulo 7, so the pattern repeats every seven characters.
			chars[i]=(char) (chars[i]^(mask^((i%7==0)?213:((i%7==1)?6:((i%7==2)?200:((i%7==3)?127:((i%7==4)?45:	((i%7==5)?104:197))))))));
			i++;
			condition=length<=i;
		}
		label=new String(chars).intern();
	}

}
