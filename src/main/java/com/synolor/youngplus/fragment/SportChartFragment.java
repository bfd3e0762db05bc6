/*
 * Fetches a user's daily sport times and draws them as three line charts for low, medium and high
 * intensity. newInstance stores an action string in the arguments; onCreateView inflates the
 * layout, styles each chart through initView, then initData posts uid, action and key "sport" to
 * the daily-chart endpoint. The response callback hands the JSON to lineChart, which turns each
 * "h:m" string into fractional hours and then sets data, marker, Y axis and X axis on each chart
 * in that order before redrawing. All three charts share one list of x labels but keep their own
 * raw value strings for their markers.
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
import com.synolor.youngplus.custom.HourYValueFormatter;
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

public class SportChartFragment extends BaseFragment {
    private View view;
    private LineChart lineChart, lineChart1, lineChart2;
    /**
     * Each chart has its own colour set: green for lineChart, blue for lineChart1, orange for
     * lineChart2. The grid colours add an "aa" alpha byte in #AARRGGBB form, so grid lines are
     * partly transparent versions of the axis colour.
     */
    private int valueColor = Color.BLACK;
    private int labelColor = Color.BLACK;
    private int axisColor = Color.parseColor("#BBE34C");
    private int dataSetColor = Color.parseColor("#BBE34C");
    private int gridColor = Color.parseColor("#aaBBE34C");
    private int axisColor1 = Color.parseColor("#61B3FF");
    private int dataSetColor1 = Color.parseColor("#61B3FF");
    private int gridColor1 = Color.parseColor("#aa61B3FF");
    private int axisColor2 = Color.parseColor("#FFAF64");
    private int dataSetColor2 = Color.parseColor("#FFAF64");
    private int gridColor2 = Color.parseColor("#aaFFAF64");
    private int fillDrawable = R.drawable.fade_green;
    private int fillDrawable1 = R.drawable.fade_blue;
    private int fillDrawable2 = R.drawable.fade_yellow;

    /**
     * The action travels through the arguments Bundle, so it is still there when the system
     * recreates the fragment; initData reads it back under the same "action" key.
     */
    public static SportChartFragment newInstance(String action) {
        SportChartFragment fragment = new SportChartFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView runs, because initView finds the three charts
        // inside it.
        view = inflater.inflate(R.layout.fragment_linechart_sport, container, false);
        // Styling runs before the request starts, so the charts show their "loading..." no-data
        // text until the response arrives.
        initView();
        initData();
        return view;
    }

    private void initData() {
        User user = new User(mActivity);
        Bundle bundle = getArguments();
        // If the user is not logged in or there are no arguments, no request is made and the
        // charts keep showing the no-data text.
        if (user.isUserLoggedIn() && bundle != null) {
            String action = bundle.getString("action", "");
            if (!action.equals("")) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", user.getUserId());
                params.put("action", action);
                params.put("key", "sport");
                // The callback draws only when runError is false; on an error nothing changes and
                // the charts stay empty.
                new JSONResponse(mActivity, API.API_DAILY_CHART, params, new JSONResponse.JSONResponseComplete() {
                    @Override
                    public void onComplete(JSONObject result, boolean runError) {
                        if (!runError) {
                            lineChart(result);
                        }
                    }
                });
            }
        }
    }

    private void initView() {
        lineChart = view.findViewById(R.id.lineChart);
        lineChart1 = view.findViewById(R.id.lineChart1);
        lineChart2 = view.findViewById(R.id.lineChart2);
        lineChartConfig(lineChart);
        lineChartConfig(lineChart1);
        lineChartConfig(lineChart2);
    }


    private void lineChart(final JSONObject result) {
        try {
            // Only rc == 0 is treated as success; any other code leaves the charts empty.
            if (result.getInt("rc") == 0) {
                JSONObject data = result.getJSONObject("data");
                JSONArray xLabels = data.getJSONArray("xLabels");
                // Without an "extra" object nothing is drawn, even when xLabels is present.
                if (data.has("extra")) {
                    JSONObject extra = data.getJSONObject("extra");
                    /**
                     * low medium high
                     */
                    JSONArray low = extra.getJSONArray("low");
                    JSONArray medium = extra.getJSONArray("medium");
                    JSONArray high = extra.getJSONArray("high");

                    List<Entry> entries = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    List<Entry> entries1 = new ArrayList<>();
                    ArrayList<String> values1 = new ArrayList<>();

                    List<Entry> entries2 = new ArrayList<>();
                    ArrayList<String> values2 = new ArrayList<>();

                    // Each string is split on ':' into hours plus minutes/60; for example "1:30"
                    // gives 1 + 30/60 = 1.5. A string without a colon throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                    // NumberFormatException. Neither is caught by the JSONException handler below.
                    for (int i = 0; i < low.length(); i++) {
                        // The raw string is kept next to the float so the marker can show the
                        // original "h:m" text instead of the fractional value.
                        values.add(low.getString(i));
                        String[] strings = low.getString(i).split(":");
                        float value = Float.parseFloat(strings[0]) + (Float.parseFloat(strings[1]) / 60);

                        // The x value is the array index i, which is also the index that the
                        // X-axis formatter uses to look up xValues.
                        entries.add(new Entry(i, value));
                    }

                    for (int i = 0; i < medium.length(); i++) {
                        values1.add(medium.getString(i));
                        String[] strings = medium.getString(i).split(":");
                        float value = Float.parseFloat(strings[0]) + (Float.parseFloat(strings[1]) / 60);
                        entries1.add(new Entry(i, value));
                    }

                    for (int i = 0; i < high.length(); i++) {
                        values2.add(high.getString(i));
                        String[] strings = high.getString(i).split(":");
                        float value = Float.parseFloat(strings[0]) + (Float.parseFloat(strings[1]) / 60);
                        entries2.add(new Entry(i, value));
                    }
                    // One label list serves all three charts, so the low, medium and high arrays
                    // are expected to line up with xLabels index by index.
                    ArrayList<String> xValues = new ArrayList<>();
                    for (int i = 0; i < xLabels.length(); i++) {

                        xValues.add(xLabels.getString(i));
                    }
                    // The response can arrive after the fragment has lost its activity; setData
                    // and setMarker both need mActivity as a Context.
                    if (mActivity != null) {

                        // Data is set first because setYAxis and setXAxis call
                        // notifyDataSetChanged, which recalculates from the chart's current data.
                        setData(lineChart, entries, dataSetColor, fillDrawable);
                        setData(lineChart1, entries1, dataSetColor1, fillDrawable1);
                        setData(lineChart2, entries2, dataSetColor2, fillDrawable2);

                        setMarker(lineChart, xValues, values);
                        setMarker(lineChart1, xValues, values1);
                        setMarker(lineChart2, xValues, values2);

                        setYAxis(lineChart, gridColor, axisColor);
                        setYAxis(lineChart1, gridColor1, axisColor1);
                        setYAxis(lineChart2, gridColor2, axisColor2);

                        setXAxis(lineChart, xValues, axisColor);
                        setXAxis(lineChart1, xValues, axisColor1);
                        setXAxis(lineChart2, xValues, axisColor2);

                        lineChart.invalidate();
                        lineChart1.invalidate();
                        lineChart2.invalidate();
                    }

                }

            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the charts keep their no-data state.
            e.printStackTrace();
        }
    }

    /**
     * Applies the shared base style once per chart: no legend or description, tap highlighting, a
     * 1000 ms X animation with EaseInQuad, 10 dp extra left and 30 dp extra right offset, and a
     * black "loading..." text.
     */
    private void lineChartConfig(LineChart lineChart) {
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        lineChart.animateX(1000, Easing.EaseInQuad);
        lineChart.setExtraOffsets(10f, 0f, 30f, 0f);
        lineChart.setNoDataTextTypeface(Typeface.DEFAULT);
        lineChart.setNoDataTextColor(Color.BLACK);
        lineChart.setNoDataText("loading...");
    }

    /**
     * The marker gets both the shared x labels and this chart's raw strings, so a tapped point can
     * show its label and its original value.
     */
    private void setMarker(LineChart lineChart, List<String> xLabel, List<String> value) {
        MyMarkerView mv = new MyMarkerView(mActivity, R.layout.marker_line_chart, xLabel, value);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv);
    }

    /**
     * mainColor receives the grid colour here, while axisColor colours the axis line. The minimum
     * of 0 together with granularity 1 keeps steps at whole units, and HourYValueFormatter
     * produces the label text.
     */
    private void setYAxis(LineChart lineChart, int mainColor, int axisColor) {
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setDrawZeroLine(true);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setTextColor(labelColor);
        yAxis.setGridColor(mainColor);
        yAxis.setDrawLabels(true);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // This minimum is also the fill baseline, because the fill formatter in setData reads
        // getAxisMinimum when the chart draws.
        yAxis.setAxisMinimum(0);
        yAxis.setAxisLineColor(axisColor);
        yAxis.setAxisLineWidth(1f);
        yAxis.setGranularity(1f);
        yAxis.setValueFormatter(new HourYValueFormatter());
        lineChart.notifyDataSetChanged();

        YAxis yAxisRight = lineChart.getAxisRight();
        // Only the left axis is shown, so the single data set is plotted against it.
        yAxisRight.setEnabled(false);
    }

    /**
     * Here mainColor colours the axis line. The formatter captures xValues to map each x index to
     * its label.
     */
    private void setXAxis(LineChart lineChart, final List<String> xValues, int mainColor) {
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setAxisLineColor(mainColor);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(labelColor);
        // Adding half a unit on each side keeps the first point at index 0 and the last point at
        // n-1 from sitting on the chart edges.
        xAxis.setSpaceMin(0.5f);
        xAxis.setSpaceMax(0.5f);
        xAxis.setLabelCount(4);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float is truncated to an int index, so 2.0 maps to xValues.get(2). A value
                // outside 0..size-1 would throw IndexOutOfBoundsException.
                return xValues.get((int) value);
            }
        });
        lineChart.notifyDataSetChanged();
    }

    private void setData(final LineChart lineChart, List<Entry> entries, int color, int fade) {
        // The entries are copied into a new list before LineDataSet receives them.
        List<Entry> values = new ArrayList<>(entries);
        LineDataSet set1 = new LineDataSet(values, "");
        set1.setColor(color);
        set1.setCircleColor(color);
        set1.setCircleHoleColor(Color.WHITE);
        set1.setValueTextColor(valueColor);
        set1.setDrawValues(false);
        set1.setDrawHighlightIndicators(false);
        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setDrawFilled(true);
        // The fill is computed at draw time from the left axis minimum. Because of this, the
        // setYAxis call that comes later still sets the baseline, which is 0, and the gradient
        // fills from the line down to it.
        set1.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        // fade is a drawable resource ID resolved against mActivity, which lineChart checks is
        // non-null before calling this method.
        set1.setFillDrawable(ContextCompat.getDrawable(mActivity, fade));
        LineData data = new LineData(set1);
        lineChart.setData(data);
        // This redraw happens before the marker and axes are set; lineChart calls invalidate again
        // once they are all configured.
        lineChart.invalidate();
    }
}
