/*
 * Reads the file path of every video the media store lists on external storage and shows each file
 * name in a grid. A tap starts the tool screen picked by the static Utils.Position and hands it
 * the tapped path. The paths and the adapter's name list are filled together in one pass, so a
 * grid position indexes both. Back goes to MainActivity in a new task.
 */
package com.lormeno.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.lormeno.videoeditor.activity.AddAudioActivity;
import com.lormeno.videoeditor.activity.AudioActivity;
import com.lormeno.videoeditor.activity.CropVideoActivity;
import com.lormeno.videoeditor.activity.CutVideoActivity;
import com.lormeno.videoeditor.activity.FastMotionActivity;
import com.lormeno.videoeditor.activity.GifActivity;
import com.lormeno.videoeditor.activity.ImageActivity;
import com.lormeno.videoeditor.activity.ImageSeriesActivity;
import com.lormeno.videoeditor.activity.MuteVideoActivity;
import com.lormeno.videoeditor.activity.ResizeVideoActivity;
import com.lormeno.videoeditor.activity.RotateVideoActivity;
import com.lormeno.videoeditor.activity.SlowMotionActivity;
import com.lormeno.videoeditor.helper.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the phone's videos. Tapping one opens the tool chosen on MainActivity (Utils.Position)
 * with the video's path in the "key" extra.
 */
public class VideoListActivity extends AppCompatActivity {
    /**
     * Full paths, in the same order as the names shown in the grid, so grid position i maps to
     * videoPaths.get(i).
     */
    private ArrayList<String> videoPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ArrayList<String> names = new ArrayList<>();
        // Only the DATA column is requested, so cursor.getString(0) is the file path. With no
        // selection and no sort order, rows come in the provider's default order.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                videoPaths.add(path);
                names.add(new File(path).getName());
            }
            cursor.close();
        }
        // With no rows, or a null cursor, the toast tells the user and the grid stays empty.
        if (videoPaths.isEmpty()) {
            Toast.makeText(this, "Data Not Found!!!", Toast.LENGTH_SHORT).show();
        }

        GridView gridVideo = (GridView) findViewById(R.id.gridVideo);
        gridVideo.setAdapter(new ArrayAdapter<>(this, R.layout.item_file, R.id.txtFileName, names));
        gridVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Utils.Position indexes TOOL_SCREENS, so it must lie between 0 and 11 or the
                // lookup throws. For example, 4 opens CutVideoActivity and 11 opens
                // RotateVideoActivity. The tapped path travels under the "key" extra that every
                // tool screen reads.
                Intent intent = new Intent(VideoListActivity.this, TOOL_SCREENS[Utils.Position]);
                intent.putExtra("key", videoPaths.get(i));
                startActivity(intent);
            }
        });
    }

    /** The screen of each MainActivity tile, in the order of MainActivity.getName. */
    private static final Class<?>[] TOOL_SCREENS = {AddAudioActivity.class, ImageActivity.class,
            AudioActivity.class, GifActivity.class, CutVideoActivity.class, SlowMotionActivity.class,
            FastMotionActivity.class, CropVideoActivity.class, MuteVideoActivity.class,
            ResizeVideoActivity.class, ImageSeriesActivity.class, RotateVideoActivity.class};

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        // super.onBackPressed has already finished this screen. The flags then clear the task, so
        // MainActivity becomes its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
