/*
 * Lets the user preview a video given by path, pick one of five slow-down levels and write a
 * slowed copy into the app folder. onCreate sets up the interstitial ad and then initContent,
 * which wires the radio group, seek bar and buttons and loads the video from the "key" intent
 * extra. The selected level is kept in Value. A btnMute click starts VideotoSlowMotion, which maps
 * Value to a timestamp-scaling filter, runs Command.GetVideotoSlowMotion on a worker thread, then
 * offers an ad and a "Done" toast. Playback progress is polled every 100 ms through mHandler and
 * shown on the seek bar and label.
 */
package com.lormeno.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class SlowMotionActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Built and first loaded in onCreate. Closing it triggers a fresh load, so an ad can be ready
     * after the next job.
     */
    InterstitialAd mInterstitialAdMob;
    /**
     * Filter string chosen in doInBackground from Value and passed to
     * Command.GetVideotoSlowMotion.
     */
    String Speed;
    private ImageView ivBackIcon, ivHomeIcon;
    private String VideoPath;
    private Button btnMute;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    /**
     * Tied to the main thread's looper when created, so updateTimeTask runs where view updates are
     * allowed.
     */
    private final Handler mHandler = new Handler();
    private TextView txtDuration;
    private RadioGroup radioGroup;
    private RadioButton rb1x, rb2x, rb3x, rb4x, rb5x;
    private int selectedId;

    /**
     * Slow-down level, 1 to 5, set by the radio listener. It starts at 1, so the mildest filter is
     * used if the checked state never changes.
     */
    int Value =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_motion);
        // The ad field must be assigned before loadAdmobAd, which calls loadAd on it.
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
        radioGroup = (RadioGroup) findViewById(R.id.myRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               // Each button id maps to a level; an unmatched id leaves Value unchanged.
               if (checkedId == R.id.rb1x){
                   Value = 1;
               }
                else if (checkedId == R.id.rb2x){
                   Value = 2;
               }
                else if (checkedId == R.id.rb3x){
                   Value = 3;
               }
                else if (checkedId == R.id.rb4x){
                   Value = 4;
               }
                else if (checkedId == R.id.rb5x){
                   Value = 5;
               }
            }
        });

        rb1x = (RadioButton) findViewById(R.id.rb1x);
        rb2x = (RadioButton) findViewById(R.id.rb2x);
        rb3x = (RadioButton) findViewById(R.id.rb3x);
        rb4x = (RadioButton) findViewById(R.id.rb4x);
        rb5x = (RadioButton) findViewById(R.id.rb5x);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // Has to run before the Uri.parse below; the launching intent must carry the video path
        // under the "key" extra.
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);
        // Runs the overridden onBackPressed, which also opens the video list as a new task, then
        // finishes this activity.
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(SlowMotionActivity.this, StartingActivity.class);
                // NEW_TASK plus CLEAR_TASK wipes the current task, leaving the start screen as its
                // only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Decides by isPlaying; the resume branch goes through playVideo, which also restarts progress
     * polling.
     */
    public void playpause() {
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
        updateProgressBar();
    }

    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Copies the player position in milliseconds into the bar every 100 ms and sets max to the
     * duration in the same unit, then reposts itself until removed. Example: 15,000 ms into a
     * 60,000 ms clip puts the thumb a quarter of the way along.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            txtDuration.setText(Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition()));
        }
    };

    public void getData() {
        VideoPath = getIntent().getExtras().getString("key");
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    /**
     * Polling is paused during a drag so the thumb is not snapped back to the playing position.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * Progress shares the player's millisecond unit, so it goes straight to seekTo before polling
     * restarts.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnvideoPlay:
                playpause();
                break;
            case R.id.btnMute:
                selectedId = radioGroup.getCheckedRadioButtonId();

                // The non-cancelable dialog from onPreExecute holds off further taps until the job
                // ends.
                new VideotoSlowMotion().execute();
                break;
        }
    }


    private InterstitialAd showAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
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
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the repeating runnable so it stops touching views once the activity is
        // destroyed.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(SlowMotionActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private class VideotoSlowMotion extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(SlowMotionActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");

            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The output name is built from the current time to the second, in the form
            // Slow_kk_mm_ss_dd_MM_yyyy.mp4.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // Runs within the same second produce the same path.
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Slow_" + timeStamp + ".mp4";

            // setpts=N*PTS multiplies every frame timestamp by N, so the video plays N times
            // longer. Levels 1 to 5 give N = 1 + 0.5 × Value, from 1.5 to 3.5. Example: Value 3
            // gives 2.5, so a 10 s clip lasts 25 s.
            if (Value == 1){
                Speed = "setpts=1.5*PTS";
            }else  if (Value == 2) {
                Speed = "setpts=2*PTS";

            }else if (Value == 3) {
                Speed = "setpts=2.5*PTS";

            }else if (Value == 4) {
                Speed = "setpts=3*PTS";

            }else if (Value == 5) {
                Speed = "setpts=3.5*PTS";

            }

                // Runs off the main thread. The scan that follows adds the new file to the media
                // store so other apps can find it.
                Command.GetVideotoSlowMotion(VideoPath, Speed, OutputVideo);
                MediaScannerConnection.scanFile(SlowMotionActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"},
                        null);

            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the UI thread after the command returns; the ad is shown only if one has
            // already loaded.
            dDialog.dismiss();
            ShowGoogleInterstitial();
            Toast.makeText(SlowMotionActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
}
