/*
 * Adds a count to an event, so repeated events can be merged under the key getMd5Arg builds.
 */
package com.jalnoren.aiolos.pojo;

/**
 * A counted event: one bean per event id and args, its count added up.
 */
public class EventCalculateBean extends EventBean {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** What tells counted events apart: the id and both args. */
    public String getMd5Arg() {
        // Example: id "open" with args "a" and null gives "open|a|null", because string
        // concatenation writes a null arg as null.
        return getEventid() + "|" + getEventArg1() + "|" + getEventArg2();
    }
}
