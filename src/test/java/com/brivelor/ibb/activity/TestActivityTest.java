/*
 * Launches TestActivity and checks that the first child of its inflated layout is a text view
 * reading 测试页面.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
	@Test
	public void showsTestLayout() {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		// The content frame's first child is the root of the inflated layout.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("测试页面", ((TextView) root.getChildAt(0)).getText().toString());
	}
}
