/*
 * Activity inheriting all behavior from Update13Activity; onCreate just forwards the saved state.
 */
package com.renmelor.nbajam_wf;

import android.os.Bundle;

import com.ea.game.nbajam.Update13Activity;

public class NBAJamActivity extends Update13Activity
{

	@Override 
	public void onCreate (Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
	}

}
