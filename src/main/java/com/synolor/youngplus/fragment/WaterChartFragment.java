/*
 * Draws a one-line chart of daily water values for the logged-in user, using data from the daily
 * chart endpoint and the action string passed in the fragment arguments. onCreateView inflates the
 * layout, styles the empty chart, then sends the request. The asynchronous callback parses the
 * JSON. Only when rc is 0 does it build the data set, tap marker and both axes, then redraw. Each
 * y value sits at its array index on the x-axis, so the x-axis formatter maps each position back
 * to the same index of xLabels.
 */
package com.synolor.youngplus.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.synolor.youngplus.R;
import com.synolor.youngplus.custom.MyMarkerView;
import com.synolor.youngplus.lau.API;
import com.synolor.youngplus.lau.User;
import com.synolor.youngplus.network.JSONResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Line Chart
 */

public class WaterChartFragment extends BaseFragment {

	private View view;
	private LineChart lineChart;
	private int valueColor = Color.WHITE;
	private int labelColor = Color.WHITE;
	private int axisColor = Color.WHITE;
	private int dataSetColor = Color.WHITE;
	private int gridColor = Color.parseColor("#aaffffff");
	private int fillDrawable = R.drawable.fade_white;

	/**
	 * The action is stored under the "action" key that initData reads back, and an empty action
	 * means no request is ever sent.
	 */
	public static WaterChartFragment newInstance(String action) {
		WaterChartFragment newFragment = new WaterChartFragment();
		Bundle args = new Bundle();
		args.putString("action", action);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_linechart, container, false);
		initView();
		// initView has to run first because the response callback in initData draws into
		// lineChart.
		initData();

		return view;
	}

	private void initData() {
		User user = new User(mActivity);
		Bundle args = getArguments();

		// Without a logged-in user, arguments or a non-empty action, nothing is requested and the
		// chart keeps its "loading..." no-data text.
		if (user.isUserLoggedIn() && args != null) {
			String action = args.getString("action", "");

			if (!action.equals("")) {
				Map<String, String> map = new HashMap<>();
				map.put("uid", user.getUserId());
				map.put("action", action);
				map.put("key", "water");

				new JSONResponse(mActivity, API.API_DAILY_CHART, map, new JSONResponse.JSONResponseComplete() {
					@Override
					public void onComplete(JSONObject jsonObject, boolean error) {
						// On an error the callback does nothing, so the chart stays in its no-data
						// state.
						if (!error) {
							lineChart(jsonObject);
						}
					}
				});
			}
		}
	}

	private void initView() {
		lineChart = view.findViewById(R.id.lineChart);
		lineChartConfig();
	}

	/**
	 * A missing key or a wrongly typed value raises JSONException, which is caught and logged, and
	 * the chart is left untouched.
	 */
	private void lineChart(JSONObject jsonObject) {
		try {
			int rc = jsonObject.getInt("rc");
			if (rc == 0) {
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray xLabels = data.getJSONArray("xLabels");
				JSONArray yLabels = data.getJSONArray("yLabels");
				List<Entry> values = new ArrayList<>();
				ArrayList<String> arrayListYLabels = new ArrayList<>();
				// Each y string is kept as text for the marker and as a float Entry whose x is its
				// index, so yLabels ["250","500"] gives entries (0,250) and (1,500).
				for (int i = 0; i < yLabels.length(); i++) {
					arrayListYLabels.add(yLabels.getString(i));
					values.add(new Entry(i, Float.parseFloat(yLabels.getString(i))));
				}
				final ArrayList<String> arrayListXLabels = new ArrayList<>();
				for (int i = 0; i < xLabels.length(); i++) {
					arrayListXLabels.add(xLabels.getString(i));
				}

				// setData and setMarker both use mActivity as their Context, so the chart is
				// updated only while it is set.
				if (mActivity != null) {
					setData(values);
					setMarker(arrayListXLabels, arrayListYLabels);
					setYAxis();  // 設定y軸
					// setXAxis ends with notifyDataSetChanged, which recomputes the axis ranges
					// from the data set that setData has just installed.
					setXAxis(arrayListXLabels);  // 設定x軸
					lineChart.invalidate();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void lineChartConfig() {
		lineChart.getLegend().setEnabled(false);
		lineChart.getDescription().setEnabled(false);
		lineChart.setHighlightPerTapEnabled(true);
		lineChart.animateX(1000, Easing.EaseInQuad); // 預設動畫
		// The extra offsets are left, top, right and bottom, giving 10 of padding on the left and
		// 30 on the right.
		lineChart.setExtraOffsets(10f, 0f, 30f, 0f);  // 圖表邊距
		lineChart.setNoDataTextTypeface(Typeface.DEFAULT);
		lineChart.setNoDataTextColor(Color.WHITE);
		lineChart.setNoDataText("loading...");
	}

	private void setMarker(List<String> xLabels, List<String> yLabels) {
		MyMarkerView marker = new MyMarkerView(mActivity, R.layout.marker_line_chart, xLabels, yLabels);
		marker.setChartView(lineChart);
		lineChart.setMarker(marker);
	}

	private void setYAxis() {
		YAxis yAxis = lineChart.getAxisLeft();
		yAxis.setDrawZeroLine(true);
		yAxis.setDrawAxisLine(true);
		yAxis.setDrawGridLines(true);
		yAxis.setTextColor(labelColor);
		yAxis.setGridColor(gridColor);
		yAxis.setDrawLabels(true);
		yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		// Fixing the minimum at 0 also fixes the baseline that the fill formatter in setData
		// returns, so the shading reaches down to zero.
		yAxis.setAxisMinimum(0f);
		yAxis.setAxisLineColor(axisColor);
		yAxis.setAxisLineWidth(1f);
		lineChart.getAxisRight().setEnabled(false);
	}

	private void setXAxis(final List<String> xLabels) {
		XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawLabels(true);
		xAxis.setGranularity(1f);  // 縮放保持文字間隔
		xAxis.setAxisLineColor(axisColor);
		xAxis.setAxisLineWidth(1f);
		xAxis.setTextColor(labelColor);
		// Half a unit of space on each side keeps the first and last points off the edges: n
		// points span -0.5 to n-0.5.
		xAxis.setSpaceMin(0.5f);
		xAxis.setSpaceMax(0.5f);
		// The formatter casts each axis value to int and uses it to index xLabels, so a value of
		// 2.0 shows xLabels.get(2). Granularity 1 keeps labels on whole positions.
		xAxis.setLabelCount(4);
		xAxis.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return xLabels.get((int) value);
			}
		});
		lineChart.notifyDataSetChanged();
	}

	private void setData(List<Entry> values) {
		ArrayList<Entry> lineData = new ArrayList<>(values);
		LineDataSet lineDataSet = new LineDataSet(lineData, "");
		lineDataSet.setColor(dataSetColor);
		lineDataSet.setCircleColor(dataSetColor);
		lineDataSet.setCircleHoleColor(Color.WHITE);
		lineDataSet.setValueTextColor(valueColor);
		lineDataSet.setDrawValues(false);
		lineDataSet.setDrawHighlightIndicators(false);
		lineDataSet.setMode(LineDataSet.Mode.LINEAR);
		lineDataSet.setDrawFilled(true);
		// The fill is drawn down to the left-axis minimum, which setYAxis fixes at 0.
		lineDataSet.setFillFormatter(new IFillFormatter() {
			@Override
			public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
				return lineChart.getAxisLeft().getAxisMinimum();
			}
		});
		// The fade_white drawable is used as the gradient under the line.
		lineDataSet.setFillDrawable(ContextCompat.getDrawable(mActivity, fillDrawable));  // 漸層色

		LineData data = new LineData(lineDataSet);
		lineChart.setData(data);
		lineChart.invalidate();
	}
}
