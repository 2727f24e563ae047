/*
 * Loads a question's template by its key through TemplateUtil, fills it with the content of an
 * archive record, and returns the resulting HTML as a RenderModel for a report cell.
 */
package com.lorlator.appl.ad.render;

import com.lorlator.appl.ad.TemplateUtil;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.content.ArchiveRecord;

import java.sql.Connection;
import java.util.ResourceBundle;

/**
 * Draws questions with a template: loads the question's template and fills it with the question's record.
 */
public class Renderer {

	private final int templateId;

	public Renderer(final int templateId) {
		this.templateId = templateId;
	}

	public int getTemplateId() {
		return templateId;
	}

	public TemplateUtil load(final Connection con, final String key, final ContextManager cm, final boolean valid, final boolean preview) {
		return TemplateUtil.loadTemplate(con, key, cm, valid, preview);
	}

	/**
	 * prepare stores the record's content on the given template (blank where it is null) and
	 * returns that same template, so the template passed in is changed by this call.
	 */
	public RenderModel render(final boolean valid, final TemplateUtil template, final ArchiveRecord record, final ResourceBundle bundle) {
		return new RenderModel(template.prepare(valid, record.getContent(), bundle).getContent());
	}
}
