/*
 * Renders a course summary as a header carrying the title, followed by one rendered section per
 * attribute section. Each section is filled by walking the catalog source's items in order,
 * skipping hidden items and items that have no element in that section, and letting each remaining
 * item render its own element. The source's include-hidden and include-read-only flags are read
 * once per render and passed to every item.
 */
package com.lorlator.view.course;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.section.AttributeSection;
import com.lorlator.cart.CatalogSource;
import com.lorlator.cart.Item2;
import com.lorlator.util.HtmlUtil;
import com.lorlator.view.ViewContext;
import com.lorlator.view.section.RenderedSection;
import com.lorlator.view.section.SectionRenderer;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;

/**
 * Renders the summary with its attribute sections.
 * 
 */
public class CourseSummaryView {

    /** header text passed along with the title */
    private static final String HEADER = "";

    /** cart source containing all members for the summary set */
    private final CatalogSource source;
    
    /** title to use */
    private final String title;
    
    /** attribute sections to render */
    private final Map<String, AttributeSection> sections;
    /** Constructor. */
    public CourseSummaryView(CatalogSource source, String presentation,
            Map<String, AttributeSection> sections) {
        // The presentation argument becomes the header title.
        this.source = source;
        this.title = presentation;
        this.sections = sections;
    }

    /** render the summary */
    public Element render(ViewContext pageContext) {
        ElementContainer container = new ElementContainer();
        container.addElement(HtmlUtil.header(HEADER, title));
        
        container.addElement(SectionRenderer.render(pageContext, 
                transformSections(sections.values(), pageContext.getBundle(), 
                        pageContext.getLocale())));
        return container;
    }

    /** transform to renderable sections */
    private List<RenderedSection> transformSections(
            Collection<AttributeSection> sections, ResourceBundle bundle,
            Locale locale) {
        // Mapping: includeHidden feeds displayAull and includeReadOnly feeds the onlyMandatory
        // flag of the transformer.
        boolean displayAull = source.isIncludeHidden();
        boolean displayMandatory = source.isIncludeReadOnly();
        // Collections2.transform is a lazy view; copying it into a list applies the transformer
        // once per section, in the iteration order of the sections map's values.
        return Lists.newArrayList(Collections2.transform(sections, 
                new SectionTransformer(bundle, locale, displayAull, 
                displayMandatory)));
    }

    /** transform sections to renderable sections */
    private class SectionTransformer 
                   implements Function<AttributeSection, RenderedSection> {

        /** active locale */
        private final Locale locale;
        
        /** resource bundle */
        private final ResourceBundle bundle;
        
        /** flag do display aull elements */
        private final boolean displayAull;
        
        /** flag do display mandatory elements only */
        private final boolean onlyMandatory;
        
        /** constructor */
        SectionTransformer (ResourceBundle bundle, Locale locale,
                boolean displayAull, boolean onlyMandatory) {
            this.locale = locale;
            this.bundle = bundle;
            this.displayAull = displayAull;
            this.onlyMandatory = onlyMandatory;
        }
        
        /**
         * Uses source.getList() as the outer loop, so element order matches item order, not the
         * section's own map.
         */
        @Override
        public RenderedSection apply(AttributeSection as) {
            Map<String, Element> currentElements = as.getElements();
            List<Element> elementList = Lists.newArrayList();
            for (Item2 ci: source.getList()) {
                // Hidden items are dropped before lookup, so their elements never show, whatever
                // displayAull holds.
                if (ci.isHidden()) {
                    continue;
                }
                String cartItemId = ci.getId();
                Element se = currentElements.get(cartItemId);
                if (se == null){
                    // An item without an element in this section just contributes nothing, so
                    // sections may end up with fewer elements than items, or none.
                    continue;
                }
                elementList.add(ci.renderElement(se, locale, bundle, 
                        displayAull, onlyMandatory));
            }
            return new RenderedSection(as, elementList, true);
        }

    }
    
}
