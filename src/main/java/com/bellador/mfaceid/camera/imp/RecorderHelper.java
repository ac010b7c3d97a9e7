/*
 * Drives an Android MediaRecorder through prepare, start, stop and release for camera video with
 * microphone audio, and picks its encoding settings from the device's camcorder profiles. Two
 * flags, isPrepared and isRecording, gate each step: prepareMediaRecorder has to run before
 * startRecord, and stopRecord only acts after a start. The setup listener receives each new
 * recorder before any source is set and is told after each release. The state listener gets
 * recorder info and error events plus log text. ProfileCollections gathers every supported profile
 * for a camera, so getOptimalProfile can lower the chosen profile's rates to the smallest values
 * found.
 */
package com.bellador.mfaceid.camera.imp;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RecorderHelper {
    private MediaRecorder mMediaRecorder;
    private OnMediaRecorderStateListener mStateListener;
    private CamcorderImpl.OnMediaRecorderSetupListener mSetupListener;
    /**
     * Set only after prepare() returns and cleared again by startRecord, so one prepared recorder
     * serves a single start.
     */
    private boolean isPrepared = false;
    /**
     * True from a successful start() until stopRecord or releaseMediaRecorder; startRecord and
     * stopRecord check it to ignore repeated calls.
     */
    private boolean isRecording = false;

    RecorderHelper(CamcorderImpl.OnMediaRecorderSetupListener setupListener, OnMediaRecorderStateListener stateListener) {
        this.mSetupListener = setupListener;
        this.mStateListener = stateListener;
    }


    /**
     * Needs both a live recorder and the flag; once releaseMediaRecorder nulls the recorder this
     * is false whatever the flag holds.
     */
    private boolean isPrepared() {
        return mMediaRecorder != null && isPrepared;
    }


    /**
     * Does nothing if a recorder is already prepared. isPrepared is set only after prepare()
     * returns, so if any step throws it stays false and the next call releases that recorder and
     * builds a new one.
     */
    void prepareMediaRecorder(File outFile, int videoWidth, int videoHeight, int cameraId) throws IllegalStateException, IOException, CamcorderProfileNotFoundException {
        if (!isPrepared()) {
            // 停止录制或出错后留下的录制器先释放（并锁回相机），再新建
            releaseMediaRecorder();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(mStateListener);
            mMediaRecorder.setOnErrorListener(mStateListener);
            // Hands the fresh recorder to the setup listener before any source is chosen.
            mSetupListener.onMediaRecorderBindCamera(mMediaRecorder);
            // Sources are set before setProfile, because MediaRecorder requires both sources ahead
            // of setProfile, which then sets the output format and encoders.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile p = getOptimalProfile(videoWidth, videoHeight, cameraId);
            mMediaRecorder.setProfile(p);
            mMediaRecorder.setOutputFile(outFile.getAbsolutePath());
            // Stored as a 270-degree rotation hint in the output file; the recorded frames
            // themselves are not rotated.
            mMediaRecorder.setOrientationHint(270);
            mMediaRecorder.prepare();
            isPrepared = true;
        }
    }

    void startRecord() throws IllegalStateException {
        if (isPrepared() && !isRecording) {
            // Cleared before start(), so from here on prepareMediaRecorder rebuilds the recorder.
            // If start() throws, isRecording stays false and the helper is neither prepared nor
            // recording.
            isPrepared = false;
            mMediaRecorder.start();
            isRecording = true;
        }
    }

    void stopRecord() throws IllegalStateException {
        // Matches only the state startRecord leaves: isPrepared false and isRecording true. Both
        // flags are cleared before stop(), so a stop() that throws still leaves the helper idle.
        if (!isPrepared() && isRecording) {
            isPrepared = false;
            isRecording = false;

            mMediaRecorder.stop();
            // reset() returns the recorder to its initial state but keeps it allocated; the next
            // prepareMediaRecorder releases it through releaseMediaRecorder.
            mMediaRecorder.reset();
        }
    }

    /**
     * Does nothing when there is no recorder, so repeated calls notify the setup listener at most
     * once per recorder.
     */
    void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            isPrepared = false;
            isRecording = false;
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mSetupListener.onMediaRecorderRelease();
        }
    }


    private CamcorderProfile getOptimalProfile(int videoWidth, int videoHeight, int cameraId) throws CamcorderProfileNotFoundException {
        // Checked in this order, and the first one the camera has wins. For example, a camera
        // without 480P but with 720P gets the 720P profile; HIGH is the last resort.
        int[] videoQualities = {CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_HIGH};

        CamcorderProfile chosenProfile = null;
        for (int i = 0; i < videoQualities.length; i++) {
            if (CamcorderProfile.hasProfile(cameraId, videoQualities[i])) {
                chosenProfile = CamcorderProfile.get(cameraId, videoQualities[i]);
                break;
            }
        }

        // Built and logged before the null check, so the supported profiles reach the log even
        // when the exception is thrown next.
        ProfileCollections collections = new ProfileCollections(cameraId);
        String[] eachProfile = collections.printEachProfile();
        log(eachProfile[0]);
        log(eachProfile[1]);
        log(collections.printProfileCollections());

        if (chosenProfile == null) {
            throw new CamcorderProfileNotFoundException("");
        }
        log("Chosen CamcorderProfile:\n" + ProfileCollections.printProfile(chosenProfile));

        // TreeSet.first() is the smallest value across every supported profile, so each rate drops
        // to the device minimum: with video bit rates {3000000, 12000000} the recorder uses
        // 3000000. The sets are never empty here, because the chosen profile's quality is one of
        // those collected.
        chosenProfile.audioBitRate = collections.audioBitRateSet.first();
        chosenProfile.audioSampleRate = collections.audioSampleRateSet.first();
        chosenProfile.audioChannels = collections.audioChannelsSet.first();
        chosenProfile.videoBitRate = collections.videoBitRateSet.first();
        chosenProfile.videoFrameRate = collections.videoFrameRateSet.first();
        // Frame size comes from the caller rather than from any profile, so whether the camera can
        // record this size is left to the caller.
        chosenProfile.videoFrameWidth = videoWidth;
        chosenProfile.videoFrameHeight = videoHeight;

        log("Modify CamcorderProfile:\n" + ProfileCollections.printProfile(chosenProfile));
        return chosenProfile;
    }

    /**
     * Passes the message to the listener in chunks of at most 4000 characters.
     */
    private void log(String s) {
        if (mStateListener != null) {
            // A 9000-character string goes out as 4000, 4000 and 1000 characters, through two
            // recursive calls.
            if (s.length() > 4000) {
                mStateListener.onLog(s.substring(0, 4000));
                log(s.substring(4000));
            } else {
                mStateListener.onLog(s);
            }
        }
    }

    /**
     * One object serves as the recorder's info listener and error listener, both set in
     * prepareMediaRecorder, and also receives the log text.
     */
    interface OnMediaRecorderStateListener extends MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener {
        void onLog(String s);
    }

    /**
     * Thrown by getOptimalProfile when the camera has none of the 480P, 720P or HIGH profiles; the
     * message is empty.
     */
    static class CamcorderProfileNotFoundException extends Exception {
        CamcorderProfileNotFoundException(String message) {
            super(message);
        }
    }


    /**
     * Collects every profile a camera supports into a list for printing. It also keeps one sorted
     * set per field, so each set holds the distinct values seen in ascending order.
     */
    private static class ProfileCollections {
        private TreeSet<Integer> durationSet = new TreeSet<>();
        private TreeSet<Integer> qualitySet = new TreeSet<>();
        private TreeSet<Integer> fileFormatSet = new TreeSet<>();
        private TreeSet<Integer> videoCodecSet = new TreeSet<>();
        private TreeSet<Integer> videoBitRateSet = new TreeSet<>();
        private TreeSet<Integer> videoFrameRateSet = new TreeSet<>();
        private TreeSet<Integer> videoWidthSet = new TreeSet<>();
        private TreeSet<Integer> videoHeightSet = new TreeSet<>();
        private TreeSet<Integer> audioCodecSet = new TreeSet<>();
        private TreeSet<Integer> audioBitRateSet = new TreeSet<>();
        private TreeSet<Integer> audioSampleRateSet = new TreeSet<>();
        private TreeSet<Integer> audioChannelsSet = new TreeSet<>();

        private List<CamcorderProfile> mProfileList;

        ProfileCollections(int cameraId) {
            // Twenty-two quality constants from the normal, time-lapse and high-speed families.
            // Each is probed with hasProfile before get, so unsupported ones are skipped and the
            // list keeps this order.
            int[] qualities = {
                    CamcorderProfile.QUALITY_LOW,
                    CamcorderProfile.QUALITY_HIGH,
                    CamcorderProfile.QUALITY_QCIF,
                    CamcorderProfile.QUALITY_CIF,
                    CamcorderProfile.QUALITY_480P,
                    CamcorderProfile.QUALITY_720P,
                    CamcorderProfile.QUALITY_1080P,
                    CamcorderProfile.QUALITY_2160P,

                    CamcorderProfile.QUALITY_TIME_LAPSE_LOW,
                    CamcorderProfile.QUALITY_TIME_LAPSE_HIGH,
                    CamcorderProfile.QUALITY_TIME_LAPSE_QCIF,
                    CamcorderProfile.QUALITY_TIME_LAPSE_CIF,
                    CamcorderProfile.QUALITY_TIME_LAPSE_480P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_720P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_1080P,
                    CamcorderProfile.QUALITY_TIME_LAPSE_2160P,

                    CamcorderProfile.QUALITY_HIGH_SPEED_LOW,
                    CamcorderProfile.QUALITY_HIGH_SPEED_HIGH,
                    CamcorderProfile.QUALITY_HIGH_SPEED_480P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_720P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_1080P,
                    CamcorderProfile.QUALITY_HIGH_SPEED_2160P
            };
            mProfileList = new ArrayList<>();
            for (int quality : qualities) {
                if (CamcorderProfile.hasProfile(cameraId, quality)) {
                    CamcorderProfile p = CamcorderProfile.get(cameraId, quality);
                    mProfileList.add(p);
                    add(p);
                }
            }
        }

        /**
         * Duplicates collapse, so a field that is equal in every profile yields a one-element set.
         */
        private void add(CamcorderProfile p) {
            durationSet.add(p.duration);
            qualitySet.add(p.quality);
            fileFormatSet.add(p.fileFormat);

            videoCodecSet.add(p.videoCodec);
            videoBitRateSet.add(p.videoBitRate);
            videoFrameRateSet.add(p.videoFrameRate);
            videoWidthSet.add(p.videoFrameWidth);
            videoHeightSet.add(p.videoFrameHeight);

            audioCodecSet.add(p.audioCodec);
            audioBitRateSet.add(p.audioBitRate);
            audioSampleRateSet.add(p.audioSampleRate);
            audioChannelsSet.add(p.audioChannels);
        }

        /**
         * Each set prints as its ascending bracketed list, e.g. videoFrameRate [15, 30].
         */
        String printProfileCollections() {
            return "Merged CamcorderProfiles: {"
                    + "\n\tduration " + durationSet
                    + "\n\tquality " + qualitySet
                    + "\n\tfileFormat " + fileFormatSet

                    + "\n\tvideoCodec " + videoCodecSet
                    + "\n\tvideoBitRate " + videoBitRateSet
                    + "\n\tvideoFrameRate " + videoFrameRateSet
                    + "\n\tvideoWidth " + videoWidthSet
                    + "\n\tvideoHeight " + videoHeightSet

                    + "\n\taudioCodec " + audioCodecSet
                    + "\n\taudioBitRate " + audioBitRateSet
                    + "\n\taudioSampleRat " + audioSampleRateSet
                    + "\n\taudioChannels " + audioChannelsSet
                    + "\n}";
        }

        /**
         * Prints all profiles split into two halves.
         */
        String[] printEachProfile() {
            String[] result = {"All Supported Profiles:\n", ""};
            // Profiles with an index below count/2 join the header in the first string. With 5
            // profiles, indexes 0–1 go first and 2–4 form the second string; with none, the header
            // and an empty string come back.
            int count = mProfileList.size();
            for (int i = 0; i < count; i++) {
                CamcorderProfile p = mProfileList.get(i);
                String s = printProfile(p);
                if (i < count / 2) {
                    result[0] = result[0] + s;
                } else {
                    result[1] = result[1] + s;
                }
            }
            return result;
        }

        static String printProfile(CamcorderProfile p) {
            // Each field starts as its number and is overwritten by every check that matches.
            // There are no else branches, so where two constants share a value the later name
            // wins, and an unlisted value stays numeric.
            String quality = p.quality + "";
            if (p.quality == CamcorderProfile.QUALITY_LOW) {
                quality = "QUALITY_LOW";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH) {
                quality = "QUALITY_HIGH";
            }
            if (p.quality == CamcorderProfile.QUALITY_QCIF) {
                quality = "QUALITY_QCIF";
            }
            if (p.quality == CamcorderProfile.QUALITY_CIF) {
                quality = "QUALITY_CIF";
            }
            if (p.quality == CamcorderProfile.QUALITY_480P) {
                quality = "QUALITY_480P";
            }
            if (p.quality == CamcorderProfile.QUALITY_720P) {
                quality = "QUALITY_720P";
            }
            if (p.quality == CamcorderProfile.QUALITY_1080P) {
                quality = "QUALITY_1080P";
            }
            if (p.quality == CamcorderProfile.QUALITY_2160P) {
                quality = "QUALITY_2160P";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_LOW) {
                quality = "QUALITY_TIME_LAPSE_LOW";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_HIGH) {
                quality = "QUALITY_TIME_LAPSE_HIGH";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_QCIF) {
                quality = "QUALITY_TIME_LAPSE_QCIF";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_CIF) {
                quality = "QUALITY_TIME_LAPSE_CIF";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_480P) {
                quality = "QUALITY_TIME_LAPSE_480P";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_720P) {
                quality = "QUALITY_TIME_LAPSE_720P";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_1080P) {
                quality = "QUALITY_TIME_LAPSE_1080P";
            }
            if (p.quality == CamcorderProfile.QUALITY_TIME_LAPSE_2160P) {
                quality = "QUALITY_TIME_LAPSE_2160P";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_LOW) {
                quality = "QUALITY_HIGH_SPEED_LOW";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_HIGH) {
                quality = "QUALITY_HIGH_SPEED_HIGH";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_480P) {
                quality = "QUALITY_HIGH_SPEED_480P";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_720P) {
                quality = "QUALITY_HIGH_SPEED_720P";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_1080P) {
                quality = "QUALITY_HIGH_SPEED_1080P";
            }
            if (p.quality == CamcorderProfile.QUALITY_HIGH_SPEED_2160P) {
                quality = "QUALITY_HIGH_SPEED_2160P";
            }

            // Same pattern for MediaRecorder output format, video encoder and audio encoder
            // constants.
            String format = p.fileFormat + "";
            if (p.fileFormat == MediaRecorder.OutputFormat.DEFAULT) {
                format = "DEFAULT";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                format = "THREE_GPP";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.MPEG_4) {
                format = "MPEG_4";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.RAW_AMR) {
                format = "RAW_AMR";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.AMR_NB) {
                format = "AMR_NB";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.AMR_WB) {
                format = "AMR_WB";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.AAC_ADTS) {
                format = "AAC_ADTS";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.MPEG_2_TS) {
                format = "MPEG_2_TS";
            }
            if (p.fileFormat == MediaRecorder.OutputFormat.WEBM) {
                format = "WEBM";
            }

            String videoCodec = p.videoCodec + "";
            if (p.videoCodec == MediaRecorder.VideoEncoder.DEFAULT) {
                videoCodec = "DEFAULT";
            }
            if (p.videoCodec == MediaRecorder.VideoEncoder.H263) {
                videoCodec = "H263";
            }
            if (p.videoCodec == MediaRecorder.VideoEncoder.H264) {
                videoCodec = "H264";
            }
            if (p.videoCodec == MediaRecorder.VideoEncoder.MPEG_4_SP) {
                videoCodec = "MPEG_4_SP";
            }
            if (p.videoCodec == MediaRecorder.VideoEncoder.VP8) {
                videoCodec = "VP8";
            }
            if (p.videoCodec == MediaRecorder.VideoEncoder.HEVC) {
                videoCodec = "HEVC";
            }

            String audioCodec = p.audioCodec + "";
            if (p.audioCodec == MediaRecorder.AudioEncoder.DEFAULT) {
                audioCodec = "DEFAULT";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.AMR_NB) {
                audioCodec = "AMR_NB";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.AMR_WB) {
                audioCodec = "AMR_WB";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.AAC) {
                audioCodec = "AAC";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.HE_AAC) {
                audioCodec = "HE_AAC";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.AAC_ELD) {
                audioCodec = "AAC_ELD";
            }
            if (p.audioCodec == MediaRecorder.AudioEncoder.VORBIS) {
                audioCodec = "VORBIS";
            }

            // Ends with a newline, so profiles concatenated in printEachProfile start on separate
            // lines.
            return "CamcorderProfile: {"
                    + "\n\tduration         = " + p.duration + "seconds"
                    + "\n\tquality          = " + quality
                    + "\n\tfileFormat       = " + format

                    + "\n\tvideoCodec       = " + videoCodec
                    + "\n\tvideoBitRate     = " + p.videoBitRate
                    + "\n\tvideoFrameRate   = " + p.videoFrameRate
                    + "\n\tvideoFrameWidth  = " + p.videoFrameWidth
                    + "\n\tvideoFrameHeight = " + p.videoFrameHeight

                    + "\n\taudioCodec       = " + audioCodec
                    + "\n\taudioBitRate     = " + p.audioBitRate
                    + "\n\taudioSampleRate  = " + p.audioSampleRate
                    + "\n\taudioChannels    = " + p.audioChannels
                    + "\n}\n";
        }


    }
}
