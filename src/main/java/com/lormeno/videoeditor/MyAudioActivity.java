/*
 * Lists the .aac and .mp3 files found in the VideoEditor folder on external storage in a vertical
 * RecyclerView. onCreate creates the folder if it is missing, scans it once, and filters files by
 * the text after the last dot in each path. isOnline reports whether an active network is
 * connected or connecting. Pressing back restarts StartingActivity in a new task and clears the
 * old one.
 */
package com.lormeno.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.videoeditor.adapter.MyAudioAdapter;
import com.lormeno.videoeditor.gettersetter.MyAudioDataList;

import java.io.File;
import java.util.ArrayList;

public class MyAudioActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Created only when the folder holds at least one file; otherwise the RecyclerView stays
     * without an adapter.
     */
    private MyAudioAdapter myAudioAdapter;

    private MyAudioDataList myAudioDataList;
    /**
     * Rebuilt from scratch on each scan, since it is cleared before the loop fills it.
     */
    private ArrayList<MyAudioDataList> my_audio_arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audio);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.rvImages);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        File sdcardPath = new File(Environment
                .getExternalStorageDirectory().getPath() + "/VideoEditor");
        Log.e("PATH", sdcardPath.getPath());
        if (!sdcardPath.exists()) {
            boolean created = sdcardPath.mkdirs();

            // A failed mkdirs only shows a toast. Scanning still proceeds, and listFiles then
            // yields null.
            if (!created) {
                Toast.makeText(this, "Folder is not created,,Please try again!!!", Toast.LENGTH_SHORT).show();
            }
        }
        // listFiles() is null when the folder is missing or unreadable
        File[] files = sdcardPath.listFiles();
        int fileCount = files == null ? 0 : files.length;
        // An empty or unreadable folder shows "Data Not Found". A folder whose files are all
        // non-audio instead gets an adapter with an empty list and no toast.
        if (fileCount > 0) {
            my_audio_arrayList.clear();
            for (int count = 0; count < fileCount; count++) {
                String filePath =files[count].getAbsolutePath();
                // The split is on the whole absolute path, so "/x/VideoEditor/a.mp3" gives a last
                // piece of "mp3". A path with no dot at all yields the full path as the last
                // piece.
                String[] filenameArray = filePath.split("\\.");
                String extension = filenameArray[filenameArray.length - 1];
                // A substring test, not an equality test, so any final piece containing "aac" or
                // "mp3" is accepted.
                if (extension.contains("aac") ||extension.contains("mp3")) {
                    myAudioDataList = new MyAudioDataList();
                    myAudioDataList.setPath(filePath);
                    my_audio_arrayList.add(myAudioDataList);
                }
            }
            myAudioAdapter = new MyAudioAdapter(my_audio_arrayList, this);
            recyclerView.setAdapter(myAudioAdapter);
        } else {
            Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which this method reports
        // as false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has finished this activity and replaces the whole task with
        // StartingActivity.
        Intent intent = new Intent(this, StartingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
