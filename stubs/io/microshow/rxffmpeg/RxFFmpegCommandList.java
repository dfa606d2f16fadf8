// Stand-in for RxFFmpeg (not served): plain media stand-in (no ffmpeg; every command fails), written from this app's callers.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

/** Collects the arguments of one ffmpeg command line. */
public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String arg) {
        add(arg);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
