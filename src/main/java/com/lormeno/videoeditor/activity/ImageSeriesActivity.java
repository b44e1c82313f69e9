/*
 * Plays a video passed in by path and exports frames from it as JPEG images through
 * Command.GetVideotoImages, using a seconds value the user types. Setup matches the other player
 * screens: onCreate prepares an interstitial, initContent reads the "key" extra, binds views and
 * wires listeners, and a main-thread Handler ticks every 100 ms to keep the seek bar and time
 * label in step. The export button checks that the seconds field is not empty, then VideotoImages
 * runs the command off the main thread behind a blocking progress dialog, and shows the ad if
 * loaded and a toast when done.
 */
package com.lormeno.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ImageSeriesActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private VideoView vvVideoView;
    private ImageView btnvideoPlay;
    private SeekBar seekVideo;
    private TextView txtDuration;
    private Button btnMute;
    private ImageView ivBackIcon;
    private ImageView ivHomeIcon;
    private EditText edtSecond;
    private String VideoPath;
    /**
     * Text from edtSecond, captured on the click that starts the export and read later by
     * VideotoImages on its worker thread.
     */
    private String sec;

    private final Handler mHandler = new Handler();

    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_series);

        // Assigned before loadAdmobAd, which dereferences the field.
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
        edtSecond = (EditText) findViewById(R.id.edtSecond);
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
                ImageSeriesActivity.this.onBackPressed();
                ImageSeriesActivity.this.finish();

            }
        });

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(ImageSeriesActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ImageSeriesActivity.this.startActivity(i);
                ImageSeriesActivity.this.finish();
            }
        });
    }

    /**
     * Chooses from the VideoView's playing state and swaps the icon to the next action; pausing
     * does not stop the tick loop.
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
     * Reposts itself every 100 ms until removeCallbacks; the max is refreshed from the duration
     * each tick so it follows the video once loaded.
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
        // The launching intent must carry a string extra under "key".
        VideoPath = getIntent().getExtras().getString("key");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Halts the ticks during a drag so they do not fight the user's finger.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared again so a single chain is pending after the restart; the bar value is in
        // milliseconds, as seekTo expects.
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
                // Only emptiness is checked; any non-empty text, numeric or not, is passed on to
                // the command unparsed.
                sec = edtSecond.getText().toString();
                if (edtSecond.getText().length() == 0){
                    Toast.makeText(getApplicationContext(), "Enter second..", Toast.LENGTH_LONG).show();
                } else {
                    // A fresh task object is needed per click, since an AsyncTask instance can
                    // execute only once.
                    new VideotoImages().execute();
                }
                break;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread,
     * so the command runs while the dialog blocks the screen.
     */
    private class VideotoImages extends AsyncTask<Void,Integer,Void>{

        ProgressDialog dDialog;
        private String OutputImage;


        @Override
        protected void onPreExecute() {
            dDialog = new ProgressDialog(ImageSeriesActivity.this);
            dDialog.setIndeterminate(true);
            // Not cancelable, so only onPostExecute can close it.
            dDialog.setCancelable(false);
            dDialog.setMessage("Loading...");
            dDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Fields are hour on a 1 to 24 clock (kk), minute, second, day, month and year joined
            // by underscores, so names from separate runs differ once a second has passed.
            String timeStamp = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();


            // check folder , make new  if not exits
            Utils.createDirIfNotExists(Utils.AppFolder+"/"+Utils.ImageFolder);
            // create file with name (with time stamp)
            OutputImage = Utils.RootPath+ Utils.AppFolder+"/"+Utils.ImageFolder +"/ImageSeries_%d"+timeStamp+".jpg";
            // send to command (params : input video, entered second, output path)
            Command.GetVideotoImages(VideoPath, sec,OutputImage);

            System.out.println("input = "+VideoPath);
            System.out.println("output = "+OutputImage);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dDialog.dismiss();
            // The ad appears only if one has loaded, before the completion toast.
            ShowGoogleInterstitial();
            Toast.makeText(ImageSeriesActivity.this,"Done",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the interstitial for the ad unit in the string resource; onAdClosed requests a new ad
     * so one may be ready for the next export.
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
        // Without a loaded ad nothing happens and the flow continues.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the 100 ms loop when the activity is destroyed.
        mHandler.removeCallbacks(updateTimeTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the video list then starts in a fresh task in its place.
        super.onBackPressed();
        Intent intent = new Intent(this, VideoListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
