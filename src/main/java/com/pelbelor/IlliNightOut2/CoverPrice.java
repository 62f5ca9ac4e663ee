/*
 * Holds one cover-price report as a price text and a time string; an empty time marks the
 * placeholder row that checkForNoData adds when no prices exist.
 */
package com.pelbelor.IlliNightOut2;

public class CoverPrice {

    String coverPrice;
    String time;

    public CoverPrice(String coverPrice, String time) {
        this.coverPrice = coverPrice;
        this.time = time;
    }

    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
