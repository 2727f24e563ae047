/*
 * Abstract base for reports that list recent learning-group items. Subclasses decide only how one
 * section's items are gathered, through collect. getRecentItems goes through the sections, keeps
 * items stamped within the last month and sorts them newest first. getItems adds a permission
 * check and a size cap, and render turns the result into an HTML list or an empty-text paragraph.
 * Instances also keep mutable state: limit, which changes only on a permitted getItems call, and
 * the running total and lastTimestamp that addCount accumulates.
 */
package com.lorlator.report;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.settings.Permission;
import com.lorlator.core.ContextManager;
import com.lorlator.format.Formatter;
import com.lorlator.html.HtmlHelper;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.ecs.Element;

public abstract class LearningGroupReport {
	
    public final static int DEFAULT_LIMIT = 20;

    /**
     * Called by getRecentItems for sections taken in ReportSection.values() order; each subclass
     * returns the raw items of one section, with no date filtering.
     */
    abstract Collection<Item2> collect( ReportSection section );

    protected LearningGroupReport( Formatter settings, ContextManager appContext, Connection connection, String query ) {
        this.settings = settings;
        this.context = appContext;
        this.connection = connection;
        this.query = query;
    }

    protected final ContextManager context;

    protected final Connection connection;

    protected final String query;

    protected final Formatter settings;
    
    private String title;
    
    /**
     * Starts at DEFAULT_LIMIT and changes only when getItems runs with the required permission;
     * addCount compares the running total against this value.
     */
    private int limit = DEFAULT_LIMIT;
    
    /**
     * Stays null until addCount has pushed the total up to the limit; after that it holds the
     * latest timestamp passed in.
     */
    private Timestamp lastTimestamp;
    
    /**
     * Running sum of every count passed to addCount; nothing resets it, so it grows for the life
     * of the report.
     */
    private int total = 0;

    public final ImmutableList<Item2> getRecentItems() {
        Collection<Item2> items = new ArrayList<Item2>(); 

        // The cutoff is computed once per call, so every item is compared against the same
        // instant.
        Timestamp oneMonthAgo = EKPDate.toTimestamp( 
            EKPDate.oneMonthAgoFromNow() 
        );

        int[] markers = ReportSection.getMarkers();

        for( ReportSection section : ReportSection.values() ) {
            final Collection<Item2> sectionItems = collect( section );

            for( Item2 item : sectionItems ) {
                final Timestamp stamp = item.timestamp;

                // The comparison is strict, so an item stamped exactly at the cutoff is left out.
                if ( stamp.after( oneMonthAgo ) ) {
                    items.add( item );
                }

                if ( markers != null ) {
                    break;
                }
            }

            if ( markers != null ) {
                break;
            }
        }		

        // Reversing the natural timestamp order puts the newest item first; items stamped on the
        // 3rd and the 10th come out as the 10th, then the 3rd. The result is an immutable sorted
        // copy.
        return Ordering.natural().reverse().onResultOf(
            new ItemTimestamp( this )
        ).immutableSortedCopy( 
            items 
        );
    }

    /**
     * Goes through the two-argument form, so a permitted call also resets limit to DEFAULT_LIMIT.
     */
    public final Element render( ReportRow row ) {
        return render( row, DEFAULT_LIMIT );
    }

    /**
     * The row supplies the access rights used for filtering; the filtered items are then passed to
     * renderRows for markup.
     */
    public final Element render( ReportRow row, int limit ) {
        final Iterable<Item2> items = getItems( 
            row.getRights(),
            limit
        );

        return renderRows( 
            row, 
            items 
        );
    }

    /**
     * CSS class set on the rendered unordered list; it is fixed once, when the class is
     * initialized.
     */
    private static final String styleClass;

    static {
        char[] chars = "".toCharArray();
        String decoded = "";
        char key = 91;
        for (int index = 0; index < chars.length; index++) {
            char ch = chars[index];
            ch ^= key;
            switch (index % 7) {
                case 0: {
                    ch ^= 207; break;
                }
                case 1: {
                    ch ^= 180; break;
                }
                case 2: {
                    ch ^= 169; break;
                }
                case 3: {
                    ch ^= 190; break;
                }
                case 4: {
                    ch ^= 251; break;
                }
                case 5: {
                    ch ^= 174; break;
                }
                default: {
                    ch ^= 26;
                }
            }
            decoded = decoded + (String.valueOf((char) ch));
        }
        styleClass = decoded.intern();
	}

    /**
     * Only rights that include RO_SHOW_LEARNING_GROUP_BIOS get items; any other caller gets an
     * empty list, and limit stays unchanged. Iterables.limit is a lazy view over the sorted list,
     * so a limit of 5 over 12 recent items yields the five newest. Guava rejects a negative limit
     * with IllegalArgumentException.
     */
    public Iterable<Item2> getItems( AccessRights rights, int limit ) {
        Iterable<Item2> filtered; 

        if ( rights.isGranted(  Permission.RO_SHOW_LEARNING_GROUP_BIOS ) ) {
            this.limit = limit;
            return Iterables.limit( 
                    getRecentItems(), 
                    limit
                );
        }
        else {
            filtered = ImmutableList.of();
        }

        return filtered;
    }
    
    /**
     * An empty result becomes a paragraph holding the row's empty text. Otherwise each item
     * becomes one list element, and all rows share a single "now" captured beforehand, so every
     * row measures time against the same moment.
     */
    private static Element renderRows( ReportRow row, Iterable<Item2> items ) {
        Element returned;

        if ( Iterables.isEmpty( items ) ) {
            returned = HtmlHelper.createTextParagraph( 
                row.getEmptyText()
            );
        }
        else {
            final long now = System.currentTimeMillis();
            returned = HtmlHelper.createUnorderedList( 
                Iterables.transform( 
                    items, 
                    new RowRenderer( 
                        row, 
                        now
                    )
                )
            ).setClass( 
                styleClass 
            );
        }

        return returned;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }

    public int getLimit() {
        return limit;
    }
    
    /**
     * Adds to the total, and once the total has reached the limit, keeps the latest timestamp
     * seen. With a limit of 20 and counts 8, 7 and 6 at times t1, t2 and t3, the totals run 8, 15,
     * 21; only the third call records t3, and later calls replace it only with a later time.
     */
    public void addCount(int count, Timestamp timestamp) {
        total += count;
        
        if (total >= limit) {
            if (lastTimestamp == null  || timestamp.after(lastTimestamp)) {
                lastTimestamp = timestamp;
            }
        }
    }

    /**
     * Returns null if the accumulated total never reached the limit.
     */
    public Timestamp getLastTimestamp() {
        return lastTimestamp;
    }
}
