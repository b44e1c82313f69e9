/*
 * Plays the video whose path arrives in the "key" extra, with a seek bar and a time label
 * refreshed by a 100 ms Handler loop. The btnMute button runs a background task that asks
 * Command.GetVideotoAudio to write an mp3 into the app folder. The path is read once in
 * initContent and shared by the player and the task. An interstitial ad is built and loaded in
 * onCreate, shown after each extraction if ready, and reloaded whenever it closes.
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
 * Plays the video named in the launching intent. The btnMute button writes its sound alone as an
 * mp3 through Command.GetVideotoAudio on a background task.
 */
public class AudioActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private TextView txtDuration;
    private Button btnMute;
    private ImageView ivBackIcon;
    private ImageView ivHomeIcon;
    /**
     * Set by getData from the launching intent, and read both by the VideoView and by the
     * background extraction.
     */
    private String VideoPath;
    private int currentPosition;

    /**
     * Created on the UI thread, so updateTimeTask runs there and may touch the views.
     */
    private final Handler mHandler = new Handler();

    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        // The ad object must be assigned before loadAdmobAd, which calls loadAd on it.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initContent();
    }

    public void initContent(){
        vvVideoView = (VideoView)findViewById(R.id.vvVideoView);
        btnvideoPlay = (ImageView)findViewById(R.id.btnvideoPlay);
        seekVideo = (SeekBar)findViewById(R.id.seekVideo);
        txtDuration = (TextView)findViewById(R.id.txtDuration);
        btnMute = (Button) findViewById(R.id.btnMute);
        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);

        ivBackIcon = (ImageView)findViewById(R.id.ivBackIcon);
        ivHomeIcon =(ImageView)findViewById(R.id.ivHomeIcon);

        // Must run before Uri.parse, since VideoPath is still null until getData sets it.
        getData();
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioActivity.this.onBackPressed();
                AudioActivity.this.finish();

            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(AudioActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AudioActivity.this.startActivity(i);
                AudioActivity.this.finish();
            }
        });
    }

    /**
     * Branches on VideoView.isPlaying. Pausing swaps in the play icon. Starting swaps in the pause
     * icon and schedules the progress loop.
     */
    public void playpause(){
        if (vvVideoView.isPlaying()) {
            vvVideoView.pause();
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_play);
        } else {
            btnvideoPlay.setBackgroundResource(R.drawable.ic_movie_pause);
            playVideo();
        }
    }

    private void playVideo(){
        vvVideoView.start();
        updateProgressBar();
    }

    private void updateProgressBar () {
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Each run reposts itself 100 ms later, so once posted it keeps going even while paused. It
     * stops only when removeCallbacks runs on a drag or in onDestroy. The bar's max is the
     * duration in milliseconds, so progress and seekTo share that unit.
     */
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            seekVideo.setProgress(vvVideoView.getCurrentPosition());
            seekVideo.setMax(vvVideoView.getDuration());
            mHandler.postDelayed(this, 100);
            String currentTime = Utils.milliSecondsToTimer(vvVideoView.getCurrentPosition());
            txtDuration.setText(currentTime);
        }
    };

    /**
     * Throws if the intent has no extras, because getExtras then returns null. VideoListActivity
     * always sets "key".
     */
    public void getData(){
        VideoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop during a drag so it doesn't pull the thumb back to the playing position.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
        // Progress is already in milliseconds because the loop set max to the duration, so it goes
        // straight to seekTo. The loop restarts afterwards even if playback is paused.
        vvVideoView.seekTo(seekVideo.getProgress());
        updateProgressBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnvideoPlay:
                playpause();
                break;

            case R.id.btnMute:
                new VideotoAudio().execute();
                break;
        }
    }

    private class VideotoAudio extends AsyncTask<Void,Integer,Void>{

        ProgressDialog dDialog;
        private String OutputAudio;

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and can't be cancelled, so it blocks the screen until
            // onPostExecute dismisses it.
            dDialog = new ProgressDialog(AudioActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The name is built from hour of day, minute, second, day, month and year, so two runs
            // within one second get the same file name.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            OutputAudio = Utils.RootPath+ Utils.AppFolder+"/Audio_"+timeStamp+".mp3";

            // Runs on the worker thread. The media scan is started only after this call returns
            // and registers the file as audio/mpeg.
            Command.GetVideotoAudio(VideoPath,OutputAudio);
            MediaScannerConnection.scanFile(AudioActivity.this, new String[] { OutputAudio }, new String[] {"audio/mpeg"}, null);
            System.out.println("input = "+VideoPath);
            System.out.println("output = "+OutputAudio);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the UI thread. "Done" appears whatever Command did, since the task carries
            // no result.
            dDialog.dismiss();
            ShowGoogleInterstitial();
            Toast.makeText(AudioActivity.this,"Done",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only builds and configures the ad. Loading is left to loadAdmobAd and display to
     * ShowGoogleInterstitial. Reloading in onAdClosed keeps an ad ready for the next extraction.
     */
    private InterstitialAd showAdmobFullAd(){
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

    private void loadAdmobAd(){
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void ShowGoogleInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so the loop stops touching the views of a destroyed screen.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, then VideoListActivity opens as the root of a fresh task.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
