package com.valvirel.watasiha.timereporter2;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.List;

/**
 * Lists every pattern with the days it is allocated to; adding, copying and deleting go through
 * the controller.
 */
public class PatternListActivity extends BindServiceActivity {

    private ControllerForPatternList controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_list);
        controller = new ControllerForPatternList(this);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.add).setOnClickListener(v -> controller.add());
        hideActionBar();
    }

    /**
     * Reloads on every return, so a pattern renamed in the editor shows its new name.
     */
    @Override
    public void onResume() {
        super.onResume();
        controller.loadList();
    }

    private void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Rows are rebuilt from scratch, so old rows and their listeners are discarded.
     */
    void loadPatterns(List<PatternData> patterns) {
        LinearLayout linearLayout = findViewById(R.id.patterns);
        linearLayout.removeAllViews();
        for (PatternData patternData : patterns) {
            linearLayout.addView(createPatternView(patternData));
        }
    }

    /**
     * A new pattern has the highest id, so its row goes first, as in the newest-first list.
     */
    void addPatternView(PatternData patternData) {
        LinearLayout linearLayout = findViewById(R.id.patterns);
        linearLayout.addView(createPatternView(patternData), 0);
    }

    void removePatternView(PatternData patternData) {
        LinearLayout linearLayout = findViewById(R.id.patterns);
        linearLayout.removeView(linearLayout.findViewWithTag(patternData));
    }

    private View createPatternView(PatternData patternData) {
        View row = View.inflate(this, R.layout.pattern_item, null);
        // The tag lets removePatternView find this row again.
        row.setTag(patternData);
        ((TextView) row.findViewById(R.id.patternName)).setText(patternData.getName());
        controller.setDow(patternData.getId(), row.findViewById(R.id.dows));
        row.findViewById(R.id.edit).setOnClickListener(v -> controller.transferToEditor(patternData));
        row.findViewById(R.id.copy).setOnClickListener(v -> controller.copy(patternData));
        row.findViewById(R.id.delete).setOnClickListener(v -> controller.delete(patternData));
        return row;
    }
}
