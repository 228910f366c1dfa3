package com.htc.lucy.audio.recorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.htc.lucy.audio.PlaybackTimer;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Records microphone audio either straight into audioFile or into a separate temp file, which
 * mixFiles appends onto audioFile. New files go into recordDir.
 */
public class AudioRecorder {

    private static final String TAG = "LucyAudioService";

    private Context context;

    private AudioManager audioManager;

    private MediaRecorder recorder;

    // audio file
    private File audioFile = null;

    // new file
    private File tempFile = null;

    private final File recordDir = new File(NoteUtils.tmpDir);

    private boolean started;

    /**
     * Static, so all AudioRecorder instances share one format. Each constructor resets it to 3
     * (.m4a), and setFileTypeForExtension changes it for every instance.
     */
    private static int fileType = 0;

    /**
     * Number of tempFile bytes already appended to audioFile. It is reset to 0 for each new temp
     * file.
     */
    private int writeOffset;

    private String fileExtension = ".amr";

    // record length timer
    private PlaybackTimer timer = null;

    private String outputPath = null;

    public AudioRecorder(Context context){
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        fileType = 3;
        setFileFormat(fileType);
        timer = new PlaybackTimer();
    }

    /**
     * Without a Context there is no AudioManager, so recording-mode calls do nothing.
     */
    public AudioRecorder(){
        fileType = 3;
        setFileFormat(fileType);
        timer = new PlaybackTimer();
    }

    /**
     * Returns true only if the file exists and its extension is amr, awb, aac or m4a. On success,
     * fileType and fileExtension follow that extension. audioFile is replaced even when false is
     * returned.
     */
    public boolean setAudioFile(String path){
        boolean result = false;
        if(!TextUtils.isEmpty(path)){
            audioFile = new File(path);
            if(audioFile.exists()){
                if (!recordDir.isDirectory()) {
                    recordDir.mkdirs();
                }
                String con = MimeTypeMap.getFileExtensionFromUrl(path);
                result = setFileTypeForExtension(con);
            }
        }
        return result;
    }

    /**
     * Sets the extension for new files, matching the fileType cases in startRecording. Unknown
     * values fall back to .amr.
     */
    public void setFileFormat(int format) {
        switch (format) {
        case 1:
            fileExtension = ".awb";
            break;
        case 3:
            fileExtension = ".m4a";
            break;
        case 2:
            fileExtension = ".aac";
            break;
        default:
            fileExtension = ".amr";
            break;
        }

    }

    /**
     * Matching is case-sensitive, so "M4A" is rejected and fileType stays unchanged.
     */
    public boolean setFileTypeForExtension(String extension){
        boolean result = false;
        if(TextUtils.isEmpty(extension)){
            Logger2.logDebug(TAG, "[setFileTypeForExtension] File extension empty");
        } else if(extension.equals("amr")){
            fileType = 0;
            result = true;
            setFileFormat(fileType);
        } else if(extension.equals("awb")) {
            fileType = 1;
            result = true;
            setFileFormat(fileType);
        } else if (extension.equals("aac")) {
            fileType = 2;
            result = true;
            setFileFormat(fileType);
        } else if (extension.equals("m4a")) {
            fileType = 3;
            result = true;
            setFileFormat(fileType);
        } else {
            Logger2.logDebug(TAG, "[setFileTypeForExtension] File Type Error, Extension:" + extension);
        }
        return result;
    }

    /**
     * Delete the audio file (only when it is in the temp directory) and the temp file.<br>
     * If there is no audio file, RETURN.
     */
    public void deleteAudioFiles(){
        // With no audio file nothing is deleted, not even an existing temp file.
        if(!hasAudioFile()){
            return;
        }

        try {
            ArrayList<String> deleteFilesList = new ArrayList<String>();
            if(hasAudioFile()){
                String path1 = audioFile.getPath();
                // The audio file is queued only when its path lies under the temp directory. An
                // audio file outside it is kept.
                if(path1.contains(NoteUtils.tmpDir)){
                    Logger2.logDebug(TAG, "[saveAudioFile:] delete myRecAudioFile: " + path1);
                    deleteFilesList.add(audioFile.getPath());
                }
            }
            if(hasTempFile()){
                Logger2.logDebug(TAG, "[saveAudioFile:] delete myRecAudioFile_New: " + tempFile.getPath());
                deleteFilesList.add(tempFile.getPath());
            }

            if(deleteFilesList != null && deleteFilesList.size() > 0){
                // Deletion runs off the calling thread, and the File fields still point at the
                // queued paths.
                NoteUtils.runInBackground(deleteFilesList);
            }
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Create a new empty audio file for recording.
     * @return true if the file was created
     */
    public boolean newRecording(){
        boolean result = false;
        try {
            // Cleared first so that if createTempFile fails, startRecording sees no file and
            // returns 13.
            audioFile = null;
            if (recorder != null) {
                stopMediaRecorder();
            }

            if (!recordDir.isDirectory()) {
                recordDir.mkdirs();
            }
            // Create a temp file to write data
            audioFile = File.createTempFile(
                    "NotesAudioFile_", fileExtension, recordDir);
            Logger2.logDebug(TAG, "[newRec:] new file name: " + audioFile.getName());
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 on success, 13 when no audio file is set, and 5 when setup or start fails.
     * playTime is the length already recorded, in seconds.
     */
    public int startRecording(int playTime, boolean saveToTemp, Context context){
        int ret = 0;
        Logger2.logDebug(TAG, "starRec");

        if(audioFile == null){
            ret = 13;
        } else {
           if (recorder != null) {
                stopMediaRecorder();
            }

            // Caps the total length at 4800 s. Example: playTime 4500 leaves 300 s, so
            // setMaxDuration(300000). At 4800 or more the remainder stays 0, recording does not
            // start and 5 is returned.
            int remainTimeInSec = 0;
            int maxTimeInSec = 4800;
            if (maxTimeInSec > playTime) {
                remainTimeInSec = maxTimeInSec - playTime;
            }
            Logger2.logDebug(TAG, "[startRec]Old Audio Time:" + playTime
                    + " Max Audio Tiem:" + remainTimeInSec);
            if (remainTimeInSec <= 0) {
                Logger2.logDebug(TAG, "[startRec]remain time is zero");
                return 5;
            }

           try {
                // MediaRecorder needs this order: source, output format, encoder and its options,
                // output file, then prepare() and start().
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                switch (fileType) {
                case 1:
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    recorder.setAudioEncodingBitRate(23850);
                    recorder.setAudioSamplingRate(16000);
                    break;

                case 3:
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioEncodingBitRate(32000);
                    recorder.setAudioSamplingRate(16000);
                    recorder.setAudioChannels(1);
                    break;

                case 2:
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setAudioEncodingBitRate(32000);
                    recorder.setAudioSamplingRate(16000);
                    recorder.setAudioChannels(1);
                    break;

                default:
                    // fileType 0 uses raw AMR-NB with the encoder's default bit rate and sampling
                    // rate.
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    break;
                }

                recorder.setMaxDuration(remainTimeInSec * 1000);
                recorder.setOnInfoListener(new RecordInfoListener(this, context));
                recorder.setOnErrorListener(new RecordErrorListener(this, context));

                // Recording into a fresh temp file leaves audioFile intact, so the new take can be
                // appended to it by mixFiles.
                if (!saveToTemp) {
                    recorder.setOutputFile(audioFile.getAbsolutePath());
                    Logger2.logDebug(TAG, "starRec:" + audioFile.getAbsolutePath());
                } else {
                    // Always create new temp file for writing
                    tempFile = File.createTempFile("Record_",
                            fileExtension, recordDir);
                    recorder.setOutputFile(tempFile.getAbsolutePath());
                    writeOffset = 0;
                    Logger2.logDebug(TAG, "starRec New:" + tempFile.getAbsolutePath());
                }

                Logger2.logDebug(TAG, "mMediaRecorder.prepare()");
                recorder.prepare();
                // Recording mode is switched on before start() and switched off again in the catch
                // block, so a failed start does not leave it on.
                Logger2.logDebug(TAG, "mMediaRecorder.start()");


                // set audio mode to recording.
                setRecordingMode(true);

                // start recording after setup all parameters.
                recorder.start(); // Recording is now started

                // start timer
                timer.start(playTime);

                started = true;
            } catch (Exception e) {
                Logger2.logError(TAG, "Exception: myMediaRecorder.start");
                e.printStackTrace();
                setRecordingMode(false);
                releaseRecorder();
                started = false;
                ret = 5;
            }
        }

        return ret;
    }


    /**
     * Stop audio recording; if both the audio file and the temp file exist,
     * merge the temp file into the audio file and delete the temp file.
     * @return false if there is neither an audio file nor a temp file, or merging failed
     */
    public boolean stopRecording(){
        Logger2.logDebug(TAG, "stopRec");
        try {
            return stopRecordingForVersion();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return false;
    }


    /**
     * 1. Stop audio record, and then stop recording timer.<br>
     * 2. If there are old audio file and temp file, mixed the two files, and the destiny is old file.<br>
     * 3. At last, delete the temp file.
     * <br>
     * @return false if there is neither an audio file nor a temp file
     * @throws IOException
     */
    private boolean stopRecordingForVersion() throws IOException{
        // Returns false only when both files are missing. Otherwise it returns true, even when no
        // merge takes place.
        if ((tempFile == null) && (audioFile == null)) {
            return false;
        }

        stopMediaRecorder();

        // Stop recording timer.
        timer.markEnd();

        // The merge runs only when both files exist on disk. A recording written straight to
        // audioFile needs none.
        if (audioFile != null && tempFile != null && audioFile.exists() && tempFile.exists()) {
            // If there are already temp file exist
            // Copy the binary data from temp file to audioFile
            mixFiles(audioFile, tempFile);
            // Delete the temp
            deleteTempFile();
        }

        return true;
    }



    /**
     * tempFile is cleared only when the file existed and a delete was attempted.
     */
    private void deleteTempFile(){
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
            tempFile = null;
        }
    }

    public File getAudioFile(){
        return audioFile;
    }

    public boolean isStarted(){
        return started;
    }

    public boolean isReleased(){
        return recorder == null;
    }

    public boolean hasAudioFile(){
        return audioFile != null && audioFile.exists();
    }

    public boolean isAudioReadable() {
        return audioFile != null && audioFile.exists() && audioFile.canRead();
    }

    public boolean hasTempFile(){
        return tempFile != null && tempFile.exists();
    }

    public String getAudioPath(){
        return audioFile != null ? audioFile.getPath() : null;
    }

    public long getAudioLength(){
        return audioFile != null ? audioFile.length() : 0;
    }

    public int getRecordingTime(){
        int recLength = 0;
        if(timer != null){
            recLength = timer.getElapsedSeconds();
        }
        Logger2.logDebug(TAG, "[getRecordingTime], Time: " + recLength);
        return recLength;
    }

    /*
     * Recording length in seconds, from the timer's start and end times.
     */
    public int getElapsedSeconds(){
        int time = 0;
        long recLength = 0;
        if(timer != null){
            // Rounds up to whole seconds: 2500 ms gives ceil(2.5) = 3. Uses the times set by
            // timer.start and timer.markEnd.
            recLength= (long) Math.ceil((timer.getEndTime() - timer.getStartTime()) / 1000.0f);
            time = (int)recLength;
        } else {

            recLength = 0;
            time = (int)recLength;
            Logger2.logDebug(TAG, "[getRecordingTime], Time: " + recLength);
        }
        return time;
    } //getElapsedSeconds

    /**
     * Releases without a separate stop() call. Recording mode is switched off even if releasing
     * throws, and started is cleared afterwards.
     */
    public void stopMediaRecorder(){
        if (recorder != null) {
            try {
                releaseRecorder();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // set audio mode back to normal.
                setRecordingMode(false);
            }

            started = false;
        }
    }

    public void clearFiles(){
        audioFile = null;
        tempFile = null;
    }

    @Override
    protected void finalize() throws Throwable {
        context = null;
        super.finalize();
    }

    private void releaseRecorder(){
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Returns null when either file is null or copying fails. tempFile is kept, and writeOffset
     * lets a repeat call append only the bytes written since.
     */
    public String mixAndGetPath(){
        try {
            mixFiles(audioFile, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return audioFile.getPath();
    }

    /**
     * Appends newFile onto inFile. Example: the first AMR merge of a 1006-byte temp file skips 6
     * bytes, appends 1000 and sets writeOffset to 1006. A later merge of the same, grown file then
     * skips those 1006 bytes. For m4a and aac nothing is skipped on the first merge.
     */
    public void mixFiles(File inFile, File newFile) throws IOException{
        if (inFile == null || newFile == null) {
            Logger2.logDebug(TAG, "[mixFile:] input file:" + inFile + " new file:" + newFile);
            throw new IOException();
        } else {
            Logger2.logDebug(TAG, "[mixFile:] Old file:" + inFile.getPath() + " File size:" + inFile.length());
            Logger2.logDebug(TAG, "[mixFile:] new file:" + newFile.getPath() + " File size:" + newFile.length());
        }

        FileInputStream newFileInputStream = new FileInputStream(newFile);
        // Open a FileOutputStream, the flag 'append' is true
        FileOutputStream mixFos = new FileOutputStream(inFile, true);
        try {
            // Copy all binary data from fis to fos, use a simple copy algorithm
            // and use 4Kbyte byte array
            byte[] buffer = new byte[4096];
            int totalRead = 0;
            int numRead;
            // Skip the AMR header on the first merge, otherwise skip the data already merged
            if (writeOffset <= 0) {
                if (fileType == 0) {
                    newFileInputStream.skip(6);
                    writeOffset = 6;
                } else if (fileType == 1) {
                    newFileInputStream.skip(9);
                    writeOffset = 9;
                }
            } else {
                newFileInputStream.skip(writeOffset);
            }

            while ((numRead = newFileInputStream.read(buffer, 0, buffer.length)) != -1) {
                mixFos.write(buffer, 0, numRead);
                totalRead += numRead;
            }

            writeOffset += totalRead; // Update the write offset
        }  catch (IOException e) {
            throw e; // Throw again
        } finally {
            newFileInputStream.close();
            mixFos.flush();
            // flush() and sync() run before close(), so the appended bytes reach storage before
            // callers read or delete the files.
            mixFos.getFD().sync(); // This will block until all the bytes are
            // written to the output device
            mixFos.close();
        }
    }

    /**
     * Drops audioManager after turning recording mode off, so later setRecordingMode calls do
     * nothing.
     */
    public void resetAudioMode(){
        // set audio mode back to normal.
        if(audioManager != null){
            setRecordingMode(false);
            audioManager = null;
        }
    }

    /**
     * Set if audio context is in recording mode.
     * @param enabled
     */
    public void setRecordingMode(boolean enabled){
        if(audioManager != null){
            if(enabled){
                Logger2.logDebug(TAG, "[setAudioRecorderMode] NOTES_RECORDING_MODE=ON");
                audioManager.setParameters("NOTES_RECORDING_MODE=ON;");
            } else {
                Logger2.logDebug(TAG, "[setAudioRecorderMode:] NOTES_RECORDING_MODE=OFF");
                audioManager.setParameters("NOTES_RECORDING_MODE=OFF;");
            }
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
