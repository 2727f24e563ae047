package com.lorlator.view.component.picker;

import com.lorlator.core.ContextScope;
import com.lorlator.core.UserSession;
import com.lorlator.criteria.QuantityCriterion;
import com.lorlator.util.MessageBundle;

/**
 * The picker of a quantity criterion: the numbers of each kind chosen.
 */
public class QuantityPicker extends PickerPanel {

	public QuantityPicker(final ContextScope site, final UserSession session, final MessageBundle bundle, final QuantityCriterion criterion) {
		super(site, session, bundle, criterion);
	}

	/**
	 * The size is set only here, and the picker is returned for chaining. Without a size the panel
	 * gets no size class.
	 */
	public QuantityPicker withSize(final PickerSize size) {
		this.size = size;
		return this;
	}
}
