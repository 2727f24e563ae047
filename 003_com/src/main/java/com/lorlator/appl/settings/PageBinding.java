/*
 * Ties one page to its ViewContext, AccessRights model and owning Permission, which are fixed at
 * construction. The widget templates and PageHandler are attached later through setters and stay
 * null until then.
 */
package com.lorlator.appl.settings;

import com.lorlator.appl.page.PageHandler;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.an.WidgetPageTemplate;
import com.lorlator.view.ViewContext;

import java.util.List;

public class PageBinding {
   private final ViewContext view;
   private final AccessRights model;
   private final Permission owner;
   private List<WidgetPageTemplate> templates;
   private PageHandler handler;

   public PageBinding(ViewContext view, AccessRights model, Permission owner) {
      this.view = view;
      this.model = model;
      this.owner = owner;
   }

   public ViewContext getView() {
      return this.view;
   }

   public List<WidgetPageTemplate> getTemplates() {
      return this.templates;
   }

   /**
    * Stores the list reference as given, so later changes to the caller's list show through
    * getTemplates.
    */
   public void setTemplates(List<WidgetPageTemplate> templates) {
      this.templates = templates;
   }

   /**
    * Returns the same view as getView; no separate root is stored.
    */
   public ViewContext getRootView() {
      return this.view;
   }

   public AccessRights getModel() {
      return this.model;
   }

   public Permission getOwner() {
      return this.owner;
   }

   public PageHandler getHandler() {
      return this.handler;
   }

   public void setHandler(PageHandler handler) {
      this.handler = handler;
   }
}
