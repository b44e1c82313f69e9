/*
 * Plays a video passed in by path and lets the user grab the frame at the current playback
 * position as a still image. onCreate prepares an interstitial ad, then initContent reads the path
 * from the launching intent, binds the views and wires the listeners. A main-thread Handler
 * reposts updateTimeTask every 100 ms to keep the seek bar and time label in step with playback,
 * and dragging the bar suspends that loop and seeks the video. The capture button records the
 * playback position, and snapShot extracts that frame, shows it briefly in a dialog, saves it and
 * shows the ad if one is ready.
 */
package com.lormeno.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.IOException;
import java.util.Date;

public class ImageActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private TextView txtDuration;
    private Button btnMute;
    private ImageView ivBackIcon;
    private ImageView ivHomeIcon;
    /**
     * Path string from the "key" extra, read once in getData and used both for playback and for
     * frame extraction.
     */
    private String VideoPath;
    private String sec;
    /**
     * Playback position in milliseconds, stored by onClick just before snapShot reads it.
     */
    private int currentPosition;

    /**
     * Created on the thread that builds the activity, so updateTimeTask runs there and may touch
     * views directly.
     */
    private final Handler mHandler = new Handler();

    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // The field is assigned first because loadAdmobAd dereferences it; swapping these two
        // lines would throw a NullPointerException.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must follow setContentView, since initContent looks up each view by id in that layout.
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

        // Fills VideoPath, which the next line parses.
        getData();
        Uri video = Uri.parse(VideoPath);
        vvVideoView.setVideoURI(video);

        ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageActivity.this.onBackPressed();
                ImageActivity.this.finish();

            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(ImageActivity.this, StartingActivity.class);
                // NEW_TASK with CLEAR_TASK drops the current task's activities, so the starting
                // screen stands alone and back will not return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ImageActivity.this.startActivity(i);
                ImageActivity.this.finish();
            }
        });
    }

    /**
     * Decides from the VideoView's own playing state, not a stored flag, and swaps the icon to the
     * action the next tap will take. Pausing leaves the tick loop running, so the bar keeps
     * following the paused position.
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
        // First tick after 100 ms; the task then reschedules itself.
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Each tick moves the thumb to the current position, refreshes the max from the duration so it
     * follows the video once loaded, reposts itself for 100 ms later and formats the position for
     * the label. It keeps going until removeCallbacks is called.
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

    public void getData(){
        // The launching intent must carry a string extra under "key"; initContent parses it
        // straight into a Uri.
        VideoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks while the user drags so the loop does not pull the thumb away from the
        // finger.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removed again so only one chain is pending when updateProgressBar restarts it; seekTo
        // takes milliseconds, the same unit the bar holds.
        mHandler.removeCallbacks(updateTimeTask);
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
                // btnMute acts as the capture button on this screen; the position goes into a
                // field because snapShot reads it from there.
                currentPosition = vvVideoView.getCurrentPosition();
                snapShot();
                break;
        }
    }

    public void snapShot(){

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getApplicationContext(), Uri.parse(VideoPath));
            // A position of 2500 ms becomes 2,500,000 µs. OPTION_CLOSEST picks the frame nearest
            // that time rather than the nearest sync frame.
            Bitmap bmFrame = retriever.getFrameAtTime(currentPosition * 1000L, MediaMetadataRetriever.OPTION_CLOSEST); // milliseconds to microseconds
            try {
                // The bitmap is already decoded, so the retriever can be released before the frame
                // is used.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // getFrameAtTime returns null when no frame can be produced at that time.
            if (bmFrame == null)
                Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
            else {
                Display display = getWindowManager().getDefaultDisplay();

                int height = display.getHeight()-200;
                int width =  display.getWidth()-100;

                final Dialog SnapDialog = new Dialog(ImageActivity.this);
                SnapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // No Title
                SnapDialog.setContentView(R.layout.dialog_snapshot);
                // Back and outside touches cannot close it; the Runnable posted below is what
                // dismisses it.
                SnapDialog.setCancelable(false);

                Window window = SnapDialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // Clearing the dim flag keeps the video screen behind the dialog at full
                // brightness.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                ImageView capturedImageView = (ImageView) SnapDialog.findViewById(R.id.imgSnapshot);
                capturedImageView.setImageBitmap(bmFrame);

                SnapDialog.show();

                Utils.saveImageBitmap(bmFrame);

                Toast.makeText(this,"Captured Snapshot", Toast.LENGTH_LONG).show();

                ShowGoogleInterstitial();

                // dismiss the snapshot dialog after one second
                final Handler handler = new Handler();
                // This Handler is separate from mHandler, so onDestroy does not cancel the
                // dismissal scheduled 1000 ms after the dialog appears.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SnapDialog.dismiss();
                    }
                }, 1000);

            }
        }


    private class VideotoImages extends AsyncTask<Void,Integer,Void>{

        ProgressDialog dDialog;
        private String OutputImage;


        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(ImageActivity.this);
            dDialog.setIndeterminate(true);
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();

            OutputImage = Utils.RootPath+ Utils.AppFolder+"/"+Utils.ImageFolder +"/Image_%d"+timeStamp+".jpg";

            Command.GetVideotoImages(VideoPath, sec,OutputImage);

            System.out.println("input = "+VideoPath);
            System.out.println("output = "+OutputImage);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dDialog.dismiss();
            Toast.makeText(ImageActivity.this,"Done",Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds the interstitial for the ad unit in the string resource. Only onAdClosed acts: it
     * requests a new ad so one may be ready for the next capture.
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
        // Loading is asynchronous; isLoaded stays false until it completes.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void ShowGoogleInterstitial() {
        // With no ad loaded the call does nothing, so a capture never waits on an ad.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the 100 ms loop so it does not keep touching this activity's views after
        // destruction.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the video list is then started in a fresh task in its
        // place.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
