/*
 * Previews a video taken from the intent's "key" extra and exports a copy at 240, 480 or 720 lines
 * of height. onCreate sets up the ad and toolbar, then initContent binds the views, wires the
 * radio group and loads the video into the VideoView. Picking a radio button stores a code in
 * Value. When the export button is tapped, a background task turns that code into an ffmpeg scale
 * filter and calls Command.GetVideotoResize. Playback progress follows the same 100 ms
 * self-reposting tick on mHandler, which seek-bar touches and onDestroy stop.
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

/**
 * Previews the video passed in the "key" extra and writes a copy scaled to the chosen
 * height into the app folder through Command.GetVideotoResize.
 */
public class ResizeVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    InterstitialAd mInterstitialAdMob;
    /**
     * Written on the worker thread by VideotoResize just before the ffmpeg call; it holds nothing
     * useful before the first export.
     */
    String Filter;
    private ImageView ivBackIcon, ivHomeIcon;
    private String VideoPath;
    private Button btnMute;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    /**
     * One Handler carries every tick, so a single removeCallbacks stops all pending updates.
     */
    private final Handler mHandler = new Handler();
    private TextView txtDuration;
    private int currentPosition;
    private RadioGroup radioGroup;
    private RadioButton rb240, rb480, rb720;
    private int selectedId;
    /**
     * Code for the chosen height: 1 is 240, 2 is 480 and 3 is 720. It starts at 1, so 240 is used
     * until the listener reports another choice.
     */
    int Value =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_video);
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
        // Only a change of checked button updates Value; a button that was checked without firing
        // this listener leaves it at its previous code.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               if (checkedId == R.id.rb240){
                   Value = 1;
               }
               else if (checkedId == R.id.rb480){
                   Value = 2;
               }
               else if (checkedId == R.id.rb720){
                   Value = 3;
               }
            }
        });

        rb240 = (RadioButton) findViewById(R.id.rb240);
        rb480 = (RadioButton) findViewById(R.id.rb480);
        rb720 = (RadioButton) findViewById(R.id.rb720);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // Must run before Uri.parse, because VideoPath is null until getData sets it.
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onBackPressed already finishes this screen and opens the video list in a cleared
                // task; finish repeats the close.
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(ResizeVideoActivity.this, StartingActivity.class);
                // Clearing the task leaves only the start screen, so back cannot come back here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    public void playpause() {
        // Chooses by the VideoView's playing state and shows the icon for the next action: the
        // play icon after pausing, the pause icon after starting.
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
     * Every 100 ms it sets the max to the duration and the progress to the position, both in
     * milliseconds, and shows the elapsed time. It reposts itself, so it runs on while paused
     * until removed.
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
        // Needs an intent with extras, since getExtras returns null without any and this call then
        // throws.
        VideoPath = getIntent().getExtras().getString("key");
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halts the ticks while dragging, so they do not jump the thumb back.
        mHandler.removeCallbacks(updateTimeTask);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before reposting avoids a second pending tick. The progress value is a
        // millisecond position and goes straight into seekTo.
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
                // A new task per tap, because an AsyncTask executes only once; it reads Value when
                // doInBackground runs.
                new VideotoResize().execute();
                break;
        }
    }

    /**
     * Creates the ad with a listener but does not load it; onCreate loads it after this returns
     * and the field is set.
     */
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
                // Loads the next ad right after one closes, so a later export may show it.
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void ShowGoogleInterstitial() {
        // Shows nothing until an ad has loaded, so a slow ad never delays the "Done" toast.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so it cannot run against views of a destroyed screen.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then the list is started with NEW_TASK and CLEAR_TASK so
        // it is the only screen left.
        super.onBackPressed();
        Intent intent = new Intent(ResizeVideoActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private class VideotoResize extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(ResizeVideoActivity.this);
            dDialog.setIndeterminate(true);
            // Non-cancelable: the user cannot leave the dialog until onPostExecute dismisses it on
            // the main thread.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");

            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Hour, minute and second come first, then day, month and year. Exports within one
            // second share a name, and ffmpeg's -y overwrites the earlier file.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Resize_" + timeStamp + ".mp4";

            // A height of -2 in the width slot lets ffmpeg keep the aspect ratio with an even
            // width: a 1920x1080 source at code 3 becomes 1280x720.
            if (Value == 1) {
                Filter = "scale=-2:240";
            } else if (Value == 2) {
                Filter = "scale=-2:480";
            } else if (Value == 3) {
                Filter = "scale=-2:720";
            }

            // Blocks this thread until ffmpeg exits. The video is re-encoded through the filter,
            // and the audio is copied unchanged.
            Command.GetVideotoResize(VideoPath,Filter,OutputVideo);
            // Adds the finished mp4 to the media store so gallery apps can find it.
            MediaScannerConnection.scanFile(ResizeVideoActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"},
                    null);

            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dDialog.dismiss();
            ShowGoogleInterstitial();
            Toast.makeText(ResizeVideoActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
}
