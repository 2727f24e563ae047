/*
 * Language manager for HTML widgets that plugs HtmlWidget, its translatable fields and the widget
 * DAOs into the generic bundle handling. Updates trigger no cache refresh and no reindexing.
 */
package com.lorlator.appl.language;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.core.RequestContext;
import com.lorlator.dao.widget.HtmlWidgetDao;
import com.lorlator.dao.binding.HtmlWidget;
import com.lorlator.dao.binding.HtmlWidgetBindingDao;
import com.lorlator.dao.binding.HtmlWidgetField;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;

public class HtmlWidgetLanguageManager extends AbstractLanguageManager<HtmlWidget, HtmlWidgetField> {

	public HtmlWidgetLanguageManager(Connection connection, RequestContext context, PermittedObjectPool permittedObjectPool) {
		super(connection, context, new HtmlWidgetBindingDao(connection), permittedObjectPool);
	}

	@Override
	protected ObjectType getType() {
		return ObjectType.HTML_WIDGET;
	}

    @Override
    protected HtmlWidgetBindingDao getDao() {
        return (HtmlWidgetBindingDao) super.getDao();
    }

	@Override
    public HtmlWidget createEntity(String code, String title, String description, ESignature2 eSignature, boolean enabled) {
	    // The e-signature argument is not passed on, so widgets carry none.
	    return new HtmlWidget(code, title, description, enabled);
	}

	@Override
	public boolean exists(Connection connection, String entityId) {
		return new HtmlWidgetDao(connection).exists(entityId);
	}

	@Override
	protected HtmlWidgetField[] getValues() {
		return HtmlWidgetField.translatableFields();
	}

	/**
	 * Both update hooks are empty, so the delete flag has no effect here.
	 */
	@Override
	protected void onUpdated(HtmlWidget entity, boolean delete) {
	}

	@Override
	protected void updateIndex(HtmlWidget entity, boolean delete) {
	}

}
