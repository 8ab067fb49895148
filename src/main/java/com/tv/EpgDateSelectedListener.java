/*
 * Reloads the guide's programs when a different date is picked, keeping EpgActivity's current
 * channel.
 */
package com.tv;

import android.view.View;
import android.widget.AdapterView;

class EpgDateSelectedListener implements AdapterView.OnItemSelectedListener 
{
	final EpgActivity activity;
	
	EpgDateSelectedListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		// A new date reloads the programs of the current channel for that date position.
		activity.loadPrograms(activity.selectedChannelIndex,position);
	}

	/**
	 * No reload happens when the selection clears.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
