/*
 * Pairs a timestamp with the revenue amount for it, both held in final fields set once by the
 * constructor.
 */
package com.lorlator.p.b;

import java.sql.Timestamp;

/**
 * Revenue earned on a date.
 */
class IndicatorsDAO$RevenueEarnedDTO
{
  final Timestamp date;
  final double revenue;

  IndicatorsDAO$RevenueEarnedDTO(Timestamp date, double revenue)
  {
    this.date = date;
    this.revenue = revenue;
  }
}
