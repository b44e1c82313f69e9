/*
 * Robolectric tests follow a user through the app: the start screen's buttons, then MainActivity's
 * tiles, which leave the tapped position in the static Utils.Position. Next comes the video list,
 * which opens the tool at that position with the picked path under the extra "key", then each
 * tool's player and navigation, and finally the My Video and My Audio lists. Videos are real files
 * from TestMedia.video, found through MediaStoreStandIn. Tests set Utils.Position before building
 * the list that reads it.
 */
package com.lormeno.videoeditor;

import static com.lormeno.videoeditor.TestMedia.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The start screen, the tool grid, the video list, the players and the My Video/My Audio lists. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** The screen of each tile, in the order of MainActivity's grid. */
    private static final Class<?>[] TOOLS = {AddAudioActivity.class, ImageActivity.class,
            AudioActivity.class, GifActivity.class, CutVideoActivity.class, SlowMotionActivity.class,
            FastMotionActivity.class, CropVideoActivity.class, MuteVideoActivity.class,
            ResizeVideoActivity.class, ImageSeriesActivity.class, RotateVideoActivity.class};
    /**
     * Both task flags together. assertOpened masks an intent's flags with this, so expecting 0
     * means neither flag was set, expecting CLEARED means both were, and other flags are ignored.
     */
    private static final int CLEARED = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * Each call takes the oldest started intent off the shadow's queue, so calling it right after
     * a click checks the intent that click started and not an earlier one.
     */
    private static void assertOpened(Activity from, Class<?> screen, int flags) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(flags, next.getFlags() & CLEARED);
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out, so it gets a 480x800
     * box first, and only rows that fit there are read. Sorting removes any dependence on the
     * adapter's order.
     */
    private static String[] rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rvImages);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.txtFileName)).getText().toString();
        }
        Arrays.sort(names);
        return names;
    }

    @Test
    public void startScreenOpensTheToolsAndTheMadeFiles() {
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(start).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Parallel arrays: button i must read words[i] and open screens[i] with neither task flag
        // set.
        int[] buttons = {R.id.btnStart, R.id.btnMyVideo, R.id.btnMyAudio};
        String[] words = {"Start", "My Video", "My Audio"};
        Class<?>[] screens = {MainActivity.class, MyVideoActivity.class, MyAudioActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            TextView button = start.findViewById(buttons[i]);
            assertEquals(words[i], button.getText().toString());
            button.performClick();
            assertOpened(start, screens[i], 0);
        }
    }

    @Test
    public void aTileRemembersTheToolAndOpensTheVideoList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = main.findViewById(R.id.gridEditItem);
        // Twelve tiles, one per TOOLS entry; tile 8 and TOOLS[8] are both the mute tool.
        assertEquals(12, tiles.getAdapter().getCount());
        assertEquals("Mute Video", tiles.getAdapter().getItem(8));
        // The click runs the grid's listener as a tap would, and that listener must leave 8 in
        // Utils.Position.
        tiles.performItemClick(null, 8, 8);
        assertEquals(8, Utils.Position);
        assertOpened(main, VideoListActivity.class, 0);
    }

    @Test
    public void theVideoListOpensTheChosenToolWithThePath() throws Exception {
        // The file lands in DCIM under external storage. After register(), the list's media query
        // walks that storage, so the file shows by name as item 0.
        File video = video("clip.mp4");
        MediaStoreStandIn.register();
        for (int i = 0; i < TOOLS.length; i++) {
            // Set before each build, since the list decides from it which tool the tapped video
            // opens; for example, i = 4 must open CutVideoActivity.
            Utils.Position = i;
            VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
            GridView videos = list.findViewById(R.id.gridVideo);
            assertEquals("clip.mp4", videos.getAdapter().getItem(0));
            videos.performItemClick(null, 0, 0);
            Intent next = shadowOf(list).getNextStartedActivity();
            assertEquals(TOOLS[i].getName(), next.getComponent().getClassName());
            assertEquals(video.getPath(), next.getStringExtra("key"));
        }
    }

    @Test
    public void anEmptyVideoListSaysSo() {
        // This test writes no video, so the query returns no rows and the empty-list toast shows.
        MediaStoreStandIn.register();
        Robolectric.buildActivity(VideoListActivity.class).setup();
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyToolPlaysSeeksAndNavigates() throws Exception {
        Intent intent = new Intent().putExtra("key", video("play.mp4").getPath());
        for (Class<?> screen : TOOLS) {
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup();
            Activity tool = controller.get();
            VideoView player = tool.findViewById(R.id.vvVideoView);
            View button = tool.findViewById(R.id.btnvideoPlay);
            SeekBar seek = tool.findViewById(R.id.seekVideo);
            TextView time = tool.findViewById(R.id.txtDuration);
            // The shadow player reports 3000 ms, which the screen must copy to the seek bar's
            // maximum.
            shadowOf(player).setDuration(3000);

            // The first tap starts play and shows the pause icon. Drawables are compared by
            // constant state, which drawables from the same resource share.
            button.performClick();
            assertTrue(player.isPlaying());
            assertEquals(tool.getDrawable(R.drawable.ic_movie_pause).getConstantState(),
                    button.getBackground().getConstantState());
            player.seekTo(2000);
            // Letting 200 ms of looper time pass lets the screen's repeating update run after the
            // seek. That update sets progress to 2000 and the label to milliSecondsToTimer(2000),
            // which is "0:02".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(3000, seek.getMax());
            assertEquals(2000, seek.getProgress());
            assertEquals("0:02", time.getText().toString());

            button.performClick();
            assertEquals(tool.getDrawable(R.drawable.ic_movie_play).getConstantState(),
                    button.getBackground().getConstantState());
            // The screen is its own seek listener. Calling start and stop tracking around
            // setProgress mimics a drag, and the stop must move the player to the bar's 1000.
            SeekBar.OnSeekBarChangeListener drag = (SeekBar.OnSeekBarChangeListener) tool;
            drag.onStartTrackingTouch(seek);
            seek.setProgress(1000);
            drag.onStopTrackingTouch(seek);
            assertEquals(1000, player.getCurrentPosition());

            // The back icon, the home icon and the system back key must each start their screen
            // with both task flags; the back icon also finishes this one.
            tool.findViewById(R.id.ivBackIcon).performClick();
            assertOpened(tool, VideoListActivity.class, CLEARED);
            assertTrue(tool.isFinishing());
            tool.findViewById(R.id.ivHomeIcon).performClick();
            assertOpened(tool, StartingActivity.class, CLEARED);
            tool.onBackPressed();
            assertOpened(tool, VideoListActivity.class, CLEARED);
            // After destroy, the label is overwritten and time is let pass; a repeating update
            // still posted would replace "left" with a time.
            controller.pause().stop().destroy();
            time.setText("left");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals("the player task outlived " + screen, "left", time.getText().toString());
        }
    }

    @Test
    public void myVideoListsTheMadeVideos() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoEditor");
        folder.mkdirs();
        // Empty files are enough, since the screen lists by name; the mp3 must be left out of My
        // Video.
        for (String name : new String[]{"Mute_1.mp4", "Rotate_1.mp4", "Audio_1.mp3"}) {
            new File(folder, name).createNewFile();
        }
        Activity screen = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        assertEquals(Arrays.asList("Mute_1.mp4", "Rotate_1.mp4"), Arrays.asList(rows(screen)));
        screen.onBackPressed();
        assertOpened(screen, StartingActivity.class, CLEARED);
    }

    @Test
    public void myAudioListsTheMadeAudio() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoEditor");
        folder.mkdirs();
        for (String name : new String[]{"Audio_1.mp3", "Audio_2.aac", "Mute_1.mp4"}) {
            new File(folder, name).createNewFile();
        }
        Activity screen = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        assertEquals(Arrays.asList("Audio_1.mp3", "Audio_2.aac"), Arrays.asList(rows(screen)));
    }

    @Test
    public void anEmptyAppFolderSaysSo() {
        Robolectric.buildActivity(MyVideoActivity.class).setup();
        assertEquals("Data Not Found!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeLabelsTurnToHoursPastAnHour() {
        // 42000 ms is 42 s, with no hours, so "0:42". 3599999 ms truncates to 3599 s, still under
        // an hour, so "59:59". 3723000 ms is 3723 s: 1 h, then 123 s left, which is 2 min and 3 s,
        // so "1:02:03".
        assertEquals("0:42", Utils.milliSecondsToTimer(42000));
        assertEquals("59:59", Utils.milliSecondsToTimer(3599999));
        assertEquals("1:02:03", Utils.milliSecondsToTimer(3723000));
    }
}
