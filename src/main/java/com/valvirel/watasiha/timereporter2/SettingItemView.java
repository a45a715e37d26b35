/*
 * A reusable settings row that inflates a name label, a value label, a tappable row area and a
 * clear button into itself. The name comes from its first styleable XML attribute. The owner fills
 * the value, binds the row tap and a clear action through setListener, and may recolor or hide
 * parts. The clear button asks for confirmation in a dialog titled with the name.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingItemView extends LinearLayout {
	public interface OnClear {
		public void execute();
	}
	
    private String itemName;
	private OnClear onClear;

	public SettingItemView(final Context context, AttributeSet attrs) {
	    super(context, attrs);
	    inflate(context, R.layout.setting_item, this);

	    // Index 0 is the first attribute in the SettingItemView styleable. The array must be
	    // recycled, so the finally block runs even if a lookup throws.
	    TypedArray a = context.getTheme().obtainStyledAttributes( attrs, R.styleable.SettingItemView, 0, 0);

	    try {
	        itemName = a.getString(0);
	        TextView textView = findViewById(R.id.itemName);
			textView.setText(itemName);
	    } finally {
	        a.recycle();
	    }
		findViewById(R.id.clearButton).setOnClickListener(v -> new AlertDialog.Builder(getContext()).setTitle(itemName)
				.setPositiveButton(R.string.deforuto, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onClear is read at click time, so a later setListener call still takes
						// effect. With none set, confirming does nothing.
						if (onClear != null) onClear.execute();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show());
	}
	public void hideClearButton() {
		findViewById(R.id.clearButton).setVisibility(View.GONE);
	}

	public void setValue(String value) {
		TextView textView = findViewById(R.id.itemValue);
		textView.setText(value);
	}
	public String getValue() {
		TextView textView = findViewById(R.id.itemValue);
		return textView.getText().toString();
	}
	public void setTextColor(int color) {
		TextView textNameView = findViewById(R.id.itemName);
		TextView textValueView = findViewById(R.id.itemValue);
		textNameView.setTextColor(color);
		textValueView.setTextColor(color);
	}
	/**
	 * This overrides the View method, so the color goes to the inner row view and not to this
	 * layout.
	 */
	public void setBackgroundColor(int color) {
		findViewById(R.id.item).setBackgroundColor(color);
	}
	public void setListener(OnClickListener onClickListener, OnClear onClear) {
		findViewById(R.id.item).setOnClickListener(onClickListener);
		this.onClear = onClear;
	}
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		findViewById(R.id.item).setOnLongClickListener(onLongClickListener);
	}
}
