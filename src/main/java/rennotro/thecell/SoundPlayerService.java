/*
 * Plays one of nine looping MP3 files from fixed paths on external storage, chosen by a sound
 * code, and stops it after a duration read from shared preferences. Bound clients get the service
 * through the binder and call playSound, which builds the path, lets play replace any current
 * player, then arms a delayed KILLER message that the handler turns into stop(). stop releases the
 * player, clears the static ISPLAYING flag, broadcasts the last sound code and drops any pending
 * KILLER message. onCreate and onDestroy pair a wake-lock acquire with its release.
 */
package rennotro.thecell;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class SoundPlayerService extends Service
{
	/**
	 * Handler message code for the timer, kept apart from the sound codes 1 to 9.
	 */
	public static final int KILLER = 1000;
    public static final int SLEEP_SOUND = 1;
    public static final int BRAIN_SOUND = 2;
    public static final int MAN_SOUND = 3;
    public static final int WOMAN_SOUND = 4;
    public static final int VITALITY_SOUND = 5;
    public static final int ROCK_SOUND = 6;
    public static final int MEMORY_SOUND = 7;
    public static final int HEADACHE_SOUND = 8;
    public static final int WEIGHT_SOUND = 9;
    /**
     * Static so other classes can read the state without binding; it is set true only after
     * start() succeeds and is cleared in stop().
     */
    public static boolean ISPLAYING;
	private MediaPlayer mMediaPlayer;
	/**
	 * Stays 0 until a known code arrives and is not cleared by stop(), so the broadcast and
	 * getCurrsound report the sound that just ended.
	 */
	private int currsound = 0;
	
	static
	{
		ISPLAYING = false;
	}
	
	/**
	 * Created on the thread that builds the service, so the delayed KILLER message runs stop() on
	 * that thread.
	 */
	Handler mHandler = new Handler()
	{
		@Override
        public void handleMessage(Message msg) 
		{
            switch (msg.what) 
            {
            	case KILLER:
                {
            		stop();
            		break;
                }
            }
        }
	};

    ServiceBinder sbinder = new ServiceBinder();
    
    public class ServiceBinder extends Binder 
	{
		public SoundPlayerService getService()
		{
			return SoundPlayerService.this;
		}
	}
    
    public SoundPlayerService() 
	{
		super();
	}    
	    

	/**
	 * Starting through an intent does nothing here; playback happens only through bound calls to
	 * playSound.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{
	}
    
	public void playSound(int soundType)
	{
		// Each case appends a subfolder and file name, for example SLEEP_SOUND gives ".../The
		// Cell/Sleep deeper/sleep.mp3".
		String uriString = "file:///sdcard/RennoTro/The Cell/";
		switch(soundType)
		{
			case SLEEP_SOUND:
				currsound = SLEEP_SOUND;
				uriString += "Sleep deeper/sleep.mp3";
				break;
			case BRAIN_SOUND:
				currsound = BRAIN_SOUND;
				uriString += "Smart up/smart.mp3";
				break;
			case MAN_SOUND:
				currsound = MAN_SOUND;
				uriString += "Man up/man.mp3";
				break;
			case WOMAN_SOUND:
				currsound = WOMAN_SOUND;
				uriString += "Sex drive up/sex.mp3";
				break;
			case VITALITY_SOUND:
				currsound = VITALITY_SOUND;
				uriString += "Energy drive up/energy.mp3";
				break;
			case ROCK_SOUND:
				currsound = ROCK_SOUND;
				uriString += "Audio drugs/drugs.mp3";
				break;
			case MEMORY_SOUND:
				currsound = MEMORY_SOUND;
				uriString += "Brain memory/memory.mp3";
				break;
			case HEADACHE_SOUND:
				currsound = HEADACHE_SOUND;
				uriString += "Headache/headache.mp3";
				break;
			case WEIGHT_SOUND:
				currsound = WEIGHT_SOUND;
				uriString += "Weight loss/loss.mp3";
				break;	
			default:
				// An unknown code asks the service to stop and leaves currsound and the base path
				// unchanged.
				super.stopSelf();				
		}
		
		Uri uri = Uri.parse(uriString);
		if(uri == null)
		{
			super.stopSelf();
		}
		// play() runs first because its internal stop() removes KILLER messages; arming the timer
		// before it would cancel the new timer at once.
		play(uri);
		enableKiller();
	}

	private void play(Uri uri) 
	{
        // Releases any previous player, sends its broadcast if one was playing, and cancels the
        // old timer.
        stop();  
        mMediaPlayer = new MediaPlayer();      

        mMediaPlayer.setOnErrorListener(
        		new MediaPlayer.OnErrorListener()
        		{
					@Override
					public boolean onError(MediaPlayer mp, int what,
							int extra) 
							{
								mp.stop();
								mp.release();
								// The released player is dropped, and stop() then resets the state,
								// tells the buttons and cancels the timer.
								mMediaPlayer = null;
								stop();
								// Returning false marks the error as unhandled, so MediaPlayer
								// goes on to its completion callback, and none is set here.
								return false;
							}               			
        		}
        );
        try
        {
        	mMediaPlayer.setDataSource(SoundPlayerService.this, uri);
        	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        	// Looping repeats the track until the timer or a caller stops it.
        	mMediaPlayer.setLooping(true);
        	// prepare() is synchronous and blocks the calling thread while the file is opened.
        	mMediaPlayer.prepare();
        	mMediaPlayer.start();
        	// Set only after start(), so a failure leaves it false and a later stop() sends no
        	// broadcast.
        	ISPLAYING = true;
        }
        catch(Exception e)
        {
        	// A missing or damaged file leaves nothing playing, and the player is dropped.
        	e.printStackTrace();
        	mMediaPlayer.release();
        	mMediaPlayer = null;
        }
    }

    @Override
    public void onCreate() 
    {
        AlarmAlertWakeLock.acquireCpuWakeLock(this);
    }

    @Override
    public void onDestroy() 
    {
        // Frees the player and removes the timer before the wake lock is released.
        stop();
        AlarmAlertWakeLock.releaseCpuLock();
    }

    private void enableKiller() 
    {
    	SharedPreferences sp = getSharedPreferences(MainActivity.PREFERENCE_FILE_NAME,MODE_PRIVATE);
		int hour = sp.getInt(MainActivity.SETTINGS_HOUR_KEY, 0);
		// Without saved settings the duration defaults to 0 hours and 15 minutes.
		int minute = sp.getInt(MainActivity.SETTINGS_MINUTE_KEY, 15);

        // The delay in ms is hour*3,600,000 + minute*60,000; for example 1 h 30 min gives
        // 3,600,000 + 1,800,000 = 5,400,000 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(KILLER), hour * 60 * 60 * 1000 + minute * 60 * 1000);
    }
    
    private void disableKiller() 
    {
    	mHandler.removeMessages(KILLER);
    }

    public void stop() 
    {
        // The check means repeated stop() calls send only one broadcast per playback.
        if (ISPLAYING) 
        {
            if (mMediaPlayer != null) 
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            ISPLAYING = false;   
            
            // Receivers of this action read previous_sound to learn which sound ended.
            Intent intent = new Intent("main_activity_receiver");
	        Bundle data = new Bundle();
	        data.putInt("previous_sound", currsound);
	        intent.putExtras(data); 
	        sendBroadcast(intent);
        }
        // Runs even when nothing is playing, so stop() always cancels a pending timer.
        disableKiller();
    }


	@Override
	public IBinder onBind(Intent intent) 
	{
		// Every bind receives the same binder instance.
		return sbinder;
	}

	public int getCurrsound()
	{
		return currsound;
	}
}
