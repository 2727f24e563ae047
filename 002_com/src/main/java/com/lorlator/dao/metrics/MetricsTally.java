/*
 * Accumulates completion records for one metric in two parallel sets of sums. addToCurrent feeds
 * the current totals and record counts, addToCumulative feeds the cumulative totals and added
 * counts, and each recomputes its own running ratios. The MetricsSummary getters report current
 * values, cumulative values, or current minus cumulative, depending on the differential and
 * cumulative marks, and differential is checked first. Only addToCurrent and countUpdate advance
 * the counter that isComplete compares with the expected update count. Construction with an
 * expected count checks for a current ViewContext and reports a fixed message through Diagnostics
 * when there is none.
 */
package com.lorlator.dao.metrics;

import com.lorlator.appl.stats.MetricsSummary;
import com.lorlator.view.Diagnostics;
import com.lorlator.view.ViewContext;

import org.apache.commons.lang3.mutable.MutableInt;

public class MetricsTally
    extends Object
    implements MetricsSummary
{
    private String code;
    private String title;
    private String label;
    private String group;

            // current values...

    private MutableInt gross = new MutableInt( 0 );
    private MutableInt units = new MutableInt( 0 );
    private Float grossRatio = 0f;
    private MutableInt cost = new MutableInt( 0 );
    private MutableInt items = new MutableInt( 0 );
    private Float costRatio = 0f;

            // cumulative values (from cumulative update)

    private MutableInt grossReduction = new MutableInt( 0 );
    private MutableInt unitsReduction = new MutableInt( 0 );
    private Float grossRatioCumulative = 0f;
    private MutableInt costReduction = new MutableInt( 0 );
    private MutableInt itemsReduction = new MutableInt( 0 );
    private Float costRatioCumulative = 0f;

    /**
     * Mode flags read by the MetricsSummary getters. This class only ever sets them to true, and
     * when both are set the differential branch wins.
     */
    private boolean differential = false;
    private boolean cumulative = false;

       /**
        * Target for isComplete. The three-argument constructor passes 0, and the value-restoring
        * constructor leaves it at its default of 0.
        */
       private int expectedUpdates;
       private MutableInt updateCount = new MutableInt( 0 );


    /**
     * recordCount and flaggedCount track addToCurrent calls, while addedCount and
     * addedFlaggedCount track addToCumulative calls. getFailed and getIncomplete report the first
     * pair.
     */
    private MutableInt recordCount = new MutableInt( 0 );
    private MutableInt flaggedCount = new MutableInt( 0 );
    private MutableInt addedCount = new MutableInt( 0 );
    private MutableInt addedFlaggedCount = new MutableInt( 0 );



    public MetricsTally( String code, String title, String label )  {
        // Uses the label as the group and expects no updates, so isComplete is true only until the
        // first counted update.
        this( code, title, label, label, 0 );
    }

    public MetricsTally( String code, String title, String label, String group, int expectedUpdates )  {
        this.code = code;
        this.title = title;
        Diagnostics.currentTag( );
        this.label = label;
        this.group = group;
        this.expectedUpdates = expectedUpdates;

        // failureMessage is assigned by the static initializer during class initialization, so it
        // is already set before any constructor can report it.
        if ( null == ViewContext.getCurrent( ) )  {
            Diagnostics.report( failureMessage );
        }
    }

    /**
     * Restores a tally from stored values. Because it takes no expectedUpdates and no mode flags,
     * the result starts with expectedUpdates 0 and neither mark set. The Integer counts are
     * unboxed into new MutableInt objects and must be non-null.
     */
    public MetricsTally( String code, String title, String label, String group,
            Integer gross,
            Integer units,
            Float grossRatio,
            Integer cost,
            Integer items,
            Float costRatio,
            Integer grossReduction,
            Integer unitsReduction,
            Float grossRatioCumulative,
            Integer costReduction,
            Integer itemsReduction,
            Float costRatioCumulative,
            Integer recordCount,
            Integer flaggedCount,
            Integer addedCount,
            Integer addedFlaggedCount ) {
        String tag = Diagnostics.currentTag( );
        this.code = code;
        this.title = title;
        this.label = label;
        this.group = group;
        this.gross = new MutableInt( gross );

        this.units = new MutableInt( units );

        this.grossRatio = grossRatio;
        this.cost = new MutableInt( cost );
        this.items = new MutableInt( items );
        this.costRatio = costRatio;

        this.grossReduction = new MutableInt( grossReduction );
        this.unitsReduction = new MutableInt( unitsReduction );
        this.grossRatioCumulative = grossRatioCumulative;
        this.costReduction = new MutableInt( costReduction );
        this.itemsReduction = new MutableInt( itemsReduction );
        this.costRatioCumulative = costRatioCumulative;

        this.recordCount = new MutableInt( recordCount );
        this.flaggedCount = new MutableInt( flaggedCount );
        this.addedCount = new MutableInt( addedCount );
        this.addedFlaggedCount = new MutableInt( addedFlaggedCount );

        // The tag is read before any field is set. When it is non-null, the view context is
        // updated with a new five-element array whose entries are all null.
        if ( tag != null )  {
            ViewContext.update( new String[5] );
        }
    }

    public String getCode( ) {
        return code;
    }

    public String getTitle( ) {
        return title;
    }

    public String getLabel( ) {
        return label;
    }

    public String getGroup( ) {
        return group;
    }

    @Override
    public Integer getMinimum( ) {
        // Differential mode reports current minus cumulative, e.g. gross 50 and grossReduction 20
        // give 30. Cumulative mode reports the cumulative sum alone.
        if (differential)
            return gross.intValue() - grossReduction.intValue();
        if (cumulative)
            return grossReduction.toInteger();
        return gross.toInteger();
    }

    @Override
    public Integer getMaximum( ) {
        if (differential)
            return units.intValue() - unitsReduction.intValue();
        if (cumulative)
            return unitsReduction.toInteger();
        return units.toInteger();
    }

    @Override
    public Float getAverage( ) {
        // The differential ratio is computed fresh from the two differences rather than read from
        // a stored field. It returns 0 when the units difference is 0; e.g. (50-20)/(100-40) =
        // 0.5.
        if (differential) {
            if (getMaximum().floatValue() == 0 )
                return (float) 0;
            return new Float(getMinimum().floatValue() / getMaximum().floatValue() );
        }
        if (cumulative)
            return grossRatioCumulative;

        return grossRatio;
    }

    @Override
    public Integer getAttempts( ) {
        if (differential)
            return cost.intValue() - costReduction.intValue();
        if (cumulative)
            return costReduction.toInteger();
        return cost.toInteger();
    }

    @Override
    public Integer getPassed( ) {
        if (differential )
            return items.intValue() - itemsReduction.intValue();
        if (cumulative) 
            return itemsReduction.toInteger();
        return items.toInteger();
    }

    @Override
    public Float getWeight( ) {
        // Same scheme as getAverage: the cost difference divided by the items difference, or 0
        // when the latter is 0.
        if (differential) {
            if (getPassed().floatValue() == 0) 
                return (float) 0;
            return new Float(getAttempts().floatValue() / getPassed().floatValue() );
        }
        if (cumulative) 
            return costRatioCumulative;
        return costRatio;
    }

    /**
     * These raw cumulative sums ignore the mode flags. MetricsSnapshot.addSummary reads them along
     * with the added counts.
     */
    public Integer getGrossReduction( ) {
        return grossReduction.toInteger();
    }

    public Integer getUnitsReduction( ) {
        return unitsReduction.toInteger();
    }

    public Float getGrossRatioCumulative( ) {
        return grossRatioCumulative;
    }

    public Integer getCostReduction( ) {
        return costReduction.toInteger();
    }

    public Integer getItemsReduction( ) {
        return itemsReduction.toInteger();
    }

    public Float getCostRatioCumulative( ) {
        return costRatioCumulative;
    }

    @Override
    public Integer getFailed( ) {
        return recordCount.toInteger( );
    }

    @Override
    public Integer getIncomplete( ) {
        return flaggedCount.toInteger( );
    }

    public Integer getAddedCount( ) {
        return addedCount.toInteger( );
    }

    public Integer getAddedFlaggedCount( ) {
        return addedFlaggedCount.toInteger( );
    }

    public void markDifferential( ) {
        this.differential = true;
    }

    public boolean isDifferential( ) {
        return differential;
    }

    public void markCumulative( ) {
        this.cumulative = true;
    }

    public boolean isCumulative( ) {
        return cumulative;
    }

    /**
     * Adds a record to the cumulative sums only: maximum into unitsReduction, minimum into
     * grossReduction, passed into itemsReduction and attempts into costReduction. Each cumulative
     * ratio is recomputed when its divisor is non-zero. The update counter is not advanced, so
     * this never affects isComplete.
     */
    public void addToCumulative( CompletionRecord rec )
    {
        // A null record is ignored and counts nothing.
        if ( null == rec )  {
            return;
        }

        addedCount.increment( );
        if ( rec.isFlagged( ) )   {
            addedFlaggedCount.increment( );
        }

        this.unitsReduction.add( rec.getMaximum() );
        this.grossReduction.add( rec.getMinimum() );
        if ( unitsReduction.floatValue( ) != 0 )  {
            this.grossRatioCumulative = this.grossReduction.floatValue( ) / this.unitsReduction.floatValue( );
        }

        this.itemsReduction.add( rec.getPassed() );
        this.costReduction.add( rec.getAttempts() );
        if ( itemsReduction.floatValue( ) != 0 )   {
            this.costRatioCumulative = this.costReduction.floatValue( ) / this.itemsReduction.floatValue( );
        }
    }

    /**
     * Mirrors addToCumulative for the current sums and record counts, then ends with countUpdate.
     */
    public void addToCurrent( CompletionRecord rec )
    {
        // Returning early here also skips countUpdate, so a null record does not count toward
        // completion.
        if ( null == rec )  {
            return;
        }

           recordCount.increment( );
        if ( rec.isFlagged( ) )    {
            flaggedCount.increment( );
        }

        this.units.add( rec.getMaximum() );
        this.gross.add( rec.getMinimum() );
        // With a zero units total, the previous ratio (initially 0) is kept.
        if ( units.floatValue( ) != 0 ) {
            this.grossRatio = this.gross.floatValue( ) / this.units.floatValue( );
        }

        this.items.add( rec.getPassed() );
        this.cost.add( rec.getAttempts() );
        if ( items.floatValue( ) != 0 )
        {
            this.costRatio = this.cost.floatValue( ) / this.items.floatValue( );
        }
        countUpdate( );
    }

    /**
     * Public, so a caller can count an update without adding a record.
     */
    public void countUpdate( )  {
        this.updateCount.increment( );
    }

    /**
     * The test is exact equality: with expectedUpdates 3, the tally is complete after the third
     * update and incomplete again after a fourth.
     */
    public boolean isComplete( )  {
        return (this.updateCount.intValue() == this.expectedUpdates );
    }

      /**
       * Assigned once by the static initializer below and reported by the constructor when no view
       * context is current.
       */
      private static final String failureMessage;

        // decodes failureMessage from its obfuscated form
        static {
            char[] chars = "".toCharArray( );
            int length = chars.length;
            int index = 0;
            int key = 227;
            int state;
            if ( length <= 1 ) {
                state = 0;
            }
            else {
                state = 1;
            }

            // The loop alternates between transforming the character at the current index and
            // checking whether every index has been processed. Once every index is processed, it
            // interns the resulting string.
            while ( true ) {
                if ( state == 0 ) {
                    int mask;
                    switch( index % 7 ) {
                    case 0:
                        mask = 196;
                        break;
                    case 1:
                        mask = 200;
                        break;
                    case 2:
                        mask = 83;
                        break;
                    case 3:
                        mask = 224;
                        break;
                    case 4:
                        mask = 135;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 9;
                    }

                    chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
                    index++;
                    state = 1;
                    continue;
                }

                if ( length <= index ) {
                    failureMessage = new String( chars ).intern( );
                    break;
                }

                state = 0;
            }
    }
}
