/*
 * Shows a sleep-duration line chart for the logged-in user, for the period named by the action
 * argument. onCreateView first configures the empty chart. initData then posts uid, action and key
 * "sleep" to the daily chart endpoint. On a successful reply, lineChart parses the labels and
 * applies the data, marker and both axes before redrawing. Sleep times arrive as hour:minute
 * strings and are plotted as fractional hours, while the original strings are kept for the marker.
 * X positions are label indices, and the x-axis formatter maps them back to label text.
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

public class SleepChartFragment extends BaseFragment {
    private View view;

    private LineChart lineChart;

    /**
     * Colour scheme shared by the data set, axes and grid. gridColor is the same purple as
     * axisColor with a partial alpha byte, and fillDrawable is the drawable resource painted under
     * the line.
     */
    private int valueColor = Color.WHITE;
    private int labelColor = Color.WHITE;
    private int axisColor = Color.parseColor("#B083F4");
    private int dataSetColor = Color.parseColor("#B083F4");
    private int gridColor = Color.parseColor("#aaB083F4");
    private int fillDrawable = R.drawable.fade_purple;

    /**
     * Factory that stores action in the arguments bundle; initData reads it back, and a null or
     * empty action means no request is sent.
     */
    public static SleepChartFragment newInstance(String action) {
        SleepChartFragment fragment = new SleepChartFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_linechart, container, false);
        // initView runs first so the chart has its configuration and loading text even if the
        // request fails or never returns.
        initView();
        initData();
        return view;
    }


    private void initData() {
        User user = new User(mActivity);
        Bundle bundle = getArguments();

        // No request is sent without a logged-in user or arguments; the chart then stays on its
        // no-data text.
        if (user.isUserLoggedIn() && bundle != null) {
            String action = bundle.getString("action", "");

            if (!action.equals("")) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", user.getUserId());
                params.put("action", action);
                params.put("key", "sleep");

                new JSONResponse(mActivity, API.API_DAILY_CHART, params, new JSONResponse.JSONResponseComplete() {
                    @Override
                    public void onComplete(JSONObject response, boolean hasError) {
                        // On a transport error nothing is drawn; lineChart also checks rc itself.
                        if (!hasError) {
                            lineChart(response);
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

    private void lineChart(JSONObject response) {
        try {
            // Only rc 0 is treated as success; any other code leaves the chart unchanged.
            if (response.getInt("rc") == 0) {
                JSONObject data = response.getJSONObject("data");
                JSONArray xLabels = data.getJSONArray("xLabels");
                JSONArray yLabels = data.getJSONArray("yLabels");
                List<Entry> yVal = new ArrayList<Entry>();

                // Each y label is kept as text for the marker and also converted to a number, with
                // its list index as the x value.
                ArrayList<String> yStringVal = new ArrayList<String>();
                for (int i = 0; i < yLabels.length(); i++) {
                    yStringVal.add(yLabels.getString(i));

                    // to float
                    String[] split = yLabels.getString(i).split(":");
                    float h = Float.parseFloat(split[0]);
                    float m = Float.parseFloat(split[1]);
                    // Expects hours and minutes separated by a colon: for example, 7:30 gives 7 +
                    // 30/60 = 7.5 at index i.
                    float decimal = h + (m / 60);

                    yVal.add(new Entry(i, decimal));
                }

                ArrayList<String> xStringVal = new ArrayList<String>();
                for (int i = 0; i < xLabels.length(); i++) {
                    xStringVal.add(xLabels.getString(i));
                }

                // The fragment may be detached by the time the reply arrives, and setData and
                // setMarker need mActivity as a Context.
                if (mActivity != null) {
                    // Data goes in before the axes are styled; setYAxis and setXAxis each call
                    // notifyDataSetChanged so the chart recomputes against the new data.
                    setData(yVal);
                    setMarker(xStringVal, yStringVal);
                    setYAxis();
                    setXAxis(xStringVal);
                    lineChart.invalidate(); // refresh
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void lineChartConfig() {
        // no legend, no description text
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);

        // enable touch gestures
        lineChart.setHighlightPerTapEnabled(true);

        // 加入動畫
        lineChart.animateX(1000, Easing.EaseInQuad);

        // 設定 x,y 偏移影響內容的大小
        lineChart.setExtraOffsets(10.f, 0.f, 30.f, 0.f);

        // 設定無資料時的文字
        lineChart.setNoDataTextTypeface(Typeface.DEFAULT);
        lineChart.setNoDataTextColor(Color.WHITE);
        // Shown until setData supplies data, so it also remains when the request fails.
        lineChart.setNoDataText("loading...");
    }

    private void setMarker(List<String> xValues, List<String> yValues) {
        // Both label lists are passed as text, so the marker gets the original strings rather than
        // the fractional hours.
        MyMarkerView mv = new MyMarkerView(mActivity, R.layout.marker_line_chart, xValues, yValues);
        mv.setChartView(lineChart);
        lineChart.setMarker(mv);
    }

    private void setYAxis() {
        // 設定左邊的 Y 軸
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawZeroLine(true);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(labelColor);
        leftAxis.setGridColor(gridColor);
        leftAxis.setDrawLabels(true);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setAxisMinimum(0f);    // y 軸從0開始
        leftAxis.setAxisLineColor(axisColor);
        leftAxis.setAxisLineWidth(1.f);
        // Granularity 1 keeps y labels at least one hour apart, since the values are in hours.
        leftAxis.setGranularity(1f);
        leftAxis.setValueFormatter(new HourYValueFormatter());

        lineChart.notifyDataSetChanged();

        // 右邊的 Y 軸取消顯示
        lineChart.getAxisRight().setEnabled(false);
    }

    private void setXAxis(List<String> xValues) {
        // 設定 X 軸
        final XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        // Granularity 1 matches the integer indices used as x values, so labels never fall between
        // two entries.
        xAxis.setGranularity(1.f);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAxisLineWidth(1.f);
        xAxis.setTextColor(labelColor);
        xAxis.setSpaceMin(0.5f);    // space at both ends of the axis
        xAxis.setSpaceMax(0.5f);
        // Asks for about four x labels, so longer periods show only some of their labels.
        xAxis.setLabelCount(4);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Truncates the axis value to an index into xValues: for example, 2.0 gives
                // xValues.get(2). This relies on every plotted index having an x label.
                return xValues.get((int) value);
            }
        });

        lineChart.notifyDataSetChanged();
    }

    private void setData(List<Entry> yValues) {
        // Copies the entries into a new list for the data set.
        ArrayList<Entry> values = new ArrayList<>(yValues);

        // create a dataset and give it a type
        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setColor(dataSetColor);
        lineDataSet.setCircleColor(dataSetColor);
        lineDataSet.setCircleHoleColor(Color.WHITE);
        lineDataSet.setValueTextColor(valueColor);
        lineDataSet.setDrawValues(false);   // 不顯示

        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);

        // Filled
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                // Fills down to the left axis minimum, which setYAxis fixes at 0, so the shaded
                // area spans from zero hours up to the line.
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        // Needs mActivity as a Context, which is why lineChart calls setData only while mActivity
        // is set.
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(mActivity, fillDrawable));

        // create a data object with the data sets
        LineData data = new LineData(lineDataSet);

        // set data
        lineChart.setData(data);
        lineChart.invalidate(); // refresh
    }

    private void setDataTmp(List<Entry> yValues) {
        ArrayList<Entry> values = new ArrayList<>(yValues);

        // create a dataset and give it a type
        LineDataSet lineDataSet = new LineDataSet(values, "");
        lineDataSet.setColor(0);
        lineDataSet.setCircleColor(0);
        lineDataSet.setCircleHoleColor(0);
        lineDataSet.setValueTextColor(0);
        lineDataSet.setDrawValues(false);   // 不顯示

        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setMode(LineDataSet.Mode.LINEAR);

        // Filled
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillFormatter(new IFillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return lineChart.getAxisLeft().getAxisMinimum();
            }
        });
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(mActivity, fillDrawable));

        // create a data object with the data sets
        LineData data = new LineData(lineDataSet);

        // set data
        lineChart.setData(data);
        lineChart.invalidate(); // refresh
    }

}
