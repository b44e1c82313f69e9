/*
 * Shows a grid of twelve editing tools and opens the video list when one is tapped, recording the
 * tapped index in the shared static Utils.Position first. The grid's labels and icons come from
 * two parallel lists that are matched by index. A full-screen interstitial ad is created and
 * loaded in onCreate, shown after each tap if it is ready, and reloaded whenever it is closed.
 * Pressing back restarts StartingActivity in a fresh task.
 */
package com.lormeno.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lormeno.videoeditor.adapter.EditItemAdapter;
import com.lormeno.videoeditor.helper.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    /**
     * Bound to the grid in initContent, so it is null until onCreate has run.
     */
    private GridView gridEditItem;

    /**
     * Created in onCreate and reused for every tap; its listener reloads it after each close.
     */
    InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The field must be assigned before loadAdmobAd runs, because loadAdmobAd dereferences
        // mInterstitialAdMob.
        mInterstitialAdMob = showAdmobFullAd();
        loadAdmobAd();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        initContent();
    }

    void initContent() {
        gridEditItem = (GridView) findViewById(R.id.gridEditItem);

        // The adapter pairs getName() and getImages() by position, so both lists must keep the
        // same length and order, with twelve entries each.
        EditItemAdapter editItemAdapter = new EditItemAdapter(this,getName(),getImages());

        gridEditItem.setAdapter(editItemAdapter);

        gridEditItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent openVideo = new Intent(MainActivity.this,VideoListActivity.class);
                // The index is written to static state before the next activity starts, so tap 0
                // leaves Position at 0.
                Utils.Position = i;
                startActivity(openVideo);
                // The ad is requested after startActivity, so the list screen is already launching
                // when the ad appears.
                ShowGoogleInterstitial();
            }
        });
    }


    /**
     * Builds the interstitial but does not load or show it. The only listener callback with
     * behaviour is onAdClosed, which requests a new ad.
     */
    private InterstitialAd showAdmobFullAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdOpened() { }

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

    /**
     * If the ad has not finished loading, nothing is shown and the tap proceeds without an ad.
     */
    private void ShowGoogleInterstitial(){
        if (mInterstitialAdMob != null) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            }
        }
    }

    /**
     * Index i here must match index i in getImages. For example, position 4 is "Cut Video" with
     * ic_cut_video.
     */
    ArrayList<String> getName(){
        ArrayList<String> names = new ArrayList<>();
        names.add("Video to Audio Mix");
        names.add("Video to Image");
        names.add("Video to Audio");
        names.add("Gif Video");
        names.add("Cut Video");
        names.add("Slow Video");
        names.add("Fast Video");
        names.add("Crop Video");
        names.add("Mute Video");
        names.add("Resize Video");
        names.add("Video to Imageseries");
        names.add("Video to Rotate");
        return names;
    }

    ArrayList<Integer> getImages(){
        ArrayList<Integer> images = new ArrayList<>();
        images.add(R.drawable.ic_video_to_audio_mix);
        images.add(R.drawable.ic_video_to_image);
        images.add(R.drawable.ic_video_to_audio);
        images.add(R.drawable.ic_video_gif);
        images.add(R.drawable.ic_cut_video);
        images.add(R.drawable.ic_slow_motion);
        images.add(R.drawable.ic_video_fast_motion);
        images.add(R.drawable.ic_crop_video);
        images.add(R.drawable.ic_video_mute);
        images.add(R.drawable.ic_video_resize);
        images.add(R.drawable.ic_video_to_image_series);
        images.add(R.drawable.ic_video_to_rotate);
        return images;
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity. The flags then start StartingActivity as the only entry in
        // a new task.
        super.onBackPressed();
        Intent intent = new Intent(this, StartingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
