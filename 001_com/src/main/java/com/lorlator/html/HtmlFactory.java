package com.lorlator.html;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.AppInfo;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.layout.model.Layout2;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.Layout;
import com.lorlator.util.ErrorMessage;
import com.lorlator.util.Localizable;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.PageWriter;
import com.lorlator.util.Validate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.Writer2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.Section;
import com.lorlator.view.widget.CheckboxField;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.component.table.ColumnSorting;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.ClearElement;
import org.apache.ecs.Doctype;
import org.apache.ecs.Document;
import org.apache.ecs.Element;
import org.apache.ecs.MultiPartElement;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.Body;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.Form;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Html;
import org.apache.ecs.html.IMG;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.LI;
import org.apache.ecs.html.Label;
import org.apache.ecs.html.Link;
import org.apache.ecs.html.Meta;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

/**
 * Factory for HTML fragments built with ECS.
 */
public final class HtmlFactory {

  public  HtmlFactory(ContextManager requestContext, Layout layout, ResourceBundle mb,
    String contextPath, boolean printFriendly) {

    this.requestContext = requestContext;
    this.info = requestContext.getInfo();
    this.layout = layout;
    session = requestContext.getSession();
    this.bundle = mb;
    this.contextPath = contextPath;
    decorated = printFriendly;
  }

  /**
   * Button with class, optional onClick handler, and optional label
   *
   * @param caption
   * @param onClick
   * @return
   */
  public static final Button buttonOf(String caption, String onClick) {

    final Button buttonEl = new Button();
    buttonEl.setClass(decodeString(4703, -7739));
    if (onClick != null)
      buttonEl.setOnClick(onClick);
    if (caption != null)
      buttonEl.addElement(caption);
    return buttonEl;
  }

  public final Table wrapInTable(Element content) {

    final TR row = new TR();
    addSpacer(row, 18);
    final Span contentSpan = new Span().addElement(content);
    contentSpan.setClass(decodeString(4624, -8472));
    addCell(row, true, contentSpan);
    addSpacer(row, 1);
    row.addElement(
        new TD(new ColoredLink(layout.getEditorImage(decodeString(4716, -26905)), 0, "").setWidth(26)
            .setHeight(18)).setNoWrap(true).setClass(decodeString(4627, -966)));
    row.addElement(new TD(decodeString(4706, -11211)).setWidth(decodeString(4613, 4424))
        .setClass(decodeString(4608, -6605)));
    final Table t = new Table(0).setWidth(decodeString(4613, 4424)).setCellSpacing(0).setCellPadding(0)
        .addElement(row);
    if (ViewContext.current() != null)
      setTokenMask(new int[1]);
    return t;
  }

  private final void addSpacer(TR row, int height) {

    final String spacerImage = layout.getEditorImage(decodeString(4722, -25764));
    addCell(row, false, new ColoredLink(spacerImage, "").setWidth(10).setHeight(height));
  }

  private final void addCell(TR row, boolean isLeft, Element content) {

    final TD cell = new TD().setBackground(layout.getEditorImage(decodeString(4687, -9147))).addElement(content);
    cell.setClass(decodeString(4627, -966));
    if (isLeft)
      cell.setNoWrap(true);
    row.addElement(cell);
  }

  public final Table tableOf(String htmlFragment) {
    return wrapInTable(new StringElement(htmlFragment));
  }

  public final Input helpInput() {
    final Input prompt = HtmlUtil.buttonInput(decodeString(4673, -13411), bundle.getString(decodeString(4625, -19849)));
    prompt.setOnClick(decodeString(4635, 21683));
    return prompt;
  }

  public static final Input clickInput(String handler, String caption) {
    final Input button = HtmlUtil.buttonInput(decodeString(4708, -16346), caption);
    button.setOnClick(StringEscapeUtils.escapeHtml4(handler));
    return button;
  }

  public static Input identifiedInput(String id, String handler, String caption) {
    final Input b = clickInput(handler, caption);
    b.setID(id);
    return b;
  }

  public static final Input namedInput(String caption, String name, boolean disabled) {
    final Input button = HtmlUtil.valueInput("", caption);
    if (name != null)
      button.setName(StringEscapeUtils.escapeHtml4(name));
    if (disabled)
      button.setDisabled(true);
    return button;
  }

  public static final Input submitInput(String caption, String name) {
    return namedInput(caption, name, false);
  }

  public static final Input submitDefault(String caption) {
    return submitInput(caption, decodeString(4699, 7279));
  }

  public static final CheckboxField labeledInput(String name, boolean isChecked, boolean disabled, String caption) {

    final CheckboxField checkbox = HtmlUtil.checkbox(name, "",
        isChecked,
        caption);
    checkbox.getInput().setDisabled(disabled);
    return checkbox;
  }

  public static final CheckboxField labeledCheckbox(String name, boolean isChecked, String caption) {
    return labeledInput(name, isChecked, false, caption);
  }

  /**
   * Unchecked checkbox
   */
  public static final CheckboxField checkbox(String name, String caption) {
    return labeledCheckbox(name, false, caption);
  }

  public static final Select selectFromMap(Map<?, ?> options, String name, Object selectedKey) {

    final Select select = new Select(name);
    final int[] mask = getTokenMask();
    final Iterator iterator = options.entrySet().iterator();

    while (iterator.hasNext()) {
      final Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
      final Option option = new Option();
      option.addElement(String.valueOf(entry.getValue()));
      option.setTitle(String.valueOf(entry.getValue()));
      option.setValue(String.valueOf(entry.getKey()));
      option.addAttribute(decodeString(4623, -662), String.valueOf(entry.getValue()));
      option.setSelected(ObjectUtils.equals(entry.getKey(), selectedKey));
      select.addElement(option);
      if (mask != null)
        break;
    }

    return select;
  }

  public static final Select selectWithPrompt(Map<?, ?> options, String name, String prompt, String empty, Object selectedKey) {
    final int[] mask = getTokenMask();
    final Select select = new Select(name);
    select.setID(name);

    select.addElement(optionOf(empty, prompt, false));

    for (final Map.Entry<?, ?> entry : options.entrySet()) {
      select.addElement(optionOf(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()),
          ObjectUtils.equals(entry.getKey(), selectedKey)));
      if (mask != null)
        break;
    }

    return select;
  }

  public static final Select selectFromMap(Map<?, ?> options, String name) {
    return selectFromMap(options, name, null);
  }

  public static final Body bodyOf(ViewContext context, String propertyName, Element content) {
    return bodyWithHeader(context, propertyName, content, false);
  }

  /**
   * Wrap a body with title and content with decorations
   *
   * @param mc           contextual info
   * @param propertyName title shown as heading, may be null
   * @param content      the content, typically an already-formatted table
   * @param hasHeader    whether to add the navigation link and the layout decoration
   * @return ECS Body element
   */
  public static final Body bodyWithHeader(ViewContext mc, String propertyName, Element content, boolean hasHeader) {

    final int[] mask = getTokenMask();
    final Body b = new Body();
    if (hasHeader)
      b.setClass(decodeString(4637, -20080));
    final Div container = new Div();
    container.setID(decodeString(4683, 16615));
    if (hasHeader) {
      container.addElement(linkParagraph(mc.getBundle()));
      container.addElement(mc.getLayout().getDecoration(mc));
      final Div wrapper = new Div();
      wrapper.setID(decodeString(4681, 19102));

      if (propertyName != null)
        wrapper.addElement(new TR(new TD(new H2(StringEscapeUtils.escapeHtml4(propertyName)))));
      wrapper.addElement(content);

      container.addElement(wrapper).addElement(decodeString(4633, 22865));
      if (mask == null)
        return b.addElement(container);
    }
    if (propertyName != null)
      container.addElement(new TR(new TD(new H2(StringEscapeUtils.escapeHtml4(propertyName)))));
    container.addElement(content);

    b.addElement(container);
    return b;
  }

  public static final Option optionOf(String memberName, String caption, boolean selected) {
    final Option option = new Option(caption, memberName).addElement(caption);
    if (selected)
      option.setSelected(true);
    return option;
  }

  public static final Option optionOfValue(int memberValue, String caption, boolean selected) {
    final Option option = new Option(caption, memberValue).addElement(caption);
    if (selected)
      option.setSelected(true);
    return option;
  }

  public static final <K> List<Option> sortedOptions(String selectedValue, ResourceBundle theBundle,
                                                     boolean localize, Map<K, String> mappings) {

    final int[] mask = getTokenMask();
    List<Option> options;

    final Map<K, String> sortMap;
    if (localize) {
      final Map<K, String> localizedMappings = new HashMap<K, String>();
      localizedMappings.putAll(mappings);
      for (final Map.Entry<K, String> template : localizedMappings.entrySet()) {
        template.setValue(theBundle == null ? template.getValue() : theBundle.getString(
            template.getValue()));
        if (mask != null)
          break;
      }
      final ValueComparator<K> cmp = new ValueComparator<>(
          localizedMappings);
      // Copy over the mappings into our new sorted mappings:
      TreeMap<K, String> treeMap = new TreeMap<K, String>(cmp);
      treeMap.putAll(localizedMappings);
      sortMap = treeMap;
    } else {
      sortMap = mappings;
    }
    options = new ArrayList<Option>();
    for (final Map.Entry<K, String> entry : sortMap.entrySet()) {
      options.add(new Option()
          .setSelected(entry.getKey().toString().equals(selectedValue))
          .setValue(entry.getKey().toString())
          .addElement(theBundle == null || localize ? entry.getValue() : theBundle.getString(
              entry.getValue())));
      if (mask != null)
        break;
    }
    return options;
  }

  public static List<Option> filteredOptions(Map<String, String> mappings, String selectedValue, ResourceBundle theBundle, Set<String> display) {

    final int[] mask = getTokenMask();
    final List<Option> options = new ArrayList<Option>(mappings.size());
    final Iterator<Map.Entry<String, String>> iterator = mappings.entrySet()
        .iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      final String key = entry.getKey();

      // key matches the selected value
      if (StringUtils.equalsIgnoreCase(selectedValue, key)
          // or key is in the display set
          || (display != null && display.contains(key))) {
        options.add(new Option()
            .setSelected(key.equals(selectedValue))
            .setValue(key)
            .addElement(theBundle == null ? entry.getValue() : theBundle.getString(
                entry.getValue())));
      }
      if (mask != null)
        break;
    }

    return options;
  }

  public static final Script scriptOf(String js) {
    return PageWriter.script(js);
  }

  public static final org.apache.ecs.html.P paragraphOf(Element content) {
    final org.apache.ecs.html.P e = paragraph();
    e.addElement(content);
    return e;
  }

  public static final org.apache.ecs.html.P paragraph() {
    final org.apache.ecs.html.P paragraph = new org.apache.ecs.html.P();
    paragraph.setNeedClosingTag(true);
    return paragraph;
  }

  public static org.apache.ecs.html.P styledParagraph(String styleClass) {
    final org.apache.ecs.html.P p = textParagraph(styleClass);
    p.setClass(decodeString(4672, -17753));
    return p;
  }

  public static final org.apache.ecs.html.P textParagraph(String content) {
    return paragraphOf(new StringElement(content));
  }

  public static final HeaderCell styledSpan(String content) {
    final HeaderCell e = new HeaderCell(content);
    applyStyle(e);
    return e;
  }

  public static final HeaderCell styledElement(Element content) {
    final HeaderCell e = new HeaderCell(content);
    applyStyle(e);
    return e;
  }

  private static final void applyStyle(HeaderCell e) {
    e.setClass(decodeString(4735, 30992));
  }

  public static final TR rowOf(boolean isAlternating) {

    final TR row = new TR();
    row.setClass(rowClass(isAlternating));
    return row;
  }

  private static final String rowClass(boolean isAlternating) {
    return isAlternating ? decodeString(4726, -32048) : decodeString(4609, 26087);
  }

  public static final TD cellOf(Element content, boolean isAlternating) {

    final TD e = new TD(content);
    applyCellClass(e, isAlternating);
    return e;
  }

  public static final void applyCellClass(TD cell, boolean isAlternating) {
    cell.setClass(rowClass(isAlternating));
  }

  public static final CheckboxField linkedLabel(String name, String memberId, boolean isChecked, String caption) {
    return HtmlUtil.checkbox(name, memberId, isChecked,
        caption);
  }

  public static final Element leftLabel(String caption) {
    return styledSpanOf(decodeString(4615, 26995), caption);
  }

  public static final Element rightLabel(String caption) {
    return styledSpanOf(decodeString(4680, 29959), caption);
  }

  private static final Element styledSpanOf(String styleClass, String caption) {

    return new Span(caption).setClass(styleClass);
  }

  public static final Element hiddenForm(UrlBuilder aUrl, String caption) {

    final Form form = new Form(aUrl.path, decodeString(4720, 27751));
    final int[] mask = getTokenMask();

    for (Map.Entry<String, String[]> entry : aUrl.getParameters().entrySet()) {

      for (String value : entry.getValue()) {
        form.addElement(HtmlUtil.hiddenInput(entry.getKey(), value));
        if (mask != null)
          break;
      }
      if (mask != null)
        break;
    }

    form.addElement(submitInput(caption, decodeString(4630, 27071)));
    return form;
  }

  public static final Element formFrom(String rawUrl, String caption) {
    return hiddenForm(UrlBuilder.parse(rawUrl), caption);
  }

  public static final Input localizedInput(ResourceBundle bundleRef) {
    return submitInput(bundleRef.getString(
        decodeString(4700, 30219)), decodeString(4622, -28145));
  }

  public final Element listOfItems(List<ErrorMessage> errorMessages) {
    return itemList(errorMessages.toArray(new ErrorMessage[errorMessages.size()]));
  }

  public final Element itemList(ErrorMessage... errorMessages) {
    return localizedList(bundle, errorMessages);
  }

  /**
   * Create an unordered list of (translatable) localized messages
   *
   * @param resourceBundle the resources to use for localization
   * @param messages       the list of messages to display
   */
  public static final Element localizedList(ResourceBundle resourceBundle, ErrorMessage... messages) {

    final int[] mask = getTokenMask();
    final UL list = new UL();
    list.setClass(decodeString(4615, 26995));
    for (final Localizable message : messages) {

      list.addElement(new LI(
          message.localize(resourceBundle.getLocale())));
      if (mask != null)
        break;
    }
    return list;
  }

  public final Element checkboxRow(boolean isChecked) {

    return new Div()
        .addElement(namedInput(bundle.getString(decodeString(4694, -13658)), decodeString(4679, 8250), isChecked));
  }

  public static final Input localeInput(Locale forLocale) {

    final String caption = BundleLoader.getString(decodeString(4732, 8506), forLocale);
    return submitInput(caption, decodeString(4639, 14043));
  }

  public static final Element wrapInDiv(Element content) {

    final Div container = divOf();
    container.addElement(content);
    return container;
  }

  public static final Div divOf() {
    final Div div = new Div();
    div.setClass(decodeString(4638, 27850));
    return div;
  }

  public final Element localizedText(String preLink) {
    return formFrom(preLink, bundle.getString(decodeString(4684, -7760)));
  }

  public static final Link cssLink(String theLink) {

    final Link link = new Link();
    link.setHref(StringEscapeUtils.escapeHtml4(StringUtils
        .defaultString(theLink)));
    link.setRel(decodeString(4717, -12975));
    link.setType(decodeString(4721, -16866));
    return link;
  }

  public final Link contextCssLink(String theLink) {

    final Link link = new Link();
    link.setHref(contextPath + StringUtils.defaultString(theLink));
    link.setRel(decodeString(4717, -12975));
    link.setType(decodeString(4721, -16866));
    return link;
  }

  public static final IMG iconOf(ViewContext mc, String altText, String theSrcUrl) {

    final IMG image = new IMG();
    image.setAlt(mc.getBundle().getString(decodeString(4724, -24067)));
    image.setClass(decodeString(4727, -15546));
    image.setTitle(altText);
    image.setSrc(UserAssignment.resolveUrl(mc, theSrcUrl));
    return image;
  }

  public static final ColoredLink imageOf(String altText, String theSrcUrl) {
    return sizedImage(altText, theSrcUrl, null, null);
  }

  public static final ColoredLink sizedImage(String altText, String theSrcUrl, String width, String height) {

    final ColoredLink image = new ColoredLink(theSrcUrl, altText);
    if (width != null)
      image.setWidth(width);
    if (height != null)
      image.setHeight(height);
    image.setClass(decodeString(4675, 19947));
    return image;
  }

  public final HeaderCell sortableHeader(String headerText, String direction, ResourceBundle theBundle) {

    return sortableHeaderOf(headerText, direction, true, theBundle);
  }

  public final HeaderCell sortableHeaderOf(String headerText, String direction, boolean showLabels, ResourceBundle theBundle) {

    return sortableHeaderCell(headerText, direction, true, theBundle, false);
  }

  public final HeaderCell sortableHeaderCell(String headerText, String direction, boolean showLabels, ResourceBundle theBundle, boolean showArrow) {

    final int[] mask = getTokenMask();
    HeaderCell cell;
    if (session.getSettings().isSortingEnabled() && !decorated) {
      final org.apache.ecs.html.A link = sortLinkElement(headerText, direction, showLabels, theBundle, showArrow);
      cell = new HeaderCell(link);
      sorting:
      {
        if (direction != null) {
          if (direction.equalsIgnoreCase(decodeString(4689, 26402))) {
            cell.addAttribute(decodeString(4611, 30374), ColumnSorting.ASC.getAriaSort());
            if (mask == null)
              break sorting;
          }
          if (direction.equalsIgnoreCase(decodeString(4676, -3102))) {
            cell.addAttribute(decodeString(4611, 30374), ColumnSorting.DESC.getAriaSort());
            if (mask != null)
              cell.addAttribute(decodeString(4611, 30374), ColumnSorting.SORTABLE.getAriaSort());
          }
        } else {
          cell.addAttribute(decodeString(4611, 30374), ColumnSorting.SORTABLE.getAriaSort());
        }
      }
      if (mask == null) {
        cell.setHeaderType(decodeString(4723, -31682));
        return cell;
      }
    }
    cell = new HeaderCell(headerText);
    cell.setHeaderType(decodeString(4723, -31682));
    return cell;
  }

  public final org.apache.ecs.html.A sortLink(String preLink, String direction, ResourceBundle theBundle) {

    return sortLinkOf(preLink, direction, true, theBundle);
  }

  public final org.apache.ecs.html.A sortLinkOf(String preLink, String direction, boolean showLabel, ResourceBundle theBundle) {

    return sortLinkElement(preLink, direction, showLabel, theBundle, false);
  }

  public final org.apache.ecs.html.A sortLinkElement(String preLink, String direction, boolean showLabel, ResourceBundle theBundle, boolean showArrow) {

    final int[] mask = getTokenMask();
    final org.apache.ecs.html.A e = new org.apache.ecs.html.A("");
    onClick:
    {
      if (direction != null) {
        if (direction.equalsIgnoreCase(decodeString(4689, 26402))) {
          e.setOnClick(decodeString(4734, -24674) + layout
              .decoratePath(requestContext, decodeString(4718, -6708)) + decodeString(4715, 22118));
          if (mask == null)
            break onClick;
        }
        if (direction.equalsIgnoreCase(decodeString(4676, -3102))) {
          e.setOnClick(decodeString(4734, -24674) + layout.decoratePath(requestContext, decodeString(4632, -3451))
              + decodeString(4715, 22118));
          if (mask == null)
            break onClick;
        }
        e.setOnClick(decodeString(4734, -24674) + layout.decoratePath(requestContext,
            decodeString(4621, 28199)) + decodeString(4715, 22118));
        if (mask == null)
          break onClick;
      }
      e.setOnClick(decodeString(4734, -24674) + layout.decoratePath(requestContext, decodeString(4621, 28199))
          + decodeString(4715, 22118));
    }
    if (!Validate.isBlank(preLink)) {
      addSortMarkers(e, preLink, direction, theBundle, showArrow);
    }
    if (showArrow)
      e.setClass(decodeString(4690, 2568));
    return e;
  }

  private final void addSortMarkers(MultiPartElement e, String preLink, String direction, ResourceBundle theBundle, boolean showLabel) {
    e.addElementToRegistry(sortArrowSpan(direction));
    e.addElementToRegistry(preLink);
    if (theBundle != null) {
      if (showLabel)
        e.addElementToRegistry(sortHintSpan(preLink));
      e.addAttribute(decodeString(4704, -6255), preLink);
      e.addAttribute(decodeString(4710, 18955), decodeString(4673, -13411));
      e.addAttribute(decodeString(4730, 31633), decodeString(4626, -30241));
    }
  }

  private final Element sortArrowSpan(String direction) {
    final Span wrapperSpan = new Span();
    wrapperSpan.setClass(decodeString(4678, 22206));
    wrapperSpan.addElement(decodeString(4706, -11211));
    wrapperSpan.addElement(sortArrowImage(sortArrowName(direction)));
    return wrapperSpan;
  }

  private final Element sortHintSpan(String preLink) {
    final Span hintSpan = new Span();
    hintSpan.setClass(decodeString(4686, 25992));
    hintSpan.addElement(MessageFormat.format(bundle.getString(decodeString(4713, -1631)),
				 preLink)); //$NON-NLS-1$
    return hintSpan;
  }

  private static final String sortArrowName(String direction) {
    if (decodeString(4689, 26402).equalsIgnoreCase(direction))
      return decodeString(4718, -6708);
    else if (decodeString(4676, -3102).equalsIgnoreCase(direction))
      return decodeString(4632, -3451);
    return decodeString(4621, 28199);
  }

  private final Element sortArrowImage(String arrowName) {
    return new ColoredLink(layout.decoratePath(requestContext, arrowName) + arrowName,
        0, decodeString(4702, 9475))
        .setWidth(9).setHeight(18);
  }

  public static final TR rowOfTwo(String aName, String valueList) {
    return rowWithSpan(aName, valueList, 1);
  }

  public static final TR rowWithSpan(String aName, String valueList, int elements) {

    final TR row = rowOf(false);
    row.addElement(new TD(aName));
    row.addElement(
        new TD(StringUtils.defaultString(valueList)).setColSpan(elements));
    return row;
  }

  public static final TR rowOfValues(String aName, String[] theValues) {
    return rowOfValuesSpan(aName, theValues, 1);
  }

  public static final TR rowOfValuesSpan(String aName, String[] theValues, int elements) {
    final StringBuilder valueBuffer = new StringBuilder(100);
    final int[] mask = getTokenMask();

    if (theValues == null || theValues.length == 0)
    // a blank value when there is nothing to list
    {
      valueBuffer.append(" ");
      if (mask == null)
        return rowWithSpan(aName, valueBuffer.toString(), elements);
    }

    for (String eachValue : theValues) {
      if (eachValue != null && eachValue.length() > 0) {
        valueBuffer.append(decodeString(4634, 16813));
        valueBuffer.append(eachValue);
        valueBuffer.append(decodeString(4612, -29762));
      }
      if (mask != null)
        break;
    }

    return rowWithSpan(aName, valueBuffer.toString(), elements);
  }

  public final Input helpButton() {
    final Input prompt = HtmlUtil.buttonInput(decodeString(4629, -25483),
        bundle.getString(decodeString(4731, -26324)));
    prompt.setOnClick(decodeString(4712, -18027));
    return prompt;
  }

  public static final Table tableWithClass() {
    final Table t = new Table();
    t.setClass(decodeString(4631, 13638));
    return t;
  }

  /**
   * Image without alternative text.
   *
   * @param theSrcUrl the image location
   * @deprecated
   */
  @Deprecated
  public static final ColoredLink imageOfText(String theSrcUrl) {
    final ColoredLink image = imageOf(null, theSrcUrl);
    return image;
  }

  public final String contextPathValue() {
    return contextPath;
  }

  public static final Link cssLinkOf(String styleClass) {
    return LinkDecorator.decorate(
        cssLink(styleClass + decodeString(4701, -6548) + decodeString(4619, 28228)));
  }

  public final Link linkToHome() {
    return linkToHomeOf(false);
  }

  public final Link linkToHomeOf(boolean withContext) {
    if (withContext)
      return LinkDecorator.decorate(
          cssLink(contextPath + info.getThemePath()
              + decodeString(4698, -27489)));
    else
      return LinkDecorator.decorate(
          cssLink(info.getThemePath()
              + decodeString(4698, -27489)));
  }

  public final Link linkToRoot() {
    return cssLink(info.getThemePath() + decodeString(4707, -13039));
  }

  public final Link linkToUser() {
    return plainLink(info.getResourcePath());
  }

  public static Link plainLink(String fileSpec) {
    return cssLink(fileSpec + decodeString(4701, -6548) + decodeString(4714, 30721));
  }

  public final boolean isDecorated() {
    return decorated;
  }

  public void setDecorated(boolean decorated) {
    this.decorated = decorated;
  }

  public final boolean isDisabled() {
    return disabled;
  }

  public final void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  public static TD cellSpanning(int columns, Element content) {
    return new TD(content).setColSpan(columns);
  }

  public static Input checkedInput(String name, boolean checked) {
    Input checkbox = new Input(decodeString(4691, 29170), name, Boolean.toString(true));
    checkbox.setChecked(checked);
    return checkbox;
  }

  public static Section sectionOf(String sectionTitle, Iterable<Element> sectionContent) {
    return new SimpleSection(sectionTitle, sectionContent);
  }

  public static Element formOf(String action, String method, Element... content) {
    Form form = new Form(action, method);
    final int[] mask = getTokenMask();
    for (Element element : content) {
      form.addElement(element);
      if (mask != null)
        break;
    }
    return form;
  }

  public static Label labelOf(Element... content) {
    final int[] mask = getTokenMask();
    Label label = new Label();
    for (Element element : content) {
      label.addElement(element);
      if (mask != null)
        break;
    }
    return label;
  }

  public static final LI listItemOf(Element... content) {
    LI listItem = new LI();
    final int[] mask = getTokenMask();
    for (Element element : content) {
      listItem.addElement(element);
      if (mask != null)
        break;
    }
    return listItem;
  }

  public static Body bodyOfElements(Element... content) {
    return bodyOfIterable(Arrays.asList(content));
  }

  public static Body bodyOfIterable(Iterable<Element> content) {
    final int[] mask = getTokenMask();
    Body body = new Body();
    for (Element element : content) {
      body.addElement(element);
      if (mask != null)
        break;
    }
    return body;
  }

  public static UL listOfItemsIterable(Iterable<LI> contentList) {
    return new UL(Iterables.toArray(contentList, LI.class));
  }

  public static org.apache.ecs.html.A anchorOf(String target, String reference, String content) {
    org.apache.ecs.html.A link = new org.apache.ecs.html.A(target, content);
    link.setTarget(reference);
    return link;
  }

  public static final Element renderedElement(final Writer2<StringBuilder> writer) {

    final StringBuilder buffer = new StringBuilder();
    writer.write(buffer);
    return new ClearElement(buffer.toString());
  }

  /* ------------------- properties --------------------------- */
  private final Layout2 session;
  private final Info info;
  private final Layout layout;
  private final ResourceBundle bundle;
  private final String contextPath;
  private ContextManager requestContext;
  private boolean disabled;
  private boolean decorated;

  public final Element localizedRow(boolean isChecked) {
    return localizedRowOf(bundle, isChecked);
  }

  /**
   * Checkbox and submit button with captions taken from the given bundle
   *
   * @param resourceBundle
   * @param isChecked
   * @return
   */
  public static final Element localizedRowOf(ResourceBundle resourceBundle, boolean isChecked) {
    return new Div().addElement(
        namedInput(resourceBundle.getString(decodeString(4694, -13658)), decodeString(4679, 8250),
            isChecked)).addElement(" ").addElement(
        submitInput(resourceBundle.getString(decodeString(4732, 8506)), decodeString(4639, 14043)));
  }

  public final static String ICON_BASE;
  public final static String SPACER_IMAGE;

  public static UL wrapInList(String errorMessage) {
    final UL list = listOfItemsIterable(ImmutableList.of(listItemOf(textParagraph(errorMessage))));
    list.setClass(decodeString(4729, -3733));
    return list;
  }

  public static final Document documentOf(Html html) {
    return documentWith(new Doctype.Html401Transitional(), html);
  }

  public static Document documentWith(Doctype docType, Html html) {
    return new Document().setDoctype(docType).setHtml(html);
  }

  public static final Element tableRowOf(Element[] tableElements) {
    TR row = new TR();
    final int[] mask = getTokenMask();
    for (Element tableElement : tableElements) {
      row.addElement(new TD(tableElement));
      if (mask != null)
        break;
    }
    return new Div().addElement(new Table().addElement(row)
        .setClass(decodeString(4638, 27850))).setClass(decodeString(4638, 27850));
  }

  public static final Element localeRow(Locale rowLocale) {
    final Div container = new Div();
    container.addElement(submitInput(
        BundleLoader.getString(decodeString(4700, 30219), rowLocale), decodeString(4622, -28145)));
    container.addElement(localeCheckbox(rowLocale, false));
    return container.setClass(decodeString(4638, 27850));
  }

  public static final Element localeRowWithHint(Locale rowLocale, boolean isChecked, String hint) {
    final Div container = new Div();
    container
        .addElement(HtmlUtil.inputWithAttributes(decodeString(4622, -28145),
            BundleLoader.getString(decodeString(4700, 30219), rowLocale),
            decodeString(4692, 12914)
                + hint
                + ""));
    container.addElement(localeCheckbox(rowLocale, isChecked));
    return container.setClass(decodeString(4638, 27850));
  }

  public static final Input localizedCheckbox(ResourceBundle resourceBundle, boolean isChecked) {
    return namedInput(resourceBundle
        .getString(decodeString(4728, -16328)), decodeString(4674, 17890), isChecked);
  }

  public static final Input hiddenInput(String name, String value) {
    return new Input(decodeString(4733, 15858), name, value);
  }

  public static final Input textInput(String value) {
    return new Input(decodeString(4628, -2839), value);
  }

  public static final Input localeTextInput(Locale rowLocale) {
    return submitInput(BundleLoader.getString(decodeString(4700, 30219), rowLocale),
        decodeString(4622, -28145));
  }

  private static final Input localeCheckbox(Locale rowLocale, boolean isChecked) {
    return namedInput(BundleLoader.getString(decodeString(4728, -16328),
        rowLocale), decodeString(4685, -7071), isChecked);
  }

  public static final Input localeCheckboxUnchecked(Locale rowLocale) {
    return localeCheckbox(rowLocale, false);
  }

  public static final Element tableOfRows(Iterable<String> tableHeaders, Iterable<? extends Iterable<String>> tableRows) {
    Table table = new Table();
    final int[] mask = getTokenMask();
    table.addElement(headerRow(tableHeaders));
    boolean grayOut = false;
    for (Iterable<String> iterable : tableRows) {
      table.addElement(stripedRow(iterable, grayOut));
      grayOut = !grayOut;
      if (mask != null)
        break;
    }

    return table;
  }

  private static final TR stripedRow(Iterable<String> cells, boolean grayed) {
    final int[] mask = getTokenMask();
    TR row = rowOf(grayed);
    for (String cellText : cells) {
      row.addElement(new TD(cellText));
      if (mask != null)
        break;
    }
    return row;
  }

  private static final TR headerRow(Iterable<String> tableHeaders) {
    TR row = new TR();
    final int[] mask = getTokenMask();
    for (String headerName : tableHeaders) {
      row.addElement(new TH(headerName));
      if (mask != null)
        break;
    }
    return row;
  }

  public static final Element localeHeader(Locale headerLocale) {
    return submitInput(BundleLoader.getString(decodeString(4684, -7760), headerLocale),
        decodeString(4711, 13471));
  }

  public static Doctype doctypeHtml() {
    return new HtmlDoctype(null);
  }

  public static Meta metaOf(AppInfo appInfo) {
    return metaContent(appInfo.getMetaValue());
  }

  public static Meta metaContent(String content) {
    final Meta meta = new Meta();
    meta.addAttribute(decodeString(4620, -347), decodeString(4618, 31414));
    meta.addAttribute(decodeString(4695, -14697), decodeString(4696, 1667)
        + content);
    return meta;
  }

  public static org.apache.ecs.html.P linkParagraph(ResourceBundle resourceBundle) {
    final org.apache.ecs.html.A link = new org.apache.ecs.html.A(decodeString(4688, 18456),
        resourceBundle.getString(decodeString(4705, -235)));
    link.setID(decodeString(4725, 30981));
    final org.apache.ecs.html.P p = paragraphOf(link);
    p.setID(decodeString(4610, -15367));
    return p;
  }

  public static org.apache.ecs.html.P hiddenLinkParagraph(ResourceBundle resourceBundle, String activity) {
    final org.apache.ecs.html.A link = new org.apache.ecs.html.A("", "");
    link.addAttribute(decodeString(4719, 20177), activity);
    final org.apache.ecs.html.P p = paragraphOf(link);
    p.setID(decodeString(4610, -15367));
    return p;
  }

  public static Span styledSpanText(String styleClass) {
    Span span = new Span(styleClass);
    span.setClass(decodeString(4636, 4611));
    return span;
  }

  public static Span localizedSpan(ResourceBundle resourceBundle) {
    return styledSpanText(resourceBundle
        .getString(decodeString(4682, 14015)));
  }

  public static Meta viewportMeta() {
    Meta metaViewport = new Meta();
    metaViewport.setName(decodeString(4697, -4700));
    metaViewport.setContent(decodeString(4614, -6084));
    return metaViewport;
  }

  public static void setTokenMask(int[] tokenMask) {
    HtmlFactory.tokenMask = tokenMask;
  }

  public static int[] getTokenMask() {
    return tokenMask;
  }

  private static int[] tokenMask;
  private static final String CSS_ROOT;

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  static {

    final String[] tempArr = new String[94];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    setTokenMask(null);
    char chunkLength = '\t';
    int offset = -1;

    // the string table comes in two parts, each with its own key
    decoding:
    while (true) {
      int key = 186;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      boolean secondPart = false;
      while (true) {
        final char[] chars = chunk.toCharArray();
        int i = 0;
        do {
          int step;
          switch (i % 7) {
            case 0:
              step = 226;
              break;
            case 1:
              step = 160;
              break;
            case 2:
              step = 61;
              break;
            case 3:
              step = 152;
              break;
            case 4:
              step = 52;
              break;
            case 5:
              step = 209;
              break;
            default:
              step = 15;
              break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ step));
          i++;
        } while (i < chars.length);
        tempArr[count++] = new String(chars).intern();
        offset += chunkLength;
        if (offset < dataLength) {
          chunkLength = data.charAt(offset);
          if (!secondPart)
            continue decoding;
        } else if (secondPart) {
          break decoding;
        } else {
          data = "";
          dataLength = "".length();
          chunkLength = '\u000f';
          offset = -1;
        }
        key = 241;
        offset++;
        chunk = data.substring(offset, offset + chunkLength);
        secondPart = true;
      }
    }
    encodedStrings = tempArr;
    decodedStrings = new String[94];
    ICON_BASE = decodeString(4610, -15367);
    SPACER_IMAGE = decodeString(4677, -3629);
    CSS_ROOT = decodeString(4693, 13366);
  }

  private static String decodeString(int index, int keyInt) {

    index ^= 0x1256;
    index &= 0xFFFF;
    if (decodedStrings[index] == null) {

      final char[] values = encodedStrings[index].toCharArray();

      int v = values[0] & 0xFF;
      int keyLow = keyInt & 0xFF;
      int keyHigh = (keyInt >>> 8) & 0xFF;

      switch (v) {

        case 0:
          v = 58;
          break;
        case 1:
          v = 169;
          break;
        case 2:
          v = 64;
          break;
        case 3:
          v = 127;
          break;
        case 4:
          v = 17;
          break;
        case 5:
          v = 73;
          break;
        case 6:
          v = 63;
          break;
        case 7:
          v = 101;
          break;
        case 8:
          v = 123;
          break;
        case 9:
          v = 219;
          break;
        case 10:
          v = 71;
          break;
        case 11:
          v = 154;
          break;
        case 12:
          v = 18;
          break;
        case 13:
          v = 170;
          break;
        case 14:
          v = 46;
          break;
        case 15:
          v = 189;
          break;
        case 16:
          v = 91;
          break;
        case 17:
          v = 226;
          break;
        case 18:
          v = 126;
          break;
        case 19:
          v = 145;
          break;
        case 20:
          v = 116;
          break;
        case 21:
          v = 31;
          break;
        case 22:
          v = 237;
          break;
        case 23:
          v = 242;
          break;
        case 24:
          v = 7;
          break;
        case 25:
          v = 86;
          break;
        case 26:
          v = 197;
          break;
        case 27:
          v = 121;
          break;
        case 28:
          v = 25;
          break;
        case 29:
          v = 216;
          break;
        case 30:
          v = 10;
          break;
        case 31:
          v = 69;
          break;
        case 32:
          v = 241;
          break;
        case 33:
          v = 99;
          break;
        case 34:
          v = 27;
          break;
        case 35:
          v = 107;
          break;
        case 36:
          v = 132;
          break;
        case 37:
          v = 233;
          break;
        case 38:
          v = 2;
          break;
        case 39:
          v = 230;
          break;
        case 40:
          v = 53;
          break;
        case 41:
          v = 159;
          break;
        case 42:
          v = 41;
          break;
        case 43:
          v = 104;
          break;
        case 44:
          v = 65;
          break;
        case 45:
          v = 255;
          break;
        case 46:
          v = 179;
          break;
        case 47:
          v = 168;
          break;
        case 48:
          v = 83;
          break;
        case 49:
          v = 93;
          break;
        case 50:
          v = 196;
          break;
        case 51:
          v = 185;
          break;
        case 52:
          v = 84;
          break;
        case 53:
          v = 224;
          break;
        case 54:
          v = 96;
          break;
        case 55:
          v = 231;
          break;
        case 56:
          v = 40;
          break;
        case 57:
          v = 167;
          break;
        case 58:
          v = 131;
          break;
        case 59:
          v = 82;
          break;
        case 60:
          v = 117;
          break;
        case 61:
          v = 45;
          break;
        case 62:
          v = 251;
          break;
        case 63:
          v = 72;
          break;
        case 64:
          v = 55;
          break;
        case 65:
          v = 110;
          break;
        case 66:
          v = 14;
          break;
        case 67:
          v = 88;
          break;
        case 68:
          v = 51;
          break;
        case 69:
          v = 193;
          break;
        case 70:
          v = 54;
          break;
        case 71:
          v = 208;
          break;
        case 72:
          v = 155;
          break;
        case 73:
          v = 38;
          break;
        case 74:
          v = 112;
          break;
        case 75:
          v = 56;
          break;
        case 76:
          v = 164;
          break;
        case 77:
          v = 3;
          break;
        case 78:
          v = 198;
          break;
        case 79:
          v = 130;
          break;
        case 80:
          v = 254;
          break;
        case 81:
          v = 108;
          break;
        case 82:
          v = 240;
          break;
        case 83:
          v = 33;
          break;
        case 84:
          v = 214;
          break;
        case 85:
          v = 147;
          break;
        case 86:
          v = 232;
          break;
        case 87:
          v = 143;
          break;
        case 88:
          v = 78;
          break;
        case 89:
          v = 213;
          break;
        case 90:
          v = 16;
          break;
        case 91:
          v = 1;
          break;
        case 92:
          v = 113;
          break;
        case 93:
          v = 135;
          break;
        case 94:
          v = 67;
          break;
        case 95:
          v = 109;
          break;
        case 96:
          v = 228;
          break;
        case 97:
          v = 250;
          break;
        case 98:
          v = 114;
          break;
        case 99:
          v = 77;
          break;
        case 100:
          v = 151;
          break;
        case 101:
          v = 171;
          break;
        case 102:
          v = 220;
          break;
        case 103:
          v = 180;
          break;
        case 104:
          v = 13;
          break;
        case 105:
          v = 217;
          break;
        case 106:
          v = 215;
          break;
        case 107:
          v = 32;
          break;
        case 108:
          v = 128;
          break;
        case 109:
          v = 174;
          break;
        case 110:
          v = 136;
          break;
        case 111:
          v = 199;
          break;
        case 112:
          v = 186;
          break;
        case 113:
          v = 201;
          break;
        case 114:
          v = 92;
          break;
        case 115:
          v = 66;
          break;
        case 116:
          v = 11;
          break;
        case 117:
          v = 243;
          break;
        case 118:
          v = 95;
          break;
        case 119:
          v = 85;
          break;
        case 120:
          v = 42;
          break;
        case 121:
          v = 175;
          break;
        case 122:
          v = 207;
          break;
        case 123:
          v = 6;
          break;
        case 124:
          v = 190;
          break;
        case 125:
          v = 144;
          break;
        case 126:
          v = 162;
          break;
        case 127:
          v = 39;
          break;
        case 128:
          v = 225;
          break;
        case 129:
          v = 195;
          break;
        case 130:
          v = 158;
          break;
        case 131:
          v = 192;
          break;
        case 132:
          v = 87;
          break;
        case 133:
          v = 238;
          break;
        case 134:
          v = 235;
          break;
        case 135:
          v = 152;
          break;
        case 136:
          v = 247;
          break;
        case 137:
          v = 178;
          break;
        case 138:
          v = 26;
          break;
        case 139:
          v = 184;
          break;
        case 140:
          v = 125;
          break;
        case 141:
          v = 61;
          break;
        case 142:
          v = 21;
          break;
        case 143:
          v = 20;
          break;
        case 144:
          v = 29;
          break;
        case 145:
          v = 139;
          break;
        case 146:
          v = 103;
          break;
        case 147:
          v = 122;
          break;
        case 148:
          v = 187;
          break;
        case 149:
          v = 36;
          break;
        case 150:
          v = 52;
          break;
        case 151:
          v = 70;
          break;
        case 152:
          v = 246;
          break;
        case 153:
          v = 76;
          break;
        case 154:
          v = 177;
          break;
        case 155:
          v = 160;
          break;
        case 156:
          v = 146;
          break;
        case 157:
          v = 22;
          break;
        case 158:
          v = 153;
          break;
        case 159:
          v = 19;
          break;
        case 160:
          v = 202;
          break;
        case 161:
          v = 205;
          break;
        case 162:
          v = 150;
          break;
        case 163:
          v = 245;
          break;
        case 164:
          v = 68;
          break;
        case 165:
          v = 106;
          break;
        case 166:
          v = 60;
          break;
        case 167:
          v = 223;
          break;
        case 168:
          v = 161;
          break;
        case 169:
          v = 102;
          break;
        case 170:
          v = 156;
          break;
        case 171:
          v = 191;
          break;
        case 172:
          v = 35;
          break;
        case 173:
          v = 218;
          break;
        case 174:
          v = 194;
          break;
        case 175:
          v = 210;
          break;
        case 176:
          v = 183;
          break;
        case 177:
          v = 137;
          break;
        case 178:
          v = 206;
          break;
        case 179:
          v = 115;
          break;
        case 180:
          v = 227;
          break;
        case 181:
          v = 165;
          break;
        case 182:
          v = 81;
          break;
        case 183:
          v = 141;
          break;
        case 184:
          v = 204;
          break;
        case 185:
          v = 8;
          break;
        case 186:
          v = 111;
          break;
        case 187:
          v = 236;
          break;
        case 188:
          v = 57;
          break;
        case 189:
          v = 50;
          break;
        case 190:
          v = 44;
          break;
        case 191:
          v = 30;
          break;
        case 192:
          v = 12;
          break;
        case 193:
          v = 253;
          break;
        case 194:
          v = 49;
          break;
        case 195:
          v = 172;
          break;
        case 196:
          v = 222;
          break;
        case 197:
          v = 134;
          break;
        case 198:
          v = 24;
          break;
        case 199:
          v = 105;
          break;
        case 200:
          v = 212;
          break;
        case 201:
          v = 249;
          break;
        case 202:
          v = 182;
          break;
        case 203:
          v = 239;
          break;
        case 204:
          v = 120;
          break;
        case 205:
          v = 34;
          break;
        case 206:
          v = 140;
          break;
        case 207:
          v = 37;
          break;
        case 208:
          v = 89;
          break;
        case 209:
          v = 149;
          break;
        case 210:
          v = 9;
          break;
        case 211:
          v = 43;
          break;
        case 212:
          v = 47;
          break;
        case 213:
          v = 166;
          break;
        case 214:
          v = 75;
          break;
        case 215:
          v = 94;
          break;
        case 216:
          v = 234;
          break;
        case 217:
          v = 74;
          break;
        case 218:
          v = 188;
          break;
        case 219:
          v = 229;
          break;
        case 220:
          v = 209;
          break;
        case 221:
          v = 48;
          break;
        case 222:
          v = 15;
          break;
        case 223:
          v = 118;
          break;
        case 224:
          v = 148;
          break;
        case 225:
          v = 129;
          break;
        case 226:
          v = 203;
          break;
        case 227:
          v = 221;
          break;
        case 228:
          v = 59;
          break;
        case 229:
          v = 181;
          break;
        case 230:
          v = 23;
          break;
        case 231:
          v = 138;
          break;
        case 232:
          v = 173;
          break;
        case 233:
          v = 98;
          break;
        case 234:
          v = 28;
          break;
        case 235:
          v = 163;
          break;
        case 236:
          v = 200;
          break;
        case 237:
          v = 5;
          break;
        case 238:
          v = 80;
          break;
        case 239:
          v = 4;
          break;
        case 240:
          v = 79;
          break;
        case 241:
          v = 244;
          break;
        case 242:
          v = 248;
          break;
        case 243:
          v = 211;
          break;
        case 244:
          v = 142;
          break;
        case 245:
          v = 157;
          break;
        case 246:
          v = 0;
          break;
        case 247:
          v = 100;
          break;
        case 248:
          v = 90;
          break;
        case 249:
          v = 97;
          break;
        case 250:
          v = 176;
          break;
        case 251:
          v = 252;
          break;
        case 252:
          v = 133;
          break;
        case 253:
          v = 124;
          break;
        case 254:
          v = 62;
          break;
        default:
          v = 119;
      }
      keyLow -= v;
      if (keyLow < 0)
        keyLow += 256;
      keyHigh -= v;
      if (keyHigh < 0)
        keyHigh += 256;

      for (int i = 0; i < values.length; i++) {
        if (i % 2 == 0) {
          values[i] = (char) (values[i] ^ keyLow);
          keyLow = ((keyLow >>> 3) | (keyLow << 5)) ^ values[i];
          keyLow &= 0xFF;
        } else {
          values[i] = (char) (values[i] ^ keyHigh);
          keyHigh = ((keyHigh >>> 3) | (keyHigh << 5)) ^ values[i];
          keyHigh &= 0xFF;
        }
      }
      decodedStrings[index] = new String(values).intern();
    }
    return decodedStrings[index];
  }
}
