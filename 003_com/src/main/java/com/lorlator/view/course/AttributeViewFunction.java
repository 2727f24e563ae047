package com.lorlator.view.course;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.attribute.AttributeEntry;
import com.lorlator.view.attribute.AttributeView;

import java.util.Locale;
import java.util.ResourceBundle;

class AttributeViewFunction implements Function<AttributeEntry, AttributeView> {
     
     final ResourceBundle bundle;
     final Locale locale;
     final boolean includeHidden;
     final boolean includeReadOnly;
     final AttributeSection section;
     
     AttributeViewFunction(AttributeSection attributesection, ResourceBundle resourcebundle, Locale locale1, boolean flag, boolean flag1) {
             section = attributesection;
             bundle = resourcebundle;
             locale = locale1;
             includeHidden = flag;
             includeReadOnly = flag1;
     }
     
     @Override
     public AttributeView apply(AttributeEntry definition) {
             return new AttributeView(bundle, locale, definition, AttributeSection.getCatalogSource(section), includeHidden, includeReadOnly);
     }
}
