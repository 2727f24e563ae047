package com.lorlator.view.catalog.page;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.catalog.policy.AttributeOptions;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.ErrorMessage;

/**
 * What a catalog page view is built with: its context, whether the catalog's information is included,
 * the page's key, the content package and bundle version asked for, the attribute options and the
 * errors to show. {@link #render()} writes the page.
 */
public class ReportLimits {

	private final TransactionContext context;
	private final boolean includeCatalogInfo;
	private final CatalogPageView view;
	private final String key;
	private final String contentPackageType;
	private final String primaryBundleVersionId;
	private final AttributeOptions options;
	private final ImmutableList<ErrorMessage> errors;

	public ReportLimits(TransactionContext context, boolean includeCatalogInfo, CatalogPageView view, String key,
			String contentPackageType, String primaryBundleVersionId, AttributeOptions options,
			ImmutableList<ErrorMessage> errors) {
		this.context = context;
		this.includeCatalogInfo = includeCatalogInfo;
		this.view = view;
		this.key = key;
		this.contentPackageType = contentPackageType;
		this.primaryBundleVersionId = primaryBundleVersionId;
		this.options = options;
		this.errors = errors;
	}

	public TransactionContext getContext() {
		return context;
	}

	public boolean isIncludeCatalogInfo() {
		return includeCatalogInfo;
	}

	public CatalogPageView getView() {
		return view;
	}

	public String getKey() {
		return key;
	}

	public String getContentPackageType() {
		return contentPackageType;
	}

	public String getPrimaryBundleVersionId() {
		return primaryBundleVersionId;
	}

	public AttributeOptions getOptions() {
		return options;
	}

	public ImmutableList<ErrorMessage> getErrors() {
		return errors;
	}

	/** The page: the catalog page itself, with the catalog's information when asked for. */
	public String render() {
		// A fresh builder on each call, so render can be called again.
		StringBuilder sb = new StringBuilder();
		// With catalog info, only the options and errors reach renderCatalogPage. The key, the
		// content package type and the bundle version go only to buildPageHtml.
		if (includeCatalogInfo) {
			view.renderCatalogPage(sb, options, false, errors);
		} else {
			sb.append(view.buildPageHtml(false, contentPackageType, key, primaryBundleVersionId, options, false, errors, false, null));
		}
		return sb.toString();
	}
}
