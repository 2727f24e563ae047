/*
 * Pairs a catalog module with its content catalog item, taking title, code, duration and level
 * from the module, and description and summary from the item's title and description text.
 */
package com.lorlator.appl.rowloader;

import com.lorlator.appl.catalog.CatalogModule;
import com.lorlator.dao.content.CatalogItem;

/**
 * Combines a {@link CatalogModule} with its {@link CatalogItem}.
 */

public class ItemDescriptor {

    private CatalogModule item;
    private CatalogItem info;

    public ItemDescriptor(CatalogModule item, CatalogItem info) {

        super();
        this.item = item;
        this.info = info;
    }

    public String getTitle() {

        return item.getTitle();
    }

    public String getDescription() {

        // Comes from the catalog item's title, so it differs from getTitle, which reads the
        // module.
        return info.getTitle();
    }

    public String getSummary() {

        return info.getDescriptionText();

    }

    public String getCode() {

        return item.getCode();
    }

    public int getDuration() {

        return item.getDuration();
    }

    public int getLevel() {

        return item.getLevel();
    }

}
