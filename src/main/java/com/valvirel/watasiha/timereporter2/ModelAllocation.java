/*
 * Supplies the pattern choices for allocation slots and reads and writes which pattern each slot
 * uses. The choice list is built once from ModelPatternList and starts with a "none" entry with id
 * -1. getIndex maps a slot's stored pattern id to a position in that list, and the database helper
 * is created the first time it is needed.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;

import com.valvirel.watasiha.timereporter2.database.DBPatternAllocation;

import java.util.List;

public class ModelAllocation {
    private List<PatternData> list;
    private ModelPatternList modelPatternList;
    private DBPatternAllocation dbPatternAllocation;

    List<PatternData> getList(Context context) {
        // Built on first call and cached, so patterns added later do not appear in this instance.
        if (list == null) {
            list = getModelPatternList().getList(context);
            list.add(0, new PatternData(context.getString(R.string.none), -1));
        }
        return list;
    }

    void update(Context context, int allocationId, int patternId) {
        getDbPatternAllocation(context).update(allocationId, patternId);
    }
    void updateAll(Context context, int patternId){
        getDbPatternAllocation(context).updateAll(patternId);
    }

    private int selectId(Context context, int allocationId) {
        return getDbPatternAllocation(context).selectId(allocationId);
    }

    /**
     * The result is the list position of the stored pattern id; if no entry matches, it is 0, the
     * "none" entry.
     */
    int getIndex(Context context, int allocationId) {
        List<PatternData> list=this.getList(context);
        for (int i = 0; i < list.size(); i++) {
            int patternId = this.selectId(context, allocationId);
            if (list.get(i).getId() == patternId) {
                return i;
            }
        }
        return 0;
    }

    private ModelPatternList getModelPatternList() {
        if(modelPatternList==null) {
            modelPatternList=new ModelPatternList();
        }
        return modelPatternList;
    }

    private DBPatternAllocation getDbPatternAllocation(Context context) {
        if(dbPatternAllocation ==null) {
            dbPatternAllocation =new DBPatternAllocation(context);
        }
        return dbPatternAllocation;
    }
}
