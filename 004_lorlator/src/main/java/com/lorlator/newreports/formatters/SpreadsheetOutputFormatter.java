package com.lorlator.newreports.formatters;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.graph.Clock;
import com.lorlator.loader.LoaderSettings;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.ReportInterruptedException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.util.ReportCells.ReportCell;
import com.lorlator.util.ReportCells.ReportStream;
import com.lorlator.util.Validate;
import com.lorlator.util.csv.CsvStream;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class SpreadsheetOutputFormatter implements OutputFormatter
{
    private int                       rowCount      = 0;
    private boolean                   limitReached  = false;
    private final int                 maxRows;
    private final ReportStream        stream;
    private String[]                  headers       = null;
    private final CalendarFactory     calendar;
    private final Locale              locale;
    private final ResourceBundle      bundle;
    private final boolean             stopAtLimit;
    private static final String[]     encodedStrings;
    private static final String[]     decodedStrings;

    public SpreadsheetOutputFormatter( final ReportStream stream, final CalendarFactory calendar,
            final Locale locale, final int maxRows, final User user, final boolean stopAtLimit  )
    {
        this.calendar = calendar;
        this.stream = stream;
        this.locale = locale;
        this.maxRows = maxRows;
        this.bundle = LocaleMessages.localeOf( user.getLanguage() );
        this.stopAtLimit = stopAtLimit;
    }

    @Override
    public void writeLabeledRow( final String key, final String value, final String... headers )
    {
        this.headers = headers;
        stream.writeRow( Arrays.asList( CellFactory.text( key ), CellFactory.text( withTimestamp(value) ) ),
                Arrays.asList( true, false ) );
        addRows( 1 );
    }

    @Override
    public void writeTriRow( final String key, final String value, final String valueTwo, final String... headers )
    {
        this.headers = headers;
        stream.writeRow( Arrays.asList( CellFactory.text( key ), CellFactory.text( withTimestamp( value ) ),
                CellFactory.text( valueTwo ) ), Arrays.asList( true, false, false ) );
        addRows( 1 );
    }
    
    private final String withTimestamp( final String value )
    {
        return value + EKPDate.showDate( Clock.now(), true, locale, calendar );
    }

    @Override
    public void writeTable( final String[][] table )
    {
        final String issueKey = getSessionKey();
        if ( table == null )
        {
            return;
        }
        closeBlock();
        addRows( 1 );

        for ( final String val[] : table )
        {
            try
            {
                if ( ! Validate.isBlank( val[1] ) )
                {
                    stream.writeRow( 
                            Arrays.asList( CellFactory.text( val[0] ), CellFactory.text( val[1] ) )
                          , Arrays.asList( true, false ) 
                          );
                    addRows( 1 );
                }
            }
            catch ( final ReportInterruptedException e )
            {
                throw wrap( e );
            }
            if ( issueKey != null )
            {
                break;
            }
        }
        closeBlock();
    }

    protected final void closeBlock()
    {
        final String issueKey = getSessionKey();
        try
        {
            if ( isOverLimit() ) // leave a hint there is more
            {
                limitReached = true;
                if ( issueKey == null )
                {
                    return;
                }
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
        try
        {
            stream.writeRow( Collections. < ReportCell> emptyList(), Collections.< Boolean> emptyList() );
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
    }

    private final boolean isOverLimit()
    {
        try
        {
            return ( rowCount > maxRows ) ? ( stopAtLimit ? true : false ) : false;
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
    }

    @Override
    public final void writeEmpty()
    {
        writeRows( new String[][] {} );
    }

    @Override
    public final void writeText( final String text )
    {
        final String issueKey = getSessionKey();
        try
        {
            if ( text == null || text.isEmpty() )
            {
                writeRows( new String[][] {} );
                if ( issueKey == null )
                {
                    return;
                }
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
        writeRows( new String[][] { { text, "" } } );
    }

    @Override
    public final void writeRows( final String[][] rows )
    {
        final String issueKey = getSessionKey();
        final int rowL = rows.length;
        if ( rowL > 0 )
        {
            closeBlock();
            for ( int i = 0; i < rowL; i++ )
            {
                stream.writeRow( 
                        Arrays.asList( CellFactory.text( rows[i][0] ), CellFactory.text( rows[i][1] ) )
                       , Arrays.asList( true, false ) 
                      );
                addRows( 1 );
                if ( issueKey != null )
                {
                    break;
                }
            }
        }
        try
        {
            if ( limitReached )
            {
                closeBlock(); // close dangling block
                writeFooter();
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
    }

    @Override
    public void writeHeaders()
    {
        writeStringRow( headers );
    }

    @Override
    public void writeCells( final ReportCell... cells )
    {
        try
        {
            if ( isOverLimit() )
            {
                limitReached = true;
                throw new ReportInterruptedException( decode( -301, 15581 ) );
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
        stream.writeRow( Arrays.asList( cells ), Collections.nCopies( cells.length, false ) );
        addRows( 1 );
    }

    @Override
    public final void writeColumns( final String[] labels, final String[] values )
    {
        final String issueKey = getSessionKey();
        try
        {
            if ( isOverLimit() )
            {
                limitReached = true;
                if ( issueKey == null )
                {
                    return;
                }
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }

        closeBlock(); // close any unclosed block
        if ( values != null )
        {
            for ( int i = 0; i < values.length; i++ )
            {
                stream.writeRow( Arrays.asList( CellFactory.text( values[i] ), CellFactory.text( labels[i] ) ), Arrays.asList( true,
                        false ) );
                if ( issueKey != null )
                {
                    break;
                }
            }
        }
        closeBlock();
    }

    @Override
    public final void writeValues( final String... values )
    {
        writeStringRow( values );
    }

    @Override
    public final void endSection()
    {
        closeBlock();
    }

    @Override
    public final void writeOneCell( final String value )
    {
        stream.writeRow( Arrays.asList( CellFactory.text( value ) ), Collections.singletonList( true ) );
        addRows( 1 );
        closeBlock();
    }

    @Override
    public final void flush()
    {
        closeBlock();
    }

    @Override
    public final void writeEachRow( final String[][] rows )
    {
        final String issueKey = getSessionKey();
        closeBlock();
        addRows( 1 );
        for ( final String[] row : rows )
        {
            writeStringRow( row );
            if ( issueKey != null )
            {
                break;
            }
        }
    }

    @Override
    public final void writeEachRow( final String[][] rows, final int sectionSize )
    {
        writeEachRow( rows );
    }

    public void writeStringRow( final String[] values )
    {
        writeStringRow( true, values );
    }

    public void writeStringRow( final boolean close, final String[] values )
    {
        try
        {
            if ( values == null )
            {
                closeBlock();
            }
            else
            {
                stream.writeRow( Lists.transform( Arrays.asList( values ), new Function< String, ReportCell >()
                {
                    @Override
                    public ReportCell apply( final String from )
                    {
                        return from == null ? CellFactory.EMPTY : CellFactory.text( from );
                    }
                } )
                        , Collections.nCopies( values.length, true ) );
                addRows( 1 );
            }
            if ( close )
            {
                closeBlock();
            }
        }
        catch ( final ReportInterruptedException e )
        {
            throw wrap( e );
        }
    }

    protected final void addRows( final int by )
    {
        rowCount += by;
    }

    private final void writeFooter()
    {
        stream.writeRow( Collections. < ReportCell> emptyList(), Collections.< Boolean> emptyList() );
        stream.writeRow( Arrays.asList( CellFactory.text( decode( -292, -23128 ) + maxRows + decode( -297, -21967 ) ) ), Collections
                .singletonList( true ) );
        stream.writeRow( Collections. < ReportCell> emptyList(), Collections.< Boolean> emptyList() );
    }

    @Override
    public final void writeGrid( final LoaderSettings lSet, final int recordCount, final boolean formatLabels )
    {
        writeHeader( lSet, recordCount, true );
        final String issueKey = getSessionKey();
        final String[][] grid = lSet.getGrid();
        final String summary = lSet.getSelection();
        boolean singleVal = false;
        try
        {
            singleVal = ( Integer.parseInt( summary ) == 1 ? true : false );
        }
        catch ( final Exception e )
        {
            // not a number: keep the default
        }
        for ( int i = 0; i < grid[0].length; i++ )
        {
            ReportCell labels[] = new ReportCell[]
                {
                  CellFactory.text( grid[0][i] ),
                  CellFactory.text( grid[1][i] ),
                  CellFactory.text( grid[2][i] ),
                  null
                };
            try
            {
                if ( formatLabels && issueKey == null )
                {
                    if ( i == 0 && singleVal )
                    {
                        labels[3] = CellFactory.text( "" + bundle.getString( decode( -303, 639 ) ) + "" );
                    }
                    else if ( i == 1 && !singleVal )
                    {
                        labels[3] = CellFactory.text( "" + bundle.getString( decode( -303, 639 ) ) + "" );
                    }
                    else
                    {
                        labels[3] = CellFactory.EMPTY;
                    }
                }
                else
                {
                    labels[3] = CellFactory.EMPTY;
                }
            }
            catch ( final RuntimeException e )
            {
                throw wrap( e );
            }
            stream.writeRow( Arrays.asList( labels ), Collections.nCopies( 4, false ) );
            if ( issueKey != null )
            {
                break;
            }
        }
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeGridFlagged( final LoaderSettings lSet, final int recordCount, final boolean formatLabels )
    {
        writeHeader( lSet, recordCount, true );
        final String[][] grid = lSet.getGrid();
        final boolean[] formatMe = new boolean[grid[0].length];
        final String flags = lSet.getSelection();
        final String issueKey = getSessionKey();
        for ( int i = 1; i <= grid[0].length; i++ )
        {
            formatMe[i - 1] = false;
            try
            {
                if ( flags.indexOf( i + "" ) > -1 )
                {
                    formatMe[i - 1] = true;
                }
            }
            catch ( final Exception e )
            {
                // flags may be missing
            }
            if ( issueKey != null )
            {
                break;
            }
        }

        for ( int i = 0; i < grid[0].length; i++ )
        {
            ReportCell labels[] = new ReportCell[]{ 
                  CellFactory.text( grid[0][i] ),
                  CellFactory.text( grid[1][i] ),
                  CellFactory.text( grid[2][i] ),
                  null
                };
            try
            {
                if ( formatLabels && issueKey == null )
                {
                    if ( formatMe[i] )
                    {
                        labels[3] = CellFactory.text( "" + bundle.getString( decode( -303, 639 ) ) + "" );
                    }
                    else
                    {
                        labels[3] = CellFactory.EMPTY;
                    }
                }
                else
                {
                    labels[3] = CellFactory.EMPTY;
                }
            }
            catch ( final RuntimeException e )
            {
                throw wrap( e );
            }
            stream.writeRow( Arrays.asList( labels ), Collections.nCopies( 4, false ) );
            addRows( 1 );
            if ( issueKey != null )
            {
                break;
            }
        }
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeBreakdown( final LoaderSettings lSet, final int recordCount )
    {
        writeHeader( lSet, recordCount, false );
        final String issueKey = getSessionKey();
        final List< ? > bList = lSet.getBreakdown();
        final String label1[] = (String[]) bList.get( 0 );
        final String label2[] = (String[]) bList.get( 1 );
        final String values[][] = (String[][]) bList.get( 2 );
        final String bcounts[][] = (String[][]) bList.get( 3 );

        final int maxCols = label1.length;

        stream.writeRow( 
                Arrays.asList( CellFactory.text( bundle.getString( decode( -299, -14813 ) ) + "" ) )
                , Collections.singletonList( false ) 
              );
        
        addRows( 1 );
        
        final ReportCell[] columnHeader = new ReportCell[maxCols + 1];
        columnHeader[0] = CellFactory.EMPTY;
        for ( int i = 0; i < maxCols; i++ )
        {
            columnHeader[i + 1] = CellFactory.text( label2[i] );
            if ( issueKey != null )
            {
                break;
            }
        }
        stream.writeRow( Arrays.asList( columnHeader ), Collections.nCopies( maxCols + 1, false ) );

        for ( int i = 0; i < maxCols; i++ )
        {
            final ReportCell[] row = new ReportCell[maxCols + 1];
            row[0] = CellFactory.text( label1[i] );
            for ( int j = 0; j < maxCols; j++ )
            {
                row[j + 1] = CellFactory.text( "" + values[i][j] + "" + bcounts[i][j] + "" );
                if ( issueKey != null )
                {
                    break;
                }
            }
            stream.writeRow( Arrays.asList( row ), Collections.nCopies( maxCols + 1, false ) );
            if ( issueKey != null )
            {
                break;
            }
        }
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeAttributes( final LoaderSettings lSet, final int recordCount )
    {
        final String issueKey = getSessionKey();
        writeHeader( lSet, recordCount, false );
        final String values[][] = lSet.getGrid();
        for ( int i = 0; i < values[1].length; i++ )
        {
            stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -299, -14813 ) ) + "" ),
                    CellFactory.text( values[1][i] ) ), Arrays.asList( false, false ) );
            if ( issueKey != null )
            {
                break;
            }
        }
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeDetails( final LoaderSettings lSet, final int recordCount )
    {
        final String issueKey = getSessionKey();
        writeHeader( lSet, recordCount, false );
        final String like = lSet.getSelection();
        final String values[][] = lSet.getGrid();
        for ( int i = 0; i < values[1].length; i++ )
        {
            stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -299, -14813 ) ) + "" ),
                    CellFactory.text( values[1][i] ), CellFactory.text( ( like == null || !like.equalsIgnoreCase( values[1][i] ) ) ? "" : ""
                            + bundle.getString( decode( -303, 639 ) ) + "" ) ), Collections.nCopies( 4, false ) );
            if ( issueKey != null )
            {
                break;
            }
        }
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeSummary( final LoaderSettings lSet, final int recordCount )
    {
        writeHeader( lSet, recordCount, true );
        final String issueKey = getSessionKey();
        final String[][] grid = lSet.getGrid();

        final int lastIndex = grid[0].length - 1;
        for ( int i = 0; i < grid[0].length; i++ )
        {
            String suffix = "";
            if ( i == 0 )
            {
                suffix = "" + lSet.getStart() + "";
            }
            if ( i == lastIndex && ( i != 0 || issueKey != null ) )
            {
                suffix = "" + lSet.getEnd() + "";
            }
            stream.writeRow(
                    Arrays.asList(
                            CellFactory.text( grid[0][i] + suffix ),
                            CellFactory.text( grid[1][i] ),
                            CellFactory.text( grid[2][i] ) )
                    , Collections.nCopies( 4, false )
                  );
            addRows( 1 );
            if ( issueKey != null )
            {
                break;
            }
        }
        // last row on each block
        stream.writeRow(
            Arrays.asList(
                    CellFactory.text( bundle.getString( decode( -317, -16137 ) ) +"" ),
                    CellFactory.text( lSet.getTotal() )
                    )
            , Arrays.asList( true, false ) 
          );
        addRows( 1 );
        writeNote( lSet.getNote() );
    }

    @Override
    public final void writeMatrix( final LoaderSettings lSet, final int recordCount )
    {
        final String issueKey = getSessionKey();

        writeHeader( lSet, recordCount, false );
        final String[][][] vals = lSet.getMatrix();
        final String[] category1labels = lSet.getCategoryLabels();
        final String[] answerLabels = lSet.getAnswerLabels();
        final String[][] catLevelTotals = lSet.getCategoryTotals();
        final int[][] catLevelTotalsC = lSet.getCategoryCounts();
        final int tableWidth = vals[0][0].length;
        final int maxCols = category1labels.length * 2 + 1;

        stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -299, -14813 ) ) + "" ) ),
                Collections.singletonList( false ) );
        addRows( 1 );
        
        stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -293, -22054 ) ) + decode( -304, 9067 ) + lSet.getStart() + decode( -290, -17951 )  +
                bundle.getString( decode( -300, -14238 ) ) + decode( -304, 9067 ) + lSet.getEnd() + "" + tableWidth ) ), 
                Collections.singletonList( false ) );
        
        for ( int category2 = 0; category2 < answerLabels.length; category2++ )
        {
            stream.writeRow( Arrays.asList( CellFactory.text( answerLabels[category2] ) ), Collections.singletonList( true ) );
            addRows( 1 );
            ReportCell[] catLabelRow = new ReportCell[maxCols - 1];
            ReportCell[] catTotalLabelRow = new ReportCell[maxCols];
            ReportCell[][] matrixRow = new ReportCell[tableWidth][maxCols];
            ReportCell[] catTotalRow = new ReportCell[maxCols];
            
            catLabelRow[0] = CellFactory.EMPTY;
            catTotalLabelRow[0] = CellFactory.EMPTY;
            catTotalRow[0] = CellFactory.text(bundle.getString( decode( -316, -27755 ) ));
            for ( int category1 = 0; category1 < category1labels.length; category1++ )
            {
                catLabelRow[category1 * 2 + 0] = CellFactory.EMPTY;
                catLabelRow[category1 * 2 + 1] = CellFactory.text( category1labels[category1] );
                catTotalLabelRow[category1 * 2 + 1] = CellFactory.text( bundle.getString( decode( -319, 8707 ) ) );
                catTotalLabelRow[category1 * 2 + 2] = CellFactory.text( bundle.getString( decode( -318, 16179 ) ) );

                for ( int timePeriod = 0; timePeriod < tableWidth; timePeriod++ )
                {
                    matrixRow[timePeriod][0] = CellFactory.EMPTY;
                    matrixRow[timePeriod][category1 * 2 + 1] = CellFactory.number( timePeriod + 1 );
                    matrixRow[timePeriod][category1 * 2 + 2] = CellFactory.text( vals[category1][category2][timePeriod] );
                    if ( issueKey != null )
                    {
                        break;
                    }
                }
                catTotalRow[category1 * 2 + 1] = CellFactory.text( catLevelTotals[category1][category2] + "" + catLevelTotalsC[category1][category2] );
                catTotalRow[category1 * 2 + 2] = CellFactory.EMPTY;
                if ( issueKey != null )
                {
                    break;
                }
            }
            stream.writeRow( Arrays.asList( catLabelRow ), Collections.nCopies( maxCols - 1, false ) );
            addRows( 1 );
            
            stream.writeRow( Arrays.asList( catTotalLabelRow ), Collections.nCopies( maxCols, false ) );
            addRows( 1 );
            
            for ( int timePeriod = 0; timePeriod < tableWidth; timePeriod++ )
            {
                stream.writeRow( Arrays.asList( matrixRow[timePeriod] ), Collections.nCopies( maxCols, false ) );
                addRows( 1 );
                if ( issueKey != null )
                {
                    break;
                }
            }
            stream.writeRow( Arrays.asList( catTotalRow ), Collections.nCopies( maxCols, false ) );
            addRows( 1 );
            closeBlock();
            if ( issueKey != null )
            {
                break;
            }
        }
        if ( ViewContext.current() == null )
            setSessionKey( decode( -298, -15564 ) );
    }

    @Override
    public final void writeCounts( final int before, final int incomplete )
    {
        final String issueKey = getSessionKey();
        if ( before == 0 )
        {
            stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -295, -29676 ) ) ) ), Arrays.asList(
                    true, false ) );
            if ( issueKey == null )
            {
                return;
            }
        }
        stream.writeRow( 
                Arrays.asList(
                        CellFactory.text( MessageFormat.format(
                                bundle.getString( decode( -315, -5106 ) ), incomplete + "", before - incomplete + "" ) ) )
                  , Arrays.asList( true, false ) 
               );
    }

    @Override
    public int getRowCount()
    {
        return rowCount;
    }

    private final void writeHeader( final LoaderSettings lSet, final int recordCount, final boolean needHeader )
    {
        stream.writeRow(
                Arrays.asList( 
                        CellFactory.text( bundle.getString( decode( -289, 28848 ) ) + "" )
                        , CellFactory.text( lSet.getTitle() ), CellFactory.text( recordCount + "" ) )
                , Arrays.asList( true, false, false ) 
              );
        addRows( 1 );
        stream.writeRow(
                Arrays.asList( CellFactory.text( bundle.getString( decode( -302, 14390 ) ) + "" ),
                        CellFactory.text( lSet.getDescription() ) )
                , Arrays.asList( true, false ) 
               );
        addRows( 1 );
        
        stream.writeRow( Arrays.asList( CellFactory.text( bundle.getString( decode( -296, 20759 ) ) + "" ),
                CellFactory.text( new Integer( lSet.getCount() ).toString() ) ), Arrays.asList( true,
                false ) );
        addRows( 1 );

        if ( needHeader )
        {
            this.headers = new String[] { bundle.getString( decode( -319, 8707 ) ),
                    bundle.getString( decode( -318, 16179 ) ), "" + bundle.getString( decode( -291, -12436 ) ) };
            writeHeaders();
        }
    }

    private final void writeNote( final String note )
    {
        // write note records
        stream.writeRow(
                Arrays.asList( 
                        CellFactory.text( bundle.getString( decode( -294, -13596 ) ) + decode( -320, -9905 ) )
                        , CellFactory.text( note ) )
                , Arrays.asList( true, false ) 
               );
        addRows( 1 );
        closeBlock();
    }

    protected final String[] getHeaders()
    {
        return headers;
    }

    protected final void setHeaders( final String[] headers )
    {
        this.headers = headers;
    }

    protected final ReportStream getStream()
    {
        return stream;
    }

    @Override
    public ReportFormat getFormat()
    {
        return ReportFormat.SPREADSHEET;
    }

    @Override
    public void writeEachCell( final ReportCell... cells )
    {
        final String issueKey = getSessionKey();
        if ( cells != null )
        {
            for ( final ReportCell cell : cells )
            {
                writeCells( cell );
                if ( issueKey != null )
                {
                    break;
                }
            }
        }
        writeHeaders();
    }

    public boolean isCsv()
    {
        return ( stream instanceof CsvStream );
    }

    public static void setSessionKey( String sessionKey )
    {
        SpreadsheetOutputFormatter.sessionKey = sessionKey;
    }

    public static String getSessionKey()
    {
        return sessionKey;
    }

    private static String sessionKey = null;

    private static < T extends Exception > T wrap( final T e )
    {
        return e;
    }

    // Strings are kept encoded and decoded on first use.
    private static String decode( final int id, final int seed )
    {
        final int index = ( id ^ 0xfffffed1 ) & 0xffff;
        if ( decodedStrings[index] == null )
        {
            final char[] chars = encodedStrings[index].toCharArray();
            int offset;
            switch ( chars[0] & 0xff )
            {
                case 0: offset = 244; break;
                case 1: offset = 224; break;
                case 2: offset = 145; break;
                case 3: offset = 225; break;
                case 4: offset = 179; break;
                case 5: offset = 206; break;
                case 6: offset = 215; break;
                case 7: offset = 28; break;
                case 8: offset = 11; break;
                case 9: offset = 89; break;
                case 10: offset = 254; break;
                case 11: offset = 90; break;
                case 12: offset = 250; break;
                case 13: offset = 131; break;
                case 14: offset = 105; break;
                case 15: offset = 21; break;
                case 16: offset = 182; break;
                case 17: offset = 172; break;
                case 18: offset = 124; break;
                case 19: offset = 205; break;
                case 20: offset = 64; break;
                case 21: offset = 100; break;
                case 22: offset = 175; break;
                case 23: offset = 12; break;
                case 24: offset = 67; break;
                case 25: offset = 159; break;
                case 26: offset = 114; break;
                case 27: offset = 216; break;
                case 28: offset = 108; break;
                case 29: offset = 46; break;
                case 30: offset = 23; break;
                case 31: offset = 245; break;
                case 32: offset = 171; break;
                case 33: offset = 140; break;
                case 34: offset = 193; break;
                case 35: offset = 10; break;
                case 36: offset = 59; break;
                case 37: offset = 82; break;
                case 38: offset = 106; break;
                case 39: offset = 228; break;
                case 40: offset = 139; break;
                case 41: offset = 125; break;
                case 42: offset = 5; break;
                case 43: offset = 75; break;
                case 44: offset = 97; break;
                case 45: offset = 76; break;
                case 46: offset = 96; break;
                case 47: offset = 196; break;
                case 48: offset = 1; break;
                case 49: offset = 147; break;
                case 50: offset = 255; break;
                case 51: offset = 52; break;
                case 52: offset = 226; break;
                case 53: offset = 25; break;
                case 54: offset = 56; break;
                case 55: offset = 234; break;
                case 56: offset = 44; break;
                case 57: offset = 102; break;
                case 58: offset = 184; break;
                case 59: offset = 163; break;
                case 60: offset = 16; break;
                case 61: offset = 19; break;
                case 62: offset = 154; break;
                case 63: offset = 47; break;
                case 64: offset = 107; break;
                case 65: offset = 138; break;
                case 66: offset = 83; break;
                case 67: offset = 68; break;
                case 68: offset = 181; break;
                case 69: offset = 98; break;
                case 70: offset = 161; break;
                case 71: offset = 65; break;
                case 72: offset = 178; break;
                case 73: offset = 80; break;
                case 74: offset = 58; break;
                case 75: offset = 110; break;
                case 76: offset = 183; break;
                case 77: offset = 191; break;
                case 78: offset = 101; break;
                case 79: offset = 152; break;
                case 80: offset = 94; break;
                case 81: offset = 202; break;
                case 82: offset = 176; break;
                case 83: offset = 146; break;
                case 84: offset = 141; break;
                case 85: offset = 27; break;
                case 86: offset = 77; break;
                case 87: offset = 109; break;
                case 88: offset = 170; break;
                case 89: offset = 32; break;
                case 90: offset = 210; break;
                case 91: offset = 118; break;
                case 92: offset = 165; break;
                case 93: offset = 136; break;
                case 94: offset = 148; break;
                case 95: offset = 81; break;
                case 96: offset = 249; break;
                case 97: offset = 169; break;
                case 98: offset = 149; break;
                case 99: offset = 48; break;
                case 100: offset = 61; break;
                case 101: offset = 7; break;
                case 102: offset = 247; break;
                case 103: offset = 227; break;
                case 104: offset = 128; break;
                case 105: offset = 232; break;
                case 106: offset = 13; break;
                case 107: offset = 112; break;
                case 108: offset = 173; break;
                case 109: offset = 117; break;
                case 110: offset = 41; break;
                case 111: offset = 200; break;
                case 112: offset = 164; break;
                case 113: offset = 243; break;
                case 114: offset = 39; break;
                case 115: offset = 126; break;
                case 116: offset = 189; break;
                case 117: offset = 122; break;
                case 118: offset = 218; break;
                case 119: offset = 162; break;
                case 120: offset = 190; break;
                case 121: offset = 241; break;
                case 122: offset = 57; break;
                case 123: offset = 99; break;
                case 124: offset = 150; break;
                case 125: offset = 71; break;
                case 126: offset = 0; break;
                case 127: offset = 246; break;
                case 128: offset = 63; break;
                case 129: offset = 209; break;
                case 130: offset = 133; break;
                case 131: offset = 79; break;
                case 132: offset = 111; break;
                case 133: offset = 18; break;
                case 134: offset = 198; break;
                case 135: offset = 119; break;
                case 136: offset = 4; break;
                case 137: offset = 153; break;
                case 138: offset = 187; break;
                case 139: offset = 188; break;
                case 140: offset = 78; break;
                case 141: offset = 235; break;
                case 142: offset = 174; break;
                case 143: offset = 180; break;
                case 144: offset = 3; break;
                case 145: offset = 197; break;
                case 146: offset = 135; break;
                case 147: offset = 36; break;
                case 148: offset = 9; break;
                case 149: offset = 220; break;
                case 150: offset = 151; break;
                case 151: offset = 87; break;
                case 152: offset = 113; break;
                case 153: offset = 201; break;
                case 154: offset = 208; break;
                case 155: offset = 31; break;
                case 156: offset = 35; break;
                case 157: offset = 38; break;
                case 158: offset = 217; break;
                case 159: offset = 213; break;
                case 160: offset = 212; break;
                case 161: offset = 203; break;
                case 162: offset = 92; break;
                case 163: offset = 158; break;
                case 164: offset = 20; break;
                case 165: offset = 199; break;
                case 166: offset = 69; break;
                case 167: offset = 49; break;
                case 168: offset = 238; break;
                case 169: offset = 242; break;
                case 170: offset = 236; break;
                case 171: offset = 72; break;
                case 172: offset = 137; break;
                case 173: offset = 84; break;
                case 174: offset = 26; break;
                case 175: offset = 214; break;
                case 176: offset = 204; break;
                case 177: offset = 192; break;
                case 178: offset = 177; break;
                case 179: offset = 17; break;
                case 180: offset = 85; break;
                case 181: offset = 43; break;
                case 182: offset = 156; break;
                case 183: offset = 40; break;
                case 184: offset = 185; break;
                case 185: offset = 66; break;
                case 186: offset = 248; break;
                case 187: offset = 155; break;
                case 188: offset = 194; break;
                case 189: offset = 62; break;
                case 190: offset = 60; break;
                case 191: offset = 167; break;
                case 192: offset = 231; break;
                case 193: offset = 221; break;
                case 194: offset = 37; break;
                case 195: offset = 251; break;
                case 196: offset = 29; break;
                case 197: offset = 253; break;
                case 198: offset = 115; break;
                case 199: offset = 6; break;
                case 200: offset = 129; break;
                case 201: offset = 91; break;
                case 202: offset = 45; break;
                case 203: offset = 24; break;
                case 204: offset = 186; break;
                case 205: offset = 116; break;
                case 206: offset = 73; break;
                case 207: offset = 15; break;
                case 208: offset = 50; break;
                case 209: offset = 233; break;
                case 210: offset = 127; break;
                case 211: offset = 54; break;
                case 212: offset = 123; break;
                case 213: offset = 237; break;
                case 214: offset = 93; break;
                case 215: offset = 168; break;
                case 216: offset = 88; break;
                case 217: offset = 34; break;
                case 218: offset = 86; break;
                case 219: offset = 51; break;
                case 220: offset = 166; break;
                case 221: offset = 53; break;
                case 222: offset = 195; break;
                case 223: offset = 121; break;
                case 224: offset = 143; break;
                case 225: offset = 22; break;
                case 226: offset = 8; break;
                case 227: offset = 160; break;
                case 228: offset = 157; break;
                case 229: offset = 120; break;
                case 230: offset = 142; break;
                case 231: offset = 74; break;
                case 232: offset = 144; break;
                case 233: offset = 42; break;
                case 234: offset = 222; break;
                case 235: offset = 239; break;
                case 236: offset = 130; break;
                case 237: offset = 14; break;
                case 238: offset = 104; break;
                case 239: offset = 55; break;
                case 240: offset = 252; break;
                case 241: offset = 95; break;
                case 242: offset = 229; break;
                case 243: offset = 33; break;
                case 244: offset = 134; break;
                case 245: offset = 219; break;
                case 246: offset = 207; break;
                case 247: offset = 70; break;
                case 248: offset = 230; break;
                case 249: offset = 240; break;
                case 250: offset = 30; break;
                case 251: offset = 132; break;
                case 252: offset = 223; break;
                case 253: offset = 2; break;
                case 254: offset = 103; break;
                default: offset = 211; break;
            }
            int low = ( seed & 0xff ) - offset;
            if ( low < 0 )
            {
                low += 256;
            }
            int high = ( ( seed & 0xffff ) >>> 8 ) - offset;
            if ( high < 0 )
            {
                high += 256;
            }
            for ( int k = 0; k < chars.length; k++ )
            {
                if ( k % 2 == 0 )
                {
                    chars[k] = (char) ( chars[k] ^ low );
                    low = ( ( low >>> 3 | low << 5 ) ^ chars[k] ) & 0xff;
                }
                else
                {
                    chars[k] = (char) ( chars[k] ^ high );
                    high = ( ( high >>> 3 | high << 5 ) ^ chars[k] ) & 0xff;
                }
            }
            decodedStrings[index] = new String( chars ).intern();
        }
        return decodedStrings[index];
    }

    private static int mask( final int position )
    {
        switch ( position % 7 )
        {
            case 0: return 89;
            case 1: return 79;
            case 2: return 69;
            case 3: return 19;
            case 4: return 200;
            case 5: return 70;
            default: return 140;
        }
    }

    static {
        final String[] unpacked = new String[22];
        int count = 0;
        setSessionKey( null );
        // two packed strings, each chunk preceded by its length, the first length given below
        String packed = "";
        int length = packed.length();
        int chunkLength = '\u000b';
        int key = 122;
        int pos = -1;
        while ( true )
        {
            pos++;
            final char[] chars = packed.substring( pos, pos + chunkLength ).toCharArray();
            for ( int k = 0; k < chars.length; k++ )
            {
                chars[k] = (char) ( chars[k] ^ ( key ^ mask( k ) ) );
            }
            unpacked[count++] = new String( chars ).intern();
            if ( ( pos += chunkLength ) < length )
            {
                chunkLength = packed.charAt( pos );
            }
            else if ( key == 122 )
            {
                packed = "";
                length = packed.length();
                chunkLength = '\u0016';
                key = 223;
                pos = -1;
            }
            else
            {
                break;
            }
        }
        encodedStrings = unpacked;
        decodedStrings = new String[22];
    }
}
