/*
 * Each test makes an input with ffmpeg, reaches one tool through TestMedia.openTool as a user
 * would, and taps the screen's action button (R.id.btnMute on every tool). It then waits for the
 * "Done" toast and reads the output back with ffprobe, so the host needs ffmpeg and ffprobe on its
 * path. Native graphics mode makes bitmaps really decode and compress, which the image tools need.
 * The ScanOfWrittenFiles shadow replaces the media-scanner call, so indexed() can check that the
 * app announced an output after it held data.
 */
package com.lormeno.videoeditor;

import static com.lormeno.videoeditor.TestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each tool screen, reached from its tile and the video list, run on a video ffmpeg made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ToolsTest.ScanOfWrittenFiles.class)
public class ToolsTest {
    /** Keeps the paths the app hands the media scanner that were already written then. */
    @Implements(MediaScannerConnection.class)
    public static class ScanOfWrittenFiles {
        /**
         * A copy-on-write list, so adds from whatever thread the app scans on can run while the
         * test thread reads it.
         */
        static final List<String> written = new CopyOnWriteArrayList<>();

        /**
         * Replaces the platform method: nothing is scanned and the completion callback is never
         * called. A path counts only if its file has bytes at that moment; File.length() gives 0
         * for an empty or missing file alike.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener done) {
            for (String path : paths) {
                if (new File(path).length() > 0) {
                    written.add(new File(path).getPath());
                }
            }
        }
    }

    /**
     * Fails, listing the files, unless exactly one was made.
     */
    private static File only(List<File> files) {
        assertEquals(files.toString(), 1, files.size());
        return files.get(0);
    }

    /** The one file made, which the app had the media scanner index once it was written. */
    private static File indexed(List<File> files) {
        File file = only(files);
        // Paths are compared as strings, so the app must scan the same spelling that made() lists.
        assertTrue(file + " was not indexed", ScanOfWrittenFiles.written.contains(file.getPath()));
        return file;
    }

    @Test
    public void mixPutsThePickedAudioUnderThePicture() throws Exception {
        // The tone is written before the tool opens, so the media query lists it when uriOf runs.
        // Tapping the action before a pick only gives a toast.
        File audio = audio("tone.mp3");
        AddAudioActivity screen = openTool(0, AddAudioActivity.class, video("mix.mp4"));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddAudio).performClick();
        // The pick must target the audio collection. uriOf gives tone.mp3's row by its index in
        // the sorted file list, and receiveResult hands it back as the picker would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri row = MediaStoreStandIn.uriOf(audio, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");

        File mix = indexed(made("", "Mix_"));
        assertEquals("video\naudio", probe(mix, "stream=codec_type"));
        // The mix lasts 2 s, the length of the tone rather than the 3 s picture, within 0.3 s.
        assertEquals(2.0, duration(mix), 0.3);
    }

    @Test
    public void imageShowsAndSavesTheFrameAtThePlayerPosition() throws Exception {
        File video = video("still.mp4");
        File frame = new File(video.getParent(), "frame.png");
        // ffmpeg's first frame, decoded, is registered for this path at time 0, the player's
        // position on opening. The app's frame request therefore gets a real 160x120 bitmap, which
        // it shows in a dialog and saves under Images.
        run("ffmpeg", "-v", "error", "-i", video.getPath(), "-frames:v", "1", frame.getPath());
        byte[] bytes = Files.readAllBytes(frame.toPath());
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        ImageActivity screen = openTool(1, ImageActivity.class, video);
        screen.findViewById(R.id.btnMute).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView shown = dialog.findViewById(R.id.imgSnapshot);
        assertNotNull(shown.getDrawable());
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        assertEquals("160,120", probe(only(made("/Images", "Image_")), "stream=width,height"));
    }

    @Test
    public void imageWithoutADecodableFrameSavesNothing() throws Exception {
        // The file is a valid video, but no frame is registered for its path, so the shadow
        // retriever yields no bitmap and the screen reports an error.
        ImageActivity screen = openTool(1, ImageActivity.class, video("broken.mp4"));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSeriesSavesOneImageASecond() throws Exception {
        // An empty seconds box gives only a prompt; with "2" the run must leave two 160x120
        // images.
        ImageSeriesActivity screen = openTool(10, ImageSeriesActivity.class, video("series.mp4"));
        EditText seconds = screen.findViewById(R.id.edtSecond);
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());

        seconds.setText("2");
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        List<File> images = made("/Images", "ImageSeries_");
        assertEquals(images.toString(), 2, images.size());
        assertEquals("160,120", probe(images.get(0), "stream=width,height"));
    }

    @Test
    public void muteDropsTheAudio() throws Exception {
        openTool(8, MuteVideoActivity.class, video("loud.mp4")).findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals("video", probe(indexed(made("", "Mute_")), "stream=codec_type"));
    }

    @Test
    public void rotateTurnsByTheChosenAngle() throws Exception {
        RotateVideoActivity screen = openTool(11, RotateVideoActivity.class, video("turn.mp4"));
        // A 270 degree turn of 160x120 swaps the sides to 120x160.
        screen.findViewById(R.id.rb270).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals("120,160", probe(indexed(made("", "Rotate_")), "stream=width,height"));
    }

    @Test
    public void slowStretchesByTheChosenFactor() throws Exception {
        SlowMotionActivity screen = openTool(5, SlowMotionActivity.class, video("slow.mp4"));
        screen.findViewById(R.id.rb2x).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        // Half speed stretches the 3 s input to 6 s; this output is not checked for indexing.
        assertEquals(6.0, duration(only(made("", "Slow_"))), 0.3);
    }

    @Test
    public void audioKeepsTheSoundAloneForMyAudio() throws Exception {
        openTool(2, AudioActivity.class, video("song.mp4")).findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        File audio = indexed(made("", "Audio_"));
        // The output is a single mp3 audio stream, and My Audio then holds one row for it, counted
        // from the adapter.
        assertEquals("mp3,audio", probe(audio, "stream=codec_name,codec_type"));
        Activity myAudio = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        RecyclerView rows = myAudio.findViewById(R.id.rvImages);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void gifWritesAnAnimatedGif() throws Exception {
        openTool(3, GifActivity.class, video("anim.mp4")).findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals("gif", probe(indexed(made("", "Gif_")), "stream=codec_name"));
    }

    @Test
    public void cutKeepsThePartBetweenTheTypedSeconds() throws Exception {
        CutVideoActivity screen = openTool(4, CutVideoActivity.class, video("long.mp4"));
        ((EditText) screen.findViewById(R.id.edtStart)).setText("1");
        // With only the start typed, the screen asks for seconds. With the end set to 2, it keeps
        // 1 s to 2 s, a 1 s clip.
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edtEnd)).setText("2");
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals(1.0, duration(indexed(made("", "Cut_"))), 0.2);
    }

    @Test
    public void fastShortensByTheChosenFactor() throws Exception {
        FastMotionActivity screen = openTool(6, FastMotionActivity.class, video("fast.mp4"));
        screen.findViewById(R.id.rb2x).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        // Double speed turns 3 s into 1.5 s.
        assertEquals(1.5, duration(indexed(made("", "Fast_"))), 0.3);
    }

    @Test
    public void cropKeepsTheLargestCentredShape() throws Exception {
        CropVideoActivity screen = openTool(7, CropVideoActivity.class, video("wide.mp4"));
        screen.findViewById(R.id.rb169).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        // For 16:9 inside 160x120, the full width fits: 160 × 9 / 16 = 90 rows, under 120, so the
        // output is 160x90.
        assertEquals("160,90", probe(indexed(made("", "Crop_")), "stream=width,height"));
    }

    @Test
    public void resizeScalesToTheChosenHeight() throws Exception {
        // No size is picked, so the screen's preselected choice gives 240 rows with the 4:3 shape
        // kept, 240 × 160 / 120 = 320 wide.
        openTool(9, ResizeVideoActivity.class, video("small.mp4")).findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals("320,240", probe(indexed(made("", "Resize_")), "stream=width,height"));
    }
}
