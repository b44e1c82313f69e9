package com.lormeno.videoeditor.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg program for each editing tool and waits until it has finished. Every output
 * is overwritten if it exists, and its folder is made first.
 */
public class Command {
    /** The ffmpeg program, looked up on the PATH. */
    public static String FFMPEG = "ffmpeg";

    /** The picture of the video with the sound of the audio, as long as the shorter of the two. */
    public static void GetVideotoAddAudio(String inputVideo, String inputAudio, String output) {
        run(output, "-i", inputVideo, "-i", inputAudio, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-shortest");
    }

    /** One image a second for the first sec seconds; ffmpeg numbers the images through %d. */
    public static void GetVideotoImages(String inputVideo, String sec, String output) {
        run(output, "-i", inputVideo, "-t", sec, "-vf", "fps=1");
    }

    /** The video without its audio. */
    public static void GetMuteVideo(String inputVideo, String output) {
        run(output, "-i", inputVideo, "-an", "-c:v", "copy");
    }

    /** The video turned by the given transpose filter, audio kept. */
    public static void GetVideotoRotate(String inputVideo, String filter, String output) {
        run(output, "-i", inputVideo, "-vf", filter, "-c:a", "copy");
    }

    /** The video slowed by the given setpts filter; the audio, which it would outlast, is dropped. */
    public static void GetVideotoSlowMotion(String inputVideo, String filter, String output) {
        run(output, "-i", inputVideo, "-vf", filter, "-an");
    }

    /** The sound of the video alone, encoded as the output's extension says. */
    public static void GetVideotoAudio(String inputVideo, String output) {
        run(output, "-i", inputVideo, "-vn");
    }

    /** The video as an animated GIF. */
    public static void GetVideotoGif(String inputVideo, String output) {
        run(output, "-i", inputVideo);
    }

    /** The part of the video from second start to second end. */
    public static void GetVideotoCut(String inputVideo, String start, String end, String output) {
        run(output, "-i", inputVideo, "-ss", start, "-to", end);
    }

    /** The video sped up by the given setpts filter; the audio, which would outlast it, is dropped. */
    public static void GetVideotoFastMotion(String inputVideo, String filter, String output) {
        run(output, "-i", inputVideo, "-vf", filter, "-an");
    }

    /** The video cut down by the given crop filter, audio kept. */
    public static void GetVideotoCrop(String inputVideo, String filter, String output) {
        run(output, "-i", inputVideo, "-vf", filter, "-c:a", "copy");
    }

    /** The video scaled by the given scale filter, audio kept. */
    public static void GetVideotoResize(String inputVideo, String filter, String output) {
        run(output, "-i", inputVideo, "-vf", filter, "-c:a", "copy");
    }

    private static void run(String output, String... args) {
        new File(output).getAbsoluteFile().getParentFile().mkdirs();
        List<String> command = new ArrayList<>();
        command.add(FFMPEG);
        command.add("-nostdin");
        command.add("-y");
        command.addAll(Arrays.asList(args));
        command.add(output);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // ffmpeg's log is read and dropped, so a full pipe cannot stall it.
            InputStream log = process.getInputStream();
            byte[] buffer = new byte[8192];
            while (log.read(buffer) != -1) {
            }
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
