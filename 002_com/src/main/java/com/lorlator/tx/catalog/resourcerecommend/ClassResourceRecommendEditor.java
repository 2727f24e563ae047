/*
 * Renders the recommendation editor page: execute builds a RecommendationEditorContext from the
 * transaction context, takes its RecommendationEditorView and renders the context with it. After
 * rendering it checks ViewContext's static cached arguments and, only when they are null, replaces
 * the browser transaction's static array with a four-slot one. Through these class-wide fields the
 * two transactions exchange state.
 */
package com.lorlator.tx.catalog.resourcerecommend;

import com.lorlator.exception.CatalogException;
import com.lorlator.exception.ValidationException;
import com.lorlator.appl.catalog.recommend.RecommendationEditorContext;
import com.lorlator.appl.catalog.recommend.RecommendationEditorView;
import com.lorlator.transaction.AuthenticationRequiredException;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.sql.SQLException;

public class ClassResourceRecommendEditor implements Transaction {

	public static final String editorKey;

	static {
		// every character is XOR-ed with the key and a mask that cycles every seven characters
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch(i % 7) {
				case 0:
					mask=167;
					break;
				case 1:
					mask=80;
					break;
				case 2:
					mask=101;
					break;
				case 3:
					mask=254;
					break;
				case 4:
					mask=158;
					break;
				case 5:
					mask=7;
					break;
				default:
					mask=91;
			}
			// Each position is XOR-ed with 142 ^ mask, e.g. at i = 0 that is 142 ^ 167 = 41.
			chars[i]=(char)(chars[i] ^ (142 ^ mask));
			i++;
		}
		while(i < chars.length);
		// intern returns the pooled instance, so equal keys share one String object.
		editorKey = new String(chars).intern();
	}

	@Override
	public void execute(TransactionContext context)
			throws IOException, SQLException, CatalogException,
			AuthenticationRequiredException, ValidationException {
		RecommendationEditorContext editorContext=new RecommendationEditorContext(context);
		RecommendationEditorView view = editorContext.getView();
		String[] lstrArray=ClassResourceRecommendBrowser.getCachedArgs();
		view.render(editorContext);
		if(ViewContext.getCachedArgs()==null) {
			ClassResourceRecommendBrowser.setCachedArgs(new String[4]);
		}
	}

}
