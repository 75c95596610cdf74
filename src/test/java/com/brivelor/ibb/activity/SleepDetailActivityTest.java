/*
 * Tests SleepDetailActivity opened from the discover page's sleep card, with DiscoverFragmentTest
 * supplying the server and closing it after each test. load advances the main looper in 100 ms
 * steps until a condition holds, because requests are posted with a delay. window checks that the
 * heart-rate series lies strictly inside a time span, and pick, ok and touch drive the date dialog
 * and chart drags. One test checks a five-minute window centred on the last sample and how
 * dragging, zooming and picking a date move it; the other covers settings rename, delete, and an
 * unknown device id.
 */
package com.brivelor.ibb.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brivelor.ibb.R;
import com.brivelor.ibb.ServerHelper;
import com.brivelor.ibb.fragment.DiscoverFragmentTest;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepDetailActivityTest {
	static final String DID = "802010A1B2C3D4E5";

	@After
	public void tearDown() {
		DiscoverFragmentTest.close();
	}

	/** 从发现页的睡眠页点进详情 */
	static ActivityController<SleepDetailActivity> detail() {
		// Two clicks on rightIcon move the discover page along to the sleep device before its
		// image is tapped.
		MainActivity m = DiscoverFragmentTest.openDiscover();
		m.findViewById(R.id.rightIcon).performClick();
		m.findViewById(R.id.rightIcon).performClick();
		DiscoverFragmentTest.page(m).findViewById(R.id.big_device_img).performClick();
		// An unstarted controller is returned, so a caller can stop short of visible() and control
		// when layout happens.
		return Robolectric.buildActivity(SleepDetailActivity.class, shadowOf(m).getNextStartedActivity());
	}

	static SleepDetailActivity open() {
		return detail().setup().get();
	}

	/** 推进主线程时钟（请求在 200 ms 后发出）直到条件成立 */
	static void load(BooleanSupplier done) {
		ServerHelper.waitUntil(() -> {
			// Each poll moves the main clock on by 100 ms, so a request posted 200 ms later goes
			// out after the second poll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String hm(long secs) {
		// Formats in the default time zone, matching what the activity shows; seconds are dropped,
		// so 12:34:59 reads "12:34".
		return new SimpleDateFormat("HH:mm").format(new Date(secs * 1000));
	}

	static XYSeries heart(Activity a) {
		// The chart is the first child of lineChar and heart rate is its first series.
		return ((GraphicalView) ((ViewGroup) a.findViewById(R.id.lineChar)).getChildAt(0)).getDataset().getSeriesAt(0);
	}

	/** 心率曲线的所有点都在 (st, st+len) 内，且至少有一点 */
	static boolean window(Activity a, long st, long len) {
		// False while the chart has not been added yet or has no points, so polling keeps going.
		if (((ViewGroup) a.findViewById(R.id.lineChar)).getChildCount() == 0 || heart(a).getItemCount() == 0)
			return false;
		XYSeries h = heart(a);
		// Only the first and last x values are compared, strictly, which relies on the series
		// being in x order; with st=t-150 and len=300 every point must fall within (t-150, t+150).
		return h.getX(0) > st && h.getX(h.getItemCount() - 1) < st + len;
	}

	/**
	 * Depth-first search returning the first view of class c, or null.
	 */
	static View find(View v, Class<?> c) {
		if (c.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), c) != null)
				return find(((ViewGroup) v).getChildAt(i), c);
		return null;
	}

	/** 在最近打开的日期（时间）对话框里选好并确定；hour < 0 表示只选日期 */
	static void pick(int year, int month, int day, int hour, int minute) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) find(d.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month, day);
		if (hour >= 0) {
			TimePicker tp = (TimePicker) find(d.getWindow().getDecorView(), TimePicker.class);
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(minute);
		}
		ok();
	}

	/** 按最近对话框的确定键（点击经主线程消息送达） */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click handler before the caller reads results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x) {
		// A single-pointer event at the given x and y 10, with down time 0 and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	@Test
	public void windowsAroundLastSampleDragZoomAndDate() {
		// Now truncated to a whole minute: an epoch second of 125 becomes 120.
		long t0 = Instant.now().getEpochSecond() / 60 * 60;
		// 最后一条样本先于首次布局（时钟在布局后才建）到达
		ActivityController<SleepDetailActivity> ctl = detail().create().start().postCreate(null).resume();
		SleepDetailActivity a = ctl.get();
		// Waits for a HH:mm first label and at least one heart point; the huge span accepts any
		// point position.
		load(() -> text(a, R.id.slpdetail_times1).matches("\\d\\d:\\d\\d") && window(a, 0, Long.MAX_VALUE / 2));
		ctl.visible();
		// Making the activity visible and idling lays out the chart, so it has a width for the
		// drag.
		shadowOf(Looper.getMainLooper()).idle();
		// 最后一条样本（整分）可能落在打开前后的两分钟之一；窗以它为中心
		long t = hm(t0 - 150).equals(text(a, R.id.slpdetail_times1)) ? t0 : t0 + 60;
		for (int i = 0; i < 6; i++)
			assertEquals(hm(t - 150 + 60 * i), text(a, a.viewID[i]));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000)), text(a, R.id.slpdetail_daytitle));
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t * 1000);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		// Hours above 12 have 12 subtracted while 0 and 12 stay as they are: 13:05 shows
		// "01:05:00" and 00:05 shows "00:05:00".
		assertEquals(String.format("%02d:%02d:00", hour > 12 ? hour - 12 : hour, c.get(Calendar.MINUTE)), text(a, R.id.slpdetail_clk_time));
		assertTrue(window(a, t - 150, 300));
		View g = ((ViewGroup) a.findViewById(R.id.lineChar)).getChildAt(0);
		assertTrue(g.getWidth() > 0);
		// 拖动四分之一宽：窗后移 75 秒
		touch(g, MotionEvent.ACTION_DOWN, g.getWidth() * 0.625f);
		// Dragging from 62.5% to 37.5% of the width is a quarter of the 300 s window, so the
		// window moves 75 s later.
		touch(g, MotionEvent.ACTION_UP, g.getWidth() * 0.375f);
		load(() -> hm(t - 75).equals(text(a, R.id.slpdetail_times1)) && window(a, t - 75, 300));
		XYSeries h = heart(a);
		int n = h.getItemCount();
		// The window is now t-75 to t+225; its last point is at t+222 and the last two points have
		// value 0.
		assertEquals(t + 222, h.getX(n - 1), 0);
		assertEquals(0, h.getY(n - 1), 0);
		assertEquals(0, h.getY(n - 2), 0);
		// A zoom factor of 2 widens the window to about 25 minutes, so points lie beyond t-600 and
		// t+600.
		a.reFreshTime(2f);
		// 放大两倍：约 25 分钟的窗（应用用 float 计算边界，误差可到约一分钟）
		load(() -> heart(a).getX(0) < t - 600 && heart(a).getX(heart(a).getItemCount() - 1) > t + 600);
		long x0 = (long) heart(a).getX(0);
		// The first label reads 10 s or 1 s before the first point, so it is checked against both.
		assertTrue(text(a, R.id.slpdetail_times1).equals(hm(x0 - 10)) || text(a, R.id.slpdetail_times1).equals(hm(x0 - 1)));
		a.findViewById(R.id.slpdetail_clkcenterbg).performClick();
		// Picks 1 January 2024 at 00:01; the window centres on that minute.
		pick(2024, 0, 1, 0, 1);
		long s = LocalDateTime.of(2024, 1, 1, 0, 1).atZone(ZoneId.systemDefault()).toEpochSecond();
		load(() -> "2024-01-01".equals(text(a, R.id.slpdetail_daytitle)) && window(a, s - 150, 300));
		assertEquals(s - 147, heart(a).getX(0), 0);
		// The first label is 150 s before 00:01, at 23:58:30 on the previous day, so it reads
		// "23:58"; the first point is at s-147.
		assertEquals("23:58", text(a, R.id.slpdetail_times1));
		assertEquals(0, heart(a).getY(0), 0);
	}

	@Test
	public void settingsRenameAndDelete() {
		SleepDetailActivity a = open();
		// Menu item 3 opens SettingSleepActivity for this device.
		DiscoverCallDetailActivityTest.menu(a, 3);
		Intent set = shadowOf(a).getNextStartedActivity();
		SettingSleepActivity s = Robolectric.buildActivity(SettingSleepActivity.class, set).setup().get();
		assertEquals("卧室睡眠带", text(s, R.id.customName));
		DiscoverCallDetailActivityTest.rename(s, "主卧睡眠带");
		assertEquals("主卧睡眠带", DiscoverFragmentTest.server.devices.get(DID).getString("nm"));
		// Passing the settings result back to the detail page updates its title bar to the new
		// name.
		shadowOf(a).receiveResult(set, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		assertEquals("主卧睡眠带", text(a, R.id.tx_TopBarTitle));
		DiscoverCallDetailActivityTest.delete(s);
		assertEquals("", DiscoverFragmentTest.server.devices.get(DID).getString("owner"));
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// 不在列表中的设备：页面直接关闭
		assertTrue(Robolectric.buildActivity(SleepDetailActivity.class, new Intent().putExtra("did", "802010000000GONE")).setup().get().isFinishing());
	}
}
