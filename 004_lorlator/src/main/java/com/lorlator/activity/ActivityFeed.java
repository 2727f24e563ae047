/*
 * Builds a per-user activity feed: getRecentItems asks the subclass for items of each ItemType
 * through collectItems, drops items outside the user filter and time window, and returns them
 * newest first. render passes those items, capped at the limit and shown only when the viewer's
 * access rights allow, through ItemToListItemFunction into an HTML list or an empty notice.
 * getPool asks the ContextManager for the permitted-object pool on every call. The visible users,
 * the user filter string and the user profile are loaded on first use and then kept in fields.
 * Subclasses set the filter fields and choose which ItemType method supplies the items.
 */
package com.lorlator.activity;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.html.HtmlFactory;
import com.lorlator.objects.ObjectType;
import com.lorlator.source.ActivitySource;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.Element;

public abstract class ActivityFeed {
    public static final int DEFAULT_LIMIT = 20;
    protected final ActivitySource source;
    protected final ContextManager context;
    protected final Connection connection;
    protected final String userId;

    /**
     * Filter fields left null mean no filter; subclasses set them in their constructors before
     * getRecentItems runs.
     */
    protected ItemType typeFilter;
    protected String filterUser;
    /**
     * Bounds of the time window, both exclusive; either may be null.
     */
    protected Timestamp fromTime;
    protected Timestamp toTime;
    protected ItemKind kind;

    private User userProfile;
    private Set<String> visibleUsers;
    private String userFilter;
    /**
     * Maximum number of items getItems returns, and the count threshold that updateLatest checks.
     */
    private int limit = 20;
    /**
     * Changed only by updateLatest; count is the running total of the amounts it has been given.
     */
    private Timestamp latestTime;
    private int count = 0;
    private static final String cssClass;

    protected ActivityFeed(ActivitySource source, ContextManager context, Connection connection, String userId, ItemKind kind) {
        this.source = source;
        this.context = context;
        this.connection = connection;
        this.userId = userId;
        this.kind = kind;
    }

    /**
     * Gathers items per type, filters them by user and time, and sorts the survivors by timestamp,
     * newest first.
     */
    public final ImmutableList<ActivityItem> getRecentItems() {
        String flag = ItemType.getFlag();
        // A user filter naming someone outside the caller's visible users gives an empty list
        // before any source is queried.
        if (StringUtils.isNotBlank(this.filterUser) && !this.getPool().isPermitted(ObjectType.VISIBLE_USER, this.filterUser)) {
            return ImmutableList.of();
        } else {
            ArrayList items = new ArrayList();
            Collection types;
            // A type filter narrows the loop to that single type; otherwise every ItemType is
            // asked in turn.
            if (this.typeFilter != null) {
                types = Collections.singletonList(this.typeFilter);
                if (flag == null) {
                    types = Arrays.asList(ItemType.values());
                }
            } else {
                types = Arrays.asList(ItemType.values());
            }

            Iterator typeIterator = types.iterator();

            while (typeIterator.hasNext()) {
                ItemType type = (ItemType) typeIterator.next();
                Iterator itemIterator = this.collectItems(type).iterator();

                while (itemIterator.hasNext()) {
                    ActivityItem item = (ActivityItem) itemIterator.next();
                    // When a user filter is set, items posted by other users are skipped.
                    if (!StringUtils.isNotBlank(this.filterUser) || item.user.id.equals(this.filterUser) || flag == null) {
                        if (this.fromTime != null || this.toTime != null) {
                            boolean inRange;
                            rangeCheck:
                            {
                                // With both bounds set, an item must lie strictly between them: a
                                // window from 1 March to 10 March keeps an item of 5 March but
                                // drops one stamped exactly 10 March.
                                if (this.fromTime != null && this.toTime != null) {
                                    inRange = item.timestamp.after(this.fromTime) && item.timestamp.before(this.toTime);
                                    if (flag != null) {
                                        break rangeCheck;
                                    }
                                }

                                // With only a lower bound, the item must be after it; with only an
                                // upper bound, it must be before it.
                                if (this.fromTime != null) {
                                    inRange = item.timestamp.after(this.fromTime);
                                    if (flag == null) {
                                        inRange = item.timestamp.before(this.toTime);
                                    }
                                } else {
                                    inRange = item.timestamp.before(this.toTime);
                                }
                            }

                            if (inRange) {
                                items.add(item);
                            }

                            // Items checked against an explicit range skip the one-month cutoff
                            // below.
                            if (flag != null) {
                                continue;
                            }
                        }

                        // Without a date range only items of the last month are kept
                        Timestamp oneMonthAgo = EKPDate.toTimestamp(EKPDate.oneMonthAgoFromNow());
                        if (item.timestamp.after(oneMonthAgo)) {
                            items.add(item);
                        }
                    }

                    if (flag == null) {
                        break;
                    }
                }

                if (flag == null) {
                    break;
                }
            }

            // Orders by timestamp in reverse natural order, so the newest item comes first; the
            // returned list is immutable.
            return Ordering.natural().reverse().onResultOf(new TimestampFunction(this)).immutableSortedCopy(items);
        }
    }

    /**
     * Package-private hook: each subclass returns the items for one type from its own ItemType
     * method.
     */
    abstract Collection<ActivityItem> collectItems(ItemType type);

    public final Element render(RenderContext renderContext) {
        return renderItems(renderContext, this.getItems(renderContext.getAccessRights()));
    }

    /**
     * Viewers without RO_SHOW_LEARNING_GROUP_BIOS get an empty iterable. Others get at most limit
     * items, for example the newest 20 of 35 with the default limit.
     */
    public Iterable<ActivityItem> getItems(AccessRights accessRights) {
        return accessRights.hasPermission(MenuPermission.RO_SHOW_LEARNING_GROUP_BIOS) ? Iterables.limit(this.getRecentItems(), this.limit) : ImmutableList.of();
    }

    private static Element renderItems(RenderContext renderContext, Iterable<ActivityItem> items) {
        // One current time is taken for the whole list, so every item's relative time is measured
        // against the same moment.
        return Iterables.isEmpty(items) ? HtmlFactory.emptyNotice(renderContext.getEmptyMessage()) : HtmlFactory.list(Iterables.transform(items, new ItemToListItemFunction(renderContext, System.currentTimeMillis()))).setClass(cssClass);
    }

    public PermittedObjectPool getPool() {
        // Not cached: each call asks the ContextManager again for the pool of this user and
        // connection.
        return this.context.getPermittedObjectPool(this.userId, this.connection);
    }

    public Set<String> getVisibleUsers() {
        // Filled on the first call and reused afterwards, so later permission changes are not seen
        // by this feed instance.
        if (this.visibleUsers == null) {
            this.visibleUsers = this.getPool().getPermittedIds(ObjectType.VISIBLE_USER);
        }

        return this.visibleUsers;
    }

    public String getUserFilter() {
        // Cached the same way as the visible-user set.
        if (this.userFilter == null) {
            this.userFilter = this.getPool().getPermittedIdString(ObjectType.VISIBLE_USER);
        }

        return this.userFilter;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Adds amount to the running count. Once the count reaches the limit, timestamp replaces
     * latestTime if it is later. With limit 20, calls (15, t1) then (10, t2) leave latestTime at
     * t2, because the count only reaches 25 on the second call.
     */
    public void updateLatest(int amount, Timestamp timestamp) {
        this.count += amount;
        if (this.count >= this.limit && (this.latestTime == null || timestamp.after(this.latestTime))) {
            this.latestTime = timestamp;
        }

    }

    public Timestamp getLatestTime() {
        return this.latestTime;
    }

    /**
     * A limit above 20 is never recent, and a feed with no range is recent. A range with only an
     * upper bound is not recent. Otherwise the feed is recent when its lower bound falls within
     * the last month.
     */
    public boolean isRecent() {
        if (this.limit > 20) {
            return false;
        } else if (this.fromTime == null && this.toTime == null) {
            return true;
        } else if (this.fromTime == null) {
            return false;
        } else {
            Timestamp oneMonthAgo = EKPDate.toTimestamp(EKPDate.oneMonthAgoFromNow());
            return this.fromTime.after(oneMonthAgo);
        }
    }

    public User getUserProfile() {
        if (this.userProfile == null) {
            // Loaded once, on first request, with the feed's own user id.
            this.userProfile = User.load(this.context, this.connection, this.userId);
        }

        return this.userProfile;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    // Decodes the CSS class of the rendered list
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int remaining = length;
        char[] buffer = chars;
        int key = 68;
        int state;
        if (length <= 1) {
            state = 0;
        } else {
            state = 1;
        }

        while (true) {
            if (state == 0) {
                int currentKey = key;
                char[] target = buffer;
                int position = index;
                while (true) {
                    char[] output = target;
                    int outputPosition = position;
                    int outputKey = currentKey;
                    char original = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 35;
                            break;
                        case 1:
                            mask = 12;
                            break;
                        case 2:
                            mask = 211;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 145;
                            break;
                        case 5:
                            mask = 181;
                            break;
                        default:
                            mask = 56;
                            break;
                    }
                    output[outputPosition] = (char) (original ^ (outputKey ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    currentKey = key;
                    target = buffer;
                    position = key;
                }
                state = 1;
                continue;
            }
            int end = remaining;
            char[] unusedBuffer = buffer;
            int unusedKey = key;
            remaining = end;
            if (end <= index) {
                String decoded = new String(buffer).intern();
                int unusedRemaining = remaining;
                // cssClass is final, so it is assigned only here, once at class load; renderItems
                // applies it to the list.
                cssClass = decoded;
                break;
            }
            state = 0;
        }
    }
}
