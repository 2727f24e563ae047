package com.lorlator.tx.statistics;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * An entry mapper that pairs an {@link CategoryType#API API} category for the entry's key with the entry's value.
 *
 */
class ApiStatsEntryMapper implements Function<Map.Entry<String,com.lorlator.util.stats.CallStatistic>, Pair<StatisticCategory,com.lorlator.util.stats.CallStatistic>> {

   final ApiStatsTx tx;
   
   ApiStatsEntryMapper(ApiStatsTx tx){
      this.tx = tx;
   }
   
   @Override
   public final Pair<StatisticCategory,com.lorlator.util.stats.CallStatistic> apply(Map.Entry<String, com.lorlator.util.stats.CallStatistic> outer) {
      return Pair.of( new StatisticCategory(CategoryType.API, outer.getKey()), outer.getValue());
   }
}
