/*
 * Renders one course item as an ECS Element. The constructor captures the item id, module, URLs,
 * label, title format and three display switches. render chooses a title and hands all markup to
 * ElementBuilder.buildItem. setTitleFormatEnabled must be called before render to change which
 * title source is used.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.util.ChoiceItem;
import com.lorlator.view.ViewContext;
import com.lorlator.view.course.element.ElementBuilder;
import com.lorlator.view.coursehome.HomeTitle;

import org.apache.ecs.Element;

public class CourseItemElement implements ElementRenderer {

    private String itemId;
    private Module courseModel;
    private String baseUrl;
    private String sessionId;
    private String label;
    private ChoiceItem titleFormat;
    private boolean showLinks;
    private boolean showDetails;
    private boolean showStatus;
    /**
     * False by default, so render uses HomeTitle unless setTitleFormatEnabled(true) has been
     * called.
     */
    private boolean titleFormatEnabled = false;

    public CourseItemElement(String itemId, Module courseModel, String baseUrl, String
            sessionId, String label, ChoiceItem titleDisplayMode,
            boolean showLinks, boolean showDetails, boolean showStatus) {
        this.itemId = itemId;
        this.courseModel = courseModel;
        this.baseUrl = baseUrl;
        this.sessionId = sessionId;
        this.label = label;
        this.titleFormat = titleDisplayMode;
        this.showLinks = showLinks;
        this.showDetails = showDetails;
        this.showStatus = showStatus;
    }

    public void setTitleFormatEnabled(boolean b) {
        this.titleFormatEnabled = b;
    }

    @Override
    public Element render(ViewContext requestContext) {
        String title;
        // With formatting off, the title is the request's HomeTitle. With it on, the request
        // context's title-and-id formatter is applied to the stored ChoiceItem.
        if (!titleFormatEnabled) {
            title = HomeTitle.of(requestContext).toString();
        } else {
            title = requestContext.getTitleAndIdFormat().format(this.titleFormat);
        }
        // titleFormat is passed to the builder again, even when the title did not come from it.
        return ElementBuilder.buildItem(requestContext, title, this.courseModel,
                this.titleFormat, this.baseUrl, this.sessionId,
                this.itemId, this.label, this.showLinks, this.showDetails, this.showStatus);
    }
}
