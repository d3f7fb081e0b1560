/*
 * Records microphone audio into a file under the voice directory and returns the finished clip as
 * bytes. Each start, stop and destroy request is queued on one single-thread executor and runs
 * under the instance lock, so state changes happen one at a time in submission order. A start ends
 * any recording still running and deletes its file, then begins a new one capped at ten seconds. A
 * stop either reports a clip shorter than one second as too short and deletes it, or reads the
 * file and passes its id and bytes to the stop listener. destroy must come last, because the
 * executor then rejects further submissions.
 */
package net.quatenex.taxiclient2.model;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.fenbeto.taxioncall.communication.entity.enums.OsType;
import com.fenbeto.taxioncall.communication.util.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.quatenex.taxiclient2.common.Constants;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaRecorderModel
{
    /**
     * 最少录音时间
     */
    private static final int MIN_RECORD_TIME_MILLIS = 1000;
    private final Logger log = LoggerFactory.getLogger("taxiclient");
    /**
     * Built without a Looper argument, so it binds to the constructing thread's looper; posted
     * listener calls run on that thread, which must have a looper.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced by a new instance on every start, because a released MediaRecorder cannot be
     * reused.
     */
    private MediaRecorder mediaRecorder;
    /**
     * True from a successful start until a stop, the max-duration callback or destroy clears it;
     * it is read and written under the instance lock.
     */
    private boolean isStarted = false;
    /**
     * Together with ext, this names the current file as VOICE_PATH/id.ext; both are overwritten on
     * each start.
     */
    private volatile String id;
    private volatile String ext;
    private final Context context;
    /**
     * Volatile because runnables on the handler thread read it while executor tasks replace it.
     */
    private volatile OnRecordStopedListener onRecordStopedListener;
    private final ExecutorService singleThreadPool;
    /**
     * The pending onReachMinTime callback, kept so stopRecord can remove it from the handler
     * queue.
     */
    private Runnable minTimeReachThread;
    /**
     * Wall-clock time just after start(), compared against MIN_RECORD_TIME_MILLIS when stopping.
     */
    private volatile long lastStartTimeMillis;

    public MediaRecorderModel(Context context)
    {
        this.context = context;
        // A single worker thread keeps queued requests in order, so a stop submitted after a start
        // always sees that start's state.
        singleThreadPool = Executors.newSingleThreadExecutor();
        // Creates the voice directory up front so later output files have an existing parent.
        checkFile();
    }

    /**
     * Returns the default string form of the current recorder object; it requires a prior start,
     * since mediaRecorder is null until then.
     */
    public String getVersionId() {
    	return mediaRecorder.toString();
    }
    
    /**
     * Returns at once; the recording starts later on the executor thread. osType only selects the
     * file extension.
     */
    public void startRecord(final OnRecordStartedListener onRecordStartedListener,
                            final OnRecordStopedListener onRecordStopedListener, final OsType osType)
    {
        singleThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (MediaRecorderModel.this)
                {
                // Stored before anything can fail, so postRecordFailed in the catch below reaches
                // this call's listener.
                MediaRecorderModel.this.onRecordStopedListener = onRecordStopedListener;
                // A start while recording discards the running clip: the recorder is stopped and
                // its file deleted, and no stop callback is made for it.
                if (isStarted)
                {
                    log.debug("startRecord isStarted");
                    isStarted = false;
                    try
                    {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                    }
                    catch (Exception e)
                    {
                        log.error("", e);
                    }
                    FileUtils.deleteQuietly(new File(Constants.VOICE_PATH + File.separator + id + "." + ext));
                }
                try
                {
                    isStarted = true;
                    log.debug("startRecord1");
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
                    {
                        @Override
                        public void onInfo(MediaRecorder mr, int what, int extra)
                        {
                            log.debug("info:" + what + "," + extra);
                            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
                            {
                                synchronized (MediaRecorderModel.this)
                                {
                                // Ignores callbacks from a recorder that is no longer current or
                                // already stopped, for example when stopRecord ran first and
                                // cleared isStarted.
                                if (!isStarted || mr != mediaRecorder)
                                {
                                    return;
                                }
                                isStarted = false;
                                mediaRecorder.stop();
                                mediaRecorder.reset();
                                mediaRecorder.release();
                                try
                                {
                                    // Runs on the recorder's callback thread rather than the
                                    // handler, and calls the listener passed to this startRecord,
                                    // not the field.
                                    byte[] bs = FileUtils.readFileToByteArray(new File(Constants.VOICE_PATH + File.separator + id + "." + ext));
                                    onRecordStopedListener.onRecordStoped(id, bs);
                                }
                                catch (IOException e)
                                {
                                    log.debug("", e);
                                    onRecordStopedListener.onRecordFailed();
                                }
                                }
                            }
                        }
                    });
                    mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
                    {
                        @Override
                        public void onError(MediaRecorder mr, int what, int extra)
                        {
                            log.error("error:" + what + "," + extra);
                        }
                    });
                    // MediaRecorder requires this order: audio source, then output format, then
                    // encoder, with output file and max duration set before prepare.
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    id = UUIDUtils.createId();
                    // Only the file name depends on the OS type; the format and encoder set above
                    // stay 3GPP with AMR-NB in both cases.
                    ext = osType == OsType.IPHONE ? "m4a" : "3gp";
                    String file = Constants.VOICE_PATH + File.separator + id + "." + ext;
                    mediaRecorder.setOutputFile(file);
                    // At 10000 ms the recorder stops on its own and sends
                    // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener above.
                    mediaRecorder.setMaxDuration(10000);
                    try
                    {
                        mediaRecorder.prepare();
                    }
                    catch (Exception e)
                    {
                        log.error("", e);
                    }
                    mediaRecorder.start();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onRecordStartedListener.onRecordStarted();
                        }
                    });
                    minTimeReachThread = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onRecordStartedListener.onReachMinTime();
                        }
                    };
                    // Fires onReachMinTime 1000 ms after start unless stopRecord removes it from
                    // the queue first.
                    handler.postDelayed(minTimeReachThread, MIN_RECORD_TIME_MILLIS);
                    lastStartTimeMillis = System.currentTimeMillis();
                    log.debug("startRecord2");
                }
                catch (Exception e)
                {
                    log.error("", e);
                    isStarted = false;
                    // The recorder may exist if the failure came after construction, so it is
                    // released before the failure is reported.
                    if (mediaRecorder != null)
                    {
                        mediaRecorder.release();
                    }
                    postRecordFailed();
                }
                }
            }
        });
    }

    public void stopRecord()
    {
        singleThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (MediaRecorderModel.this)
                {
                // Removes the min-time callback if it has not run yet, so onReachMinTime is not
                // reported after the stop.
                if (minTimeReachThread != null)
                {
                    handler.removeCallbacks(minTimeReachThread);
                }
                if (!isStarted)
                {
                    log.debug("stopRecord !isStarted");
                    // This listener is the one from the last startRecord; it is null if no start
                    // was ever requested. It is told on the handler's thread.
                    postRecordFailed();
                    return;
                }
                try
                {
                    log.debug("stopRecord1");
                    // Example: started at 5000 and stopped at 5600 gives 600 < 1000, so the clip
                    // is too short; stopped at 6200 gives 1200, so the file is read and delivered.
                    if (System.currentTimeMillis() - lastStartTimeMillis < MIN_RECORD_TIME_MILLIS)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (onRecordStopedListener != null)
                                {
                                    onRecordStopedListener.onTooShort();
                                }
                            }
                        });
                        stopAndRelease();
                        // Deleted after release, so nothing of a too-short clip stays on disk.
                        FileUtils.deleteQuietly(new File(Constants.VOICE_PATH + File.separator + id + "." + ext));
                    }
                    else
                    {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        // Copied into finals because the file is read later on the handler thread,
                        // when a new start may already have replaced id and ext.
                        final String stopId = id;
                        final String stopExt = ext;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    byte[] bs = FileUtils.readFileToByteArray(new File(Constants.VOICE_PATH + File.separator + stopId + "." + stopExt));
                                    if (onRecordStopedListener != null)
                                    {
                                        onRecordStopedListener.onRecordStoped(stopId, bs);
                                    }
                                }
                                catch (IOException e)
                                {
                                    onRecordStopedListener.onRecordFailed();
                                    log.error("", e);
                                }
                            }
                        });
                        log.debug("stopRecord2");
                    }
                }
                catch (Exception e)
                {
                    log.error("", e);
                }
                finally
                {
                    // Clears the flag even when stopping threw, so the next startRecord does not
                    // try to stop this recorder again.
                    isStarted = false;
                }
                }
            }
        });
    }

    /**
     * Queues a stop and release only if a recording is running; its file is kept and no listener
     * is called. shutdown lets already queued tasks finish.
     */
    public void destroy()
    {
        if (mediaRecorder != null)
        {
            singleThreadPool.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    synchronized (MediaRecorderModel.this)
                    {
                        if (isStarted)
                        {
                            isStarted = false;
                            stopAndRelease();
                        }
                    }
                }
            });
        }
        singleThreadPool.shutdown();
    }

    private void checkFile()
    {
        // mkdirs creates any missing parent directories as well.
        File _file = new File(Constants.VOICE_PATH);
        if (!_file.exists())
        {
            _file.mkdirs();
        }
    }

    /**
     * Tells the listener of the last startRecord, if there is one, on the handler's thread that
     * no recording was delivered.
     */
    private void postRecordFailed()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (onRecordStopedListener != null)
                {
                    onRecordStopedListener.onRecordFailed();
                }
            }
        });
    }

    /**
     * Stops and releases the recorder. A stop that throws, as on a very short recording, is only
     * logged, so the recorder is still released.
     */
    private void stopAndRelease()
    {
        try
        {
            mediaRecorder.stop();
        }
        catch (RuntimeException e)
        {
            log.error("", e);
        }
        mediaRecorder.reset();
        mediaRecorder.release();
    }

    /**
     * onRecordStoped receives the id used as the file name and the whole file content.
     */
    public interface OnRecordStopedListener
    {
        void onRecordStoped(String id, byte[] data);

        void onRecordFailed();

        void onTooShort();
    }

    /**
     * onRecordStarted is posted once recording begins; onReachMinTime follows after
     * MIN_RECORD_TIME_MILLIS unless a stop comes first.
     */
    public interface OnRecordStartedListener
    {
        void onRecordStarted();

        void onReachMinTime();
    }
}
