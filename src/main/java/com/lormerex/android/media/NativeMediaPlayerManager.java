/*
 * Keeps every NativeMediaPlayer in one static list where a player's id is its index, and routes
 * id-based calls to the matching player. createPlayer appends and hands out the index;
 * deletePlayer releases the player and leaves its slot null, so ids are never reused and later ids
 * stay valid. Most lookups log and return a fallback value when the slot is null, while an id
 * beyond the list size throws IndexOutOfBoundsException from ArrayList.get. The list is static, so
 * all manager instances share it and its numbering.
 */
package com.lormerex.android.media;

import android.util.Log;

import java.util.ArrayList;

public class NativeMediaPlayerManager {

    private static final String LOGTAG = "EON.Java.NativeMediaPlayer";

    // A dynamic array of media players.
    private static final ArrayList<NativeMediaPlayer> m_players = new ArrayList<NativeMediaPlayer>();

    // Constructor.
    public NativeMediaPlayerManager()
    {
        Log.i(LOGTAG, "Creating NativeMediaPlayerManager");
    }

    // Create a new player and add it to the dynamic array of players.
    public int createPlayer(String path, int videoMode, int soundMode)
    {
        // create a new player.
        int playerId = m_players.size();

        // playerId is the list size, which is the index add() below will use: after players 0, 1,
        // 2 and deleting 1, the next player still gets 3.
        Log.i(LOGTAG, "Creating new player : " + playerId);

        NativeMediaPlayer nativePlayer = new NativeMediaPlayer(this, playerId, videoMode, soundMode);
        // Only the path is set here; a texture and a play call are still needed before media is
        // prepared.
        nativePlayer.setMediaPath(path);

        // add it to the array.
        m_players.add(nativePlayer);

        // getId returns the id passed to the constructor, so this equals playerId.
        return nativePlayer.getId();
    }

    public void playerFinished(NativeMediaPlayer player)
    {
        // The player is released and its slot nulled rather than removed, so the indexes of later
        // players keep matching their ids.
        if (player != null)
        {
            // release the player.
            player.releasePlayer();

            // set the array player to null.
            m_players.set(player.getId(), null);
        }
        else
        {
            Log.e(LOGTAG, "Error : playerFinished for unknown player");
        }
    }

    public void deletePlayer(int playerId)
    {
        Log.i(LOGTAG, "Deleting player " + playerId);

        // Deleting an id twice finds a null slot and only logs; an id never handed out throws from
        // get.
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            playerFinished(player);
        }
        else
        {
            Log.e(LOGTAG, "Error : deletePlayer for player " + playerId);
        }
    }

    /**
     * Counts deleted slots too, so this is the next id rather than the number of live players.
     */
    public int getNumberOfPlayers()
    {
        return m_players.size();
    }

    /**
     * This is the step that creates the player's surface; play has no effect on preparation until
     * it has happened.
     */
    public void setTexture(int playerId, int textureId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.setTextureID(textureId);
        }
        else
        {
            Log.e(LOGTAG, "Error : setTexture for player " + playerId);
        }
    }

    public void play(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.play();
        }
        else
        {
            Log.e(LOGTAG, "Error : play for player " + playerId);
        }
    }

    public boolean pause(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.pause();
        }
        else
        {
            Log.e(LOGTAG, "Error : pause for player " + playerId);
            return false;
        }
    }

    /**
     * false here means either a recorded error or a deleted player; the result alone cannot tell
     * them apart.
     */
    public boolean update(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.update();
        }
        else
        {
            Log.e(LOGTAG, "Error : update for player " + playerId);
            return false;
        }
    }

    public boolean getFinishedPlaying(int playerId)
    {
        // A deleted slot reports true without logging, unlike the other lookups, which fall back
        // to a failure value.
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getFinishedPlaying();
        }

        return true;
    }

    /**
     * Falls back to 0 seconds for a deleted player.
     */
    public float getTime(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getTimeInSeconds();
        }
        else
        {
            Log.e(LOGTAG, "Error : setTexture for player " + playerId);
            return 0.0f;
        }
    }

    /**
     * -1 matches the player's own value for an unknown duration.
     */
    public float getDuration(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getDurationInSeconds();
        }
        else
        {
            Log.e(LOGTAG, "Error : getDuration for player " + playerId);
            return -1.0f;
        }
    }

    public void setVolume(int playerId, float volume)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.setVolume(volume);
        }
        else
        {
            Log.e(LOGTAG, "Error : setVolume for player " + playerId);
        }
    }

    public void setLooping(int playerId, boolean loop)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.setLooping(loop);
        }
        else
        {
            Log.e(LOGTAG, "Error : setLooping for player " + playerId);
        }
    }

    public void seekTo(int playerId, float time)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.seekTo(time);
        }
        else
        {
            Log.e(LOGTAG, "Error : seekTo for player " + playerId);
        }
    }

    /**
     * Returns null, not an empty array, for a deleted player, so callers must check before
     * indexing.
     */
    public int[] getVideoSize(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getVideoSize();
        }
        else
        {
            Log.e(LOGTAG, "Error : getVideoSize for player " + playerId);
            return null;
        }
    }

    public void setStartAndStopTime(int playerId,
                             boolean hasStartTime, float startTime,
                             boolean hasStopTime, float stopTime)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            player.setStartAndStopTime(hasStartTime, startTime, hasStopTime, stopTime);
        }
        else
        {
            Log.e(LOGTAG, "Error : setStartAndStopTime for player " + playerId);
        }
    }

    public boolean getBuffering(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getBuffering();
        }
        else
        {
            Log.e(LOGTAG, "Error : getBuffering for player " + playerId);
            return false;
        }
    }

    /**
     * A deleted player reports LAST_ERROR_NOT_SET, the same as a live player with no error.
     */
    public int getLastErrorCode(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getLastErrorCode();
        }
        else
        {
            Log.e(LOGTAG, "Error calling getLastErrorCode on player " + playerId);
            return NativeMediaPlayer.LAST_ERROR_NOT_SET;
        }
    }

    public String getLastErrorMessage(int playerId)
    {
        NativeMediaPlayer player = m_players.get(playerId);
        if (player != null)
        {
            return player.getLastErrorMessage();
        }
        else
        {
            Log.e(LOGTAG, "Error calling getLastErrorMessage on player " + playerId);
            return "";
        }
    }
}
