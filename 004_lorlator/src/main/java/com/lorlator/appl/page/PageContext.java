/*
 * Holder for page handling. It keeps a fixed view context, access rights and menu permission set
 * in the constructor, plus a replaceable list of widget page templates and a report format
 * selection. Lombok generates the getters and setters for those last two.
 */
package com.lorlator.appl.page;

import com.lorlator.appl.report.ReportFormat2;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.an.WidgetPageTemplate;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

public class PageContext {
	
	private final com.lorlator.view.ViewContext view;
	private final AccessRights repository;
	private final MenuPermission presenter;
	
	@Getter @Setter
	private List<WidgetPageTemplate> pages;
	
	@Getter @Setter
	private ReportFormat2 selection;

	public PageContext(com.lorlator.view.ViewContext view, AccessRights repository, MenuPermission presenter) {
		this.view = view;
		this.repository = repository;
		this.presenter = presenter;
	}

	/**
	 * Returns the same ViewContext as getView; the two accessors are interchangeable.
	 */
	public com.lorlator.view.ViewContext getDisplay() {
		return view;
	}

	public com.lorlator.view.ViewContext getView() {
		return view;
	}

	public AccessRights getRepository() {
		return repository;
	}

	public MenuPermission getPresenter() {
		return presenter;
	}

}
