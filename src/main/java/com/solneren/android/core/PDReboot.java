/*
 * Relaunches the activity named in the "mainActivityClass" extra, passing on the float extras
 * Persistent1 to Persistent8, then finishes itself.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PDReboot extends Activity {
	private final static  String TAG = "#PDReboot";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String mainActivityClass = getIntent().getExtras().getString("mainActivityClass");
		Intent i = null;
		
		try {
			i = new Intent(this,Class.forName(mainActivityClass));
		} catch (Exception e) {}
		
		// If the class cannot be loaded nothing is started, and the activity still finishes.
		if(i != null) {
			Bundle xtras = getIntent().getExtras();
			if (!xtras.isEmpty()) {
				// Only keys Persistent1 to Persistent8 are copied, each read as a float; all other
				// extras are dropped.
				for(int d=1;d <= 8;d++)
				{
					if(xtras.containsKey("Persistent".concat(String.valueOf(d))))
					{
						float auxAmount = xtras.getFloat("Persistent".concat(String.valueOf(d)));
						i.putExtra("Persistent".concat(String.valueOf(d)), auxAmount);
					}
				}
			}
			startActivity(i);
		}
		finish();
	}
}
