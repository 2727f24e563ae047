/*
 * Fixes SearchFilterBase's type parameters to ItemIndex, CompetencyContent bundles and
 * CatalogEntry hits, adding no behavior.
 */
package com.lorlator.appl;

import com.lorlator.core.index.document.CatalogEntry;
import com.lorlator.core.index.document.ItemIndex;
import com.lorlator.dao.content.CompetencyContent;

public class ItemSearchFilter
  extends SearchFilterBase<ItemIndex, CompetencyContent, CatalogEntry>
{}
