/* Stand-in for the BetterVideoPlayer library, which no registry serves: a plain android.widget.VideoView with the members the app calls. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BetterVideoPlayer extends VideoView {

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stop() {
        stopPlayback();
    }

    public void reset() {
        setVideoURI(null);
    }

    public void setSource(Uri source) {
        setVideoURI(source);
    }
}
