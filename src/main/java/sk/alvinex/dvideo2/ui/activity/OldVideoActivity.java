/*
 * Plays one video whose URI arrives as an intent extra, set through createIntent. onCreate binds
 * the views, gives the activity to the video layout, reads the URI and starts playback. It also
 * hides the controls one second later. The back button stops playback before the activity
 * finishes.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.rtoshiro.view.video.FullscreenVideoLayout;

import java.io.IOException;

import sk.alvinex.dvideo2.R;

public class OldVideoActivity extends Activity {
    /**
     * Extra key shared by createIntent and getVideoUri.
     */
    private static final String EXTRA_VIDEO_URI = "video_uri";

    @Bind(R.id.video_view)
    FullscreenVideoLayout mVideoLayout;
    @Bind(R.id.frame)
    RelativeLayout mFrame;

    private String mUri;

    public static Intent createIntent(Context context, String videoUri) {
        Intent intent = new Intent(context, OldVideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URI, videoUri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);

        // The fullscreen layout gets this activity as a reference, which it may use to change the
        // window for fullscreen.
        mVideoLayout.setActivity(this);

        mUri = getVideoUri(getIntent());

        playVideo(mVideoLayout, mUri);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Stops playback before finishing, so sound does not keep playing while the activity
        // closes.
        mVideoLayout.stop();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private String getVideoUri(Intent intent) {
        Bundle args = intent.getExtras();
        // Returns null when the intent has no extras at all.
        return args != null ? args.getString(EXTRA_VIDEO_URI) : null;
    }


    private void playVideo(FullscreenVideoLayout videoLayout, String uri) {
        Uri videoUri = Uri.parse(uri);

        try {
            videoLayout.setVideoURI(videoUri);
        } catch (IOException e) {
            // If setting the URI fails, the stack trace is printed and the rest of the setup still
            // runs.
            e.printStackTrace();
        }

        videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        // The Handler is created on the main thread in onCreate, so the controls are hidden on
        // that thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoLayout.hideControls();
            }
        }, 1000);
    }
}
