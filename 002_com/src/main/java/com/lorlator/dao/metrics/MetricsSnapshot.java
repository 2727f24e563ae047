/*
 * Holds a metric's totals at one point in time, identified by code, title, timestamp and label,
 * and exposes them through the MetricsSummary getters. The totals are kept in MutableInt counters
 * so that addSummary can fold one or more MetricsTally objects into them in place. Each merge
 * reads the tally's cumulative fields and added counts, then recomputes the two ratios.
 */
package com.lorlator.dao.metrics;

import com.lorlator.appl.stats.MetricsSummary;

import org.apache.commons.lang3.mutable.MutableInt;
import org.joda.time.Instant;

public class MetricsSnapshot
    extends Object 
    implements MetricsSummary
{
    private String code;
    private String title;
    private Instant timestamp;

    /**
     * Counters start at zero, so the four-argument constructor gives an empty snapshot that
     * addSummary can grow. The ratios stay at 0 until a non-zero divisor appears.
     */
    private MutableInt gross = new MutableInt( 0 );
    private MutableInt units = new MutableInt( 0 );
    private Float grossRatio = 0f;
    private MutableInt cost = new MutableInt( 0 );
    private MutableInt items = new MutableInt( 0 );
    private Float costRatio = 0f;

    private MutableInt grossReduction = new MutableInt( 0 );
    private MutableInt unitsReduction = new MutableInt( 0 );

    private String label;

    public MetricsSnapshot( String code, String title, Instant timestamp, String label  )
    {
        this.code = code;
        this.title = title;
        this.timestamp = timestamp;
        this.label = label;
    }

    /**
     * Restores a snapshot from stored values. Each Integer is unboxed into a new MutableInt, so
     * these count arguments must be non-null. The two ratios are kept as given and are not
     * recomputed.
     */
    public MetricsSnapshot( String code, String title, Instant timestamp,
            Integer gross,
            Integer units,
            Float grossRatio,
            Integer cost,
            Integer items,
            Float costRatio,
            Integer grossReduction,
            Integer unitsReduction,
            String label  ) {
        this.code = code;
        this.title = title;
        this.timestamp = timestamp;
        this.gross = new MutableInt( gross );
        this.units = new MutableInt( units );
        this.grossRatio = grossRatio;
        this.cost = new MutableInt( cost );
        this.items = new MutableInt( items );
        this.costRatio = costRatio;
        this.grossReduction = new MutableInt( grossReduction );
        this.unitsReduction = new MutableInt( unitsReduction );
        this.label = label;
    }

    public String getCode( ) {
        return code;
    }

    public String getTitle( ) {
        return title;
    }

    public Instant getTimestamp( ) {
        return timestamp;
    }


    /**
     * The interface getters map onto fields by position, not by name: minimum is gross, maximum is
     * units, attempts is cost, passed is items, and failed and incomplete are the two reduction
     * counters.
     */
    @Override
    public Integer getMinimum( ) {
        return gross.toInteger( );
    }

    @Override
    public Integer getMaximum( ) {
        return units.toInteger( );
    }

    @Override
    public Float getAverage( ) {
        return grossRatio;
    }

    @Override
    public Integer getAttempts( ) {
        return cost.toInteger( );
    }

    @Override
    public Integer getPassed( ) {
        return items.toInteger( );
    }

    @Override
    public Float getWeight( ) {
        return costRatio;
    }

    @Override
    public Integer getFailed( ) {
        return grossReduction.toInteger( );
    }

    @Override
    public Integer getIncomplete( ) {
        return unitsReduction.toInteger( );
    }

    public String getLabel( ) {
        return label;
    }

    /**
     * The tally's added and added-flagged counts go into grossReduction and unitsReduction, and
     * its cumulative sums go into gross, units, items and cost. Example: gross 30+20 over units
     * 40+60 gives grossRatio 0.5.
     */
    public void addSummary( MetricsTally summary )  {
        grossReduction.add( summary.getAddedCount( ) );
        unitsReduction.add( summary.getAddedFlaggedCount( ) );

        units.add( summary.getUnitsReduction( ) );
        gross.add( summary.getGrossReduction( ) );
        // A zero divisor keeps the previous ratio in place instead of dividing by zero.
        if ( units.floatValue( ) != 0 ) {
            grossRatio = gross.floatValue( ) / units.floatValue( );
        }
        
        items.add( summary.getItemsReduction( )  );
        cost.add( summary.getCostReduction( ) );
        if ( items.floatValue() != 0 ) {
            costRatio = cost.floatValue( ) / items.floatValue( );
        }
        
    }
}
