/*
 * Reads a TvVideo from the launching intent, builds a VideoView with a MediaController in code as
 * the whole content, and starts streaming its video URL at once. The intent must carry the video
 * under EXTRA_VIDEO, since it is used without a null check.
 */
package com.sytario.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sytario.api.models.TvVideo;

/**
 * Plays the video given under EXTRA_VIDEO.
 */
public class VideoPlayerActivity extends Activity {
    public static final String EXTRA_VIDEO = "com.sytario.humor.activities.VideoPlayerActivity.VIDEO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TvVideo video = getIntent().getParcelableExtra(EXTRA_VIDEO);

        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(video.getVideoUrl()));
        videoView.start();
    }
}
