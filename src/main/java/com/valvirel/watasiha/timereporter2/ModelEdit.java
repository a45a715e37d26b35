/*
 * Holds the editable ranges of one pattern in memory, sorted by start minute and then by end
 * minute. load replaces the list with the stored ranges for an id and remembers that id, and save
 * writes the name and current ranges back under it. shiftAllRanges moves every range by a number
 * of minutes and splits any range that then crosses midnight. The database and preferences helpers
 * are created when first used.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;

import com.valvirel.watasiha.timereporter2.database.DBRanges;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ModelEdit {
    private int currentId;
    private List<RangeAndInterval> currentRanges = new LinkedList<>();
    private DBRanges dbRanges;
    private myPreferences preferences;

    /**
     * Calling addRange after this rebuilds the list, which stays sorted after each add.
     */
    void clearRanges() {
        currentRanges.clear();
    }

    void addRange(RangeAndInterval rangeAndInterval) {
        currentRanges.add(rangeAndInterval);
        sortCurrentRanges();
    }

    private void sortCurrentRanges() {
        // Compares by start minute, and by end minute when the starts are equal. For 540–600
        // against 540–570 the starts match, so 600 − 570 = 30 puts 540–570 first.
        Collections.sort(currentRanges, new Comparator<RangeAndInterval>() {
            @Override
            public int compare(RangeAndInterval lhs, RangeAndInterval rhs) {
                int l;
                int r;
                if (lhs.getStartMinute() - rhs.getStartMinute() == 0) {
                    l = lhs.getEndMinute();
                    r = rhs.getEndMinute();
                } else {
                    l = lhs.getStartMinute();
                    r = rhs.getStartMinute();
                }
                return l - r;
            }
        });
    }

    void remove(RangeAndInterval rangeAndInterval) {
        currentRanges.remove(rangeAndInterval);
    }

    /**
     * Returns the live list, so changes made by the caller also change what save writes.
     */
    List<RangeAndInterval> getRanges() {
        return currentRanges;
    }

    /**
     * Must run before save, since it sets the id that save writes under.
     */
    void load(Context context, int id) {
        currentId = id;
        currentRanges = getDbRanges(context).select(id);
    }

    void save(Context context, String name) {
        getDbRanges(context).updateTransaction(currentId, name, currentRanges);
    }

    void updateEnabled(Context context, RangeAndInterval rangeAndInterval, boolean isChecked) {
        rangeAndInterval.setEnabled(isChecked);
        // Turning a range off records the current time in preferences; turning one on records
        // nothing.
        if (!isChecked) {
            getPreferences().writeLatestTurnOffTime(context, System.currentTimeMillis());
        }
    }

    void shiftAllRanges(int minute) {
        // Duplicates are removed and overlaps merged before shifting, so the split below works on
        // distinct ranges.
        RangeAndInterval.removeDuplicate(currentRanges);
        RangeAndInterval.merge(currentRanges);
        List<RangeAndInterval> newRanges = new LinkedList<>();
        for (RangeAndInterval rangeAndInterval : currentRanges) {
            rangeAndInterval.shift(minute);
            // a range that wraps past midnight is split into two ranges
            if (rangeAndInterval.getEndMinute() < rangeAndInterval.getStartMinute()) {
                RangeAndInterval earlyRange = new RangeAndInterval();
                RangeAndInterval lateRange = new RangeAndInterval();
                earlyRange.set(rangeAndInterval);
                lateRange.set(rangeAndInterval);
                earlyRange.setStartMinute(0);
                earlyRange.setEndMinute(rangeAndInterval.getEndMinute());
                lateRange.setStartMinute(rangeAndInterval.getStartMinute());
                lateRange.setEndMinute(1439);
                newRanges.add(earlyRange);
                newRanges.add(lateRange);
            } else {
                newRanges.add(rangeAndInterval);
            }
        }
        // The list is swapped for the new one and sorted again, because the split halves are added
        // out of order.
        currentRanges = newRanges;
        sortCurrentRanges();
    }

    private DBRanges getDbRanges(Context context) {
        if(dbRanges==null){
            dbRanges=new DBRanges(context);
        }
        return dbRanges;
    }

    private myPreferences getPreferences() {
        if(preferences==null){
            preferences=new myPreferences();
        }
        return preferences;
    }
}
