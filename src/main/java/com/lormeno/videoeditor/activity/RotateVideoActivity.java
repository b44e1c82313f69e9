/*
 * Lets the user preview a video given by path, pick one of three rotations and write a rotated
 * copy into the app folder. onCreate prepares the interstitial ad, then initContent wires the
 * radio group, seek bar and buttons and loads the video from the "key" intent extra. The radio
 * listener stores the choice in Value. A btnMute click starts VideotoRotate, which turns Value
 * into a filter string, runs Command.GetVideotoRotate off the main thread, then shows a loaded ad
 * and a "Done" toast. A self-reposting runnable on mHandler keeps the seek bar and time label in
 * step with playback.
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

public class RotateVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Created and first loaded in onCreate, and reloaded each time the user closes it, so an ad
     * can be ready after the next job.
     */
    InterstitialAd mInterstitialAdMob;
    /**
     * Filter text picked in doInBackground from Value and handed to Command.GetVideotoRotate.
     */
    String Rotate;
    private ImageView ivBackIcon, ivHomeIcon;
    private String VideoPath;
    private Button btnMute;
    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    /**
     * Built on the main thread when the activity is constructed, so updateTimeTask runs on the UI
     * thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    private TextView txtDuration;
    private int currentPosition;
    private RadioGroup radioGroup;
    private RadioButton rb90, rb180, rb270;
    private int selectedId;
    /**
     * Rotation code, 1, 2 or 3, written by the radio listener and read by the background task. It
     * starts at 1, so if the checked state never changes, the first filter is used.
     */
    int Value =1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rotate_video);
        // The field has to be assigned before loadAdmobAd runs, because that method calls loadAd
        // on it.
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
               // Any checked id other than these three leaves Value as it was.
               if (checkedId == R.id.rb90){
                   Value = 1;
               }
               else if (checkedId == R.id.rb180){
                   Value = 2;
               }
               else if (checkedId == R.id.rb270){
                   Value = 3;
               }
            }
        });

        rb90 = (RadioButton) findViewById(R.id.rb90);
        rb180 = (RadioButton) findViewById(R.id.rb180);
        rb270 = (RadioButton) findViewById(R.id.rb270);

        seekVideo.setOnSeekBarChangeListener(this);
        btnMute.setOnClickListener(this);
        btnvideoPlay.setOnClickListener(this);
        ivBackIcon = (ImageView) findViewById(R.id.ivBackIcon);
        ivHomeIcon = (ImageView) findViewById(R.id.ivHomeIcon);
        // Must run before the path is parsed below; the launching intent has to carry the video
        // path under "key".
        getData();

        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);
        // Calls the overridden onBackPressed, which also opens the video list as a fresh task, and
        // then finishes this screen.
        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
                finish();
            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(RotateVideoActivity.this, StartingActivity.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so the start screen becomes
                // its only activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Chooses by isPlaying; resuming goes through playVideo, which also restarts the 100 ms
     * progress polling.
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
     * Every 100 ms copies the player position in milliseconds into the bar and sets the bar's max
     * to the duration, so both share the same unit. It reposts itself until removed. Example:
     * 30,000 ms into a 60,000 ms clip puts the thumb halfway.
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
     * Polling stops during a drag so it does not pull the thumb back to the playing position.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(updateTimeTask);
    }

    /**
     * The bar's progress is in milliseconds, so it can go straight to seekTo; polling then
     * resumes.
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

               // The dialog shown in onPreExecute is not cancelable, so further taps are held off
               // until the task ends.
               new VideotoRotate().execute();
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
        // Stops the repeating runnable so it does not keep updating views after the activity is
        // gone.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(RotateVideoActivity.this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private class VideotoRotate extends AsyncTask<Void, Integer, Void> {
        ProgressDialog dDialog;
        private String OutputVideo;

        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(RotateVideoActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");

            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The output name is built from the current time to the second, in the form
            // Rotate_kk_mm_ss_dd_MM_yyyy.mp4.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
            // Two runs within the same second build the same path.
            OutputVideo = Utils.RootPath + Utils.AppFolder + "/Rotate_" + timeStamp + ".mp4";


            // In ffmpeg filter syntax, transpose=1 turns the picture 90° clockwise and transpose=2
            // turns it 90° counterclockwise, so two transpose=2 steps give 180° and a single one
            // gives 270° clockwise.
            if (Value == 1){
                Rotate = "transpose=1";
            }else  if (Value == 2) {
            Rotate = "transpose=2,transpose=2";
        }
        else if (Value == 3){
            Rotate = "transpose=2";
        }


           // Runs on the worker thread. The scan then registers the new file with the media store
           // so that gallery apps can list it.
           Command.GetVideotoRotate(VideoPath,Rotate,OutputVideo);
           MediaScannerConnection.scanFile(RotateVideoActivity.this, new String[]{OutputVideo}, new String[]{"video/mp4"},
                   null);

            System.out.println("input = " + VideoPath);
            System.out.println("output = " + OutputVideo);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the command returns; the ad appears only if one has
            // finished loading.
            dDialog.dismiss();
            ShowGoogleInterstitial();
            Toast.makeText(RotateVideoActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }
}
