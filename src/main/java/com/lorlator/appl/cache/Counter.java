package com.lorlator.appl.cache;

/**
 * The codes recorded under one name: how many, and their sum.
 */
public class Counter {

    final String name;
    private int count;
    private long sum;

    public Counter(String name) {
        this.name = name;
    }

    void add(int code) {
        count++;
        // sum is a long, so it can hold totals that would overflow an int.
        sum += code;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public long getSum() {
        return sum;
    }
}
