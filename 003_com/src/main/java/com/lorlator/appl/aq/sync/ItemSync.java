/*
 * Runs a sync by handing itself and the given content to an executor as an OpenTask, and records
 * failure when execution throws. The protected persist methods save attribute values, order
 * records, a category tree and column headers through Resources, and fill caller-supplied maps or
 * lists with keys and ids. Package-level static accessors expose the token, label, callback and
 * record creation. A single static flags array is shared by every instance. The persist loops test
 * it only for null, so they walk every element unless setFlags(null) has been called.
 */
package com.lorlator.appl.aq.sync;

import com.lorlator.appl.reminder.AttributeValue;
import com.lorlator.appl.reminder.Category;
import com.lorlator.appl.reminder.OrderRecord;
import com.lorlator.appl.catalog.Record;
import com.lorlator.appl.option.ColumnHeader;
import com.lorlator.tree.ItemGroup;
import com.lorlator.core.RequestContext;
import com.lorlator.cache2.ResponseState;
import com.lorlator.dao.appl.catalog.Resources;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.Executor;
import com.lorlator.io.Content;
import com.lorlator.io.Opener;
import com.lorlator.net.Response;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

public class ItemSync implements Opener {

    private final String name;
    private final String label;
    private String token;
    private final Executor executor;
    private final RequestContext context;
    private final Callback callback;
    /**
     * Starts true, and only the exception path in open clears it; isSucceeded reports it.
     */
    private boolean succeeded;
    // When unset, the persist loops stop after the first element
    private static String[] flags;

    static {
        // Gives flags a non-null default when the class loads, so the persist loops do not stop
        // early.
        if (getFlags() == null) {
            setFlags(new String[2]);
        }
    }

    public ItemSync(String name, String label, Executor executor, RequestContext context, Callback callback) {
        this(name, label, executor, context, callback, null);
    }

    public ItemSync(String name, String label, Executor executor, RequestContext context, Callback callback, String token) {
        this.succeeded = true;
        this.name = name;
        this.label = label;
        this.token = token;
        this.executor = executor;
        this.context = context;
        this.callback = callback;
        // This replaces the shared array for all instances whenever a view context is current at
        // construction; the array stays non-null either way.
        if (ViewContext.current() != null) {
            setFlags(new String[4]);
        }
    }

    @Override
    public Response open(Content content) throws IOException {
        try {
            // Optional.empty() is passed as the executor's second argument; the exception is
            // logged rather than rethrown, so callers see failure only through isSucceeded.
            this.executor.execute(new OpenTask(this, content), Optional.empty());
        } catch (ExecutionException error) {
            this.succeeded = false;
            BaseLogger.getDefaultLogger().log(LogLevel.ERROR, error.getMessage(), error);
        }
        // Returns null whether execution succeeded or failed.
        return null;
    }

    @Override
    public ResponseState newState() {
        return null;
    }

    public boolean isSucceeded() {
        return this.succeeded;
    }

    protected void persistEntries(Resources resources, List<AttributeValue> entries) {
        // The flags are read once before the loop, so a setFlags call made while the loop runs
        // does not change whether it stops early.
        String[] currentFlags = getFlags();
        Iterator iterator = entries.iterator();
        while (iterator.hasNext()) {
            resources.save((AttributeValue)iterator.next());
            if (currentFlags == null) {
                break;
            }
        }
    }

    protected void persistOptions(Resources resources, List<OrderRecord> options, Map<String, String> optionsMap) {
        String[] currentFlags = getFlags();
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            OrderRecord option = (OrderRecord)iterator.next();
            resources.save(this.context, option);
            // The map is filled from the record after save, so it holds whatever id the record
            // carries at that point.
            optionsMap.put(option.getKey(), option.getId());
            if (currentFlags == null) {
                break;
            }
        }
    }

    protected void persistTree(Resources resources, Collection<ItemGroup<Category>> itemGroups, String defaultLabel, String parentId, Map<String, String> categories) {
        String[] currentFlags = getFlags();
        Iterator iterator = itemGroups.iterator();
        while (iterator.hasNext()) {
            ItemGroup group = (ItemGroup)iterator.next();
            Category category = (Category)group.item;
            // Every category in the tree gets the same label.
            category.setLabel(defaultLabel);
            category.setParentId(parentId);
            resources.save(this.context, category);
            categories.put(category.getKey(), category.getId());
            // Recursion passes this category's id as the parent, so a parent is saved before its
            // children, and each descendant's key and id go into the same map. When the flags are
            // null, only the first group at each level is saved.
            this.persistTree(resources, group.children, defaultLabel, category.getId(), categories);
            if (currentFlags == null) {
                break;
            }
        }
    }

    protected void persistFolders(Resources resources, List<ColumnHeader> folders, String defaultLabel, List<String> pages) {
        // Positions start at 1 and rise by one per folder. For three folders, the positions are 1,
        // 2 and 3, and pages receives their ids in the same order.
        int position = 1;
        String[] currentFlags = getFlags();
        Iterator iterator = folders.iterator();
        while (iterator.hasNext()) {
            ColumnHeader folder = (ColumnHeader)iterator.next();
            folder.setLabel(defaultLabel);
            folder.setPosition(position++);
            resources.save(this.context, folder);
            pages.add(folder.getId());
            if (currentFlags == null) {
                break;
            }
        }
    }

    private Record createRecord(Resources resources, String token) {
        Record record = new Record();
        record.setName(this.name);
        record.setToken(token);
        // The creation time comes from Clock.now at the moment of saving; the record is saved
        // before it is returned.
        record.setCreated(Clock.now());
        resources.save(this.context, record);
        return record;
    }

    static String getToken(ItemSync task) {
        return task.token;
    }

    static String getLabel(ItemSync task) {
        return task.label;
    }

    /**
     * Returns the token that was just assigned.
     */
    static String setToken(ItemSync task, String token) {
        return task.token = token;
    }

    static Callback getCallback(ItemSync task) {
        return task.callback;
    }

    static Record createRecordFor(ItemSync Task, Resources resources, String token) {
        return Task.createRecord(resources, token);
    }

    public static void setFlags(String[] flags) {
        ItemSync.flags = flags;
    }

    public static String[] getFlags() {
        return flags;
    }
}
