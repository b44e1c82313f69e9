/*
 * Shows the .mp4 files from the VideoEditor folder on external storage in a vertical RecyclerView.
 * onCreate creates the folder if needed and lists it once, keeping each path whose text after the
 * last dot contains "mp4". Pressing back restarts StartingActivity as the only activity in a new
 * task.
 */
package com.lormeno.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.videoeditor.adapter.MyVideoAdapter;
import com.lormeno.videoeditor.gettersetter.MyVideoDataList;

import java.io.File;
import java.util.ArrayList;

public class MyVideoActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Set only when the folder listing is non-empty; otherwise no adapter is attached.
     */
    private MyVideoAdapter myVideoAdapter;

    private MyVideoDataList myVideoDataList;
    /**
     * Cleared before each fill so entries are not duplicated.
     */
    private ArrayList<MyVideoDataList> my_video_arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video);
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

            // Failing to create the folder only shows a toast. The listing that follows then
            // returns null and counts as empty.
            if (!created) {
                Toast.makeText(this, "Folder is not created,,Please try again!!!", Toast.LENGTH_SHORT).show();
            }
        }
        // listFiles() is null when the folder is missing or unreadable
        File[] files = sdcardPath.listFiles();
        int fileCount = files == null ? 0 : files.length;
        // No files at all gives the "Data Not Found" toast. Files that are present but none of
        // them mp4 give an empty list with no toast.
        if (fileCount > 0) {
            my_video_arrayList.clear();
            for (int count = 0; count < fileCount; count++) {
                String filePath =files[count].getAbsolutePath();
                String[] filenameArray = filePath.split("\\.");
                // For "/x/VideoEditor/clip.mp4" the last piece is "mp4", so it matches. Because
                // the test is contains, a piece like "mp4x" would also match.
                if (filenameArray[filenameArray.length - 1].contains("mp4")) {
                    myVideoDataList = new MyVideoDataList();
                    myVideoDataList.setPath(filePath);
                    my_video_arrayList.add(myVideoDataList);
                }
            }
            myVideoAdapter = new MyVideoAdapter(my_video_arrayList, this);
            recyclerView.setAdapter(myVideoAdapter);
        } else {
            Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super has already finished this activity; the flags make StartingActivity the sole
        // activity of a new task.
        Intent intent = new Intent(this, StartingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
