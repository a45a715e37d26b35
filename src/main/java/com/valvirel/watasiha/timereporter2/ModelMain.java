/*
 * Keeps one shared model for the main screen and timer. The pattern allocated to a weekday is read
 * from the database and expanded into a map from minute of the day to the ranges that go off at
 * that minute. That map answers which time goes off next and which ranges belong to it.
 * loadTodaysRanges must run first, because calcNextGoingOffTime, getNextRanges and getSpokenMemo
 * all read the map it fills for today, while later days get a fresh map built from their own
 * pattern. Enabled flags are changed in the database and then mirrored on the loaded objects, and
 * preference reads and writes pass through to myPreferences.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;

import com.valvirel.watasiha.timereporter2.Timer.Time;
import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;
import com.valvirel.watasiha.timereporter2.database.DBPatternLabel;
import com.valvirel.watasiha.timereporter2.database.DBRanges;
import com.valvirel.watasiha.timereporter2.database.myPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelMain {

    /**
     * Created on the first getInstance call; the private constructor makes every caller share
     * today's ranges and map.
     */
    private static ModelMain instance;
    private GoingOffTimeList goingOffTimeListOfToday;
    private List<RangeAndInterval> currentRanges;
    /**
     * Pattern id allocated to today by loadTodaysRanges; updateEnabled and getPatternName act on
     * it.
     */
    private int currentId;
    private DBPatternAllocation dbPatternAllocation;
    private DBRanges dbRanges;
    private myPreferences preferences;

    public static ModelMain getInstance(){
        if (instance == null)
            instance = new ModelMain();
        return instance;
    }

    private ModelMain() {
        currentRanges = new LinkedList<>();
        goingOffTimeListOfToday = new GoingOffTimeList();
    }

    /**
     * Returns the epoch millis of the next going-off time, or -1. Today is searched only after the
     * current minute, using the list built by loadTodaysRanges. The next 7 days are then searched
     * from their beginning, each using the pattern allocated to its weekday.
     */
    public long calcNextGoingOffTime(Context context){

        long now_millis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now_millis);
        int WeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        long ret = searchGoingOffTime(context, true,WeekDay, now_millis);
        if (ret != -1)
            return ret;

        for (int i = 0; i < 7; i++) {
            // Seven 24-hour steps reach the same weekday a week on, so a pattern used only today
            // is still found.
            now_millis = Time.add24Hours(now_millis);
            calendar.setTimeInMillis(now_millis);
            WeekDay = calendar.get(Calendar.DAY_OF_WEEK);
            ret = searchGoingOffTime(context, false, WeekDay, Time.getTheBeginningOfDay(now_millis));
            if (ret != -1)
                return ret;
        }
        return -1;
    }

    private long searchGoingOffTime(Context context,
                                    boolean IsToday,
                                    int weekDay,
                                    long now_millis){
        int pattern_id = getDbPatternAllocation(context).selectId(weekDay);

        // Other days pass -1 because getNextTime accepts only greater times, which lets minute 0
        // qualify.
        int minute = IsToday ?
                Time.getElapsedMinutesSinceTheBeginningOfToday() : -1;

        boolean turn_on_all = getPreferences().readTurnToEnableAll(context);

        // Today always needs an enabled range at the chosen minute; later days ignore enabled
        // flags when the turn-on-all preference is set.
        boolean enableChecking = IsToday || !turn_on_all;

        GoingOffTimeList list;

        if (IsToday)
            list = goingOffTimeListOfToday;
        else {
            List<RangeAndInterval> ranges = getDbRanges(context).select(pattern_id);
            list = new GoingOffTimeList();
            list.make(ranges);
        }

        int time = list.getNextTime(enableChecking, minute);

        if (time == -1)
            return -1;

        // Minutes become millis from the day's start: minute 90 gives 90 * 60000 = 5,400,000 ms,
        // which is 01:30 that day, and minute 1439 gives 86,340,000, which still fits in an int.
        return time * 60000 + Time.getTheBeginningOfDay(now_millis);

    }

    public void toEnableAllIfNecessary(final Context context){

        boolean turn_on_all = readTurnOnAllState(context);

        if(turn_on_all)
            getDbRanges(context).enableAll();
    }

    List<RangeAndInterval> getRanges(){
        return currentRanges;
    }

    public void loadTodaysRanges(final Context context){

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

        // Today's weekday picks the allocated pattern; its ranges replace currentRanges and
        // rebuild the shared map.
        currentId = getDbPatternAllocation(context).selectId(weekDay);

        currentRanges = getDbRanges(context).select(currentId);

        goingOffTimeListOfToday.make(currentRanges);
    }

    public Set<RangeAndInterval> getNextRanges(){
        return getRanges(1);
    }

    /**
     * Offset 0 accepts the current minute and offset 1 only later ones: at minute 600, offset 0
     * can return minute 600's ranges while offset 1 needs 601 or later. Only minutes with an
     * enabled range count, and null means none remains today.
     */
    private Set<RangeAndInterval> getRanges(int offset){
        int now_minute = Time.getElapsedMinutesSinceTheBeginningOfToday();
        int time = goingOffTimeListOfToday.getNextTime(true,
                now_minute - 1 + offset);
        return goingOffTimeListOfToday.get(time);
    }

    public String getNextRangesString(){

        Set<RangeAndInterval> ranges = getNextRanges();

        // No remaining time gives an empty string; otherwise each enabled range's toString goes on
        // its own line.
        if (ranges == null)
            return "";

        StringBuilder sb = new StringBuilder();

        for (RangeAndInterval r : ranges){
            if (r.isEnabled()){
                sb.append(r.toString());
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Collects the memos of the ranges going off at the current minute, skipping disabled ranges
     * and empty memos; the list is empty when nothing goes off now.
     */
    public List<String> getSpokenMemo(){

        List<String> ret = new LinkedList<>();

        Set<RangeAndInterval> ranges = getRanges(0);
        if (ranges == null)
            return ret;

        for (RangeAndInterval r : ranges){
            String memo = r.getMemo();
            if (r.isEnabled() && !memo.isEmpty()){
                ret.add(memo);
            }
        }
        return ret;
    }

    String getPatternName(Context context){
        return new DBPatternLabel(context).selectName(currentId);
    }

    int getCurrentId(){
        return currentId;
    }

    void updateEnabled(Context context, RangeAndInterval r, boolean enabled){
        // The database row for today's pattern is updated first, and the in-memory object follows
        // only when that update reports success; turning a range off also stores the current time
        // as the latest turn-off time.
        if(getDbRanges(context).updateEnabled(currentId, r, enabled)){
            r.setEnabled(enabled);
            if (!enabled)
                getPreferences().writeLatestTurnOffTime(context, System.currentTimeMillis());
        }
    }

    void updateTurnOnAllState(Context context, boolean flag){
        getPreferences().writeTurnOnAll(context, flag);
    }

    void updateTTSState(Context context, boolean flag){
        getPreferences().writeTTS(context, flag);
    }

    void updateSoundState(Context context, boolean flag){
        getPreferences().writeSound(context, flag);
    }

    void updateVibState(Context context, boolean flag){
        getPreferences().writeVib(context, flag);
    }

    void updateAudioFocus(Context context, boolean flag){
        getPreferences().writeAudioFocus(context, flag);
    }

    boolean readTurnOnAllState(Context context){
        return getPreferences().readTurnToEnableAll(context);
    }

    public boolean readTTSState(Context context){
        return getPreferences().readTTS(context);
    }

    public boolean readSoundState(Context context){
        return getPreferences().readSound(context);
    }

    public boolean readVibState(Context context){
        return getPreferences().readVib(context);
    }

    public boolean readAudioFocusState(Context context){
        return getPreferences().readAudioFocus(context);
    }

    boolean isAllEnabled(Context context){
        return getDbRanges(context).isAllEnabled();
    }

    /**
     * Database helpers are built on first use with the context given then, and are reused on later
     * calls.
     */
    private DBPatternAllocation getDbPatternAllocation(Context context){
        if (dbPatternAllocation == null)
            dbPatternAllocation = new DBPatternAllocation(context);
        return dbPatternAllocation;
    }

    private DBRanges getDbRanges(Context context){
        if (dbRanges == null)
            dbRanges = new DBRanges(context);
        return dbRanges;
    }

    private myPreferences getPreferences(){
        if (preferences == null)
            preferences = new myPreferences();
        return preferences;
    }

    /**
     * Maps each minute of the day to the set of ranges that go off then; several ranges can share
     * a minute.
     */
    private class GoingOffTimeList{

        private static final int NOT_FOUND = -1;
        private Map<Integer, Set<RangeAndInterval>> listMap;

        private GoingOffTimeList(){
            listMap = new HashMap<>();
        }

        private void make(List<RangeAndInterval> rangeList){

            listMap.clear();

            for ( RangeAndInterval r : rangeList){

                // An interval of 0 would never advance time and would loop forever, so such ranges
                // are left out.
                if (r.getInterval() == 0)
                    continue;

                int time =  r.getStartMinute();
                // The do-while always adds the start minute, even when the end is earlier; for
                // example, start 540, end 600 and interval 30 add 540, 570 and 600.
                do{
                    add(time, r);
                    time += r.getInterval();

                }while( time <= r.getEndMinute());
            }
        }

        private void add(int time, RangeAndInterval range){

            // Each set is a HashSet of RangeAndInterval, which overrides neither equals(Object)
            // nor hashCode, so the same object is stored once but equal-valued copies stay
            // separate.
            if (listMap.containsKey(time)){
                Set<RangeAndInterval> set = listMap.get(time);
                if(set != null)
                    set.add(range);
            }
            else{
                Set<RangeAndInterval> set = new HashSet<>();
                set.add(range);
                listMap.put(time, set);
            }
        }

        /*
        * params:
        *   enableCheckFlag:
        *     true:
        *       search time which includes at least 1 range enabled
        *     false:
        *       just search time
        *   minute:
        *     return time greater than the minute
        * return:
        *   time:
        *       search time satisfies above conditions
        *   -1:
        *       can't find it
        * */
        private int getNextTime(boolean enableCheckFlag, int minute){

            int ret = Integer.MAX_VALUE;

            // Scans every entry and keeps the smallest key above minute, so HashMap order does not
            // matter; Integer.MAX_VALUE marks nothing found and becomes -1.
            for (Map.Entry<Integer, Set<RangeAndInterval>> entry : listMap.entrySet()){

                boolean enableFlag = true;

                if(enableCheckFlag){
                    Set<RangeAndInterval> ranges = entry.getValue();
                    enableFlag = isEnabled(ranges);
                }

                int time = entry.getKey();
                if( time > minute && time < ret && enableFlag){
                    ret = time;
                }
            }

            if (ret == Integer.MAX_VALUE)
                ret = -1;
            return ret;
        }

        private Set<RangeAndInterval> get(int time){

            if (time == -1)
                return null;

            return listMap.get(time);
        }

        private boolean isEnabled(Set<RangeAndInterval> ranges){
            if(ranges == null || ranges.size() == 0)
                return false;

            for (RangeAndInterval r : ranges)
                if(r.isEnabled())
                    return true;
            return false;
        }
    }

}
