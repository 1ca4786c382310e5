/*
 * Records microphone audio as AMR narrowband into one fixed file, SendVoice.amr, in a TestRecord
 * folder under the app's external files directory. Calls must go prepare, then start, then stop.
 * stop and a failed start both release the MediaRecorder, so prepare must run again before the
 * next start. The recording flag guards getAmplitude and stop against an idle recorder.
 */
package api;

import android.media.MediaRecorder;

import com.fw.gps.util.Application;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private String fileName;
    private MediaRecorder recorder;
    private String directory = Application.getInstance().getExternalFilesDir("files").getPath() + "/TestRecord";
    private boolean recording = false;

    public void deleteRecording() {
        File file = new File(directory + "/" + fileName + ".amr");
        if (file.exists()) {
            file.delete();
        }
    }

    public double getAmplitude() {
        if (!recording) {
            return 0;
        }

        // getMaxAmplitude reports the peak since its previous call, so polling it gives the level
        // for each interval.
        return recorder.getMaxAmplitude();
    }

    /**
     * Before prepare, fileName is null and this returns "null.amr"; deleteRecording builds the
     * same path.
     */
    public String getFileName() {
        return fileName + ".amr";
    }

    public void prepare() {
        File dir = new File(directory);
        if (!dir.exists()) {
            // mkdir creates only the last folder, and its parent comes from getExternalFilesDir.
            dir.mkdir();
        }
        fileName = "SendVoice";
        recorder = new MediaRecorder();
        // Each prepare reuses the same path, so a new recording overwrites the previous one.
        recorder.setOutputFile(directory + "/" + fileName + ".amr");
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    public void start() {
        if (!recording) {
            try {
                recorder.prepare();
                recorder.start();
                recording = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                recorder.release();
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
            }
        }
    }

    /** Returns whether a recording ran and was stopped; the recorder is released either way. */
    public boolean stop() {
        boolean recorded = recording;
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) { // nothing was recorded yet, e.g. stopped at once
                e.printStackTrace();
                recorded = false;
            }
            recorder.release();
            recording = false;
        }
        return recorded;
    }
}
