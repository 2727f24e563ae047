/*
 * Running count, long total and largest value for one name; max starts at 0, so negative values
 * never raise it.
 */
package com.lorlator.appl.metrics;

public class Metric
{
    public final String key;
    public int count = 0;
    public int max = 0;
    public long total = 0;

    Metric(String s)
    {
        this.key = s;
    }

    public void add(int value)
    {
        if (value > this.max)
        {
            this.max = value;
        }
        this.count++;
        this.total += value;
    }
}
