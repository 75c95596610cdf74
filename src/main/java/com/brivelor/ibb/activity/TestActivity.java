/*
 * Shows test_layout and nothing else; it has no state or behaviour.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brivelor.ibb.R;

public class TestActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_layout);
		super.onCreate(savedInstanceState);
	}
	
}
