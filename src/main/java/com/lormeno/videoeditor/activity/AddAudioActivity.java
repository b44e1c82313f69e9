/*
 * Plays the video whose path arrives in the "key" intent extra and keeps a seek bar and time label
 * in step with it through a Handler task repeated every 100 ms. The user picks an audio track from
 * the media store. The mix button then runs Command.GetVideotoAddAudio in an AsyncTask, writing a
 * timestamped Mix_ mp4 that is passed to the media scanner. An interstitial ad is loaded at start,
 * reloaded after each close, and shown when a mix finishes. Back and home both leave through
 * activities started in a cleared task.
 */
package com.lormeno.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lormeno.videoeditor.R;
import com.lormeno.videoeditor.StartingActivity;
import com.lormeno.videoeditor.VideoListActivity;
import com.lormeno.videoeditor.ffmpeg.Command;
import com.lormeno.videoeditor.helper.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AddAudioActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private VideoView vvVideoView;
    /**
     * VideoPath comes from the launching intent. inputAudio stays null until a pick succeeds and
     * gates the mix button.
     */
    private String VideoPath, inputAudio;
    private Button btnAddAudio, btnMute;
    private ImageView btnvideoPlay, ivHomeIcon, ivBackIcon;
    private SeekBar seekVideo;
    private TextView txtDuration;
    /**
     * Created with the activity on the main thread, so the posted runnable can touch views
     * directly.
     */
    private final Handler mHandler = new Handler();
    InterstitialAd mInterstitialAdMob;

    private Runnable updateTimeTask = new Runnable() {
        public void run() {

            // The seek bar is measured in milliseconds of playback, since its max is reset to the
            // video duration on every tick.
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            // The task reposts itself until removeCallbacks runs. The seek-bar touch handlers and
            // onDestroy remove it; pausing does not.
            mHandler.postDelayed(this, 100);
            // The label shows the current playback position, formatted from milliseconds.
            txtDuration.setText(Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_audio);
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initContent();
    }

    public void initContent() {
        vvVideoView = (VideoView) findViewById(R.id.vvVideoView);
        btnvideoPlay = (ImageView) findViewById(R.id.btnvideoPlay);
        seekVideo = (SeekBar) findViewById(R.id.seekVideo);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        btnMute = (Button) findViewById(R.id.btnMute);
        btnAddAudio = (Button) findViewById(R.id.btnAddAudio);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnAddAudio.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);

        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // getData must run before the URI is built because it fills VideoPath. Without extras,
        // getExtras returns null and this throws.
        getData();
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the back behaviour, which launches the video list, then also finishes this
                // activity.
                onBackPressed();
                finish();
            }
        });
        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddAudioActivity.this, StartingActivity.class);
                // Home discards the task and starts StartingActivity as its only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

    }

    public void getData() {
        VideoPath = getIntent().getExtras().getString("key");
    }

    public void playpause() {
        // The button shows the next action: after a pause it shows play, and before starting it
        // shows pause.
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
            playVideo();
        }
    }

    private void playVideo() {
        vvVideoView.start();
        // Each start also schedules the progress task, which then repeats itself.
        updateProgressBar();
    }

    private void updateProgressBar() {

        mHandler.postDelayed(updateTimeTask, 100);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates while the user drags, so the ticking task does not pull the thumb back to
        // the playing position.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // The progress value is a millisecond offset, because max was set to the duration, so it
        // can be passed to seekTo directly.
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }

    public void AddAudio() {
        Intent audioIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(audioIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves inputAudio as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // If resolving the path throws, the error is printed and inputAudio is cleared, so
                // an earlier pick is not mixed in its place. "Selected" appears only on success.
                inputAudio = Utils._getRealPathFromURI(getApplicationContext(), data.getData());
                Toast.makeText(getApplicationContext(), "Selected", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                inputAudio = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnvideoPlay:
                playpause();
                break;
            case R.id.btnAddAudio:
                AddAudio();
                break;
            case R.id.btnMute:
                // This button starts the mix and refuses with a toast until an audio track has
                // been picked.
                if (inputAudio != null)
                    new VideotoAddAudio().execute();
                else
                    Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
                break;
        }
    }
    /**
     * Builds the interstitial without loading it. Closing a shown ad triggers loadAdmobAd so the
     * next show has a fresh ad.
     */
    private InterstitialAd showAdmobFullAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void ShowGoogleInterstitial() {
        // Showing is skipped silently when no ad has finished loading.
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }
    /**
     * Adds inputAudio to the video and writes the result to a new file.
     */
    private class VideotoAddAudio extends AsyncTask<Void, Integer, Void> {
        /**
         * Assigned on the background thread and only read there.
         */
        private String OutputVideo;
        ProgressDialog dDialog;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(AddAudioActivity.this);
            dDialog.setIndeterminate(true);
            // Non-cancelable, so the user cannot dismiss it while the command runs; only
            // onPostExecute closes it.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The name joins hour, minute, second, day, month and year with underscores, so two
            // mixes started in the same second get the same file name.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder+"/Mix_"+timeStamp+".mp4";
            // Reads VideoPath and inputAudio from the activity at the moment the background step
            // runs.
            Command.GetVideotoAddAudio(VideoPath, inputAudio, OutputVideo);
            // Registers the new file as video/mp4 once the command call has returned. The null
            // callback means no completion is observed.
            MediaScannerConnection.scanFile(AddAudioActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"}, null);
            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground returns. It closes the dialog, offers
            // the ad, then reports "Done" without inspecting any result.
            dDialog.dismiss();
            ShowGoogleInterstitial();
            Toast.makeText(AddAudioActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onDestroy() {
        // Removing the task stops it from rescheduling itself and touching views after the
        // activity is gone.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After super finishes this activity, the video list is started in a new, cleared task.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
