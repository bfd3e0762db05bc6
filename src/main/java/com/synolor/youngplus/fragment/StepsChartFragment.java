/*
 * Fetches one user's step series from the daily-chart API and draws it as a filled line chart. The
 * action passed to newInstance is read back from the arguments by initData and sent with the
 * user's id, so each instance shows the series the server returns for that action. onCreateView
 * sets up the chart's look first, then starts the request. The callback parses the response into
 * chart entries and label lists, then hands them to setData, setMarker and the two axis setters.
 * Until data arrives, or when the user is not logged in or the call fails, the chart keeps its
 * "loading..." no-data text.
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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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

public class StepsChartFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; initView looks the chart up through it.
     */
    private View view;
    private LineChart lineChart;
    /**
     * Fixed colours and the fill drawable used by setData and the axis setters.
     */
    private int valueColor = Color.BLACK;
    private int labelColor = Color.BLACK;
    private int axisColor = Color.parseColor("#FF6A61");
    private int dataSetColor = Color.parseColor("#FF6A61");
    private int gridColor = Color.parseColor("#aaFF6A61");
    private int fillDrawable = R.drawable.fade_pink;

    /**
     * The action stored here is read by initData; a missing or empty action means no request is
     * sent.
     */
    public static StepsChartFragment newInstance(String action) {
        StepsChartFragment fragment = new StepsChartFragment();
        Bundle b = new Bundle();
        b.putString("action", action);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view must exist before initView finds the chart, and the chart must be configured
        // before initData's callback can draw into it.
        view = inflater.inflate(R.layout.fragment_linechart, container, false);
        initView();
        initData();
        return view;
    }

    private void initData() {
        User user = new User(mActivity);
        final Bundle b = getArguments();
        // Without a login or arguments nothing is requested, so the no-data text stays on screen.
        if (user.isUserLoggedIn() && b != null) {
            String action = b.getString("action", "");
            if (!action.equals("")) {
                Map<String, String> map = new HashMap<>();
                map.put("uid", user.getUserId());
                map.put("action", action);
                map.put("key", "steps");

                new JSONResponse(mActivity, API.API_DAILY_CHART, map, new JSONResponse.JSONResponseComplete() {
                    @Override
                    public void onComplete(JSONObject json, boolean isErr) {
                        // On a network error nothing is drawn and no message is shown.
                        if (!isErr) {
                            lineChart(json);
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

    private void lineChart(JSONObject json) {
        try {
            int rc = json.getInt("rc");
            // Any rc other than 0 is ignored, leaving the chart empty.
            if (rc == 0) {
                JSONObject data = json.getJSONObject("data");
                JSONArray xLabels = data.getJSONArray("xLabels");
                JSONArray yLabels = data.getJSONArray("yLabels");
                List<Entry> entries = new ArrayList<>();
                List<String> yVal = new ArrayList<>();

                // Each y string is parsed to a float and placed at its index, so ["1200","3400"]
                // becomes the points (0,1200) and (1,3400).
                for (int i = 0; i < yLabels.length(); i++) {
                    yVal.add(yLabels.getString(i));
                    entries.add(new Entry(i, Float.parseFloat(yLabels.getString(i))));
                }

                // X labels are kept by the same index as the entries, so the formatter and the
                // marker can map a point's x back to its label.
                final List<String> xLabel = new ArrayList<>();
                for (int i = 0; i < xLabels.length(); i++) {
                    xLabel.add(xLabels.getString(i));
                }

                // Skips drawing if the fragment has lost its activity, because setData and
                // setMarker both need it as a context.
                if (mActivity != null) {
                    setData(entries);
                    setMarker(xLabel, yVal);
                    setYAxis();
                    setXAxis(xLabel);
                    lineChart.invalidate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void lineChartConfig() {
        Legend l = lineChart.getLegend();
        l.setEnabled(false);
        Description d = lineChart.getDescription();
        d.setEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        // The animation is set here, before any data exists.
        lineChart.animateX(1000, Easing.EaseInQuad);
        // Extra room on the left (10) and right (30) so edge labels are not clipped.
        lineChart.setExtraOffsets(10, 0, 30, 0);
        lineChart.setNoDataTextTypeface(Typeface.DEFAULT);
        lineChart.setNoDataTextColor(Color.BLACK);
        lineChart.setNoDataText("loading...");
    }

    /**
     * The marker gets both label lists so a tapped point can show its x label and y value.
     */
    private void setMarker(List<String> xLabel, List<String> yLabels) {
        MyMarkerView mv = new MyMarkerView(mActivity, R.layout.marker_line_chart, xLabel, yLabels);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    private void setYAxis() {
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(labelColor);
        leftAxis.setGridColor(gridColor);
        leftAxis.setDrawLabels(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // The fill formatter in setData reads this minimum of 0 as the fill baseline.
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisLineColor(axisColor);
        leftAxis.setAxisLineWidth(1);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private void setXAxis(final List<String> xLabel) {
        /** setup x-axis value */
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // Granularity 1 keeps labels on whole indices, which is what the formatter needs to index
        // xLabel.
        xAxis.setGranularity(1);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(labelColor);
        // Half a unit of space at each end keeps the first and last points off the chart edges.
        xAxis.setSpaceMin(0.5f);
        xAxis.setSpaceMax(0.5f);
        xAxis.setLabelCount(4);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float x is truncated to a list index, so 2.0 returns xLabel.get(2).
                return xLabel.get((int) value);
            }
        });
        lineChart.notifyDataSetChanged();
    }

    private void setData(List<Entry> entries) {
        ArrayList<Entry> values = new ArrayList<>(entries);
        LineDataSet set1;
        set1 = new LineDataSet(values, "");
        set1.setColor(dataSetColor);
        set1.setCircleColor(dataSetColor);
        set1.setCircleHoleColor(Color.WHITE);

        set1.setValueTextColor(valueColor);
        set1.setDrawValues(false);
        /* hide marker indicator */
        set1.setDrawHighlightIndicators(false);

        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setDrawFilled(true);
        // The baseline is read at draw time, so it picks up the minimum of 0 that setYAxis sets
        // even though setData runs first.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        // The fill drawable is resolved through the activity, which lineChart() has already
        // checked is not null.
        set1.setFillDrawable(ContextCompat.getDrawable(mActivity, fillDrawable));

        LineData data = new LineData(set1);
        lineChart.setData(data);
        lineChart.invalidate();
    }
}
