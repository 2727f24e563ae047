package com.lorlator.html;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.lorlator.appl.SiteInfo;
import com.lorlator.appl.user.UserImages;
import com.lorlator.core.ContextManager;
import com.lorlator.core.Info;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.net.UrlBuilder;
import com.lorlator.screen.Layout;
import com.lorlator.util.Callback;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.view.View;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.widget.CellWidget;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.widget.HeaderCell;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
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
import org.apache.ecs.html.P;
import org.apache.ecs.html.Script;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TH;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;
import org.apache.ecs.html.UL;

public final class HtmlHelper {

  private static final String                 SEPARATOR;
  public static final String                  ID_BODY;
  public static final String                  ID_CONTENT;

  private final ContextSettings                  config;
  private final Layout                        layout;
  private final Info                          info;
  private final ResourceBundle                bundle;
  private final String                        contextPath;
  private boolean                             editable;

  private boolean                             visible;
  private ContextManager                          request;

  private static ViewContext[] guards;

  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  // Fills the encoded string table from two segments, then decodes the constants.
  static {
    String[]      strings          = new String[94];
    int           count            = 0;
    ViewContext[] viewContextArray = new ViewContext[5];
    String        data             = "";
    int           dataLength       = "".length();
    char          chunkLength      = '\r';
    setGuards(viewContextArray);
    int           pos              = -1;
    int           key              = 244;
    boolean       secondSegment    = false;

    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        int charKey;
        switch (index % 7) {
          case 0:
            charKey = 91;
            break;
          case 1:
            charKey = 86;
            break;
          case 2:
            charKey = 73;
            break;
          case 3:
            charKey = 134;
            break;
          case 4:
            charKey = 32;
            break;
          case 5:
            charKey = 168;
            break;
          default:
            charKey = 107;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ charKey));
        index++;
      } while (index < chars.length);

      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondSegment) {
        break;
      }

      data          = "";
      dataLength    = "".length();
      chunkLength   = '\u0007';
      pos           = -1;
      key           = 144;
      secondSegment = true;
    }

    encryptedStrings = strings;
    decryptedStrings = new String[94];
    SEPARATOR        = decryptString(27940, -20611);
    ID_BODY          = decryptString(27935, 20405);
    ID_CONTENT       = decryptString(27950, 15875);
  }

  public static UL createList(String label) {

    UL      ul      = createUnorderedList(ImmutableList.of(createListItem(new Element[] { createTextParagraph(label) })));

    ul.setClass(decryptString(27912, 16900));

    return ul;
  }

  public HtmlHelper(final ContextManager context,
      final Layout layout,
      final ResourceBundle resourceBundle,
      final String path,
      final boolean canEdit) {

    request = context;
    info = context.getInfo();
    this.layout = layout;
    this.config = context.getLayoutConfig();
    this.bundle = resourceBundle;
    this.contextPath = path;
    editable = canEdit;

  }

  public static final Button createButton(final String label, final String onclick) {
    final Button button = new Button();
    button.setClass(decryptString(27995, 2571));
    if (onclick != null) {
      button.setOnClick(onclick);
    }
    if (label != null) {
      button.addElement(label);
    }
    return button;
  }

  public final Table wrapInTable(final Element element) {
    ViewContext[] contexts = getGuards();
    final TR tr = new TR();
    Element image;

    addSpacer(tr, 18);

    final Span span = new Span().addElement(element);
    span.setClass(decryptString(27905, 8073));
    addCell(tr, true, span);

    addSpacer(tr, 1);
    image = new ColumnCell(layout.getEditorImage(decryptString(27916, 29427)), 0, "").setWidth(26).setHeight(18);

    final TD td3 = new TD(image).setNoWrap(true);
    td3.setClass(decryptString(27975, 17496));
    tr.addElement(td3);
    tr.addElement(new TD(decryptString(27983, -24253)).setWidth(decryptString(27925, -11137)).setClass(decryptString(27932, 23659)));
    Table table = new Table(0).setWidth(decryptString(27925, -11137)).setCellSpacing(0).setCellPadding(0).addElement(tr);

    if (ViewContext.getCurrent() != null) {
      setGuards(new ViewContext[3]);
    }

    return table;
  }

  private final void addSpacer(final TR tr, final int i) {
    final String path = layout.getEditorImage(decryptString(27917, 31711));
    final Element element = new ColumnCell(path, "").setWidth(10).setHeight(i);
    addCell(tr, false, element);
  }

  private final void addCell(final TR tr, final boolean noWrap, final Element element) {
    final TD td = new TD().setBackground(layout.getEditorImage(decryptString(27954, -962))).addElement(element);
    td.setClass(decryptString(27975, 17496));
    if (noWrap) {
      td.setNoWrap(true);
    }
    tr.addElement(td);
  }

  public final Table wrapTextInTable(final String text) {
    return wrapInTable(new StringElement(text));
  }

  public final Input createCancelInput() {
    final String buttonName = decryptString(27996, 28368);
    final String buttonLabel = bundle.getString(decryptString(27977, -4714));
    final Input input = FormFields.button(buttonName, buttonLabel);
    input.setOnClick(decryptString(27941, 12670));
    return input;
  }

  public final static Input createOnClickInput(final String onclick, final String value) {
    final Input input = FormFields.button(decryptString(27957, 30727), value);
    input.setOnClick(StringEscapeUtils.escapeHtml4(onclick));
    return input;
  }

  public static Input createNamedInput(final String id, final String onclick,
      final String value) {
    final Input inputValue = createOnClickInput(onclick, value);
    inputValue.setID(id);
    return inputValue;
  }

  public static final Input createInputWithName(final String value,
      final String name, final boolean disabled) {
    final Input input = FormFields.textField("", value);
    if (name != null) {
      input.setName(StringEscapeUtils.escapeHtml4(name));
    }
    if (disabled) {
      input.setDisabled(true);
    }
    return input;
  }

  public final static Input createInput(final String value, final String name) {
    return createInputWithName(value, name, false);
  }

  public final static Input createDefaultInput(final String value) {
    return createInput(value, decryptString(27991, -12637));
  }

  public static final CellWidget createCheckboxField(final String name,
      final boolean xhtml, final boolean disabled, final String label) {

    final CellWidget cellWidget = FormFields.createCheckboxWidget(name, "", xhtml, label);

    cellWidget.getInput().setDisabled(disabled);

    return cellWidget;
  }

  /** A check box of the given name and id with its label. */
  public static final CellWidget createCheckbox(final String name, final String id,
      final boolean checked, final String label) {

    return FormFields.checkbox(id, name, "", checked, label);
  }

  public final static CellWidget createSelectableField(final String name,
      final boolean xhtml, final String label) {

    return createCheckboxField(name, xhtml, false, label);
  }

  public final static CellWidget createField(final String type,
      final String label) {

    return createSelectableField(type, false, label);
  }

  public final static Select createSelect(final Map<?, ?> entryMap,
      final String name, final Object selectedKey) {
    final Select select = new Select(name);

    ViewContext[] contexts = getGuards();
    for (final Entry<?, ?> entry : entryMap.entrySet()) {
      final Option option = new Option();
      option.addElement(String.valueOf(((Entry<?, ?>) (entry)).getValue()));
      option.setTitle(String.valueOf(((Entry<?, ?>) (entry)).getValue()));
      option.setValue(String.valueOf(((Entry<?, ?>) (entry)).getKey()));
      option.addAttribute(decryptString(27979, -30990),
          String.valueOf(((Entry<?, ?>) (entry)).getValue()));
      option.setSelected(ObjectUtils.equals(((Entry<?, ?>) (entry)).getKey(), selectedKey));
      select.addElement(option);

      if (contexts == null) {
        break;
      }
    }

    return select;
  }

  public final static Select createSelectWithEmpty(
      final Map<?, ?> entryMap,
      final String name,
      final String label,
      final String value,
      final Object selectedKey) {
    final Select select = new Select(name);
    select.setID(name);

    ViewContext[] contexts = getGuards();
    select.addElement(createOption(value, label, false));

    for (final Entry<?, ?> entry : entryMap.entrySet()) {
      select.addElement(createOption(String.valueOf(entry.getKey()),
          String.valueOf(entry.getValue()),
          ObjectUtils.equals(entry.getKey(), selectedKey)));

      if (contexts == null) {
        break;
      }
    }

    return select;
  }

  public final static Select createSelectSimple(final Map<?, ?> entryMap,
      final String name) {
    return createSelect(entryMap, name, null);
  }

  public final static Body createBody(final ViewContext context, final String title,
      final Element element) {
    return createBodyWithOptions(context, title, element, false);
  }

  public final static Body createBodyWithOptions(final ViewContext context,
      final String title, final Element element, final boolean decorated) {
    final Body body = new Body();

    ViewContext[] contexts = getGuards();

    Element heading;

    if (decorated) {
      body.setClass(decryptString(27993, -8445));
    }
    final Div div = new Div();
    div.setID(decryptString(27972, 7488));

    if (decorated) {
      heading = createBundleParagraph(context.getBundle());
      div.addElement(heading);
      div.addElement(context.getLayout().getDecoration(context));

      Div div3 = new Div();
      div3.setID(decryptString(27950, 15875));

      if (title != null) {
        heading = new TD(new H2(StringEscapeUtils.escapeHtml4(title)));

        heading = new TR(heading);

        div3.addElement(heading);
      }

      div3.addElement(element);

      div.addElement(div3).addElement(decryptString(27928, 2466));

      if (contexts != null) {
        return body.addElement(div);
      }
    }
    if (title != null) {
      heading = new TD(new H2(StringEscapeUtils.escapeHtml4(title)));

      heading = new TR(heading);

      div.addElement(heading);
    }

    div.addElement(element);

    return body.addElement(div);
  }

  public final static Option createOption(final String value, final String label,
      final boolean selected) {
    final Option option = (new Option(label, value)).addElement(label);
    if (selected) {
      option.setSelected(true);
    }
    return option;
  }

  public final static Option createIndexedOption(final int i,
      final String label, final boolean selected) {
    final Option option = (new Option(label, i)).addElement(label);
    if (selected) {
      option.setSelected(true);
    }
    return option;
  }

  public final static <K> List<Option> createOptions(final String assetType,
      final ResourceBundle resourceBundle, final boolean sortAlphabetically,
      final Map<K, String> map) {

    ViewContext[] contexts = getGuards();

    Map<K, String> options = map;

    if (sortAlphabetically) {
      final Map<K, String> localized = new HashMap<K, String>();
      localized.putAll(map);
      for (final Entry<K, String> entry : localized.entrySet()) {
        final String text = resourceBundle == null ? (String) entry.getValue()
            : resourceBundle.getString(entry.getValue());

        entry.setValue(text);

        if (contexts == null) {
          break;
        }
      }

      @SuppressWarnings({ "rawtypes", "unchecked" })
      final ValueComparator comparator = new ValueComparator(localized);
      final TreeMap<K, String> treemap = new TreeMap<K, String>(comparator);
      treemap.putAll(localized);
      options = treemap;
    }
    final List<Option> list = new ArrayList<Option>();

    for (final Entry<K, String> entry : options.entrySet()) {
      final String text = resourceBundle != null && !sortAlphabetically ? resourceBundle.getString(entry.getValue()) : (String) entry.getValue();
      list.add(((new Option()).setSelected(entry.getKey().toString().equals(assetType))).setValue(entry.getKey().toString()).addElement(text));
      if (contexts == null) {
        break;
      }
    }

    return list;
  }

  public static List<Option> createFilteredOptions(
      final Map<String, String> flexAssetTypeMap, final String assetType,
      final ResourceBundle resourceBundle, final Set<String> allowedKeys) {

    ViewContext[] contexts = getGuards();
    final List<Option> list = new ArrayList<Option>(
        flexAssetTypeMap.size());

    for (final Entry<String, String> entry : flexAssetTypeMap.entrySet()) {
      final String key = entry.getKey();
      if (StringUtils.equalsIgnoreCase(assetType, key) || allowedKeys != null
          && allowedKeys.contains(key)) {
        final String text = resourceBundle == null ? entry.getValue()
            : resourceBundle.getString(entry.getValue());
        list.add((new Option()).setSelected(key.equals(assetType)).setValue(key).addElement(text));
      }
      if (contexts == null) {
        break;
      }
    }
    return list;
  }

  /** The options of the entries (key: value, then the text) but the excluded keys, those of the keys selected. */
  public static List<Option> createOptions(final Map<String, String> entries, final java.util.Collection<String> selected,
      final ResourceBundle resourceBundle, final Set<String> excludedKeys) {
    final Set<String> chosen = selected == null ? java.util.Collections.<String>emptySet() : new java.util.HashSet<String>(selected);
    final List<Option> list = new ArrayList<Option>(entries.size());
    for (final Entry<String, String> entry : entries.entrySet()) {
      if (excludedKeys != null && excludedKeys.contains(entry.getKey())) {
        continue;
      }
      final String text = resourceBundle == null ? entry.getValue() : resourceBundle.getString(entry.getValue());
      list.add(new Option().setSelected(chosen.contains(entry.getKey())).setValue(entry.getKey())
          .addElement(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(text))));
    }
    return list;
  }

  public final static Script createScript(final String code) {
    return HtmlBuffer.createScript(code);
  }

  public final static P wrapInParagraph(final Element element) {
    final P p2 = createParagraph();
    p2.addElement(element);
    return p2;
  }

  public final static P createParagraph() {
    final P p = new P();
    p.setNeedClosingTag(true);
    return p;
  }

  public static P createStyledParagraph(final String text) {
    final P p = createTextParagraph(text);
    p.setClass(decryptString(27973, -25204));
    return p;
  }

  public final static P createTextParagraph(final String text) {
    return wrapInParagraph(new StringElement(text));
  }

  public final static HeaderCell createStyledRow(final String text) {
    final HeaderCell headercell = new HeaderCell(text);
    applyRowStyle(headercell);
    return headercell;
  }

  public final static HeaderCell createStyledElementRow(final Element element) {
    final HeaderCell headercell = new HeaderCell(element);
    applyRowStyle(headercell);
    return headercell;
  }

  private final static void applyRowStyle(final HeaderCell headercell) {
    headercell.setClass(decryptString(27985, -9843));
  }

  public final static TR createRow(final boolean alternate) {
    final TR tr = new TR();
    tr.setClass(rowClass(alternate));
    return tr;
  }

  private final static String rowClass(final boolean alternate) {
    return alternate ? decryptString(27948, -19643) : decryptString(
        27981, -3218);
  }

  public final static TD createCell(final Element element, final boolean alternate) {
    final TD td = new TD(element);
    applyCellClass(td, alternate);
    return td;
  }

  public final static void applyCellClass(final TD td, final boolean alternate) {
    td.setClass(rowClass(alternate));
  }

  public final static CellWidget createCustomField(final String name,
      final String value, final boolean checked, final String label) {
    return FormFields.createCheckboxWidget(name, value, checked, label);
  }

  public final static Element createTitle(final String text) {
    return createClassSpan(decryptString(27923, 23610), text);
  }

  public final static Element createHint(final String text) {
    return createClassSpan(decryptString(27999, -11449), text);
  }

  private final static Element createClassSpan(final String cssClass, final String text) {
    return new Span(text).setClass(cssClass);
  }

  public final static Element createFormFromParams(final UrlBuilder urlBuilder,
      final String submitLabel) {
    final Form form = new Form(urlBuilder.url, decryptString(27960, 1844));

    ViewContext[] contexts = getGuards();

    for (final Entry<String, String[]> entry : urlBuilder.getParameters().entrySet()) {
      final String[] values = entry.getValue();
      for (final String value : values) {
        form.addElement(FormFields.createHiddenInput(entry.getKey(), value));

        if (contexts == null) {
          break;
        }
      }

      if (contexts == null) {
        break;
      }

    }

    form.addElement(createInput(submitLabel, decryptString(27933, 9282)));

    return form;
  }

  public final static Element createFormForUrl(final String url, final String submitLabel) {
    return createFormFromParams(UrlBuilder.parse(url), submitLabel);
  }

  public final static Input createOkInput(final ResourceBundle resourceBundle) {
    return createInput(resourceBundle.getString(decryptString(27974,
        17723)), decryptString(27965, -635));
  }

  public final Element createByList(
      final List<LocalizedMessage> importFileExceptions) {
    return createByList(importFileExceptions.toArray(new LocalizedMessage[importFileExceptions.size()]));
  }

  public final Element createByList(final LocalizedMessage... assetLabels) {
    return createLocalizedList(bundle, assetLabels);
  }

  public final static Element createLocalizedList(
      final ResourceBundle resourceBundle,
      final LocalizedMessage... assetLabels) {
    final UL ul = new UL();

    ViewContext[] contexts = getGuards();

    ul.setClass(decryptString(27923, 23610));

    for (final LocalizedMessage assetLabel : assetLabels) {
      ul.addElement(new LI(assetLabel.localize(resourceBundle.getLocale())));
      if (contexts == null) {
        break;
      }
    }

    return ul;
  }

  public final Element createCheckboxRow(final boolean disabled) {
    return new Div().addElement(createInputWithName(bundle.getString(decryptString(
        27976, 849)), decryptString(27946, -7650), disabled));
  }

  public final static Input createLocaleLabelInput(final Locale locale) {
    return createInput(Messages.getMessage(decryptString(27997, -5248), locale), decryptString(27994, -3967));
  }

  public final static Element wrapInDiv(final Element element) {
    final Div div = createDiv();
    div.addElement(element);
    return div;
  }

  public final static Div createDiv() {
    final Div div = new Div();
    div.setClass(decryptString(27921, -7562));
    return div;
  }

  public final Element createLocalizedText(final String url) {
    return createFormForUrl(url, bundle.getString(decryptString(27911, 3993)));
  }

  public final static Link createStylesheetLink(final String file) {
    final Link link = new Link();
    link.setHref(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(file)));
    link.setRel(decryptString(27934, -5933));
    link.setType(decryptString(27978, 1086));
    return link;
  }

  public final Link createLocalStylesheet(final String path) {
    final Link link = new Link();
    link.setHref(contextPath + StringUtils.defaultString(path));
    link.setRel(decryptString(27934, -5933));
    link.setType(decryptString(27978, 1086));
    return link;
  }

  public final static IMG createImage(final ViewContext context, final String title,
      final String uri) {
    final IMG img = new IMG();
    img.setAlt(context.getBundle().getString(decryptString(27982, -30457)));
    img.setClass(decryptString(27904, 28902));
    img.setTitle(title);
    img.setSrc(UserImages.imageSource(context, uri));
    return img;
  }

  public final static ColumnCell createIconImage(final String alt, final String src) {
    return createSizedImage(alt, src, null, null);
  }

  public final static ColumnCell createSizedImage(final String alt,
      final String src, final String width, final String height) {
    final ColumnCell columncell = new ColumnCell(src, alt);
    if (width != null) {
      columncell.setWidth(width);
    }
    if (height != null) {
      columncell.setHeight(height);
    }
    columncell.setClass(decryptString(27942, 26574));
    return columncell;
  }

  public final HeaderCell createSortLink(final String title, final String order,
      final ResourceBundle resourceBundle) {
    return createSortLinkWithFlag(title, order, true, resourceBundle);
  }

  public final HeaderCell createSortLinkWithFlag(final String title,
      final String order, final boolean useTable, final ResourceBundle resourceBundle) {

    return createSortableHeader(title, order, true, resourceBundle, false);
  }

  public final HeaderCell createSortableHeader(final String title,
      final String order, final boolean useTable, final ResourceBundle help,
      boolean link) {

    ViewContext[] contexts = getGuards();

    HeaderCell headercell;
    if (config.getDisplaySettings().isSortingEnabled() && !editable) {
      final org.apache.ecs.html.A a = createAnchorFull(title, order, useTable, help, link);

      headercell = new HeaderCell(a);

      ariaSort: {
        if (order != null) {

          if (order.equalsIgnoreCase(decryptString(27984, -11980))) {

            headercell.addAttribute(decryptString(27919, 15212),
                ColumnSorting.ASC.getAriaSort());

            if (contexts != null) {
              break ariaSort;
            }
          }

          if (order.equalsIgnoreCase(decryptString(27971, 2090))) {

            headercell.addAttribute(decryptString(27919, 15212),
                ColumnSorting.DESC.getAriaSort());

            if (contexts == null) {
              headercell.addAttribute(decryptString(27919, 15212),
                  ColumnSorting.SORTABLE.getAriaSort());
            }

          }
        } else {
          headercell.addAttribute(decryptString(27919, 15212),
              ColumnSorting.SORTABLE.getAriaSort());

        }
      }

      if (contexts != null) {
        headercell.addClass(decryptString(27962, 20125));

        return headercell;
      }
    }

    headercell = new HeaderCell(title);

    headercell.addClass(decryptString(27962, 20125));

    return headercell;
  }

  public final org.apache.ecs.html.A createAnchor(final String title,
      final String order, final ResourceBundle resourceBundle) {

    return createAnchorWithFlag(title, order, true, resourceBundle);
  }

  public final org.apache.ecs.html.A createAnchorWithFlag(final String title,
      final String order, final boolean useTable, final ResourceBundle help) {

    return createAnchorFull(title, order, useTable, help, false);
  }

  public final org.apache.ecs.html.A createAnchorFull(final String title,
      final String order, final boolean useTable, final ResourceBundle help,
      final boolean link) {

    ViewContext[] contexts = getGuards();
    final org.apache.ecs.html.A a = new org.apache.ecs.html.A("");

    onClick: {
      if (order != null) {

        if (order.equalsIgnoreCase(decryptString(27984, -11980))) {
          a.setOnClick(decryptString(27924, -22450)
              + layout.decoratePath(request, decryptString(27910, 29139))
              + decryptString(27943, 858));

          if (contexts != null) {
            break onClick;
          }
        }

        if (order.equalsIgnoreCase(decryptString(27971, 2090))) {
          a.setOnClick(decryptString(27924, -22450)
              + layout.decoratePath(request, decryptString(27970, 28765))
              + decryptString(27943, 858));

          if (contexts != null) {
            break onClick;
          }
        }

        a.setOnClick(decryptString(27924, -22450)
            + layout.decoratePath(request, decryptString(27915, -21883))
            + decryptString(27943, 858));

        if (contexts != null) {
          break onClick;
        }
      }

      a.setOnClick(decryptString(27924, -22450)
          + layout.decoratePath(request, decryptString(27915, -21883))
          + decryptString(27943, 858));
    }

    if (!Validate.isBlank(title)) {
      decorateAnchor(a, title, order, help, link);
    }

    if (link) {
      a.setClass(decryptString(27986, 28873));
    }

    return a;
  }

  private final void decorateAnchor(final MultiPartElement a,
      final String title, final String order, final ResourceBundle resourceBundle,
      final boolean showHelpText) {
    a.addElementToRegistry(createSortIcon(order));
    a.addElementToRegistry(title);
    if (resourceBundle != null) {
      if (showHelpText) {
        a.addElementToRegistry(createHelpText(title));
      }
      a.addAttribute(decryptString(27955, 14222), title);
      a.addAttribute(decryptString(27966, 6609),
          decryptString(27996, 28368));
      a.addAttribute(decryptString(27980, -10255),
          decryptString(27907, 6098));
    }
  }

  private final Element createSortIcon(final String order) {
    final Span span = new Span();
    span.setClass(decryptString(27929, -9096));
    span.addElement(decryptString(27983, -24253));
    span.addElement(createIcon(resolveSortIconPath(order)));
    return span;
  }

  private final Element createHelpText(final String title) {
    final Span span = new Span();
    span.setClass(decryptString(27926, 9922));
    span.addElement(MessageFormat.format(
        bundle.getString(decryptString(27914, 9732)), title));
    return span;
  }

  private final static String resolveSortIconPath(final String order) {
    if (decryptString(27984, -11980).equalsIgnoreCase(order)) {
      return decryptString(27910, 29139);
    } else if (decryptString(27971, 2090).equalsIgnoreCase(order)) {
      return decryptString(27970, 28765);
    } else {
      return decryptString(27915, -21883);
    }
  }

  private final Element createIcon(final String path) {
    final ColumnCell columnCell = new ColumnCell(
        layout.decoratePath(request, path) + path, 0, decryptString(27967, -22939));

    columnCell.setWidth(9);
    columnCell.setHeight(18);
    return columnCell;
  }

  public final static TR createKeyValueRow(final String label, final String value) {
    return createSpannedRow(label, value, 1);
  }

  public final static TR createSpannedRow(final String label, final String value,
      final int i) {
    final TR tr = createRow(false);
    TD td = new TD(label);
    tr.addElement(td);
    td = new TD(StringUtils.defaultString(value));
    td.setColSpan(i);
    tr.addElement(td);
    return tr;
  }

  public final static TR createListRow(final String label, final String[] as) {
    return createSpannedListRow(label, as, 1);
  }

  /**
   * Creates a table row with a label and the given values.
   *
   * @param label
   *            the label
   * @param strings
   *            the strings
   * @param colSpan
   *            the col span
   * @return the tr
   */
  public final static TR createSpannedListRow(final String label,
      final String[] strings, final int colSpan) {
    final StringBuilder stringBuilder = new StringBuilder(100);

    ViewContext[] contexts = getGuards();

    if (strings == null || strings.length == 0) {
      stringBuilder.append(" ");

      if (contexts != null) {

        return createSpannedRow(label,
            stringBuilder.toString(), colSpan);

      }
    }

    for (final String value : strings) {
      if (value != null && value.length() > 0) {
        stringBuilder.append(decryptString(27906, 5898));
        stringBuilder.append(value);
        stringBuilder.append(decryptString(27968, -31241));
      }

      if (contexts == null) {
        break;
      }
    }

    return createSpannedRow(label, stringBuilder.toString(), colSpan);
  }

  public final Input createRefreshInput() {
    final String buttonName = decryptString(27938, 18785);

    final String buttonLabel = bundle.getString(decryptString(27936, -17549));

    final Input input = FormFields.button(buttonName, buttonLabel);

    input.setOnClick(decryptString(27908, -3854));

    return input;

  }

  public final static Table createTable() {
    final Table table = new Table();
    table.setClass(decryptString(27937, -20946));
    return table;
  }

  /**
   * @deprecated
   */
  @Deprecated
  public final static ColumnCell createPlainImage(final String src) {
    return createIconImage(null, src);
  }

  public final String getContextPath() {
    return contextPath;
  }

  public final static Link createLinkStyle(final String basePath) {
    return LinkWrapper.wrap(createStylesheetLink(basePath + decryptString(27952, 26465) + decryptString(27963, 25660)));
  }

  public final Link createDefaultLink() {
    return createLink(false);
  }

  public final Link createLink(final boolean withContextPath) {
    if (withContextPath) {
      return LinkWrapper.wrap(createStylesheetLink(contextPath
          + info.getThemePath() + decryptString(27922, -20413)));
    }
    return LinkWrapper.wrap(createStylesheetLink(info.getThemePath() + decryptString(
        27922, -20413)));
  }

  public final Link createHomeLink() {
    return createStylesheetLink(info.getThemePath() + decryptString(27969, -10240));
  }

  public final Link createLogoutLink() {
    return createSessionLink(info.getResourcePath());
  }

  public static Link createSessionLink(final String basePath) {
    return createStylesheetLink(basePath + decryptString(27952, 26465) + decryptString(27961, 32347));
  }

  public final boolean isEditable() {
    return editable;
  }

  public void setEditable(final boolean canEdit) {
    editable = canEdit;
  }

  public final boolean isVisible() {
    return visible;
  }

  public final void setVisible(final boolean shown) {
    visible = shown;
  }

  public static TD createSpannedCell(final int i, final Element element) {
    final TD td = new TD(element);
    td.setColSpan(i);
    return td;
  }

  public static Input createCheckboxInput(final String name,
      final boolean checked) {
    final Input input = new Input(decryptString(27913, -21028), name, Boolean.toString(true));
    input.setChecked(checked);
    return input;
  }

  public static View createGroup(final String name,
      final Iterable<Element> iterable) {
    return new ElementGroupView(name, iterable);
  }

  public static Element createFormWith(final String action, final String method,
      final Element... elements) {
    final Form form = new Form(action, method);

    ViewContext[] contexts = getGuards();
    for (final Element element : elements) {
      form.addElement(element);

      if (contexts == null) {
        break;
      }
    }

    return form;

  }

  public static Label createLabel(final Element... elements) {
    final Label label = new Label();

    ViewContext[] contexts = getGuards();

    for (final Element element : elements) {
      label.addElement(element);
      if (contexts == null) {
        break;
      }
    }
    return label;
  }

  public final static LI createListItem(final Element... elements) {
    final LI li = new LI();

    ViewContext[] contexts = getGuards();

    for (final Element element : elements) {
      li.addElement(element);
      if (contexts == null) {
        break;
      }
    }
    return li;
  }

  public static Body createBodyFrom(final Element... elements) {
    return createBodyFromIterable(Arrays.asList(elements));
  }

  public static Body createBodyFromIterable(
      final Iterable<Element> iterable) {
    final Body body = new Body();

    ViewContext[] contexts = getGuards();

    for (final Element element : iterable) {
      body.addElement(element);
      if (contexts == null) {
        break;
      }
    }

    return body;
  }

  public static UL createUnorderedList(final Iterable<LI> iterable) {
    return new UL(Iterables.toArray(iterable, LI.class));
  }

  public static org.apache.ecs.html.A createAnchorTarget(final String href,
      final String target, final String text) {
    return new org.apache.ecs.html.A(href, text).setTarget(target);
  }

  public final static Element createClearedElement(
      final Callback<StringBuilder> builderConsumer) {
    final StringBuilder stringBuilder = new StringBuilder();
    builderConsumer.call(stringBuilder);
    return new ClearElement(stringBuilder.toString());
  }

  public final Element createBundleRow(final boolean disabled) {
    return createBundleInput(bundle, disabled);
  }

  public final static Element createBundleInput(
      final ResourceBundle resourceBundle, final boolean disabled) {
    return (new Div()).addElement(createInputWithName(resourceBundle.getString(decryptString(27976, 849)),
        decryptString(27946, -7650), disabled)).addElement(" ").addElement(createInput(resourceBundle.getString(decryptString(27997, -5248)), decryptString(27994, -3967)));
  }

  public final static Document createDocument(final Html html) {
    final Doctype doctype = new Doctype.Html401Transitional();
    return createDocumentWith(doctype, html);
  }

  public static Document createDocumentWith(final Doctype doctype,
      final Html html) {
    return (new Document()).setDoctype(doctype).setHtml(html);
  }

  public final static Element createTableRow(final Element[] elements) {

    ViewContext[] contexts = getGuards();

    final TR tr = new TR();

    for (final Element element : elements) {
      tr.addElement(new TD(element));
      if (contexts == null) {
        break;
      }
    }

    final Table table = new Table();
    table.addElement(tr);
    table.setClass(decryptString(27921, -7562));
    final Div div = (new Div()).addElement(table);
    div.setClass(decryptString(27921, -7562));
    return div;
  }

  public final static Element createLocaleSection(final Locale locale) {
    final Div div = new Div();
    div.addElement(createInput(Messages.getMessage(decryptString(
        27974, 17723), locale), decryptString(27965, -635)));
    div.addElement(createLocaleCheckbox(locale, false));
    div.setClass(decryptString(27921, -7562));
    return div;
  }

  public final static Element createLocaleField(final Locale locale,
      final boolean disabled, final String s) {
    final Div div = new Div();
    div.addElement(FormFields.createSubmitWithOnClick(decryptString(27965, -635),
        Messages.getMessage(decryptString(27974, 17723), locale),
        (new StringBuilder(decryptString(27949, -7136)))
            .append(s).append("").toString()));
    div.addElement(createLocaleCheckbox(locale, disabled));
    div.setClass(decryptString(27921, -7562));
    return div;
  }

  public final static Input createBundleCheckbox(
      final ResourceBundle resourceBundle, final boolean disabled) {
    return createInputWithName(resourceBundle.getString(decryptString(27959, 7807)),
        decryptString(27927, 10384), disabled);
  }

  public final static Input createHiddenInput(final String name, final String value) {
    return new Input(decryptString(27939, 18652), name, value);
  }

  public final static Input createInputOfType(final String type) {
    return new Input(decryptString(27958, -26781), type);
  }

  public final static Input createLocaleOkInput(final Locale locale) {
    return createInput(Messages.getMessage(decryptString(27974, 17723), locale), decryptString(27965, -635));
  }

  private final static Input createLocaleCheckbox(final Locale locale,
      final boolean disabled) {
    return createInputWithName(
        Messages.getMessage(decryptString(27959, 7807), locale),
        decryptString(27990, -8980), disabled);
  }

  public final static Input createLocaleCheckboxDefault(final Locale locale) {
    return createLocaleCheckbox(locale, false);
  }

  public final static Element createTableFromRows(
      final Iterable<String> headers,
      final Iterable<? extends Iterable<String>> rows) {
    final Table table = new Table();

    ViewContext[] contexts = getGuards();

    table.addElement(createHeaderRow(headers));

    boolean alternate = false;

    for (final Iterable<String> row : rows) {
      table.addElement(createStripedRow(row, alternate));
      alternate = !alternate;
      if (contexts == null) {
        break;
      }
    }
    return table;
  }

  private final static TR createStripedRow(final Iterable<String> iterable,
      final boolean alternate) {
    final TR tr = createRow(alternate);

    ViewContext[] contexts = getGuards();

    for (final String cell : iterable) {
      tr.addElement(new TD(cell));
      if (contexts == null) {
        break;
      }
    }
    return tr;
  }

  private final static TR createHeaderRow(final Iterable<String> iterable) {
    final TR tr = new TR();

    ViewContext[] contexts = getGuards();

    for (final String header : iterable) {
      tr.addElement(new TH(header));
      if (contexts == null) {
        break;
      }
    }
    return tr;
  }

  public final static Element createLocaleHeading(final Locale locale) {
    return createInput(Messages.getMessage(decryptString(27911,
        3993), locale), decryptString(27909, -10747));
  }

  public static Doctype createDoctype() {
    return new DefaultDoctype();
  }

  public static Meta createMeta(final SiteInfo location) {
    return createMetaTag(location.getSiteName());
  }

  public static Meta createMetaTag(final String siteName) {
    final Meta meta = new Meta();
    meta.addAttribute(decryptString(27944, -12746), decryptString(27953, -10889));
    meta.addAttribute(decryptString(27920, -23046), decryptString(27930, -24525) + siteName);
    return meta;
  }

  public static P createBundleParagraph(
      final ResourceBundle resourceBundle) {
    final String href = decryptString(27987, -16862);
    final String text = resourceBundle.getString(decryptString(27998, 21598));
    final org.apache.ecs.html.A a = new org.apache.ecs.html.A(href, text);
    a.setID(decryptString(27956, -20542));
    final P p = wrapInParagraph(a);
    p.setID(decryptString(27935, 20405));
    return p;
  }

  public static P createLinkParagraph(
      final ResourceBundle resourceBundle, final String s) {
    final org.apache.ecs.html.A a = new org.apache.ecs.html.A("", "");
    a.addAttribute(decryptString(27947, 387), s);
    final P p = wrapInParagraph(a);
    p.setID(decryptString(27935, 20405));
    return p;
  }

  public static Span createSpan(final String text) {
    final Span span = new Span(text);
    span.setClass(decryptString(27931, 17796));
    return span;
  }

  public static Span createBundleSpan(
      final ResourceBundle resourceBundle) {
    return createSpan(resourceBundle.getString(decryptString(27992,
        4189)));
  }

  public static Meta createDefaultMeta() {
    final Meta meta = new Meta();
    meta.setName(decryptString(27964, -1895));
    meta.setContent(decryptString(27951, -17147));
    return meta;
  }

  public static void setGuards(ViewContext[] viewcontext) {
    HtmlHelper.guards = viewcontext;
  }

  public static ViewContext[] getGuards() {
    return HtmlHelper.guards;
  }

  // Decodes the table entry selected by the seed once and caches it.
  private static String decryptString(int seed, int mask) {
    int    idx = (seed ^ 0x6d0b) & 0xFFFF;
    char[] data;

    if (decryptedStrings[idx] == null) {
      data = encryptedStrings[idx].toCharArray();

      int m1;
      switch (data[0] & 0xFF) {
        case 0:
          m1 = 185;
          break;
        case 1:
          m1 = 141;
          break;
        case 2:
          m1 = 117;
          break;
        case 3:
          m1 = 241;
          break;
        case 4:
          m1 = 43;
          break;
        case 5:
          m1 = 130;
          break;
        case 6:
          m1 = 204;
          break;
        case 7:
          m1 = 92;
          break;
        case 8:
          m1 = 129;
          break;
        case 9:
          m1 = 52;
          break;
        case 10:
          m1 = 14;
          break;
        case 11:
          m1 = 30;
          break;
        case 12:
          m1 = 235;
          break;
        case 13:
          m1 = 7;
          break;
        case 14:
          m1 = 240;
          break;
        case 15:
          m1 = 251;
          break;
        case 16:
          m1 = 113;
          break;
        case 17:
          m1 = 35;
          break;
        case 18:
          m1 = 250;
          break;
        case 19:
          m1 = 111;
          break;
        case 20:
          m1 = 42;
          break;
        case 21:
          m1 = 237;
          break;
        case 22:
          m1 = 147;
          break;
        case 23:
          m1 = 137;
          break;
        case 24:
          m1 = 199;
          break;
        case 25:
          m1 = 6;
          break;
        case 26:
          m1 = 114;
          break;
        case 27:
          m1 = 120;
          break;
        case 28:
          m1 = 34;
          break;
        case 29:
          m1 = 197;
          break;
        case 30:
          m1 = 215;
          break;
        case 31:
          m1 = 25;
          break;
        case 32:
          m1 = 190;
          break;
        case 33:
          m1 = 122;
          break;
        case 34:
          m1 = 75;
          break;
        case 35:
          m1 = 79;
          break;
        case 36:
          m1 = 173;
          break;
        case 37:
          m1 = 83;
          break;
        case 38:
          m1 = 160;
          break;
        case 39:
          m1 = 59;
          break;
        case 40:
          m1 = 218;
          break;
        case 41:
          m1 = 171;
          break;
        case 42:
          m1 = 10;
          break;
        case 43:
          m1 = 15;
          break;
        case 44:
          m1 = 88;
          break;
        case 45:
          m1 = 99;
          break;
        case 46:
          m1 = 27;
          break;
        case 47:
          m1 = 0;
          break;
        case 48:
          m1 = 108;
          break;
        case 49:
          m1 = 255;
          break;
        case 50:
          m1 = 65;
          break;
        case 51:
          m1 = 66;
          break;
        case 52:
          m1 = 17;
          break;
        case 53:
          m1 = 209;
          break;
        case 54:
          m1 = 64;
          break;
        case 55:
          m1 = 178;
          break;
        case 56:
          m1 = 189;
          break;
        case 57:
          m1 = 236;
          break;
        case 58:
          m1 = 105;
          break;
        case 59:
          m1 = 151;
          break;
        case 60:
          m1 = 121;
          break;
        case 61:
          m1 = 183;
          break;
        case 62:
          m1 = 62;
          break;
        case 63:
          m1 = 177;
          break;
        case 64:
          m1 = 226;
          break;
        case 65:
          m1 = 97;
          break;
        case 66:
          m1 = 163;
          break;
        case 67:
          m1 = 101;
          break;
        case 68:
          m1 = 54;
          break;
        case 69:
          m1 = 38;
          break;
        case 70:
          m1 = 242;
          break;
        case 71:
          m1 = 84;
          break;
        case 72:
          m1 = 29;
          break;
        case 73:
          m1 = 90;
          break;
        case 74:
          m1 = 50;
          break;
        case 75:
          m1 = 41;
          break;
        case 76:
          m1 = 85;
          break;
        case 77:
          m1 = 98;
          break;
        case 78:
          m1 = 63;
          break;
        case 79:
          m1 = 19;
          break;
        case 80:
          m1 = 207;
          break;
        case 81:
          m1 = 82;
          break;
        case 82:
          m1 = 149;
          break;
        case 83:
          m1 = 124;
          break;
        case 84:
          m1 = 40;
          break;
        case 85:
          m1 = 55;
          break;
        case 86:
          m1 = 210;
          break;
        case 87:
          m1 = 239;
          break;
        case 88:
          m1 = 206;
          break;
        case 89:
          m1 = 48;
          break;
        case 90:
          m1 = 39;
          break;
        case 91:
          m1 = 233;
          break;
        case 92:
          m1 = 211;
          break;
        case 93:
          m1 = 9;
          break;
        case 94:
          m1 = 198;
          break;
        case 95:
          m1 = 49;
          break;
        case 96:
          m1 = 182;
          break;
        case 97:
          m1 = 109;
          break;
        case 98:
          m1 = 1;
          break;
        case 99:
          m1 = 159;
          break;
        case 100:
          m1 = 139;
          break;
        case 101:
          m1 = 128;
          break;
        case 102:
          m1 = 60;
          break;
        case 103:
          m1 = 244;
          break;
        case 104:
          m1 = 23;
          break;
        case 105:
          m1 = 70;
          break;
        case 106:
          m1 = 100;
          break;
        case 107:
          m1 = 4;
          break;
        case 108:
          m1 = 53;
          break;
        case 109:
          m1 = 28;
          break;
        case 110:
          m1 = 175;
          break;
        case 111:
          m1 = 20;
          break;
        case 112:
          m1 = 91;
          break;
        case 113:
          m1 = 192;
          break;
        case 114:
          m1 = 61;
          break;
        case 115:
          m1 = 238;
          break;
        case 116:
          m1 = 134;
          break;
        case 117:
          m1 = 205;
          break;
        case 118:
          m1 = 243;
          break;
        case 119:
          m1 = 230;
          break;
        case 120:
          m1 = 21;
          break;
        case 121:
          m1 = 71;
          break;
        case 122:
          m1 = 96;
          break;
        case 123:
          m1 = 33;
          break;
        case 124:
          m1 = 155;
          break;
        case 125:
          m1 = 144;
          break;
        case 126:
          m1 = 201;
          break;
        case 127:
          m1 = 115;
          break;
        case 128:
          m1 = 196;
          break;
        case 129:
          m1 = 184;
          break;
        case 130:
          m1 = 24;
          break;
        case 131:
          m1 = 227;
          break;
        case 132:
          m1 = 81;
          break;
        case 133:
          m1 = 103;
          break;
        case 134:
          m1 = 8;
          break;
        case 135:
          m1 = 58;
          break;
        case 136:
          m1 = 224;
          break;
        case 137:
          m1 = 174;
          break;
        case 138:
          m1 = 152;
          break;
        case 139:
          m1 = 188;
          break;
        case 140:
          m1 = 153;
          break;
        case 141:
          m1 = 89;
          break;
        case 142:
          m1 = 164;
          break;
        case 143:
          m1 = 112;
          break;
        case 144:
          m1 = 3;
          break;
        case 145:
          m1 = 78;
          break;
        case 146:
          m1 = 169;
          break;
        case 147:
          m1 = 74;
          break;
        case 148:
          m1 = 118;
          break;
        case 149:
          m1 = 219;
          break;
        case 150:
          m1 = 249;
          break;
        case 151:
          m1 = 37;
          break;
        case 152:
          m1 = 13;
          break;
        case 153:
          m1 = 86;
          break;
        case 154:
          m1 = 22;
          break;
        case 155:
          m1 = 102;
          break;
        case 156:
          m1 = 76;
          break;
        case 157:
          m1 = 246;
          break;
        case 158:
          m1 = 136;
          break;
        case 159:
          m1 = 166;
          break;
        case 160:
          m1 = 67;
          break;
        case 161:
          m1 = 176;
          break;
        case 162:
          m1 = 179;
          break;
        case 163:
          m1 = 72;
          break;
        case 164:
          m1 = 135;
          break;
        case 165:
          m1 = 116;
          break;
        case 166:
          m1 = 148;
          break;
        case 167:
          m1 = 131;
          break;
        case 168:
          m1 = 142;
          break;
        case 169:
          m1 = 69;
          break;
        case 170:
          m1 = 138;
          break;
        case 171:
          m1 = 80;
          break;
        case 172:
          m1 = 126;
          break;
        case 173:
          m1 = 106;
          break;
        case 174:
          m1 = 47;
          break;
        case 175:
          m1 = 191;
          break;
        case 176:
          m1 = 254;
          break;
        case 177:
          m1 = 127;
          break;
        case 178:
          m1 = 123;
          break;
        case 179:
          m1 = 12;
          break;
        case 180:
          m1 = 110;
          break;
        case 181:
          m1 = 107;
          break;
        case 182:
          m1 = 221;
          break;
        case 183:
          m1 = 212;
          break;
        case 184:
          m1 = 125;
          break;
        case 185:
          m1 = 150;
          break;
        case 186:
          m1 = 223;
          break;
        case 187:
          m1 = 252;
          break;
        case 188:
          m1 = 167;
          break;
        case 189:
          m1 = 180;
          break;
        case 190:
          m1 = 195;
          break;
        case 191:
          m1 = 18;
          break;
        case 192:
          m1 = 68;
          break;
        case 193:
          m1 = 133;
          break;
        case 194:
          m1 = 26;
          break;
        case 195:
          m1 = 32;
          break;
        case 196:
          m1 = 247;
          break;
        case 197:
          m1 = 232;
          break;
        case 198:
          m1 = 253;
          break;
        case 199:
          m1 = 202;
          break;
        case 200:
          m1 = 165;
          break;
        case 201:
          m1 = 228;
          break;
        case 202:
          m1 = 187;
          break;
        case 203:
          m1 = 157;
          break;
        case 204:
          m1 = 46;
          break;
        case 205:
          m1 = 77;
          break;
        case 206:
          m1 = 245;
          break;
        case 207:
          m1 = 225;
          break;
        case 208:
          m1 = 200;
          break;
        case 209:
          m1 = 73;
          break;
        case 210:
          m1 = 143;
          break;
        case 211:
          m1 = 203;
          break;
        case 212:
          m1 = 51;
          break;
        case 213:
          m1 = 132;
          break;
        case 214:
          m1 = 217;
          break;
        case 215:
          m1 = 31;
          break;
        case 216:
          m1 = 170;
          break;
        case 217:
          m1 = 145;
          break;
        case 218:
          m1 = 222;
          break;
        case 219:
          m1 = 220;
          break;
        case 220:
          m1 = 140;
          break;
        case 221:
          m1 = 161;
          break;
        case 222:
          m1 = 56;
          break;
        case 223:
          m1 = 104;
          break;
        case 224:
          m1 = 234;
          break;
        case 225:
          m1 = 87;
          break;
        case 226:
          m1 = 172;
          break;
        case 227:
          m1 = 181;
          break;
        case 228:
          m1 = 194;
          break;
        case 229:
          m1 = 119;
          break;
        case 230:
          m1 = 193;
          break;
        case 231:
          m1 = 94;
          break;
        case 232:
          m1 = 16;
          break;
        case 233:
          m1 = 156;
          break;
        case 234:
          m1 = 36;
          break;
        case 235:
          m1 = 11;
          break;
        case 236:
          m1 = 95;
          break;
        case 237:
          m1 = 216;
          break;
        case 238:
          m1 = 229;
          break;
        case 239:
          m1 = 186;
          break;
        case 240:
          m1 = 231;
          break;
        case 241:
          m1 = 158;
          break;
        case 242:
          m1 = 208;
          break;
        case 243:
          m1 = 162;
          break;
        case 244:
          m1 = 93;
          break;
        case 245:
          m1 = 154;
          break;
        case 246:
          m1 = 248;
          break;
        case 247:
          m1 = 213;
          break;
        case 248:
          m1 = 168;
          break;
        case 249:
          m1 = 5;
          break;
        case 250:
          m1 = 57;
          break;
        case 251:
          m1 = 45;
          break;
        case 252:
          m1 = 146;
          break;
        case 253:
          m1 = 2;
          break;
        case 254:
          m1 = 214;
          break;
        default:
          m1 = 44;
          break;
      }
      int m2 = m1;
      int lo = (mask & 0xFF) - m2;

      if (lo < 0) {

        lo += 256;
      }

      int hi = ((mask & 0xFFFF) >>> 8) - m2;

      if (hi < 0) {

        hi += 256;
      }

      for (int pos = 0; pos < data.length; pos++) {

        if (pos % 2 == 0) {

          data[pos] = (char) (data[pos] ^ lo);
          lo = ((lo >>> 3 | lo << 5) ^ data[pos]) & 0xFF;

        } else {

          data[pos] = (char) (data[pos] ^ hi);
          hi = ((hi >>> 3 | hi << 5) ^ data[pos]) & 0xFF;
        }
      }

      decryptedStrings[idx] = (new String(data)).intern();
    }

    return decryptedStrings[idx];
  }

  /** An empty paragraph, for the caller to fill. */
  public static P paragraph() {
    return new P();
  }

  /** A push button with the given label that runs the given script when clicked. */
  public static Input button(final String onclick, final String label) {
    final Input button = new Input(Input.BUTTON, "", label);
    button.setOnClick(onclick);
    return button;
  }
}
