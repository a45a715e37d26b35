package com.valvirel.watasiha.timereporter2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Builds a prepared MediaPlayer for a raw resource on a chosen audio stream. MediaPlayer.create
 * prepares at once, and the stream can't be changed after that, hence this helper.
 */
public class Sound {

    public static MediaPlayer create(Context context, int resId, int audioStream,
                                     MediaPlayer.OnCompletionListener onCompletion,
                                     MediaPlayer.OnErrorListener onError) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
            mediaPlayer.setAudioStreamType(audioStream);
            if (onCompletion != null) mediaPlayer.setOnCompletionListener(onCompletion);
            if (onError != null) mediaPlayer.setOnErrorListener(onError);
            mediaPlayer.prepare();
        } catch (IOException e) {
            mediaPlayer.release();
            throw new IllegalStateException(e);
        }
        return mediaPlayer;
    }
}
