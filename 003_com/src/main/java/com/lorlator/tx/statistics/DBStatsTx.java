package com.lorlator.tx.statistics;

import com.lorlator.report.ReportSection;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class DBStatsTx implements Transaction {

   @Override
   public final void execute(TransactionContext context) {
      context.setView(new StatisticsView(this, context));
   }

   private final static List<ReportSection<com.lorlator.db.DbStatistic>> buildViews(TransactionContext context) {
      List<ReportSection<com.lorlator.db.DbStatistic>> views = new ArrayList<>();
      views.add(createSummaryView(context));
      views.add(createRateView(context));
      views.add(createTimingView(context));
      views.add(createCountView(context));
      views.add(createTotalView(context));
      views.add(createPeakView(context));
      views.add(createDetailView(context));
      views.add(createLatencyView(context));
      views.add(createHistogramView(context));
      views.add(createTrendView(context));
      views.add(createAverageView(context));
      views.add(createErrorView(context));
      return views;
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createSummaryView(TransactionContext context) {
      return new SummaryView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createTimingView(TransactionContext context) {
      return new TimingView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createCountView(TransactionContext context) {
      return new CountView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createErrorView(TransactionContext context) {
      return new ErrorView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createRateView(TransactionContext context) {
      return new RateView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createLatencyView(TransactionContext context) {
      return new LatencyView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createHistogramView(TransactionContext context) {
      return new HistogramView(context);
   }
   private final static ReportSection<com.lorlator.db.DbStatistic> createTrendView(TransactionContext context) {
      return new TrendView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createDetailView(TransactionContext context) {
      return new DetailView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createTotalView(TransactionContext context) {
      return new TotalView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createAverageView(TransactionContext context) {
      return new AverageView(context);
   }
   
   private final static ReportSection<com.lorlator.db.DbStatistic> createPeakView(TransactionContext context) {
      return new PeakView(context);
   }

   /** Package-level access to the list of sections. */
   static List getViews(TransactionContext context) {
      return buildViews(context);
   }
   
   static final String titleText;
   static final String headerText;
   static final String noteText;
   static final String footerText;
   static final DecimalFormat shortFormat;
   static final DecimalFormat valueFormat;

   // Decodes the obfuscated string table into the fields above.
   static {
      String[] decoded = new String[6];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '\u0013';
      int position = -1;
      outer:
      while (true) {
         int key = 166;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
               int mask;
               switch (index % 7) {
               case 0:
                  mask = 66;
                  break;
               case 1:
                  mask = 243;
                  break;
               case 2:
                  mask = 37;
                  break;
               case 3:
                  mask = 62;
                  break;
               case 4:
                  mask = 51;
                  break;
               case 5:
                  mask = 76;
                  break;
               default:
                  mask = 152;
                  break;
               }
               chars[index] = (char) (chars[index] ^ (key ^ mask));
               index++;
            } while (index < chars.length);
            String value = new String(chars).intern();
            switch (mode) {
            case 0:
               decoded[count++] = value;
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
               }
               noteText = decoded[4];
               titleText = decoded[5];
               headerText = decoded[3];
               footerText = decoded[2];
               shortFormat = new DecimalFormat(decoded[1]);
               valueFormat = new DecimalFormat(decoded[0]);
               break outer;
            default:
               decoded[count++] = value;
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
               }
               encoded = "";
               encodedLength = ""
                     .length();
               chunkLength = '\u0006';
               position = -1;
               break;
            }
            key = 214;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            mode = 0;
         }
      }
   }
}
