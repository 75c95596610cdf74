/*
 * Logs in as 小明, opens the second tab and waits for a grid of 14 tiles. It checks the first and
 * last labels, then clicks the last tile and checks that CollectDetailActivity shows the same
 * title and loads the expected URL in its WebView.
 */
package com.brivelor.ibb.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.*;

import com.brivelor.ibb.*;
import com.brivelor.ibb.R;
import com.brivelor.ibb.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CollectFragmentTest {
	@After
	public void reset() {
		MyApplication.APP_USER = null;
	}

	@Test
	public void fourteenTilesOpenTheirPage() {
		ServerHelper.start();
		MainActivity main = MemoryFragmentTest.startAsXiaoming();
		main.findViewById(R.id.tab_two).performClick();
		// The test waits on laid-out children rather than the adapter count, because tiles are
		// read through getChildAt.
		ServerHelper.waitUntil(() -> main.findViewById(R.id.gridview) != null && ((GridView) main.findViewById(R.id.gridview)).getChildCount() == 14);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(14, grid.getAdapter().getCount());
		assertEquals("物业", ((TextView) grid.getChildAt(0).findViewById(R.id.imgText)).getText().toString());
		assertEquals("健身", ((TextView) grid.getChildAt(13).findViewById(R.id.imgText)).getText().toString());
		grid.performItemClick(grid.getChildAt(13), 13, grid.getAdapter().getItemId(13));
		Intent open = shadowOf(main).getNextStartedActivity();
		CollectDetailActivity page = Robolectric.buildActivity(CollectDetailActivity.class, open).setup().get();
		assertEquals("健身", ((TextView) page.findViewById(R.id.tx_TopBarTitle)).getText().toString());
		// The WebView shadow records the last URL passed to it, so no page is fetched.
		assertEquals("http://m.jianshen8.com/huisuo/shenzhen/", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
