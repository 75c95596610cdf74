/*
 * Shows one sleep report passed in the launching Intent under "report": a score line at the top,
 * then a plain list with one row per bed-leave period followed by one row per hit entry. The top
 * bar is reused with only the back icon, which finishes the activity.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.R;
import com.brivelor.ibb.bean.SleepReportBean;
import com.brivelor.ibb.bean.SleepReportHitBean;
import com.brivelor.ibb.bean.SleepReportLeaveBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠详细报告：得分、离床时段和每个时段的体动次数
 */
public class SleepSubReportActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_subreport_layout);
		// Registers with the application's activity list, as CaptureActivity does.
		MyApplication.getInstance().addActivity(this);
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.main_right_icon).setVisibility(View.GONE);
		findViewById(R.id.main_right_text).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(getString(R.string.subreport_title));

		// The extra must be present: without it the score line throws a NullPointerException.
		// sleep_leaves and sleep_hits must also be non-null, or the loops below throw.
		SleepReportBean report = (SleepReportBean) getIntent().getSerializableExtra("report");
		((TextView) findViewById(R.id.subreport_score)).setText(getString(R.string.slpreport_txtscore)
				+ report.total_score + getString(R.string.slpreport_scoreunit));
		// Formats clock time only, in the default time zone, so the date part of each time is
		// dropped.
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		List<String> rows = new ArrayList<String>();
		// Leave rows come first and hit rows after them, each in the report's own order, so the
		// list is not sorted by time.
		for (SleepReportLeaveBean leave : report.sleep_leaves)
			rows.add(getString(R.string.subreport_leave, hm.format(leave.start_time.getTime()),
					hm.format(leave.end_time.getTime())));
		for (SleepReportHitBean hit : report.sleep_hits)
			rows.add(getString(R.string.subreport_hit, hm.format(hit.hTime.getTime()), (int) hit.hits));
		((ListView) findViewById(R.id.subreport_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}
}
