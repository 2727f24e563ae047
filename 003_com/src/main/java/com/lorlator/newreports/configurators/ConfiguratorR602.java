/*
 * Describes one certifications report to the report framework. isAvailable answers true for any
 * context, and createGenerator wraps the given formatter in a GeneratorR602. getReportOptions sets
 * the user-criteria, certification and date-range inputs, then lets Utility.addDefaultOptions add
 * the shared ones. The title is unmasked once, in the static initializer, before any method can
 * read it.
 */
package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportCategory;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptions$ReportOption;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.GeneratorR602;

public class ConfiguratorR602 implements ReportConfigurator {
   private static final String reportTitle;

   static {
      // the title is stored masked; each character is XORed with a rotating key
      char[] chars = "".toCharArray();
      int[] mask = {66, 167, 13, 230, 97, 212, 93};
      int i = 0;
      do {
         // The key for position i is 26 XORed with mask[i % 7], so positions 0 and 7 both use
         // mask[0].
         chars[i] ^= 26 ^ mask[i % 7];
         i++;
      } while (i < chars.length);
      // intern returns the pooled instance, so equal titles share one String object.
      reportTitle = new String(chars).intern();
   }

   @Override
   public boolean isAvailable(ContextManager context) {
      return true;
   }

   @Override
   public ReportGenerator createGenerator(OutputFormatter formatter) {
      return new GeneratorR602(formatter);
   }

   @Override
   public ReportOptions getReportOptions() {
      ReportOptions result = new ReportOptions(reportTitle, true);
      result.setOption(ReportOptionsKey.USER_CRITERIA, new ReportOptions$ReportOption(true, true));
      result.setOption(ReportOptionsKey.CERTIFICATION, new ReportOptions$ReportOption(true, false));
      result.setOption(ReportOptionsKey.DATE_RANGE, new ReportOptions$ReportOption(true, false));
      // The defaults are added after the report-specific keys, and the object returned by
      // addDefaultOptions is the one passed on, not the original.
      result = Utility.addDefaultOptions(result);
      return result;
   }

   @Override
   public ReportCategory getCategory() {
      return ReportCategory.CERTIFICATIONS;
   }

   @Override
   public String getDescription() {
      // No description is supplied, so callers must cope with null.
      return null;
   }
}
