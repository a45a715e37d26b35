/*
 * Lazily created single instance whose execute opens EditingActivity, with the given id and name
 * as the "id" and "name" intent extras.
 */
package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.content.Intent;

public class TransferToPatternEditor {
	private static TransferToPatternEditor instance;
	
	private TransferToPatternEditor() {
	}
	
	static TransferToPatternEditor getInstance() {
		if (instance == null) {
			instance = new TransferToPatternEditor();
		}
		return instance;
	}

	public void execute(Context context, int id, String name) {
		Intent intent = new Intent(context, EditingActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}
}
