package com.lormeno.videoeditor;

import static com.lormeno.videoeditor.TestMedia.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormeno.videoeditor.activity.AddAudioActivity;
import com.lormeno.videoeditor.activity.ImageActivity;
import com.lormeno.videoeditor.activity.ImageSeriesActivity;
import com.lormeno.videoeditor.activity.MuteVideoActivity;
import com.lormeno.videoeditor.activity.RotateVideoActivity;
import com.lormeno.videoeditor.activity.SlowMotionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Each tool screen, reached from its tile and the video list, run on a video ffmpeg made. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    private static File only(List<File> files) {
        assertEquals(files.toString(), 1, files.size());
        return files.get(0);
    }

    @Test
    public void mixPutsThePickedAudioUnderThePicture() throws Exception {
        File audio = audio("tone.mp3");
        AddAudioActivity screen = openTool(0, AddAudioActivity.class, video("mix.mp4"));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddAudio).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri row = MediaStoreStandIn.uriOf(audio, pick.getData());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");

        File mix = only(made("", "Mix_"));
        assertEquals("video\naudio", probe(mix, "stream=codec_type"));
        assertEquals(2.0, duration(mix), 0.3);
    }

    @Test
    public void imageShowsAndSavesTheFrameAtThePlayerPosition() throws Exception {
        File video = video("still.mp4");
        File frame = new File(video.getParent(), "frame.png");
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
        ImageActivity screen = openTool(1, ImageActivity.class, video("broken.mp4"));
        screen.findViewById(R.id.btnMute).performClick();
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageSeriesSavesOneImageASecond() throws Exception {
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
        assertEquals("video", probe(only(made("", "Mute_")), "stream=codec_type"));
    }

    @Test
    public void rotateTurnsByTheChosenAngle() throws Exception {
        RotateVideoActivity screen = openTool(11, RotateVideoActivity.class, video("turn.mp4"));
        screen.findViewById(R.id.rb270).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals("120,160", probe(only(made("", "Rotate_")), "stream=width,height"));
    }

    @Test
    public void slowStretchesByTheChosenFactor() throws Exception {
        SlowMotionActivity screen = openTool(5, SlowMotionActivity.class, video("slow.mp4"));
        screen.findViewById(R.id.rb2x).performClick();
        screen.findViewById(R.id.btnMute).performClick();
        waitForToast("Done");
        assertEquals(6.0, duration(only(made("", "Slow_"))), 0.3);
    }
}
