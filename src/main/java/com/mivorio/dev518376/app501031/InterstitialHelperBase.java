/*
 * Holds static playback state shared across the app, and a receiver that updates it: when a
 * broadcast carries the Paused playback state while isPaused is set, the receiver stores the
 * intent's AudioItem in currentAudioItem and clears isPaused.
 */
package com.mivorio.dev518376.app501031;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase
{
	static AudioServiceReceiver audioReceiver;
	static boolean isPaused;
	static AudioItem currentAudioItem;
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{			
			String action = null;

			if(intent != null)
				action = intent.getAction();
			else
				return;
			
			if("".equals(action) == false)
				return;

			String playbackStateString = intent.getStringExtra("");
			// Enum.valueOf throws on a missing or unknown state name.
			AudioPlayer.PlaybackState playbackState = AudioPlayer.PlaybackState.valueOf(playbackStateString);
			
			switch(playbackState)
            {
			case Paused:
				if(isPaused == true)
				{
	    			currentAudioItem = intent.getParcelableExtra("");
	    			isPaused = false;
				}
				break;
			default:
				break;
	        }
		}
	}

}
