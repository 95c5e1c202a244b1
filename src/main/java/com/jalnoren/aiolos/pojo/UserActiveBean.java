/*
 * A row of ActiveDatabase: every field except id maps to the column of the same meaning, and
 * ActiveDatabase fills id from the insert result or the query. The values are stored as given,
 * with no checks.
 */
package com.jalnoren.aiolos.pojo;

/**
 * One stretch of active time in a session: a row of ActiveDatabase.
 */
public class UserActiveBean {
    /** The database row id; not uploaded. */
    private transient long id;
    /**
     * Kept in the is_update INTEGER column and read back with getInt.
     */
    private int isUpdate;
    private String sessionID;
    /** When the row was made, in ms. */
    private long createDate;
    /**
     * seconds and totalSeconds each go to their own INTEGER column and are read back as long.
     */
    private long seconds;
    private long totalSeconds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public long getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(long totalSeconds) {
        this.totalSeconds = totalSeconds;
    }
}
