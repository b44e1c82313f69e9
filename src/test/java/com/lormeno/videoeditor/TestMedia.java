package com.lormeno.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lormeno.videoeditor.helper.Utils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Inputs made with ffmpeg, ffprobe read-outs and the app's own route to a tool screen. */
final class TestMedia {
    private TestMedia() {
    }

    /** A 3 s, 160x120 video with a 3 s tone, in external storage. */
    static File video(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=3", "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        return file;
    }

    /** A 2 s tone, in external storage. */
    static File audio(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=2", file.getPath());
        return file;
    }

    /** ffprobe's csv answer, e.g. probe(f, "stream=codec_type") gives "video\naudio". */
    static String probe(File file, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    static String run(String... command) throws Exception {
        new File(command[command.length - 1]).getAbsoluteFile().getParentFile().mkdirs();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /**
     * Taps the tile at position on MainActivity, then the video in the list; starts the tool opened.
     * The app's root folder is pointed at this test's external storage, as on a phone.
     */
    static <T extends Activity> T openTool(int position, Class<T> screen, File video) {
        Utils.RootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        MediaStoreStandIn.register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView tiles = main.findViewById(R.id.gridEditItem);
        tiles.performItemClick(null, position, position);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView videos = list.findViewById(R.id.gridVideo);
        ListAdapter adapter = videos.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(video.getName())) {
                videos.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the latest toast says text, for at most 60 s. */
    static void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 12000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The files in the app folder (or a folder under it) whose names start with prefix. */
    static List<File> made(String folder, String prefix) {
        File[] files = new File(Utils.RootPath + Utils.AppFolder + folder).listFiles(
                (dir, name) -> name.startsWith(prefix));
        return files == null ? List.of() : Arrays.asList(files);
    }
}
