package com.lorlator.view.catalogpage;

import com.google.common.collect.Ordering;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.appl.listing.CatalogRow;
import com.lorlator.appl.user.User;
import com.lorlator.core.UserSession;
import com.lorlator.format.Formatter;
import com.lorlator.net.NameValuePair;
import com.lorlator.net.UrlBuilder;
import com.lorlator.forms.SelectForm;
import com.lorlator.util.HtmlBuffer;
import com.lorlator.util.FormFields;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.BasePage2;
import com.lorlator.view.ViewContext;
import com.lorlator.view.widget.ColumnCell;
import com.lorlator.view.catalogviewer.CourseLinks;
import com.lorlator.view.util.ButtonState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.H3;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

public final class CatalogTreePage extends BasePage2
{
   private static final int    maxDecodedLength = 200;
   private static final String logoWidth;

   private static final String pageText;
   private static final String logoHeight;
   private static final String layoutText;
   private static final String trailText;
   private static final String leadText;

   private final Collection<CatalogItem> catalogItems;
   private final SelectForm      viewOptions;
   private final String[]                selectedIds;
   private final String                  currentId;
   private final Formatter               formatter;
   private final boolean                 useCheckboxes;
   private final boolean                 showAll;
   private final boolean                 showBanner;
    private final String                  title;
   private final boolean                 hideDefaults;
   private final List<CatalogRow>        entries;
   private final String                  highlightId;
   private final String                  fallbackLogo;
   private final Map<String, String>     extraFields;
   private final String                  filterValue;
   private final String                  searchTerm;
   private       String                  styleFolder;


   public CatalogTreePage(Collection<CatalogItem>  catalogItems,
                          String[]                 selectedIds,
                          String                  currentId,
                          SelectForm       viewOptions,
                          boolean                  showAll,
                          boolean                  showBanner,
                          String                  title,
                          boolean                  hideDefaults,
                          List<CatalogRow>         entries,
                          String                  highlightId,
                          String                  fallbackLogo,
                          Map<String, String>      extraFields,
                          Formatter                dollarFormatter,
                          String                  filterValue,
                          String                  searchTerm)
   {
      super(null, decode(-18151, -24910), decode(-18058, 28833));
      this.catalogItems = catalogItems;
      this.selectedIds  = selectedIds;
      this.currentId    = currentId;
      this.formatter    = dollarFormatter;
      this.useCheckboxes = viewOptions.canEdit();
      this.showAll      = showAll;
      this.showBanner   = showBanner;
      this.hideDefaults = hideDefaults;
      this.title        = title;
      this.entries      = entries;
      this.highlightId      = highlightId;
      this.viewOptions      = viewOptions;
      this.fallbackLogo     = fallbackLogo;
      this.extraFields      = extraFields;
      this.filterValue      = HtmlBuffer.normalize(filterValue);
      this.searchTerm       = searchTerm;
   }


   @Override
   protected final void formatHTMLHeader(final ViewContext viewContext)
   {
      final StringBuilder pageBuffer = viewContext.getPageBuffer();
      HtmlBuffer.beginScript(pageBuffer);

      pageBuffer.append(decode(-18165, 21488));
      pageBuffer.append(decode(-18072, -26931));
      pageBuffer.append(decode(-18056, 18611));
      pageBuffer.append(decode(-18142, 27165) + viewContext.getBaseUrl() + decode(-17963, 23639));

      pageBuffer.append(decode(-18100, 19685));
      pageBuffer.append(decode(-18071, 28913));

      HtmlBuffer.endScript(pageBuffer);
   }


   @Override
   protected final void formatHeading(final ViewContext viewContext)
   {
       viewContext.getPageBuffer().append(getTitle(viewContext));
   }



   @Override
   protected String getTitle(final ViewContext viewContext)
   {
       return Validate.isBlank(title) ? viewContext.getResourceString(decode(-18169, -12077)) : title;
   }



   @Override
   protected final void formatBody(final ViewContext viewContext)
   {
      final StringBuilder pageBuffer = viewContext.getPageBuffer();
      final ResourceBundle bundle    = viewContext.getBundle();

      UserSession session = viewContext.getUserSession();
      final Set<String> expMapIds = session.expandedNodes;
      final String baseUrl = viewContext.getBaseUrl();


       styleFolder = session.getPreferences().getStyleFolder(null);
      pageBuffer.append(decode(-18107, -23684));
      pageBuffer.append(decode(-18049, -21623));


      pageBuffer.append(bundle.getString(decode(-18131, -10897)));

      pageBuffer.append(decode(-18095, 9590));
      if (!hideDefaults) {
         pageBuffer.append(decode(-18154, 25713)).append(bundle.getString(decode(-18073, 2686))).append(decode(-18175, 7213));
      } else {
         pageBuffer.append(decode(-18154, 25713)).append(bundle.getString(decode(-18111, 175))).append(decode(-18175, 7213));
      }



      if (showBanner) {

         pageBuffer.append(decode(-18175, 7213));
         pageBuffer.append(decode(-18085, 12834) +
                           viewContext.getBaseUrl() +
                           decode(-18150, -7578));



          pageBuffer.append(decode(-18101, -14232)).append(StringEscapeUtils.escapeHtml4(currentId));

          if (!Validate.isBlank(filterValue)) {
              pageBuffer.append(decode(-18084, 2624)).append(StringEscapeUtils.escapeHtml4(filterValue));
         }

         if (!Validate.isBlank(searchTerm)) {
             try {
                 pageBuffer.append(decode(-18059, -214));
                 pageBuffer.append(URLEncoder.encode(decode(-18050, 719) + searchTerm + "", decode(-18066, -11977)));
             } catch (UnsupportedEncodingException e) {
                 BaseLogger.getDefaultLogger().debug(e.getMessage());
            }
         }

         if (showAll) {
             pageBuffer.append(decode(-18132, 16901)).append(viewContext.getResourceString(decode(-17968, -6276)));
         } else {
             pageBuffer.append(decode(-18110, 21056)).append(viewContext.getResourceString(decode(-18116, 32043)));
         }
         pageBuffer.append(decode(-18173, -13448));
      }

       FormFields.appendSeparator(pageBuffer);
      pageBuffer.append(decode(-18095, 9590));

      pageBuffer.append(decode(-18154, 25713));


      pageBuffer.append(decode(-18063, -12404) + baseUrl + decode(-18092, 10984));


      pageBuffer.append(FormFields.hiddenInput(decode(-18120, -17335), decode(-18076, 16419)));
      pageBuffer.append(FormFields.hiddenInput(decode(-18139, -9958), ""));
      pageBuffer.append(FormFields.hiddenInput(decode(-18121, -27194), decode(-18050, 719) + searchTerm + ""));
      pageBuffer.append(FormFields.hiddenInput(decode(-18075, 21987), currentId));
      pageBuffer.append(FormFields.hiddenInput(decode(-18068, -30103), filterValue));



       pageBuffer.append(decode(-18153, -16590));

       pageBuffer.append(decode(-18125, 7725));


      final ColumnCell rowSelectCell = new ColumnCell(viewContext.getContextManager().getPaths().getImageBase() + decode(-18161, 16902), 0,
            viewContext.getBundle().getString(decode(-18088, -20716)));

      if (!hideDefaults) {
         appendCatalogRows(viewContext.assignment().orNull(),
               catalogItems, expMapIds, pageBuffer, 0, rowSelectCell);
      } else {
         appendCatalogTreeRows(viewContext, catalogItems, expMapIds, pageBuffer, 0, rowSelectCell);
      }


      pageBuffer.append(decode(-18083, -26105));

      pageBuffer.append(decode(-17962, -7761));



      pageBuffer.append(buildHeaderTable(viewContext));
      pageBuffer.append(decode(-18149, 31608));

      if (!extraFields.isEmpty()) {
         List<String> visibleExtraFieldNames = new ArrayList<String>();

         for (Map.Entry<String, String> entry : extraFields.entrySet()) {
            if (viewOptions.getAllowedIds().contains(entry.getKey())) {
               visibleExtraFieldNames.add(entry.getKey());
            }
         }
         if (!visibleExtraFieldNames.isEmpty()) {
            Collections.sort(visibleExtraFieldNames, new BookingPosition(this));
            pageBuffer.append(decode(-18091, 15081)).append(viewContext.getBundle().getString(decode(-18103, -790)));
            pageBuffer.append(decode(-18138, -8051));
            for (String extraFieldName : visibleExtraFieldNames) {
               pageBuffer.append(decode(-18148, 5081)).append(StringEscapeUtils.escapeHtml4(extraFieldName)).append(decode(-18140, -21368));
               pageBuffer.append(decode(-18065, 4068)).append(StringEscapeUtils.escapeHtml4(extraFields.get(extraFieldName))).append(decode(-18095, 9590));
            }
            pageBuffer.append(decode(-18083, -26105));
         }
      }

       pageBuffer.append(decode(-18080, 12185));

       pageBuffer.append(decode(-18158, -2925));

      if (!hideDefaults) {
         pageBuffer.append(FormFields.submitButton(decode(-18171, 31777), bundle.getString(decode(-18119, -17380))));
         pageBuffer.append(decode(-17965, 17738));
         Input button = FormFields.button(decode(-18159, 27553), bundle.getString(decode(-18126, -29423)));
         button.setOnClick(decode(-18113, 11171));
         pageBuffer.append(button);
      } else if (!viewContext.assignment().isPresent() || viewContext.assignment().get().isActive()) {
         Input button = FormFields.button(decode(-18136, 4787), bundle.getString(decode(-18057, 15338)));
         button.setOnClick(decode(-18113, 11171));
         pageBuffer.append(button);
      }

      pageBuffer.append(decode(-18079, -34));

      pageBuffer.append(decode(-18095, 9590));
      pageBuffer.append(decode(-18146, 15016));
   }


   private final void appendCatalogRows(
           final User student,
           final Collection<CatalogItem> catalogItems,
           final Collection<String> expMapIds,
           StringBuilder buffer,
           int level,
           ColumnCell rowSelectCell) {
      if (catalogItems == null) {
         return;
      }
      List<CatalogItem> catalogItemList =
            Ordering.from(new GuardFlags(this))
                  .sortedCopy(catalogItems);


      for (CatalogItem item : catalogItemList) {
         final String id = item.node.getId();
         buffer.append(decode(-18096, -17131));
         buffer.append(decode(-18060, -26585));
         // check whether this item is preselected
         boolean defaultPar = false;
         if (selectedIds != null) {
            for (String sId : selectedIds) {
               if (sId.equals(id)) {
                  defaultPar = true;
               }
            }
         }
        if(viewOptions.includesAll() ||
		 !id.equals(decode(-18156, 30227))) {
         // add checkbox in de cell
         if (useCheckboxes) {
            buffer.append(FormFields.checkbox(decode(-18053, -14972), id, defaultPar, "").getInput().setDisabled(extraFields.containsKey(id) || !Validate.isBlank(searchTerm) && !searchTerm.equals(item.node.getFilterKey())));
         } else {
            buffer.append(FormFields.labelledCheckbox(decode(-18124, 775)+id, decode(-18053, -14972), id, defaultPar, "").getInput());
         }
        }
         buffer.append(decode(-18087, -8458)).append(id).append(decode(-18114, 20312));


         buffer.append(decode(-18061, 18618));
         for (int i = 0; i < level; i++) {
            final TD cell = new TD().setAlign(decode(-18147, -26104));
            cell.setWidth(decode(-18127, -29097));
            if (i == (level - 1)) {
               cell.addElement(rowSelectCell);
            }
            buffer.append(cell);
         }


         // the width column shrinks as the nesting level grows
         buffer.append(decode(-18112, -2473) + (99 - level) + decode(-18174, 18495));
         String nstringValue = item.node.getName(student);

         if (level == 1) {
            nstringValue = nstringValue.toUpperCase();
         }

         if ((expMapIds.contains(id)) || showAll) {
            buffer.append(FormFields.treeNode(false, nstringValue, decode(-18082, 4400) + id + decode(-18152, -31491), styleFolder));


            appendCatalogRows(student, item.children, expMapIds, buffer, level + 1, rowSelectCell);

         } else {
            buffer.append(FormFields.treeNode(true, nstringValue, decode(-18082, 4400) + id + decode(-18152, -31491), styleFolder));

         }

         buffer.append(decode(-18061, 18618));

         buffer.append(decode(-18097, 16483));
      }
   }



   private final String buildLinkUrl(ViewContext context, String id, String title)
   {
    return decode(-18078, 15269) + context.getBaseUrl()
         + decode(-18145, -14117)
         + viewOptions.getFormId() + decode(-18155, 26673) + id
         + decode(-18109, -26667)
              + (showAll ? "" : "") + decode(-18135, 13850)
              + StringEscapeUtils.escapeHtml4(title) + decode(-17967, 20305);
   }


   private final void appendEntries(ViewContext context, StringBuilder buffer, int level, StringBuilder scripts) {
      if ((entries == null || entries.isEmpty())) {
         // Add filler spaces
         buffer.append(decode(-18096, -17131));
         for (int i = 0; i < level + 1; i++) {
            final TD cell = new TD().setAlign(decode(-18147, -26104));
            cell.setWidth(decode(-18127, -29097));
            buffer.append(cell);
         }

         buffer.append(decode(-18123, -9276)).append(context.getBundle().getString(decode(-18051, 30299))).append(decode(-18097, 16483));
         return;
      }

      int count = 0;
      for (CatalogRow catalog : entries) {
         count++;

         String title = !Validate.isBlank(catalog.subtitle) ? catalog.subtitle : context.getContextManager().getSettings().getBranding().getLogoUrl();
         String description = decode(-18052, 21574) + catalog.rating.getLabel(context.getLocale()) + decode(-18172, 6212) + truncate(catalog.catalog.getDescription());
         String price = StringEscapeUtils.escapeHtml4(formatter.format(catalog.catalog.toReference()));

         appendEntryScripts(scripts, decode(-18144, -12799), title, price, description, count);


         buffer.append(decode(-18096, -17131));
         for (int i = 0; i < level + 1; i++) {
            final TD cell = new TD().setAlign(decode(-18147, -26104));
            cell.setWidth(decode(-18127, -29097));
            buffer.append(cell);
         }

         ColumnCell star = new ColumnCell(catalog.rating.getIcon(context.getContextManager().getPaths().getImageBase()), context.getBundle().getString(decode(-18128, 6872)));
         if (!viewOptions.linksEnabled()) {
            buffer.append(decode(-18123, -9276)).append(price).append(decode(-18095, 9590));
         } else {
            org.apache.ecs.html.A tip = CourseLinks.learningLink(context, catalog.catalog.getLearningId(), price, new ButtonState(context));
            setHoverHighlight(tip, decode(-18144, -12799), decode(-18130, -12915), count);
            buffer.append(decode(-18123, -9276)).append(star).append(" ").append(tip).append(decode(-18095, 9590));
         }
      }
   }


   private final void appendCatalogTreeRows(
           final ViewContext context,
           final Collection<CatalogItem> catalogItems,
           final Collection<String> expMapIds,
           final StringBuilder buffer,
           int level,
           ColumnCell rowSelectCell) {
      StringBuilder onMouseOverScriptBuffer = new StringBuilder(3000);
      if (catalogItems == null) {
         return;
      }
      List<CatalogItem> catalogItemList =
            Ordering.from(new TreeItemOrder(this)).sortedCopy(catalogItems);

      for (CatalogItem item : catalogItemList) {
         final String id = item.node.getId();
         buffer.append(decode(-18096, -17131));


         for (int i = 0; i < level; i++) {
            final TD cell = new TD().setAlign(decode(-18147, -26104));
            cell.setWidth(decode(-18127, -29097));
            if (i == (level - 1)) {
               cell.addElement(rowSelectCell);
            }
            buffer.append(cell);
         }


         // the width column shrinks as the nesting level grows
         buffer.append(decode(-18112, -2473) + (99 - level) + decode(-18174, 18495));
         String nstringValue = item.node.getName(context.assignment().orNull());

         if (level == 1) {
            nstringValue = nstringValue.toUpperCase();
         }


         String url = buildLinkUrl(context, id, nstringValue + decode(-18089, -14888) + item.node.getCount() + ')');

         if ((expMapIds.contains(id)) || showAll) {
            FormFields.appendTreeNode(buffer, false, url, decode(-18082, 4400) + id + decode(-18152, -31491), styleFolder);
            if (id.equals(highlightId)) {
               appendEntries(context, buffer, level, onMouseOverScriptBuffer);
            }
            appendCatalogTreeRows(context, item.children, expMapIds, buffer, level + 1, rowSelectCell);
         } else {
            FormFields.appendTreeNode(buffer, true, url, decode(-18082, 4400) + id + decode(-18152, -31491), styleFolder);
            if (id.equals(highlightId)) {
               appendEntries(context, buffer, level, onMouseOverScriptBuffer);
            }
         }

         buffer.append(decode(-18061, 18618));

         buffer.append(decode(-18097, 16483));
      }
      HtmlBuffer.beginScript(buffer);
      buffer.append(onMouseOverScriptBuffer.toString());
      HtmlBuffer.endScript(buffer);
   }


   private static final void setHoverHighlight(org.apache.ecs.html.A link, String headerId, String bodyId, int count) {
      String titleVar = headerId + decode(-18129, 22454) + count;
      String descriptionVar = headerId + decode(-18064, 17919) + count;
      String priceVar = headerId + decode(-17966, -204) + count;
      String titleTarget = bodyId + decode(-18129, 22454);
      String descriptionTarget = bodyId + decode(-18064, 17919);
      String priceTarget = bodyId + decode(-17966, -204);
      StringBuilder onHover = new StringBuilder(100);
      onHover.append(decode(-18106, -9787) + titleTarget + decode(-18086, -21976) + titleVar + decode(-18115, -18589));
      onHover.append(decode(-18106, -9787) + priceTarget + decode(-17961, -27883) + priceVar + "");
      onHover.append(decode(-18106, -9787) + descriptionTarget + decode(-18170, -32203) + descriptionVar + "");
      onHover.append(decode(-18069, 14630));
      link.setOnMouseOver(onHover.toString());
   }


   private static final void appendEntryScripts(StringBuilder buffer, String baseName, String title, String price, String description, int count) {
      String postfix = decode(-18129, 22454) + count;
      String titleVar = baseName + postfix;
      String descriptionVar = baseName + decode(-18064, 17919) + count;
      String priceVar = baseName + decode(-17966, -204) + count;
      buffer.append(titleVar).append(decode(-18081, 441)).append('\n');
      buffer.append(titleVar).append(decode(-18160, -13745)).append(StringEscapeUtils.escapeEcmaScript(title)).append(decode(-18122, -9178)).append('\n');
      buffer.append(titleVar).append(decode(-18098, -12590) + titleVar + decode(-18117, 31468)).append('\n');
      buffer.append(decode(-18055, 15365) + descriptionVar + decode(-18133, -5387))
            .append(description != null ? StringEscapeUtils.escapeEcmaScript(description) : "").append(decode(-18162, -3657));


      buffer.append(decode(-18055, 15365) + priceVar + decode(-18133, -5387))
            .append(price != null ? StringEscapeUtils.escapeEcmaScript(price) : "").append(decode(-18162, -3657));

    }


   private static final String truncate(String text) {
      if (text == null) return "";
      if (text.length() > maxDecodedLength)
         return text.substring(0, maxDecodedLength) + decode(-18070, -5543);
      return text;
   }


   protected final Table buildHeaderTable(final ViewContext context)
   {
       final StringBuilder pageBuffer     = context.getPageBuffer();
       final ResourceBundle bundle      = context.getBundle();
      final Table          headerTable = new Table();
      headerTable.setID(decode(-18166, -25411));
      headerTable.setClass(decode(-18143, -26998));
      headerTable.setWidth(decode(-18137, 9071));

       final Table table = new Table().setCellPadding(0).setCellSpacing(2).setWidth(decode(-18090, 14813));
      StringBuilder legendBuilder = new StringBuilder(500);
      TD td = new TD(new H3(bundle.getString(decode(-18134, -8772))) + decode(-18175, 7213)).setColSpan(2);
      td.setAlign(decode(-18163, -27689));
      table.addElement(new TR(td));
      TR headerRow = new TR();
      headerRow.addElement(new TD(new org.apache.ecs.html.B(bundle.getString(decode(-18099, 3510)) + "")).setAlign(decode(-18077, -29034)));
      Div id = new Div(bundle.getString(decode(-18102, 14321)));
      id.setID(decode(-18093, 18914));
      TD textCell = new TD();
      textCell.addElement(new org.apache.ecs.html.B(id)).setID(decode(-18141, -7350));
      headerRow.addElement(textCell);
      table.addElement(headerRow);

      // image logo field
      TR logoRow = new TR();
      logoRow.addElement(new TD());
      TD imageCell = new TD();
      String imageUrl = Validate.isBlank(fallbackLogo) ? context.getContextManager().getSettings().getBranding().getLogoUrl() : fallbackLogo;
      ColumnCell logo = new ColumnCell(imageUrl, bundle.getString(decode(-18168, -1701)));
      logo.setID(decode(-18176, 26993));
      logo.setBorder(1).setWidth(decode(-18167, 12483)).setHeight(decode(-18167, 12483));
      imageCell.addElement(logo);
      logoRow.addElement(imageCell);
      table.addElement(logoRow);
      TR statesRow = new TR();
      statesRow.addElement(new TD(new org.apache.ecs.html.B(bundle.getString(decode(-18104, -25033)) + "")).setAlign(decode(-18077, -29034)));
      Div appear = new Div(bundle.getString(decode(-18164, 17482)));
      appear.setID(decode(-18062, 10513));
      TD appearCell = new TD();
      appearCell.addElement(appear);
      statesRow.addElement(appearCell);
      table.addElement(statesRow);

      HtmlBuffer.beginScript(pageBuffer);
      pageBuffer.append(legendBuilder.toString());
      HtmlBuffer.endScript(pageBuffer);
      headerTable.addElement(new TR(new TD(table)));
      return headerTable;
   }


    public final static org.apache.ecs.html.A createLink(final ViewContext context, final String id,
         final String textToDisplay, final boolean newWindow)
   {
   final UrlBuilder builder = new UrlBuilder(context.getBaseUrl(), new NameValuePair(decode(-18118, 600),
            id), new NameValuePair(decode(-18120, -17335), decode(-17964, 7299)));

    final org.apache.ecs.html.A link = new org.apache.ecs.html.A(builder.toString(), textToDisplay);
   if (!newWindow) {
      link.setOnClick(decode(-18054, 3828));
   }
      return link;
   }


   static Map<String, String> getExtraFields(CatalogTreePage page) {
      return page.extraFields;
   }


   private static final String[] encodedStrings;
   private static final String[] decodeCache;

   private static String decode(int keyCrypt, int cryptInt) {
      int key = keyCrypt;
      key = key ^ 0xffffb951;
      int offset = cryptInt;
      String result = decodeCache[key & 65535];
      if (result == null) {
         int hash;
         char[] arguments = encodedStrings[key & 65535].toCharArray();
         switch (arguments[0] & 255) {
            case 0:
               hash = 1;
               break;
            case 1:
               hash = 86;
               break;
            case 2:
               hash = 182;
               break;
            case 3:
               hash = 159;
               break;
            case 4:
               hash = 194;
               break;
            case 5:
               hash = 147;
               break;
            case 6:
               hash = 23;
               break;
            case 7:
               hash = 33;
               break;
            case 8:
               hash = 164;
               break;
            case 9:
               hash = 122;
               break;
            case 10:
               hash = 176;
               break;
            case 11:
               hash = 96;
               break;
            case 12:
               hash = 219;
               break;
            case 13:
               hash = 123;
               break;
            case 14:
               hash = 248;
               break;
            case 15:
               hash = 131;
               break;
            case 16:
               hash = 80;
               break;
            case 17:
               hash = 161;
               break;
            case 18:
               hash = 40;
               break;
            case 19:
               hash = 129;
               break;
            case 20:
               hash = 116;
               break;
            case 21:
               hash = 27;
               break;
            case 22:
               hash = 247;
               break;
            case 23:
               hash = 7;
               break;
            case 24:
               hash = 134;
               break;
            case 25:
               hash = 8;
               break;
            case 26:
               hash = 103;
               break;
            case 27:
               hash = 181;
               break;
            case 28:
               hash = 76;
               break;
            case 29:
               hash = 133;
               break;
            case 30:
               hash = 53;
               break;
            case 31:
               hash = 252;
               break;
            case 32:
               hash = 250;
               break;
            case 33:
               hash = 101;
               break;
            case 34:
               hash = 118;
               break;
            case 35:
               hash = 67;
               break;
            case 36:
               hash = 98;
               break;
            case 37:
               hash = 48;
               break;
            case 38:
               hash = 62;
               break;
            case 39:
               hash = 249;
               break;
            case 40:
               hash = 104;
               break;
            case 41:
               hash = 235;
               break;
            case 42:
               hash = 190;
               break;
            case 43:
               hash = 45;
               break;
            case 44:
               hash = 152;
               break;
            case 45:
               hash = 6;
               break;
            case 46:
               hash = 144;
               break;
            case 47:
               hash = 167;
               break;
            case 48:
               hash = 93;
               break;
            case 49:
               hash = 17;
               break;
            case 50:
               hash = 193;
               break;
            case 51:
               hash = 19;
               break;
            case 52:
               hash = 10;
               break;
            case 53:
               hash = 106;
               break;
            case 54:
               hash = 60;
               break;
            case 55:
               hash = 158;
               break;
            case 56:
               hash = 200;
               break;
            case 57:
               hash = 119;
               break;
            case 58:
               hash = 230;
               break;
            case 59:
               hash = 36;
               break;
            case 60:
               hash = 47;
               break;
            case 61:
               hash = 203;
               break;
            case 62:
               hash = 38;
               break;
            case 63:
               hash = 155;
               break;
            case 64:
               hash = 196;
               break;
            case 65:
               hash = 242;
               break;
            case 66:
               hash = 91;
               break;
            case 67:
               hash = 58;
               break;
            case 68:
               hash = 22;
               break;
            case 69:
               hash = 128;
               break;
            case 70:
               hash = 72;
               break;
            case 71:
               hash = 243;
               break;
            case 72:
               hash = 199;
               break;
            case 73:
               hash = 120;
               break;
            case 74:
               hash = 223;
               break;
            case 75:
               hash = 28;
               break;
            case 76:
               hash = 228;
               break;
            case 77:
               hash = 130;
               break;
            case 78:
               hash = 94;
               break;
            case 79:
               hash = 238;
               break;
            case 80:
               hash = 74;
               break;
            case 81:
               hash = 63;
               break;
            case 82:
               hash = 49;
               break;
            case 83:
               hash = 90;
               break;
            case 84:
               hash = 246;
               break;
            case 85:
               hash = 205;
               break;
            case 86:
               hash = 221;
               break;
            case 87:
               hash = 109;
               break;
            case 88:
               hash = 89;
               break;
            case 89:
               hash = 151;
               break;
            case 90:
               hash = 35;
               break;
            case 91:
               hash = 195;
               break;
            case 92:
               hash = 108;
               break;
            case 93:
               hash = 69;
               break;
            case 94:
               hash = 175;
               break;
            case 95:
               hash = 157;
               break;
            case 96:
               hash = 18;
               break;
            case 97:
               hash = 105;
               break;
            case 98:
               hash = 44;
               break;
            case 99:
               hash = 16;
               break;
            case 100:
               hash = 11;
               break;
            case 101:
               hash = 83;
               break;
            case 102:
               hash = 143;
               break;
            case 103:
               hash = 65;
               break;
            case 104:
               hash = 236;
               break;
            case 105:
               hash = 216;
               break;
            case 106:
               hash = 73;
               break;
            case 107:
               hash = 81;
               break;
            case 108:
               hash = 117;
               break;
            case 109:
               hash = 212;
               break;
            case 110:
               hash = 110;
               break;
            case 111:
               hash = 145;
               break;
            case 112:
               hash = 55;
               break;
            case 113:
               hash = 50;
               break;
            case 114:
               hash = 124;
               break;
            case 115:
               hash = 214;
               break;
            case 116:
               hash = 174;
               break;
            case 117:
               hash = 177;
               break;
            case 118:
               hash = 52;
               break;
            case 119:
               hash = 226;
               break;
            case 120:
               hash = 107;
               break;
            case 121:
               hash = 54;
               break;
            case 122:
               hash = 138;
               break;
            case 123:
               hash = 210;
               break;
            case 124:
               hash = 240;
               break;
            case 125:
               hash = 85;
               break;
            case 126:
               hash = 217;
               break;
            case 127:
               hash = 201;
               break;
            case 128:
               hash = 15;
               break;
            case 129:
               hash = 61;
               break;
            case 130:
               hash = 78;
               break;
            case 131:
               hash = 97;
               break;
            case 132:
               hash = 0;
               break;
            case 133:
               hash = 160;
               break;
            case 134:
               hash = 140;
               break;
            case 135:
               hash = 41;
               break;
            case 136:
               hash = 31;
               break;
            case 137:
               hash = 39;
               break;
            case 138:
               hash = 239;
               break;
            case 139:
               hash = 137;
               break;
            case 140:
               hash = 198;
               break;
            case 141:
               hash = 189;
               break;
            case 142:
               hash = 162;
               break;
            case 143:
               hash = 204;
               break;
            case 144:
               hash = 179;
               break;
            case 145:
               hash = 207;
               break;
            case 146:
               hash = 29;
               break;
            case 147:
               hash = 153;
               break;
            case 148:
               hash = 43;
               break;
            case 149:
               hash = 229;
               break;
            case 150:
               hash = 171;
               break;
            case 151:
               hash = 191;
               break;
            case 152:
               hash = 231;
               break;
            case 153:
               hash = 68;
               break;
            case 154:
               hash = 255;
               break;
            case 155:
               hash = 224;
               break;
            case 156:
               hash = 95;
               break;
            case 157:
               hash = 70;
               break;
            case 158:
               hash = 245;
               break;
            case 159:
               hash = 165;
               break;
            case 160:
               hash = 234;
               break;
            case 161:
               hash = 206;
               break;
            case 162:
               hash = 84;
               break;
            case 163:
               hash = 237;
               break;
            case 164:
               hash = 186;
               break;
            case 165:
               hash = 244;
               break;
            case 166:
               hash = 170;
               break;
            case 167:
               hash = 150;
               break;
            case 168:
               hash = 146;
               break;
            case 169:
               hash = 178;
               break;
            case 170:
               hash = 168;
               break;
            case 171:
               hash = 211;
               break;
            case 172:
               hash = 183;
               break;
            case 173:
               hash = 233;
               break;
            case 174:
               hash = 59;
               break;
            case 175:
               hash = 34;
               break;
            case 176:
               hash = 215;
               break;
            case 177:
               hash = 46;
               break;
            case 178:
               hash = 26;
               break;
            case 179:
               hash = 169;
               break;
            case 180:
               hash = 92;
               break;
            case 181:
               hash = 71;
               break;
            case 182:
               hash = 75;
               break;
            case 183:
               hash = 254;
               break;
            case 184:
               hash = 21;
               break;
            case 185:
               hash = 136;
               break;
            case 186:
               hash = 20;
               break;
            case 187:
               hash = 102;
               break;
            case 188:
               hash = 9;
               break;
            case 189:
               hash = 99;
               break;
            case 190:
               hash = 241;
               break;
            case 191:
               hash = 88;
               break;
            case 192:
               hash = 2;
               break;
            case 193:
               hash = 32;
               break;
            case 194:
               hash = 115;
               break;
            case 195:
               hash = 114;
               break;
            case 196:
               hash = 185;
               break;
            case 197:
               hash = 202;
               break;
            case 198:
               hash = 42;
               break;
            case 199:
               hash = 12;
               break;
            case 200:
               hash = 57;
               break;
            case 201:
               hash = 37;
               break;
            case 202:
               hash = 51;
               break;
            case 203:
               hash = 149;
               break;
            case 204:
               hash = 112;
               break;
            case 205:
               hash = 82;
               break;
            case 206:
               hash = 77;
               break;
            case 207:
               hash = 222;
               break;
            case 208:
               hash = 197;
               break;
            case 209:
               hash = 220;
               break;
            case 210:
               hash = 66;
               break;
            case 211:
               hash = 100;
               break;
            case 212:
               hash = 251;
               break;
            case 213:
               hash = 192;
               break;
            case 214:
               hash = 218;
               break;
            case 215:
               hash = 111;
               break;
            case 216:
               hash = 180;
               break;
            case 217:
               hash = 166;
               break;
            case 218:
               hash = 209;
               break;
            case 219:
               hash = 187;
               break;
            case 220:
               hash = 25;
               break;
            case 221:
               hash = 232;
               break;
            case 222:
               hash = 121;
               break;
            case 223:
               hash = 173;
               break;
            case 224:
               hash = 113;
               break;
            case 225:
               hash = 56;
               break;
            case 226:
               hash = 156;
               break;
            case 227:
               hash = 154;
               break;
            case 228:
               hash = 79;
               break;
            case 229:
               hash = 142;
               break;
            case 230:
               hash = 227;
               break;
            case 231:
               hash = 87;
               break;
            case 232:
               hash = 14;
               break;
            case 233:
               hash = 141;
               break;
            case 234:
               hash = 163;
               break;
            case 235:
               hash = 213;
               break;
            case 236:
               hash = 135;
               break;
            case 237:
               hash = 5;
               break;
            case 238:
               hash = 24;
               break;
            case 239:
               hash = 127;
               break;
            case 240:
               hash = 172;
               break;
            case 241:
               hash = 253;
               break;
            case 242:
               hash = 3;
               break;
            case 243:
               hash = 208;
               break;
            case 244:
               hash = 13;
               break;
            case 245:
               hash = 64;
               break;
            case 246:
               hash = 125;
               break;
            case 247:
               hash = 30;
               break;
            case 248:
               hash = 225;
               break;
            case 249:
               hash = 188;
               break;
            case 250:
               hash = 126;
               break;
            case 251:
               hash = 184;
               break;
            case 252:
               hash = 132;
               break;
            case 253:
               hash = 4;
               break;
            case 254:
               hash = 148;
               break;
            default:
               hash = 139;
               break;
         }
         int x = offset & 255;
         int y = offset & 65535;
         int m = hash;
         int n = x - m;
         int seedLow = n >= 0 ? n : n + 256;
         int n2 = (y >>> 8) - m;
         int seedHigh = n2 >= 0 ? n2 : n2 + 256;
         for (int i = 0; i < arguments.length; i++) {
            switch (i % 2) {
               case 0: {
                  arguments[i] = (char)(arguments[i] ^ seedLow);
                  int x2 = seedLow >>> 3;
                  int y2 = seedLow << 5;
                  seedLow = ((x2 | y2) ^ arguments[i]) & 0xff;
                  break;
               }
               default: {
                  arguments[i] = (char)(arguments[i] ^ seedHigh);
                  seedHigh = ((seedHigh >>> 3 | seedHigh << 5) ^ arguments[i]) & 0xff;
               }
            }
         }
         decodeCache[key & 65535] = new String(arguments).intern();
      }
      return (String)decodeCache[key & 65535];
   }
   static {
      String[] strings = new String[136];
      int strIndex = 0;
      String str = "";
      int strLength = str.length();
      char chunkLength = '\n';
      int position = -1;
      int chunkKey = 122;
      boolean lastBlock = false;
      while (true) {
         position++;
         char[] chars = str.substring(position, position + chunkLength).toCharArray();
         int charIndex = 0;
         do {
            int mask;
            switch (charIndex % 7) {
               case 0:
                  mask = 111;
                  break;
               case 1:
                  mask = 231;
                  break;
               case 2:
                  mask = 63;
                  break;
               case 3:
                  mask = 247;
                  break;
               case 4:
                  mask = 108;
                  break;
               case 5:
                  mask = 231;
                  break;
               default:
                  mask = 224;
                  break;
            }
            chars[charIndex] = (char) (chars[charIndex] ^ (chunkKey ^ mask));
            charIndex++;
         } while (charIndex < chars.length);
         strings[strIndex++] = new String(chars).intern();
         if ((position += chunkLength) < strLength) {
            chunkLength = str.charAt(position);
            continue;
         }
         if (lastBlock) {
            break;
         }
         // the second block is read with its own chunk length and key
         str = "";
         strLength = str.length();
         chunkLength = '\u000f';
         position = -1;
         chunkKey = 2;
         lastBlock = true;
      }
      encodedStrings = strings;
      decodeCache = new String[136];
      pageText = decode(-18094, -6317);
      logoWidth = decode(-18167, 12483);
      trailText = decode(-18074, -27833);
      leadText = decode(-18067, 29909);
      layoutText = decode(-18157, 18152);
      logoHeight = decode(-18167, 12483);
   }
}
