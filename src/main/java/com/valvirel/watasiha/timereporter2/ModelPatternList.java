/*
 * Passes requests to list, create, copy and delete patterns to the pattern-label table, and lists
 * the weekdays allocated to a pattern from the allocation table; both tables are opened lazily and
 * reused.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.util.Pair;

import com.valvirel.watasiha.timereporter2.Timer.Time;
import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBPatternLabel;

import java.util.List;

public class ModelPatternList {
    private DBPatternLabel dbPatternLabel;
    private DBPatternAllocation dbPatternAllocation;

    List<PatternData> getList(Context context){
         return getDBPatternLabel(context).selectList();
    }

    boolean delete(Context context, int id){
        return getDBPatternLabel(context).deleteTransaction(id);
    }

    int create(Context context, String name) {
        return getDBPatternLabel(context).createTransaction(name);
    }

    boolean copy(Context context, int id) {
        return getDBPatternLabel(context).copyTransaction(id);
    }

    String getDowsString(Context context, int id) {
        StringBuilder sb = new StringBuilder();

        String[] dows = Time.getDows(context);
        // Each pair is (pattern id, weekday 1-7), and weekday minus 1 indexes the names, so a
        // pattern on days 2 and 4 gives dows[1] + " " + dows[3] + " ", trailing space included; an
        // unallocated pattern gives an empty string.
        for(Pair<Integer, Integer> p : getDbPatternAllocation(context).selectIDAndDowList()) {
            if (p.first == id)
                sb.append(dows[p.second - 1]).append(" ");
        }

        return sb.toString();
    }

    private DBPatternLabel getDBPatternLabel(Context context){
        if(dbPatternLabel == null)
            dbPatternLabel = new DBPatternLabel(context);
        return dbPatternLabel;
    }
    private DBPatternAllocation getDbPatternAllocation(Context context){
        if (dbPatternAllocation == null)
            dbPatternAllocation = new DBPatternAllocation(context);
        return dbPatternAllocation;
    }
}
