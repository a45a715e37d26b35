/*
 * Holds a time range within a day, in minutes from midnight, together with the interval between
 * going-off times, a memo and an enabled flag. It also has helpers that compare and shift ranges
 * and tidy lists of them. The containment tests use inclusive bounds, shift wraps both ends into
 * one day, and merge and removeDuplicate rewrite a list in place.
 */
package com.valvirel.watasiha.timereporter2;

import com.valvirel.watasiha.timereporter2.Timer.Time;

import java.util.LinkedList;
import java.util.List;

public class RangeAndInterval {

    private int startMinute;
    private int endMinute;
    private int interval;
    private String memo;
    private boolean isEnabled;

    /**
     * Defaults to a single minute at midnight, a 60-minute interval, an empty memo and enabled.
     */
    public RangeAndInterval() {
        setStartMinute(0);
        setEndMinute(0);
        setInterval(60);
        setMemo("");
        setEnabled(true);
    }

    public RangeAndInterval(int startMinute, int endMinute, int interval, String memo, boolean isEnabled) {
        setStartMinute(startMinute);
        setEndMinute(endMinute);
        setInterval(interval);
        setMemo(memo);
        setEnabled(isEnabled);
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Copies every value except the enabled flag.
     */
    public void set(RangeAndInterval r){
        setInterval(r.getInterval());
        setStartMinute(r.getStartMinute());
        setEndMinute(r.getEndMinute());
        setMemo(r.getMemo());
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Example: with this range at 540-600, r at 570-660 gives true, since r starts inside but ends
     * after 600, while r at 550-580 gives false because it lies wholly inside.
     */
    public boolean containOnlyStartOf(RangeAndInterval r){
        return containStartOf(r) && !contain(r);
    }

    public boolean containOnlyEndOf(RangeAndInterval r){
        return containEndOf(r) && !contain(r);
    }

    public boolean containStartOf(RangeAndInterval r){
        return getStartMinute() <= r.getStartMinute() && r.getStartMinute() <= getEndMinute();
    }

    public boolean containEndOf(RangeAndInterval r){
        return getStartMinute() <= r.getEndMinute() && r.getEndMinute() <= getEndMinute();
    }

    public boolean contain(RangeAndInterval r){
        return getStartMinute() <= r.getStartMinute() && r.getEndMinute() <= getEndMinute();
    }

    @Override
    public String toString(){

        // A range of a single minute shows only its time and memo, without the interval.
        if (getStartMinute() == getEndMinute())
            return Time.toHourMinute(getStartMinute()) + "  " + getMemo();
        else
            return Time.toHourMinute(getStartMinute()) + " - " +
                Time.toHourMinute(getEndMinute()) + "  " +
                getInterval() + "  " +
                getMemo();
    }

    public void shift(int minute){
        startMinute = shift(startMinute, minute);
        endMinute = shift(endMinute, minute);
    }

    // wraps the minute into the range of one day (0 - 1439)
    private int shift(int x, int y){
        // Java's % keeps the sign, hence the correction: 1430 + 20 gives 10, and 5 - 20 gives -15,
        // which becomes 1425.
        int ret = (x + y) % 1440;
        return ret < 0 ? ret + 1440 : ret;
    }

    static public void merge(List<RangeAndInterval> list ){

        List<RangeAndInterval> ignore = new LinkedList<>();
        
        for (RangeAndInterval before : list){
            // Joins a range ending at 23:59 with one starting at 00:00 that has the same memo and
            // interval; an end of 59 on the second gives 1439 + 59 + 1 = 1499, past one day.
            if (before.endMinute != 1439)
                continue;

            for (RangeAndInterval after :list){
                if (before == after)
                    continue;

                if (after.startMinute != 0)
                    continue;

                if (before.memo.equals(after.memo)
                    && before.interval== after.interval){

                    ignore.add(after);
                    before.endMinute += after.endMinute + 1;
                    break;
                }
            }
        }
        // removeAll matches by equals(Object), which is not overridden, so only the collected
        // objects themselves are removed.
        list.removeAll(ignore);
    }

    static public void removeDuplicate(List<RangeAndInterval> list){

        List<RangeAndInterval> ignore = new LinkedList<>();

        for (RangeAndInterval r1 : list){
            // an item already marked as a duplicate must not mark its original
            if (ignore.contains(r1))
                continue;

            for (RangeAndInterval r2 : list){
                if (r2 == r1)
                    continue;

                // The first item of each group marks all its equal copies, so it alone survives.
                if (r1.equals(r2)){
                    ignore.add(r2);
                }
            }
        }
        list.removeAll(ignore);
    }

    /**
     * An overload, not an override of equals(Object): the enabled flag is not compared, and
     * collections such as HashSet and calls such as removeAll do not use it.
     */
    public boolean equals(RangeAndInterval r){
        return startMinute == r.getStartMinute()
                && endMinute == r.getEndMinute()
                && interval == r.getInterval()
                && memo.equals(r.getMemo());
    }
}
