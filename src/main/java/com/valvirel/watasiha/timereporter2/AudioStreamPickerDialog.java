/*
 * Shows a title-less dialog of three radio buttons for the media, ring and alarm audio streams,
 * with the current stream checked in advance. Each button's listener reports its stream through
 * Callback when it becomes checked and then dismisses the dialog. A close button dismisses it
 * without reporting anything.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class AudioStreamPickerDialog {

    public interface Callback {
        void onSelect(int audioStream);
    }

    private Context             context;
    private Dialog              dialog;

    private Callback            callback;

    public AudioStreamPickerDialog(Context context, int current, Callback callback) {

        this.context = context;
        this.callback = callback;

        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_audio_steam_picker);

        // The current stream is checked before any listener is attached, so this pre-selection
        // neither calls back nor dismisses.
        loadSelected(current);
        setListener();
    }


    public void show() {
        dialog.show();
    }

    private void loadSelected(int current) {

        RadioGroup rg = dialog.findViewById(R.id.items);
        rg.check(getRadioButtonId(current));
    }


    private void setListener() {
        
        dialog.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        
        final int[] streams = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_ALARM};

        for (int stream : streams) {
            setRadioButtonListener(stream);
        }
        
        
    }

    private void setRadioButtonListener(final int stream){

        final RadioButton btn = dialog.findViewById(getRadioButtonId(stream));
        // Runs on both checking and unchecking; only a check reports the stream, but either one
        // dismisses the dialog.
        btn.setOnCheckedChangeListener((radioButton, checked) -> {
            if (checked) {
                callback.onSelect(stream);
            }
            dialog.dismiss();
        });        
    }



    /**
     * Maps an AudioManager stream to its radio button id. Any stream other than alarm or ring, for
     * example STREAM_VOICE_CALL, maps to the media button.
     */
    private int getRadioButtonId(int s){

        final int id;

        switch (s) {
            case AudioManager.STREAM_ALARM:
                id = R.id.alarm;
                break;
            case AudioManager.STREAM_RING:
                id = R.id.ring;
                break;
            case AudioManager.STREAM_MUSIC:
            default:
                id = R.id.media;

        }
        
        return id;
        
    }
    
}
