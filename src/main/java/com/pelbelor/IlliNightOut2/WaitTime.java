package com.pelbelor.IlliNightOut2;

/**
 * One wait-time report; time is epoch milliseconds as a string, or empty for the placeholder
 * row.
 */
public class WaitTime {

    String waitTime;
    String time;

    public WaitTime(String waitTime, String time) {
        this.waitTime = waitTime;
        this.time = time;
    }

    public String getWaitTime() {
        return waitTime;
    }

    public String getTime() {
        return time;
    }
}
