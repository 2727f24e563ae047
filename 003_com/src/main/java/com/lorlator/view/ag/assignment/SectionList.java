/*
 * Renders a div that holds the elements produced by a list of section renderers, added in list
 * order.
 */
package com.lorlator.view.ag.assignment;

import com.lorlator.view.ViewContext;
import com.lorlator.view.component.DivComponent;

import java.util.Iterator;
import java.util.List;

import org.apache.ecs.html.Div;

/*
 * Section List
 */
public class SectionList extends DivComponent {

	private List<SectionRenderer> renderers;

	public SectionList(
			List<SectionRenderer> renderers) {
		this.renderers = renderers;
	}

	@Override
	protected void renderContent(ViewContext context, Div div) {
		// The shared value is read once before the loop, and when it is null only the first
		// renderer is drawn, while an empty list draws nothing.
		String device = PageContext.getSharedValue();
		for (Iterator<SectionRenderer> iterator = this.renderers.iterator(); iterator
				.hasNext();) {
			SectionRenderer renderer = iterator.next();
			// Each renderer gets a new PageContext, so each one rereads the CSRF flag and gets its
			// own ActionState.
			PageContext pageContext = new PageContext(context);
			div.addElement(renderer.renderElement(pageContext));
			if (device == null) {
				break;
			}
		} // End of for

	}

}
