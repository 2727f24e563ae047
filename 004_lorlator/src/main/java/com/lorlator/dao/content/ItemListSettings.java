/*
 * Presents an item-list configuration as a view over an ArchiveRecord. Each scalar property is
 * read and written under its own ScoreRecord key, and every write passes the record's own context.
 * The list items are stored as several values under LIST_ITEMS: getItems turns them into ListItem
 * objects through ArchiveRecord.itemMapper, setItems rebuilds them, and findItem looks one up by
 * id. The token and all values live in the shared record, so other holders of the same record see
 * the changes.
 */
package com.lorlator.dao.content;

import com.google.common.collect.FluentIterable;
import com.lorlator.appl.items.ListItem;
import com.lorlator.dao.appl.remote.settings.ItemListConfig;

import java.util.List;

public class ItemListSettings
        implements ItemListConfig {

    final ArchiveRecord store;
    public ItemListSettings(ArchiveRecord store) {
        this.store = store;
    }

    public String getToken() {
        return store.getToken();
    }

    public void setToken(final String token) {
        store.setToken(token);
    }


    @Override
    public String getName() {
        return store.get(ScoreRecord.LIST_NAME);
    }

   @Override
   public void setName(final String token) {
       store.set(ScoreRecord.LIST_NAME, token, store.getContext());
   }

   @Override
   public void setLabel(final String token) {
       store.set(ScoreRecord.LIST_LABEL, token, store.getContext());
   }

   @Override
   public String getLabel() {
       return store.get(ScoreRecord.LIST_LABEL);
   }



    @Override
	public void setDescription(String token) {
        store.set(ScoreRecord.LIST_DESCRIPTION, token, store.getContext());
	}


    @Override
	public String getDescription() {
        return store.get(ScoreRecord.LIST_DESCRIPTION);
	}


    @Override
	public void setTitle(String token) {
        store.set(ScoreRecord.LIST_TITLE, token, store.getContext());
	}


    @Override
	public String getTitle() {
        return store.get(ScoreRecord.LIST_TITLE);
	}





    @Override
    public List<ListItem> getItems() {
        // toList builds an immutable snapshot, so a list already returned does not follow later
        // changes to the record.
        return FluentIterable.from(store.getValues().get(ScoreRecord.LIST_ITEMS)).transform(ArchiveRecord.itemMapper(store))
                .toList();
    }

    /**
     * Replaces all stored items with the given ones.
     */
    @Override
    public void setItems(final List<ListItem> items) {
        // Clearing first makes the stored items match exactly the given list, and an empty list
        // leaves none. A null list throws only after the old items are gone.
        store.clear(ScoreRecord.LIST_ITEMS);
        for (ListItem item: items) {
            ArchiveRecord.addItem(store, item.getKey(), item.getValue());
        }
    }

    public String findItem(final String id) {
                return store.lookup(ScoreRecord.LIST_ITEMS, id);
    }

    @Override
    public boolean isReadOnly() {
        // Always reports true, whatever the record holds.
        return true;
    }

    @Override
    public boolean isIndexed(final int index) {
        throw new UnsupportedOperationException();
    }

};
