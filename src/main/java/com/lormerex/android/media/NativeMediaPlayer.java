/*
 * Drives one MediaPlayer whose video frames go into a SurfaceTexture bound to a caller-supplied GL
 * texture. Commands such as play, seekTo and setVolume only record pending requests. update(),
 * meant to be polled, prepares the media, latches new frames, tracks position and buffering, and
 * applies those requests while playback runs. MediaPlayer callbacks feed size, completion and
 * error state back into the same fields, and onFrameAvailable, onError and update synchronize on
 * the player. Playback can start only after setTextureID has created the surface and a media path
 * is set.
 */
package com.lormerex.android.media;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

public class NativeMediaPlayer implements SurfaceTexture.OnFrameAvailableListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {

    ///////////////////////////////////////////////////////////////
    /// Variables

    // log tag
    private static final String LOGTAG = "EON.Java.NativeMediaPlayer";

    private int m_playerID;

    private NativeMediaPlayerManager m_manager;

    // android media player info
    private MediaPlayer m_mediaPlayer;
    private Surface m_surface;

    // surface texture info
    private String m_mediaPath;
    private SurfaceTexture m_surfaceTexture;
    private boolean m_updateSurfaceFlag;
    /**
     * 4x4 texture transform, refreshed from the SurfaceTexture each time a video frame is latched.
     */
    private float[] m_STMatrix;
    private int m_textureID;
    private int m_videoMode;
    private int m_soundMode;

    // playback status
    private boolean m_playFlag;
    private boolean m_paused;
    /**
     * 1 when looping, 0 otherwise; read by onCompletion and by the stop-time check in update.
     */
    private int m_looping;
    /**
     * Volume waiting for update() to apply while playing; a negative value means nothing is
     * pending.
     */
    private float m_pendingVolumeChange;
    /**
     * Seek target in milliseconds waiting for update(); a negative value means none.
     */
    private int m_pendingSeekToChange;

    private int m_width;
    private int m_height;

    private boolean m_hasStartTime;
    private float m_startTime;

    private boolean m_hasStopTime;
    private float m_stopTime;

    private boolean m_finishedPlaying;

    private float m_duration;
    private float m_position;
    private boolean m_isBuffering;

    private int m_lastErrorCode;
    private String m_lastErrorMsg;
    // Marker value meaning no error has been recorded.
    public static final int LAST_ERROR_NOT_SET = 0xf0f0f0f0;//-252645136;

    /**
     * Wall-clock seconds when update last latched a frame, -1 before the first one.
     */
    private float m_lastFrameReceivedTimeStamp;


    ///////////////////////////////////////////////////////////////
    /// Local helper method

    private void log(String message)
    {
        String prefix = "  Player[" + m_playerID + "] :: ";
        Log.i(LOGTAG, prefix + message);
    }

    /**
     * Marks playback done so update returns early from then on; the player is stopped and reset to
     * idle only if it is still playing.
     */
    private void setFinished()
    {
        log("Playback finished");

        m_finishedPlaying = true;

        if (isPlaying())
        {
            m_mediaPlayer.stop();
            m_mediaPlayer.reset();
        }
    }

    private void setBuffering(boolean buffering)
    {
        // Logs only on an actual change, so repeated calls with the same value stay quiet.
        if (buffering != m_isBuffering)
        {
            log("Setting buffering to " + buffering);
            m_isBuffering = buffering;
        }
    }

    ///////////////////////////////////////////////////////////////
    /// Callbacks from Media Player instance

    // Callback from surface texture instance
    public synchronized void onFrameAvailable(SurfaceTexture st) {
        // Only sets a flag under the player's lock; update() latches the frame later.
        m_updateSurfaceFlag = true;
    }

    // Callback from media controller prepare for playback
    public void onPrepared(MediaPlayer mp) {
        // Only the current MediaPlayer may start playback; pending seek and volume requests are
        // applied afterwards by update, which acts only while playing.
        if (mp == m_mediaPlayer) {
            log("Async prepare finished, playing video");
            mp.start();
        }
    }

    // Callback for when the media controller completes it's playback
    public void onCompletion(MediaPlayer mp) {
        if (m_looping == 1) {
            log("Video finished playing. Looping set to 1 - restarting play ");
            if (m_hasStartTime) {
                // seekTo only queues the seek, so playback restarts from the beginning and the
                // next update() jumps to the start time.
                seekTo(m_startTime);
            }

            mp.start();
        } else {
            setFinished();
        }
    }

    // Callback for when the size of the media shown changes
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        log("Video size changed to " + width + ", " + height);
        m_width = width;
        m_height = height;
    }

    // Callback for when changes in the playback occur
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                log("MEDIA_INFO_BUFFERING_START");
                setBuffering(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Buffering stays set here. It is cleared only when update() latches a new frame,
                // or sees playback advance when the media has no video.
                log("MEDIA_INFO_BUFFERING_END");
                break;
            default:
                log("UNKNOWN info : " + what);
        }

        // false tells MediaPlayer the info was not handled here.
        return false;
    }

    // Callback for when errors occur
    public boolean onError(MediaPlayer mp, int what, int extra) {
        synchronized(this) {
            if (mp == m_mediaPlayer) {
                // The four listed codes arrive in extra and are kept as the error code; anything
                // else stores what instead. Any recorded code makes update return false.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        m_lastErrorCode = extra;
                        m_lastErrorMsg = "Error occurred while processing media.";
                        break;

                    default:
                        m_lastErrorCode = what;
                        m_lastErrorMsg = "Unknown error occurred while processing media.";
                        break;
                }
            } else {
                return false;
            }
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    ///////////////////////////////////////////////////////////////
    /// Top level m_mediaPlayer and surfacetexture control

    public void resetPlayer()
    {
        // Returns every field to its idle value and frees the surface pair; the MediaPlayer itself
        // is kept but reset to idle, so setDataSource can be called again. The path and surface
        // are cleared too, so a new setMediaPath and setTextureID are needed before play can start
        // anew.
        log("Resetting player");

        m_textureID = 0;
        m_updateSurfaceFlag = false;
        m_mediaPath = null;
        m_playFlag = false;
        m_duration = -1.0f;
        m_paused = false;
        m_position = 0.0f;
        m_looping = 0;
        m_pendingVolumeChange = -1;
        m_pendingSeekToChange = -1;
        m_width = 0;
        m_height = 0;
        m_startTime = -1.0f;
        m_stopTime = -1.0f;
        m_hasStartTime = false;
        m_hasStopTime = false;
        m_finishedPlaying = false;
        m_isBuffering = true;

        m_lastFrameReceivedTimeStamp = -1.0f;

        m_lastErrorCode = LAST_ERROR_NOT_SET;
        m_lastErrorMsg = new String();

        if (m_surfaceTexture != null) {
            log("Releasing surface texture");
            m_surfaceTexture.release();
            m_surfaceTexture = null;
        }

        if (m_surface != null) {
            log("Releasing surface");
            m_surface.release();
            m_surface = null;
        }

        if (m_mediaPlayer != null) {
            log("Resetting media player");
            m_mediaPlayer.reset();
            m_mediaPlayer.setSurface(null);
        }

        // Sound mode 0 queues volume 0, which update applies once playing, so the media plays
        // muted.
        if (m_soundMode == 0) {
            log("Setting sound mode to 'No Sound'");
            m_pendingVolumeChange = 0.0f;
        }
    }

    public void stop()
    {
        log("Stopping player");
        resetPlayer();
    }

    // Constructor.
    public NativeMediaPlayer(NativeMediaPlayerManager manager, int id, int videoMode, int soundMode)
    {
        // player ID
        m_manager = manager;
        m_playerID = id;

        // video mode - 1 means video, everything else means audio only.
        m_STMatrix = new float[16];
        m_videoMode = videoMode;
        // m_soundMode must be set before resetPlayer runs below, since resetPlayer reads it to
        // queue the mute.
        m_soundMode = soundMode;

        // create mediaplayer
        m_mediaPlayer = new MediaPlayer();

        // setup event listeners
        m_mediaPlayer.setOnPreparedListener(this);
        m_mediaPlayer.setOnCompletionListener(this);
        m_mediaPlayer.setOnVideoSizeChangedListener(this);
        m_mediaPlayer.setOnInfoListener(this);
        m_mediaPlayer.setOnErrorListener(this);

        log("Player Created");

        // initial state
        resetPlayer();
    }

    // Set the mediapath and setup prepare the media for playback
    private void prepareMedia() {
        log("Ready for prepare");

        try {
            // A failed setDataSource records an error code that makes the next update() return
            // false; prepareAsync is still tried, and a success ends in onPrepared starting
            // playback.
            m_mediaPlayer.setDataSource(m_mediaPath);
        } catch (IllegalStateException e) {
            log("setDataSource failed, reason : " + e);
            m_lastErrorCode = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            m_lastErrorMsg = "Error occurred while preparing media for playback.";
        } catch (IllegalArgumentException e) {
            log("setDataSource failed, reason : " + e);
            m_lastErrorCode = MediaPlayer.MEDIA_ERROR_MALFORMED;
            m_lastErrorMsg = "Error occurred while preparing media for playback.";
        } catch (SecurityException e) {
            log("setDataSource failed, reason : " + e);
            m_lastErrorCode = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
            m_lastErrorMsg = "Error occurred while preparing media for playback.";
        } catch (IOException e) {
            log("setDataSource failed, reason : " + e);
            m_lastErrorCode = MediaPlayer.MEDIA_ERROR_IO;
            m_lastErrorMsg = "Error occurred while preparing media for playback.";
        }

        try {
            m_mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            log("prepareAsync failed, reason : " + e);
        }
    }


    // Create surface texture and surface instances
    public void createSurfaceTexture()
    {
        log("Creating surface texture and surface");

        // surface texture
        m_surfaceTexture = new SurfaceTexture(m_textureID);
        // Frames arrive in the GL texture named by m_textureID; updateTexImage in update() must
        // run on the thread whose GL context owns that texture.
        m_surfaceTexture.setOnFrameAvailableListener(this);

        // surface
        m_surface = new Surface(m_surfaceTexture);

        // set the surface on the mediaplayer
        m_mediaPlayer.setSurface(m_surface);
    }

    // Update : advances playback state and pending changes; returns false once an error is set.
    public boolean update()
    {
        synchronized(this) {
            // An error code stays until resetPlayer sets LAST_ERROR_NOT_SET again, and until then
            // update does nothing.
            if (m_lastErrorCode != LAST_ERROR_NOT_SET) {
                return false;
            }

            if (m_finishedPlaying) {
                log("Finished playing..");
                return true;
            }

            // Preparation waits for both a surface and a path; m_playFlag is cleared only when
            // prepare actually starts, so an earlier play() is kept until then.
            if (m_surfaceTexture != null) {
                if (m_playFlag) {
                    if (m_mediaPath != null) {
                        prepareMedia();
                        m_playFlag = false;
                    }
                }
            }

            try {
                if (m_updateSurfaceFlag && m_surfaceTexture != null) {
                    // Audio-only mode (any videoMode other than 1) still clears the flag and ends
                    // buffering, but does not copy the frame into the texture.
                    if (m_videoMode == 1) {
                        m_surfaceTexture.updateTexImage();
                        m_surfaceTexture.getTransformMatrix(m_STMatrix);
                    }

                    m_updateSurfaceFlag = false;

                    setBuffering(false);
                    m_lastFrameReceivedTimeStamp = System.currentTimeMillis() / 1000.0f;
                }
            } catch (RuntimeException e) {
                // Unused for now
            }

            if (isPlaying()) {
                // Milliseconds to seconds: 3250 ms gives 3.25.
                float position = m_mediaPlayer.getCurrentPosition() / 1000.0f;
                // Media without a video track reports no size and delivers no frames, so for it
                // advancing playback ends buffering.
                if (m_height == 0 && position != m_position) setBuffering(false);
                m_position = position;

                if (m_pendingVolumeChange >= 0.0f) {
                    log("Setting volume to " + m_pendingVolumeChange);
                    m_mediaPlayer.setVolume(m_pendingVolumeChange, m_pendingVolumeChange);
                    m_pendingVolumeChange = -1.0f;
                }

                // Example: start 2.0, stop 10.0, looping, position 10.05: seekTo queues 2000 ms,
                // and the pending-seek step just below applies it in the same call.
                if (m_hasStopTime) {
                    if (m_position >= m_stopTime) {
                        log("Reached stop time");

                        if (m_looping == 1) {
                            seekTo(m_hasStartTime ? m_startTime : 0);
                        } else {
                            setFinished();
                        }
                    }
                }

                // Applied last so a loop seek queued just above takes effect now; seekTo has
                // already set buffering.
                if (m_pendingSeekToChange >= 0) {
                    log("Seeking to " + m_pendingSeekToChange);
                    m_mediaPlayer.seekTo(m_pendingSeekToChange);
                    m_pendingSeekToChange = -1;
                }
            }

            return true;
        }
    }

    // Releases media controller and surface texture.
    public void releasePlayer()
    {
        log("Releasing player");

        // After release the MediaPlayer is gone, so isPlaying returns false and this player can no
        // longer play.
        resetPlayer();

        // release the media player.
        if (m_mediaPlayer != null) {
            log("Releasing mediaplayer");
            m_mediaPlayer.release();
            m_mediaPlayer = null;
        }
    }

    public boolean isPlaying()
    {
        if (m_mediaPlayer != null) {
            return m_mediaPlayer.isPlaying();
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////
    /// Get/Set Calls

    public int getId()
    {
        return m_playerID;
    }

    public float getTimeInSeconds()
    {
        return m_position;
    }

    public float getDurationInSeconds()
    {
        // Reported only while playing, otherwise -1: 125500 ms becomes 125.5, and an unknown -1 ms
        // stays -1.
        float duration = -1.0f;

        if (isPlaying())
        {
            int durationMs = m_mediaPlayer.getDuration();
            duration = durationMs / 1000.0f;
            log("getDurationInSeconds : " + duration);

            if (durationMs == -1)
            {
                duration = -1.0f;
            }
        }

        return duration;
    }

    public int[] getVideoSize()
    {
        // Both are 0 until onVideoSizeChanged reports a size.
        return new int[]{m_width, m_height};
    }

    public boolean getBuffering()
    {
        return m_isBuffering;
    }

    public boolean getFinishedPlaying()
    {
        return m_finishedPlaying;
    }

    public int getLastErrorCode()
    {
        return m_lastErrorCode;
    }

    public String getLastErrorMessage()
    {
        return m_lastErrorMsg;
    }

    public void setTextureID(int textureID)
    {
        log("Setting texture id to : " + textureID);

        m_textureID = textureID;
        // Creating the surface here is what lets update() prepare media.
        createSurfaceTexture();
    }

    public void setMediaPath(String path)
    {
        log("Setting media path to : " + path);
        m_mediaPath = path;
    }

    public void setVolume(float volume)
    {
        // Ignored when sound mode is 0 or negative; otherwise applied by update() while playing.
        if (m_soundMode > 0) {
            m_pendingVolumeChange = volume;
        }
    }

    public void setLooping(boolean loop)
    {
        m_looping = (loop ? 1 : 0);
        log("Setting looping to " + m_looping);
    }

    public void seekTo(float time)
    {
        // Seconds to milliseconds, truncated: 2.5 becomes 2500. Buffering stays set until the next
        // frame arrives, or playback advances when the media has no video.
        m_pendingSeekToChange = (int) (1000 * time);
        setBuffering(true);
    }

    // Set start & stop time when playing while the player is running.
    public void setStartAndStopTime(boolean hasStartTime, float startTime, boolean hasStopTime, float stopTime)
    {
        log("Setting start/stop time");
        log("  " + "startTime" + " : " + startTime + " (" + (hasStartTime ? "yes" : "no") + ")");
        log("  " + "stopTime" + " : " + stopTime + " (" + (hasStopTime ? "yes" : "no") + ")");

        m_hasStartTime = hasStartTime;
        m_hasStopTime = hasStopTime;
        m_startTime = startTime;
        m_stopTime = stopTime;

        if (m_hasStartTime) {
            // Seeks only forward to the start time; a position already past it is left alone. The
            // stop time is checked by update().
            if (m_position < m_startTime) {
                seekTo(m_startTime);
            }
        }
    }

    public void play()
    {
        // After a pause, play resumes directly. While playing it does nothing. Otherwise it only
        // flags playback, and update() prepares the media.
        if (m_paused)
        {
            log("Resuming playback");
            m_mediaPlayer.start();
        }
        else if (!isPlaying())
        {
            log("Flagging for playback");
            m_playFlag = true;
        }
    }

    public boolean pause()
    {
        // Returns true only when playback was running and is now paused; play() then resumes it
        // directly.
        if (isPlaying() ) {
            log("Pausing playback");
            m_mediaPlayer.pause();
            m_paused = true;
            return true;
        }

        return false;
    }
}
