/*
 * Holds an agent's weekly schedule: one list of time-range texts for each weekday, plus date lists
 * for exceptions. Getters and setters hand out and take the list objects themselves. copy builds a
 * detached version through copyList, so a copy can be edited while the original stays unchanged.
 * The texts are never parsed here, so format checks belong to whoever reads them.
 */
package com.ctrip.implus.lib.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent's working schedule (workingSchedule): time zone, the working hours of each weekday as
 * "HH:mm-HH:mm" texts, and extra work days and days off as date texts.
 */
public class WorkingScheduleInfo {
    private String venAgentUid;
    private String timeZone;
    /**
     * A weekday may hold several ranges, for example "09:00-12:00" and "13:00-18:00"; copy keeps a
     * null day and an empty day distinct.
     */
    private List<String> sun;
    private List<String> mon;
    private List<String> tue;
    private List<String> wed;
    private List<String> thu;
    private List<String> fri;
    private List<String> sat;
    /**
     * These dates are plain texts held in the same kind of list as the weekdays and copied the
     * same way.
     */
    private List<String> workdays;
    private List<String> offdays;

    public String getVenAgentUid() {
        return venAgentUid;
    }

    public void setVenAgentUid(String venAgentUid) {
        this.venAgentUid = venAgentUid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public List<String> getSun() {
        return sun;
    }

    public void setSun(List<String> sun) {
        this.sun = sun;
    }

    public List<String> getMon() {
        return mon;
    }

    public void setMon(List<String> mon) {
        this.mon = mon;
    }

    public List<String> getTue() {
        return tue;
    }

    public void setTue(List<String> tue) {
        this.tue = tue;
    }

    public List<String> getWed() {
        return wed;
    }

    public void setWed(List<String> wed) {
        this.wed = wed;
    }

    public List<String> getThu() {
        return thu;
    }

    public void setThu(List<String> thu) {
        this.thu = thu;
    }

    public List<String> getFri() {
        return fri;
    }

    public void setFri(List<String> fri) {
        this.fri = fri;
    }

    public List<String> getSat() {
        return sat;
    }

    public void setSat(List<String> sat) {
        this.sat = sat;
    }

    public List<String> getWorkdays() {
        return workdays;
    }

    public void setWorkdays(List<String> workdays) {
        this.workdays = workdays;
    }

    public List<String> getOffdays() {
        return offdays;
    }

    public void setOffdays(List<String> offdays) {
        this.offdays = offdays;
    }

    /**
     * Returns a new ArrayList holding the same String references; since Strings are immutable,
     * that makes the copy fully independent. Null stays null, so a missing day does not turn into
     * an empty one.
     */
    private static List<String> copyList(List<String> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    /**
     * A copy with its own lists, so edits to it leave the original as it was. Null gives null.
     */
    public static WorkingScheduleInfo copy(WorkingScheduleInfo info) {
        if (info == null) {
            return null;
        }
        WorkingScheduleInfo copy = new WorkingScheduleInfo();
        // Plain Strings are immutable, so sharing them is enough.
        copy.venAgentUid = info.venAgentUid;
        copy.timeZone = info.timeZone;
        // Every list goes through copyList; assigning a list directly would let an edit to the
        // copy change the original as well.
        copy.sun = copyList(info.sun);
        copy.mon = copyList(info.mon);
        copy.tue = copyList(info.tue);
        copy.wed = copyList(info.wed);
        copy.thu = copyList(info.thu);
        copy.fri = copyList(info.fri);
        copy.sat = copyList(info.sat);
        copy.workdays = copyList(info.workdays);
        copy.offdays = copyList(info.offdays);
        return copy;
    }
}
