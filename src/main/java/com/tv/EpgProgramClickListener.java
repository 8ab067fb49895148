/*
 * Plays the clicked program of the guide through EpgActivity, after recording which row was
 * chosen.
 */
package com.tv;

import android.view.View;
import android.widget.AdapterView;

class EpgProgramClickListener implements AdapterView.OnItemClickListener
{
	final EpgActivity activity;
	
	EpgProgramClickListener(EpgActivity activity)
	{
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Stored before playing because EpgErrorListener reads this index to build its retry URL.
		activity.selectedProgramIndex = position;
		// Passes the stored index rather than position, so the two always agree.
		activity.playProgram(activity.selectedProgramIndex);
	}
}
