/*
 * Renders a list section. It copies each list item's text from the section options, works out how
 * many items to show, and appends a header, a break, the list-format options, the items with the
 * current selection, another break and a footer. Without a task value only the first item's text
 * is read, and the section texts, selection, ordering and layout fall back to blank, "0" and
 * false. That first text still reaches the list widget.
 */
package com.lorlator.view.panel;

import com.google.common.collect.Lists;
import com.lorlator.appl.advert.GradeBook;
import com.lorlator.appl.advert.Item2;
import com.lorlator.appl.advert.grading.ListOptions;
import com.lorlator.util.DateFilter;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.ViewContext;
import com.lorlator.view.page.HeaderBuilder;
import com.lorlator.view.page.PageRenderer;
import com.lorlator.view.page.RendererConfig;
import com.lorlator.view.page.widget.ListWidget;

import java.util.List;

import org.apache.ecs.html.BR;

public class ListPanel extends PageRenderer
{
  public ListPanel(RendererConfig config)
  {
    super(config);
  }


  @Override
  protected final void render(ViewContext context, GradeBook gradeBook)
  {
    String title = null;
    String instructions = null;
    String notes = null;
    String description = null;
    String taskValue = TaskSource.getValue();
    List items = Lists.newArrayList();
    boolean horizontal = false;
    String selection = "0";
    boolean ordered = false;
    boolean detailed = context.getContextManager().getPreferences().isDetailed();
    if (gradeBook != null)
    {
      ListOptions options = (ListOptions)gradeBook.getSection().getOptions();
      title = gradeBook.getSection().getTitle();
      instructions = gradeBook.getSection().getInstructions();
      notes = gradeBook.getSection().getNotes();
      description = gradeBook.getSection().getDescription();
      selection = options.getSelection();
      ordered = options.isOrdered();
      horizontal = options.isHorizontal();
      for (int t = 0; t < options.getItems().size(); t++)
      {
        items.add(((Item2)options.getItems().get(t)).getText());
        // Without a task value the copy stops after the first item, so items holds at most one
        // entry.
        if (taskValue == null) break;
      } // for
    }
    // without a grade book or a task value the section texts stay blank
    if ((gradeBook == null) || (taskValue == null))
    {
      title = "";
      instructions = "";
      notes = "";
      description = "";
      selection = "0";
      ordered = false;
      horizontal = false;
    }
    // index of the last item looked at; the scan stops at the first missing or empty item
    int lastIndex = 0;
    for (int k = 0; k < items.size(); k++)
    {
      lastIndex = k;
      // A null item always ends the scan, while an empty string ends it only when a task value
      // exists.
      if ((items.get(k) == null) || ((((String)items.get(k)).equals("")) && (taskValue != null)))
      {
        break;
      }
      if (taskValue == null) break;
    }
    StringBuilder buffer = context.getPageBuffer();
    MessageBundle bundle = context.getBundle();
    int count = 1;
    // The stopping item itself is counted. Texts a, b, "" give lastIndex 2 and count 3, and texts
    // a, b give count 2. An empty list, or a stop at index 0, gives count 1.
    if (lastIndex != 0) count = lastIndex + 1;
    boolean enabled = context.getContextManager().getSystemSettings().getDisplaySettings().isEnabled();
    dateFilter = DateFilter.forContext(context);
    context.getPageBuffer().append(HeaderBuilder.build(bundle, title, detailed, false, true, enabled, dateFilter));
    buffer.append(new BR());
    buffer.append(ListWidget.renderOptions(bundle, ordered, horizontal, true));
    buffer.append(ListWidget.renderItems(bundle, selection, count, items, false, true));
    buffer.append(new BR());
    appendFooter(buffer, bundle, description, instructions, notes, enabled, dateFilter);
  }
}
