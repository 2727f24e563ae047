/*
 * Renders the recommendation browse page and shares a static argument array with other
 * transactions. execute wraps the transaction context in a BrowseTransactionHelper and renders
 * that helper through the helper's own view. The class-wide cachedArgs array can be replaced
 * through the static accessors; execute reads it before rendering and, only when it is null, gives
 * ViewContext a fresh one-slot array.
 */
package com.lorlator.tx.catalog.resourcerecommend;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.catalog.recommend.BrowseTransactionHelper;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.SQLException;

public class ClassResourceRecommendBrowser implements Transaction {

	/**
	 * One static array is shared by every instance and thread; it starts with one slot, and the
	 * editor transaction swaps in a four-slot array when ViewContext holds none.
	 */
	private static String [] cachedArgs = new String [1];
	public static final String browserKey;

	static {
		// every character is XOR-ed with the key and a mask that cycles every seven characters
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0:
					mask=111;
					break;
				case 1:
					mask=205;
					break;
				case 2:
					mask=119;
					break;
				case 3:
					mask=14;
					break;
				case 4:
					mask=115;
					break;
				case 5:
					mask=21;
					break;
				default:
					mask=98;
			}
			// Each position is XOR-ed with 120 ^ mask, e.g. at i = 0 that is 120 ^ 111 = 23.
			chars[i]=(char)(chars[i] ^ (120 ^ mask));
			i++;
		}
		while(i < chars.length);
		browserKey = new String(chars).intern();
	}

	@Override
	public void execute(TransactionContext context)
			throws IOException, SQLException, CatalogException,
			AuthenticationRequiredException, ValidationException {
		// The array is read into a local before rendering, so a replacement made during render
		// does not change the null check below.
		String[] lstrArray = cachedArgs;
		BrowseTransactionHelper helper = new BrowseTransactionHelper(context);
		helper.getView().render(helper);
		if(lstrArray==null) {
			ViewContext.setCachedArgs(new String[1]);
		}
	}

	public static void setCachedArgs(String[] cachedArgs) {
		ClassResourceRecommendBrowser.cachedArgs = cachedArgs;
	}

	public static String[] getCachedArgs() {
		return cachedArgs;
	}
}
