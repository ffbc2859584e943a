package com.drasato.pocket.model;

/**
 * Server time reply; time is in milliseconds.
 */
public class SystemTimeBean {
    private boolean result;
    /**
     * Stays 0 when nothing sets it.
     */
    private long time;

    public boolean isResult() {
        return result;
    }

    public long getTime() {
        return time;
    }
}
