/*
 * Plain mutable holder for one bar's reported values: six String fields set together by the
 * constructor and then read or replaced through matching getters and setters, with no checks,
 * parsing or conversion, so any format rules for the values must be kept by whoever fills them.
 */
package com.pelbelor.IlliNightOut2;

public class BarInfo {

    String waitTime;
    String coverPrice;
    String timePosted;
    String name;
    /**
     * waitTimeTime and coverPriceTime are separate from timePosted, so each of the two reported
     * values can carry its own time string.
     */
    String waitTimeTime;
    String coverPriceTime;

    /**
     * All six arguments are Strings, so the compiler cannot catch swapped positions; the order is
     * waitTime, coverPrice, timePosted, name, then the two time fields.
     */
    public BarInfo(String waitTime, String coverPrice, String timePosted, String name, String waitTimeTime, String coverPriceTime) {
        this.waitTime = waitTime;
        this.coverPrice = coverPrice;
        this.timePosted = timePosted;
        this.name = name;
        this.waitTimeTime = waitTimeTime;
        this.coverPriceTime = coverPriceTime;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(String waitTime) {
        this.waitTime = waitTime;
    }

    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
    }

    public String getTimePosted() {
        return timePosted;
    }

    public void setTimePosted(String timePosted) {
        this.timePosted = timePosted;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWaitTimeTime() {
        return waitTimeTime;
    }

    public void setWaitTimeTime(String waitTimeTime) {
        this.waitTimeTime = waitTimeTime;
    }

    public String getCoverPriceTime() {
        return coverPriceTime;
    }

    public void setCoverPriceTime(String coverPriceTime) {
        this.coverPriceTime = coverPriceTime;
    }
}
