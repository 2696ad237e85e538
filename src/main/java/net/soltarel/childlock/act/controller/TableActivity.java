/*
 * Shows a device's entertainment-time statistics chart. onCreate reads the deviceId extra and
 * finds the GraphGroupView. refresh() rebuilds the charts from the raw graph_config resource and
 * the app database, and syncWithServer() asks the server for that device's records. Both use
 * fields set in onCreate, so they rely on it having run first.
 */
package net.soltarel.childlock.act.controller;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.soltarel.androidgraph.GraphGroupView;
import net.soltarel.androidgraph.exception.ChartException;
import net.soltarel.childlock.R;
import net.soltarel.childlock.TopBarUIActivity;
import net.soltarel.childlock.crypto.Constants;
import net.soltarel.childlock.crypto.ServerTasks;
import net.soltarel.childlock.database.DataBaseHelper;

public class TableActivity extends TopBarUIActivity {
	String deviceId;   // 选中的设备Id
	GraphGroupView graphGroup;

	@Override
	protected final void syncWithServer() {
		ServerTasks.queryRecords(this, this.deviceId);
	}
	
	/**
	 * 刷新统计图
	 */
	@Override
	protected final void refresh() {
		InputStream config = null;
		try {
			// The stream opened here is closed in the finally block whether or not loading
			// succeeds.
			config = getResources().openRawResource(R.raw.graph_config);
			SQLiteDatabase db = DataBaseHelper.getHelper(this)
					.getWritableDatabase();
			// Parameter set "1" carries deviceId, "0" and the days the chart shows in that order;
			// loadGraphs receives them as given.
			Map<String, String[]> baseParams = new HashMap<String, String[]>();
			baseParams.put("1", new String[] { deviceId, "0",
					String.valueOf(Constants.chartDays) });
			graphGroup.loadGraphs(config, baseParams, db);
		} catch (ChartException e) {
			e.printStackTrace();
		} finally {
			if (config != null) {
				try {
					config.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);
		// The right top-bar button is hidden, and the left one becomes a back button.
		findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
		ImageView backBtn = (ImageView) this.findViewById(R.id.topBarLeftBtn);
		backBtn.setImageResource(R.drawable.return_btn_bg);//设置左侧返回按钮
		setTopBarTitle("娱乐时间统计");//设置标题
		// Null when the extra is missing; refresh() and syncWithServer() then pass null on.
		this.deviceId = this.getIntent().getStringExtra("deviceId");  // 统计图所对应的设备
		this.graphGroup = (GraphGroupView) this.findViewById(R.id.graph_group);
	}

	@Override
	protected void onResume() {
        super.onResume();                    
	}
	
}
