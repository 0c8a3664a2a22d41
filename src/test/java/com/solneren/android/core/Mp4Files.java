/*
 * Writes small, well-formed MP4 files with the mp4parser library from in-memory tracks and reads
 * them back as handler and sample-count summaries, so the recording tests can put real segment
 * files in place and check merged output. Each written file gets a video track first and, when
 * asked, a two-sample audio track after it.
 */
package com.solneren.android.core;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.AudioSampleEntry;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Test data: small real MP4 files with a video track of n samples and, if asked, an audio track. */
final class Mp4Files {
    static void write(File file, int samples, boolean withAudio) throws Exception {
        Movie movie = new Movie();
        movie.addTrack(new SmallTrack("vide", new VisualSampleEntry(VisualSampleEntry.TYPE3), samples));
        if (withAudio) {
            movie.addTrack(new SmallTrack("soun", new AudioSampleEntry(AudioSampleEntry.TYPE3), 2));
        }
        // The parent directory is created because test folders may not exist yet; the result is
        // not checked.
        file.getParentFile().mkdirs();
        try (FileChannel channel = new RandomAccessFile(file, "rw").getChannel()) {
            new DefaultMp4Builder().build(movie).writeContainer(channel);
        }
    }

    /** The handlers of the file's tracks, each with its sample count, e.g. "vide:5". */
    static String tracks(File file) throws Exception {
        List<String> tracks = new ArrayList<>();
        for (Track track : MovieCreator.build(file.getPath()).getTracks()) {
            tracks.add(track.getHandler() + ":" + track.getSamples().size());
        }
        return String.join(",", tracks);
    }

    static int samples(File file) throws Exception {
        // Counts only the first track, which for files from write is the video one, since it is
        // added first.
        return MovieCreator.build(file.getPath()).getTracks().get(0).getSamples().size();
    }

    /**
     * An in-memory track: a handler name, one sample entry, timescale 25 and the requested number
     * of four-byte samples.
     */
    private static final class SmallTrack extends AbstractTrack {
        private final String handler;
        private final SampleDescriptionBox description = new SampleDescriptionBox();
        private final TrackMetaData metaData = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();

        SmallTrack(String handler, com.coremedia.iso.boxes.sampleentry.AbstractSampleEntry entry, int count) {
            super(handler);
            this.handler = handler;
            // Sample entries count data references from 1, as in the ISO base media format, so
            // this points at the first one.
            entry.setDataReferenceIndex(1);
            description.addBox(entry);
            metaData.setTimescale(25);
            for (int i = 0; i < count; i++) {
                // The first byte is the sample's index, so samples differ from one another.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[]{(byte) i, 1, 2, 3})));
            }
        }

        public SampleDescriptionBox getSampleDescriptionBox() { return description; }
        /**
         * Each sample lasts one tick, 1/25 s at this timescale, so five samples span 0.2 s.
         */
        public long[] getSampleDurations() { long[] d = new long[samples.size()]; Arrays.fill(d, 1); return d; }
        public TrackMetaData getTrackMetaData() { return metaData; }
        public String getHandler() { return handler; }
        public List<Sample> getSamples() { return samples; }
        /**
         * Nothing to release; the samples live in memory.
         */
        public void close() { }
    }
}
