package com.lorlator.appl.navigation;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.core.AccessChecker;
import com.lorlator.error.AppException;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.jdbc.QueryExecutor;
import com.lorlator.jdbc.StringParam;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.form.SelectItem;
import com.lorlator.servlet.xml.ResourcesXmlService;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.CollectionUtil;
import com.lorlator.util.Localizable;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.api.criteria.Expression;
import com.lorlator.api.criteria.SingleCondition;
import com.lorlator.appl.allocation.Visibility;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.html.HtmlFactory;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import org.apache.ecs.Element;
import org.apache.ecs.ElementContainer;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;
import org.apache.ecs.html.Span;

public abstract class NavPage implements Serializable {
   public static final Set<NavPage> enabledPages;
   public static final Set<NavPage> restrictedPages;
   public static final String resourceKey;
   private static final long serialVersionUID = 1L;
   private static final List<NavPage> defaultOrder;
   private final Set<AccessChecker> defaultFeatures = EnumSet.of(AccessChecker.LEARNING_PLUS);
   public final String code;
   public final boolean visible;
   private final boolean disabled;
   public static final NavPage homePage;
   public static final NavPage settingsPage;
   public static final NavPage reportsPage;
   public static final NavPage usersPage;
   public static final NavPage dashboardPage;
   public static final NavPage profilePage;
   public static final NavPage adminPage;
   public static final NavPage coursePage;
   public static final NavPage quickPage;
   public static final NavPage quickAccessPage;
   public static final NavPage specialPage;
   public static final NavPage helpPage;
   public static final NavPage learningPage;
   public static final NavPage catalogPage;
   public static final NavPage calendarPage;
   public static final NavPage notificationsPage;
   public static final NavPage messagesPage;
   public static final NavPage gradesPage;
   public static final NavPage enrollmentPage;
   public static final NavPage accountPage;
   public static final NavPage aboutPage;
   /** The further pages whose names and label keys the transcript labels take (TranscriptLabel). */
   public static final NavPage secondaryPage = new BasicPage("secondary") {
      private static final long serialVersionUID = 1L;
   };
   public static final NavPage tertiaryPage = new BasicPage("tertiary") {
      private static final long serialVersionUID = 1L;
   };
   public static final NavPage quaternaryPage = new BasicPage("quaternary") {
      private static final long serialVersionUID = 1L;
   };
   public static final String[] defaultPageNames;
   public static Function<NavPage, Pair<String, Localizable>> nameFunction;
   public static Function<NavPage, String> keyFunction;
   private static int currentMode;
   private static final String[] stringCache;
   private static final String[] decodedCache;

   protected NavPage(String code, boolean visible, boolean disabled) {
      this.code = code;
      this.visible = visible;
      this.disabled = disabled;
   }

   protected abstract boolean isEnabled();

   protected Set<AccessChecker> getFeatures() {
      return this.defaultFeatures;
   }

   public abstract boolean isReadOnly();

   public abstract boolean isDefault();

   public final boolean hasAnyFeature(Set<AccessChecker> set) {
      EnumSet features = EnumSet.copyOf(set);
      features.retainAll(this.getFeatures());
      return !features.isEmpty();
   }

   public boolean isHidden() {
      return false;
   }

   public abstract boolean isAdmin();

   public abstract boolean isGlobal();

   public abstract boolean isLocal();

   public abstract boolean isAllowedFor(ContextSettings layout);

   public abstract boolean isExternal();

   public abstract boolean isSecure();

   public abstract Course getCatalogItem(String id, ContextSettings layout);

   public Course getCatalogItem(Connection connection, String courseId) {
      return Course.loadAll(connection, Lists.newArrayList(new String[]{courseId})).get(courseId);
   }

   public abstract String getLabelKey();

   public abstract String getName();

   public abstract String getTitleKey();

   abstract String getPath();

   public abstract boolean isSelectable();

   public abstract boolean isSystem();

   public String getDescription() {
      return null;
   }

   public final String getLabel(Locale locale) {
      return BundleLoader.getString(this.getLabelKey(), locale);
   }

   /** The icon of this page, among the images under the given folder (named by its code). */
   public final String getIconUrl(String imageRoot) {
      return imageRoot + this.code + ".gif";
   }

   public static final List<SelectItem> buildNameList(Locale locale, List<String> names, Set<AccessChecker> handler, ContextSettings layout2) {
      NavPage[] navPages = getAllowedArray(layout2, handler);
      int mode = getMaxLength();
      List nameList = new ArrayList(navPages.length);
      Arrays.sort(navPages, new LabelComparator(locale));
      NavPage[] len = navPages;
      int len1 = navPages.length;

      for(int e = 0; e < len1; ++e) {
         NavPage navPage = len[e];
         if (navPage.hasAnyFeature(handler) || mode != 0) {
            String pageName = navPage.getName();
            if (names == null || names.indexOf(pageName) != -1 || mode != 0) {
               SelectItem nameListEntry = new SelectItem();
               nameListEntry.key = pageName;
               nameListEntry.label = fromName(pageName).getLabel(locale);
               nameList.add(nameListEntry);
            }
         }

         if (mode != 0) {
            break;
         }
      }

      return nameList;
   }

   public static final Optional<NavPage> findByConnection(Connection connection, String code) {
      decodeString(-6850, 31424);
      String name = QueryExecutor.queryString(decodeString(-6849, 18812), connection, decodeString(-6850, 31424), LookupMode.DEFAULT, new StringParam(code));
      return name == null ? Optional.absent() : Optional.fromNullable(fromName(name));
   }

   public static final NavPage getByConnection(Connection conn, String code) {
      Optional r = findByConnection(conn, code);
      if (r.isPresent()) {
         return (NavPage)r.get();
      } else {
         throw new AppException(decodeString(-6857, 11613) + code + "");
      }
   }

   public final String getLocalizedName(String text) {
      return this.getPathWith(text, false);
   }

   public final String getFullPath() {
      return decodeString(-6856, 5735) + this.getPath();
   }

   public final Span spanFor(Locale locale, String iconClass, boolean useHeader) {
      String path = this.getLabel(locale);
      int mode = getMaxLength();
      Span span = new Span();
      if (iconClass.isEmpty()) {
         span.setClass(decodeString(-6866, 1902) + this.getFullPath());
      }

      if (!iconClass.isEmpty() || mode != 0) {
         span.setClass(decodeString(-6866, 1902) + iconClass + " " + this.getFullPath());
      }

      if (useHeader) {
         Span header = new Span();
         header.setClass(decodeString(-6872, -606));
         header.addElement(span);
         header.addElement(path);
         return header;
      } else {
         span.setTitle(path);
         span.addAttribute(decodeString(-6867, 3560), path);
         return span;
      }
   }

   public final String getPathWith(String path, boolean forMobile) {
      return buildPath(path, this.getPath(), forMobile);
   }

   public static final String getLabelFor(String path) {
      return buildPathDefault(path, decodeString(-6854, 9441));
   }

   public static final String buildPathDefault(String base, String relPath) {
      return buildPath(base, relPath, false);
   }

   public static final String buildPath(String base, String relPath, boolean forMobile) {
      String query = decodeString(-6863, -25070) + relPath + (forMobile?decodeString(-6862, 199):"");
      return joinPath(base, query, forMobile?decodeString(-6853, -15795):decodeString(-6864, 32355));
   }

   public static final String joinPath(String path, String extra, String relPath) {
      return path + decodeString(-6861, -6550) + extra + "" + relPath;
   }

   public final String toString() {
      return this.getName();
   }

   public final boolean equals(Object o) {
      return super.equals(o);
   }

   public final int hashCode() {
      return super.hashCode();
   }

   public static final NavPage fromName(String name) {
      int mode = getMaxLength();
      if (name == null) {
         throw new NullPointerException(decodeString(-6865, -23971));
      } else {
         NavPage[] pages = values();
         NavPage[] len = pages;
         int count = pages.length;

         for(int index = 0; index < count; ++index) {
            NavPage page = len[index];
            if (page.getName().equals(name)) {
               return page;
            }

            if (mode != 0) {
               break;
            }
         }

         throw new IllegalArgumentException(decodeString(-6860, 29295) + name + "");
      }
   }

   public static final NavPage fromCode(String code) {
      NavPage[] pages = values();
      int mode = getDebugLevel();
      NavPage[] all = pages;
      int count = pages.length;

      for(int index = 0; index < count; ++index) {
         NavPage page = all[index];
         if (page.code.equals(code)) {
            return page;
         }

         if (mode == 0) {
            break;
         }
      }

      throw new IllegalArgumentException(decodeString(-6851, -20260) + code + "");
   }

   public final CalendarFactory wrapDateFormat(CalendarFactory dateFormat, TimeZone timezone, Locale locale) {
      return this.isEnabled()?new ZonedCalendar(this, timezone, locale):dateFormat;
   }

   public static final Element buildSelect(ContextSettings layout, NavPage selected, Locale locale, boolean isCourse, Set<AccessChecker> handler) {
      return buildSelectElement(layout, selected, locale, isCourse, handler, false);
   }

   public static final Element buildSelect(ContextSettings layout, NavPage selected, Locale locale, Set<AccessChecker> handler, boolean appendToTitle) {
      return buildSelectElement(layout, selected, locale, false, handler, appendToTitle);
   }

   private static final Element buildSelectElement(ContextSettings layout, NavPage selected, Locale locale, boolean isCourse, Set<AccessChecker> handler, boolean appendToTitle) {
      NavPage[] pages = getAllowedArray(layout, handler);
      int mode = getDebugLevel();
      Arrays.sort(pages, new SelectLabelComparator(locale));
      Select select = new Select(decodeString(-6859, 8808));
      select.setID(decodeString(-6858, 16472));
      if (appendToTitle) {
         Option firstOption = HtmlFactory.optionOf(decodeString(-6880, -22066), BundleLoader.getString(decodeString(-6870, 13404), locale), selected == null);
         select.addElement(firstOption);
      }

      if (isCourse) {
         select.addElement(HtmlFactory.optionOf(coursePage.getName(), coursePage.getLabel(locale), true));
         if (mode != 0) {
            return select;
         }
      }

      NavPage[] len = pages;
      int count = pages.length;

      for(int index = 0; index < count; ++index) {
         NavPage page = len[index];
         if (page.isAllowedFor(layout)) {
            String code = page.getName();
            String icon = page.getLabel(locale);
            boolean curr = page == selected;
            Option option = HtmlFactory.optionOf(code, icon, curr);
            select.addElement(option);
         }

         if (mode == 0) {
            break;
         }
      }

      return select;
   }

   public static final NavPage[] getAllowedArray(ContextSettings layout, Set<AccessChecker> handler) {
      List values = CollectionUtil.filter(Arrays.asList(values()), new AccessPredicate(handler, layout));
      return (NavPage[])values.toArray(new NavPage[values.size()]);
   }

   public final boolean isSpecial() {
      return this instanceof SpecialPage;
   }

   public final boolean isInSet() {
      int mode = getMaxLength();
      String[] names = defaultPageNames;
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         String name = names[index];
         if (this.getName().equals(name)) {
            return true;
         }

         if (mode != 0) {
            break;
         }
      }

      return false;
   }

   public final boolean isVisibleIn(ResourceBundle bundle) {
      decodeString(-6879, -1580);
      String visibility = bundle.getString(decodeString(-6879, -1580));
      if (Validate.isBlank(visibility) || visibility.equals(decodeString(-6879, -1580))) {
         return false;
      } else {
         Integer visibilityValue = null;

         try {
            visibilityValue = Integer.parseInt(visibility);
         } catch (NumberFormatException e) {
            AbstractLogger.getLogger().log(LogLevel.ERROR, decodeString(-6868, -6651), e);
         }

         return visibilityValue != null && !visibilityValue.equals(Integer.valueOf(0));
      }
   }

   public static final List<String> listNamesEnabled() {
      List names = Lists.newArrayList();
      int mode = getMaxLength();
      NavPage[] pages = values();
      int count = pages.length;
      int index = 0;

      while(index < count) {
         NavPage page = pages[index];
         if (page.isHidden()) {
            names.add(page.getName());
         }

         ++index;
         if (mode != 0) {
            break;
         }
      }

      return names;
   }

   public static final NavPage[] values() {
      return new NavPage[]{dashboardPage, settingsPage, usersPage, coursePage, gradesPage, catalogPage, helpPage, profilePage, enrollmentPage, adminPage, learningPage, accountPage, homePage, calendarPage, notificationsPage, messagesPage, aboutPage, reportsPage, quickPage, quickAccessPage, specialPage};
   }

   public static final NavPage[] getEnabledArray(ContextSettings locale) {
      List values = CollectionUtil.filter(Arrays.asList(values()), new EnabledPredicate(locale));
      return (NavPage[])values.toArray(new NavPage[values.size()]);
   }

   public static final List<Option> buildOptions(ResourceBundle bundle, ContextSettings layout, Set<AccessChecker> handler, String selected) {
      List options = new ArrayList();
      int mode = getMaxLength();
      NavPage[] pages = getAllowedArray(layout, handler);
      NavPage[] len = pages;
      int count = pages.length;

      for(int index = 0; index < count; ++index) {
         NavPage page = len[index];
         options.add(new Option().setValue(page.getName()).setSelected(page.getName().equals(selected)).addElement(bundle.getString(page.getLabelKey())));
         if (mode != 0) {
            break;
         }
      }

      return options;
   }

   public static final boolean isSharedPage(NavPage page) {
      return learningPage == page?true:(catalogPage == page?true:(calendarPage == page?true:(notificationsPage == page?true:(messagesPage == page?true:(quickPage == page?true:(quickAccessPage == page?true:(gradesPage == page?true:(enrollmentPage == page?true:accountPage == page))))))));
   }

   public static final String enabledNames() {
      List enabledNames = new ArrayList();
      NavPage[] pages = values();
      int count = pages.length;
      int mode = getMaxLength();
      int index = 0;

      while(index < count) {
         NavPage page = pages[index];
         if (page.isGlobal()) {
            enabledNames.add(page.getName());
         }

         ++index;
         if (mode != 0) {
            break;
         }
      }

      return "" + CollectionUtil.join(enabledNames) + "";
   }

   public static final String adminNames() {
      int mode = getDebugLevel();
      List adminNames = new ArrayList();
      NavPage[] pages = values();
      int count = pages.length;
      int index = 0;

      while(index < count) {
         NavPage page = pages[index];
         if (page.isAdmin()) {
            adminNames.add(page.getName());
         }

         ++index;
         if (mode == 0) {
            break;
         }
      }

      return "" + CollectionUtil.join(adminNames) + "";
   }

   public static final boolean isLearnerPage(NavPage page) {
      return learningPage == page?true:(catalogPage == page?true:(calendarPage == page?true:(notificationsPage == page?true:(messagesPage == page?true:(quickAccessPage == page?true:(gradesPage == page?true:(enrollmentPage == page?true:(accountPage == page?true:aboutPage == page))))))));
   }

   public static final boolean isPrivatePage(NavPage page) {
      return learningPage == page?true:(catalogPage == page?true:(coursePage == page?true:(quickPage == page?true:(quickAccessPage == page?true:(specialPage == page?true:(calendarPage == page?true:(notificationsPage == page?true:(messagesPage == page?true:(gradesPage == page?true:(enrollmentPage == page?true:(accountPage == page?true:(aboutPage == page?true:helpPage == page))))))))))));
   }

   public static final boolean isDashboardPage(NavPage thePage) {
      return homePage == thePage?true:(learningPage == thePage?true:(catalogPage == thePage?true:(coursePage == thePage?true:(quickPage == thePage?true:(quickAccessPage == thePage?true:(specialPage == thePage?true:(calendarPage == thePage?true:(notificationsPage == thePage?true:(messagesPage == thePage?true:(gradesPage == thePage?true:(enrollmentPage == thePage?true:(accountPage == thePage?true:aboutPage == thePage))))))))))));
   }

   public static boolean isNotHomeOrDashboard(NavPage page) {
      return page == homePage?false:(!isDashboardPage(page)?false:true);
   }

   public static final boolean isMainPage(NavPage thePage) {
      return homePage == thePage?true:(coursePage == thePage?true:(quickPage == thePage?true:specialPage == thePage));
   }

   public static final NavPage[] getFilteredArray(ContextSettings filterTheme) {
      List values = CollectionUtil.filter(Arrays.asList(values()), new FilteredPredicate(filterTheme));
      return (NavPage[])values.toArray(new NavPage[values.size()]);
   }

   public static final List<NavPage> primaryPages() {
      return Arrays.asList(new NavPage[]{coursePage, specialPage, quickPage});
   }

   public boolean isPrimary() {
      return primaryPages().contains(this);
   }

   public static final boolean isRestrictedPage(NavPage page) {
      return page == null?false:restrictedPages.contains(page);
   }

   public abstract ElementContainer render(ViewContext context, Connection connection, Course item, String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue, JdbcExecutor role);

   public boolean isDefaultOrder() {
      return defaultOrder.contains(this);
   }

   public boolean isHome() {
      return false;
   }

   public final boolean isRestricted() {
      return !this.isGlobal() && this != quickPage?(this == quickAccessPage?true:this == coursePage):true;
   }

   public boolean isAllowedLevel(int level) {
      return level == 0?false:(this.isGlobal()?true:this == quickAccessPage);
   }

   public static boolean isSpecialPage(NavPage page) {
      return coursePage == page?true:(quickPage == page?true:specialPage == page);
   }

   public final Expression toFilter(Locale locale) {
      return Expression.ofTerms(new SingleCondition(decodeString(-6871, -32564), ResourcesXmlService.type(this.getName()).value()), new SingleCondition(decodeString(-6855, 20086), this.getLabel(locale)));
   }

   public static final boolean isNotDefault(NavPage page) {
      return aboutPage != page && coursePage != page;
   }

   public static void main(String[] args) {
      NavPage[] pages = values();
      int mode = getDebugLevel();
      int count = pages.length;

      for(int index = 0; index < count; ++index) {
         NavPage page = pages[index];
         System.out.println(page.code + decodeString(-6869, 3922) + ResourcesXmlService.type(page.getName()).value());
         if (mode == 0) {
            break;
         }
      }

   }

   public static final boolean isQuickPage(NavPage page) {
      return page == quickPage || page == quickAccessPage;
   }

   public final Visibility getVisibility(boolean isAdmin) {
      return this.disabled?Visibility.ALWAYS_DISABLED:(!this.visible && (!this.isGlobal() || !isAdmin)?Visibility.HIDDEN:Visibility.DYNAMIC);
   }

   public boolean isEditable() {
      return true;
   }

   public String getCode() {
      return this.code;
   }

   public static final boolean isPublicPage(NavPage page) {
      return isPrivatePage(page) || adminPage.equals(page);
   }

   public static void setDebugLevel(int performingDebugMode) {
      currentMode = performingDebugMode;
   }

   public static int getDebugLevel() {
      return currentMode;
   }

   public static int getMaxLength() {
      return getDebugLevel() == 0?16:0;
   }

   // Decodes one entry of the string table and caches the result.
   private static String decodeString(int index, int seed) {
      index = (index ^ 0xffffe539) & 65535;
      if(decodedCache[index] == null) {
         char[] chars = stringCache[index].toCharArray();
         int key;
         switch(chars[0] & 255) {
         case 0:
            key = 54;
            break;
         case 1:
            key = 244;
            break;
         case 2:
            key = 44;
            break;
         case 3:
            key = 124;
            break;
         case 4:
            key = 50;
            break;
         case 5:
            key = 59;
            break;
         case 6:
            key = 53;
            break;
         case 7:
            key = 112;
            break;
         case 8:
            key = 166;
            break;
         case 9:
            key = 32;
            break;
         case 10:
            key = 174;
            break;
         case 11:
            key = 40;
            break;
         case 12:
            key = 134;
            break;
         case 13:
            key = 160;
            break;
         case 14:
            key = 26;
            break;
         case 15:
            key = 99;
            break;
         case 16:
            key = 191;
            break;
         case 17:
            key = 226;
            break;
         case 18:
            key = 123;
            break;
         case 19:
            key = 230;
            break;
         case 20:
            key = 116;
            break;
         case 21:
            key = 253;
            break;
         case 22:
            key = 232;
            break;
         case 23:
            key = 245;
            break;
         case 24:
            key = 240;
            break;
         case 25:
            key = 31;
            break;
         case 26:
            key = 13;
            break;
         case 27:
            key = 113;
            break;
         case 28:
            key = 164;
            break;
         case 29:
            key = 243;
            break;
         case 30:
            key = 149;
            break;
         case 31:
            key = 181;
            break;
         case 32:
            key = 11;
            break;
         case 33:
            key = 208;
            break;
         case 34:
            key = 252;
            break;
         case 35:
            key = 184;
            break;
         case 36:
            key = 221;
            break;
         case 37:
            key = 248;
            break;
         case 38:
            key = 148;
            break;
         case 39:
            key = 140;
            break;
         case 40:
            key = 122;
            break;
         case 41:
            key = 220;
            break;
         case 42:
            key = 69;
            break;
         case 43:
            key = 105;
            break;
         case 44:
            key = 74;
            break;
         case 45:
            key = 247;
            break;
         case 46:
            key = 239;
            break;
         case 47:
            key = 35;
            break;
         case 48:
            key = 228;
            break;
         case 49:
            key = 41;
            break;
         case 50:
            key = 21;
            break;
         case 51:
            key = 205;
            break;
         case 52:
            key = 114;
            break;
         case 53:
            key = 0;
            break;
         case 54:
            key = 25;
            break;
         case 55:
            key = 206;
            break;
         case 56:
            key = 80;
            break;
         case 57:
            key = 217;
            break;
         case 58:
            key = 146;
            break;
         case 59:
            key = 162;
            break;
         case 60:
            key = 51;
            break;
         case 61:
            key = 170;
            break;
         case 62:
            key = 95;
            break;
         case 63:
            key = 89;
            break;
         case 64:
            key = 73;
            break;
         case 65:
            key = 197;
            break;
         case 66:
            key = 68;
            break;
         case 67:
            key = 37;
            break;
         case 68:
            key = 251;
            break;
         case 69:
            key = 62;
            break;
         case 70:
            key = 88;
            break;
         case 71:
            key = 57;
            break;
         case 72:
            key = 130;
            break;
         case 73:
            key = 52;
            break;
         case 74:
            key = 172;
            break;
         case 75:
            key = 22;
            break;
         case 76:
            key = 55;
            break;
         case 77:
            key = 188;
            break;
         case 78:
            key = 72;
            break;
         case 79:
            key = 47;
            break;
         case 80:
            key = 9;
            break;
         case 81:
            key = 139;
            break;
         case 82:
            key = 161;
            break;
         case 83:
            key = 106;
            break;
         case 84:
            key = 167;
            break;
         case 85:
            key = 180;
            break;
         case 86:
            key = 158;
            break;
         case 87:
            key = 171;
            break;
         case 88:
            key = 215;
            break;
         case 89:
            key = 92;
            break;
         case 90:
            key = 8;
            break;
         case 91:
            key = 176;
            break;
         case 92:
            key = 173;
            break;
         case 93:
            key = 87;
            break;
         case 94:
            key = 238;
            break;
         case 95:
            key = 135;
            break;
         case 96:
            key = 18;
            break;
         case 97:
            key = 255;
            break;
         case 98:
            key = 127;
            break;
         case 99:
            key = 46;
            break;
         case 100:
            key = 236;
            break;
         case 101:
            key = 165;
            break;
         case 102:
            key = 200;
            break;
         case 103:
            key = 56;
            break;
         case 104:
            key = 156;
            break;
         case 105:
            key = 36;
            break;
         case 106:
            key = 141;
            break;
         case 107:
            key = 82;
            break;
         case 108:
            key = 64;
            break;
         case 109:
            key = 1;
            break;
         case 110:
            key = 115;
            break;
         case 111:
            key = 75;
            break;
         case 112:
            key = 49;
            break;
         case 113:
            key = 117;
            break;
         case 114:
            key = 119;
            break;
         case 115:
            key = 20;
            break;
         case 116:
            key = 81;
            break;
         case 117:
            key = 118;
            break;
         case 118:
            key = 211;
            break;
         case 119:
            key = 104;
            break;
         case 120:
            key = 16;
            break;
         case 121:
            key = 189;
            break;
         case 122:
            key = 177;
            break;
         case 123:
            key = 198;
            break;
         case 124:
            key = 10;
            break;
         case 125:
            key = 93;
            break;
         case 126:
            key = 70;
            break;
         case 127:
            key = 63;
            break;
         case 128:
            key = 249;
            break;
         case 129:
            key = 94;
            break;
         case 130:
            key = 157;
            break;
         case 131:
            key = 84;
            break;
         case 132:
            key = 233;
            break;
         case 133:
            key = 107;
            break;
         case 134:
            key = 241;
            break;
         case 135:
            key = 159;
            break;
         case 136:
            key = 77;
            break;
         case 137:
            key = 90;
            break;
         case 138:
            key = 138;
            break;
         case 139:
            key = 237;
            break;
         case 140:
            key = 182;
            break;
         case 141:
            key = 126;
            break;
         case 142:
            key = 39;
            break;
         case 143:
            key = 83;
            break;
         case 144:
            key = 133;
            break;
         case 145:
            key = 192;
            break;
         case 146:
            key = 6;
            break;
         case 147:
            key = 207;
            break;
         case 148:
            key = 169;
            break;
         case 149:
            key = 214;
            break;
         case 150:
            key = 227;
            break;
         case 151:
            key = 231;
            break;
         case 152:
            key = 103;
            break;
         case 153:
            key = 142;
            break;
         case 154:
            key = 250;
            break;
         case 155:
            key = 28;
            break;
         case 156:
            key = 143;
            break;
         case 157:
            key = 155;
            break;
         case 158:
            key = 213;
            break;
         case 159:
            key = 27;
            break;
         case 160:
            key = 29;
            break;
         case 161:
            key = 201;
            break;
         case 162:
            key = 7;
            break;
         case 163:
            key = 48;
            break;
         case 164:
            key = 128;
            break;
         case 165:
            key = 144;
            break;
         case 166:
            key = 58;
            break;
         case 167:
            key = 137;
            break;
         case 168:
            key = 120;
            break;
         case 169:
            key = 33;
            break;
         case 170:
            key = 111;
            break;
         case 171:
            key = 3;
            break;
         case 172:
            key = 23;
            break;
         case 173:
            key = 5;
            break;
         case 174:
            key = 153;
            break;
         case 175:
            key = 4;
            break;
         case 176:
            key = 61;
            break;
         case 177:
            key = 193;
            break;
         case 178:
            key = 108;
            break;
         case 179:
            key = 131;
            break;
         case 180:
            key = 210;
            break;
         case 181:
            key = 71;
            break;
         case 182:
            key = 110;
            break;
         case 183:
            key = 145;
            break;
         case 184:
            key = 2;
            break;
         case 185:
            key = 168;
            break;
         case 186:
            key = 12;
            break;
         case 187:
            key = 209;
            break;
         case 188:
            key = 65;
            break;
         case 189:
            key = 234;
            break;
         case 190:
            key = 196;
            break;
         case 191:
            key = 102;
            break;
         case 192:
            key = 79;
            break;
         case 193:
            key = 67;
            break;
         case 194:
            key = 45;
            break;
         case 195:
            key = 186;
            break;
         case 196:
            key = 34;
            break;
         case 197:
            key = 17;
            break;
         case 198:
            key = 203;
            break;
         case 199:
            key = 43;
            break;
         case 200:
            key = 151;
            break;
         case 201:
            key = 185;
            break;
         case 202:
            key = 195;
            break;
         case 203:
            key = 224;
            break;
         case 204:
            key = 98;
            break;
         case 205:
            key = 76;
            break;
         case 206:
            key = 78;
            break;
         case 207:
            key = 121;
            break;
         case 208:
            key = 222;
            break;
         case 209:
            key = 42;
            break;
         case 210:
            key = 204;
            break;
         case 211:
            key = 24;
            break;
         case 212:
            key = 91;
            break;
         case 213:
            key = 96;
            break;
         case 214:
            key = 97;
            break;
         case 215:
            key = 125;
            break;
         case 216:
            key = 38;
            break;
         case 217:
            key = 199;
            break;
         case 218:
            key = 66;
            break;
         case 219:
            key = 178;
            break;
         case 220:
            key = 175;
            break;
         case 221:
            key = 109;
            break;
         case 222:
            key = 14;
            break;
         case 223:
            key = 212;
            break;
         case 224:
            key = 132;
            break;
         case 225:
            key = 229;
            break;
         case 226:
            key = 154;
            break;
         case 227:
            key = 30;
            break;
         case 228:
            key = 15;
            break;
         case 229:
            key = 225;
            break;
         case 230:
            key = 129;
            break;
         case 231:
            key = 183;
            break;
         case 232:
            key = 216;
            break;
         case 233:
            key = 254;
            break;
         case 234:
            key = 187;
            break;
         case 235:
            key = 242;
            break;
         case 236:
            key = 219;
            break;
         case 237:
            key = 218;
            break;
         case 238:
            key = 152;
            break;
         case 239:
            key = 190;
            break;
         case 240:
            key = 223;
            break;
         case 241:
            key = 100;
            break;
         case 242:
            key = 147;
            break;
         case 243:
            key = 101;
            break;
         case 244:
            key = 179;
            break;
         case 245:
            key = 194;
            break;
         case 246:
            key = 202;
            break;
         case 247:
            key = 136;
            break;
         case 248:
            key = 163;
            break;
         case 249:
            key = 85;
            break;
         case 250:
            key = 60;
            break;
         case 251:
            key = 246;
            break;
         case 252:
            key = 86;
            break;
         case 253:
            key = 150;
            break;
         case 254:
            key = 235;
            break;
         default:
            key = 19;
         }

         int evenKey = (seed & 255) - key;
         if(evenKey < 0) {
            evenKey += 256;
         }

         int oddKey = ((seed & 0xffff) >>> 8) - key;
         if(oddKey < 0) {
            oddKey += 256;
         }

         for(int position = 0; position < chars.length; ++position) {
            if(position % 2 == 0) {
               chars[position] = (char)(chars[position] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 255;
            } else {
               chars[position] = (char)(chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 255;
            }
         }

         decodedCache[index] = (new String(chars)).intern();
      }

      return decodedCache[index];
   }

   static {
      // Unpacks the encoded string table read by decodeString, then creates the page instances.
      String[] table = new String[26];
      int count = 0;
      setDebugLevel(6);
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0005';
      int offset = -1;

      unpacking:
      while(true) {
         int xorKey = 57;
         ++offset;
         String chunk = packed.substring(offset, offset + chunkLength);
         int stage = -1;

         while(true) {
            char[] chars = chunk.toCharArray();
            int position = 0;

            do {
               int salt;
               switch(position % 7) {
               case 0:
                  salt = 19;
                  break;
               case 1:
                  salt = 103;
                  break;
               case 2:
                  salt = 161;
                  break;
               case 3:
                  salt = 34;
                  break;
               case 4:
                  salt = 115;
                  break;
               case 5:
                  salt = 182;
                  break;
               default:
                  salt = 240;
               }

               chars[position] = (char)(chars[position] ^ (xorKey ^ salt));
               ++position;
            } while(position < chars.length);

            String value = (new String(chars)).intern();
            if(stage == 0) {
               table[count++] = value;
               offset += chunkLength;
               if(offset >= packedLength) {
                  break unpacking;
               }

               chunkLength = packed.charAt(offset);
            } else {
               table[count++] = value;
               offset += chunkLength;
               if(offset < packedLength) {
                  chunkLength = packed.charAt(offset);
                  continue unpacking;
               }

               packed = "";
               packedLength = "".length();
               chunkLength = '\u0018';
               offset = -1;
            }

            xorKey = 120;
            ++offset;
            chunk = packed.substring(offset, offset + chunkLength);
            stage = 0;
         }
      }

      stringCache = table;
      decodedCache = new String[26];
      resourceKey = decodeString(-6852, 15794);
      defaultOrder = new ArrayList<>();
      enabledPages = Collections.synchronizedSet(new HashSet<>());
      restrictedPages = Collections.synchronizedSet(new HashSet<>());
      homePage = new HomePage();
      settingsPage = new SettingsPage();
      reportsPage = new ReportsPage();
      usersPage = new UsersPage();
      dashboardPage = new DashboardPage();
      profilePage = new ProfilePage();
      adminPage = new AdminPage();
      coursePage = new CoursePage();
      quickPage = new QuickPage();
      quickAccessPage = new QuickAccessPage();
      specialPage = new SpecialPage();
      helpPage = new HelpPage();
      learningPage = new LearningPage();
      catalogPage = new CatalogPage();
      calendarPage = new CalendarPage();
      notificationsPage = new NotificationsPage();
      messagesPage = new MessagesPage();
      gradesPage = new GradesPage();
      enrollmentPage = new EnrollmentPage();
      accountPage = new AccountPage();
      aboutPage = new AboutPage();
      defaultPageNames = new String[]{coursePage.getName(), profilePage.getName(), quickPage.getName(), specialPage.getName(), accountPage.getName()};
      defaultOrder.add(dashboardPage);
      defaultOrder.add(settingsPage);
      defaultOrder.add(usersPage);
      defaultOrder.add(profilePage);
      defaultOrder.add(adminPage);
      defaultOrder.add(reportsPage);

      for(NavPage page : values()) {
         if(page.isEnabled()) {
            enabledPages.add(page);
         }
      }

      restrictedPages.add(coursePage);
      restrictedPages.add(specialPage);
      restrictedPages.add(quickPage);
      nameFunction = new PageNameFunction();
      keyFunction = new PageKeyFunction();
   }
}
