/*
 * Draws a single-series line chart for the signed-in user from the API_DAILY_CHART endpoint, using
 * key=food and the action string that newInstance stores in the arguments. onCreateView styles the
 * empty chart first. initData then sends the request only when a user is logged in and the action
 * is non-empty. On success, lineChart parses the parallel xLabels and yLabels arrays. Each y
 * string becomes both a point at its index and marker text, and the x labels feed the marker and
 * the bottom-axis formatter. The data set, marker and axes are applied in that order, followed by
 * one final invalidate.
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

public class FoodChartFragment extends BaseFragment {
  private View view;
  private LineChart lineChart;

  // textColor
  private int valueColor = Color.BLACK;
  private int labelColor = Color.BLACK;

  // mpchart color & drawable
  private int axisColor = Color.parseColor("#FFAF64");
  private int dataSetColor = Color.parseColor("#FFAF64");
  /**
   * Same RGB as axisColor with a leading alpha byte in Color.parseColor's #AARRGGBB form, so grid
   * lines are drawn partly transparent.
   */
  private int gridColor = Color.parseColor("#aaFFAF64");

  private int fillDrawable = R.drawable.fade_yellow;

  public FoodChartFragment() {
  }

  /**
   * Create instances here so the action survives in the arguments Bundle; the empty constructor
   * alone leaves initData with nothing to send.
   */
  public static FoodChartFragment newInstance(String action) {
    FoodChartFragment fragment = new FoodChartFragment();
    Bundle args = new Bundle();
    args.putString("action", action);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.fragment_linechart, container, false);
    initView();
    initData();
    return view;
  }

  private void initData() {
    User user = new User(mActivity);
    Bundle bundle = getArguments();
    // Without a logged-in user, arguments or a non-empty action, no request is made and the chart
    // keeps showing its "loading..." text.
    if (user.isUserLoggedIn() && bundle != null) {
      String action = bundle.getString("action", "");
      if (!action.equals("")) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", user.getUserId());
        params.put("action", action);
        params.put("key", "food");
        new JSONResponse(mActivity, API.API_DAILY_CHART, params,
          new JSONResponse.JSONResponseComplete() {
            @Override
            public void onComplete(JSONObject result, boolean ifError) {
              // On an error nothing is drawn, so the no-data text stays on screen.
              if (!ifError) {
                lineChart(result);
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

  private void lineChart(JSONObject result) {
    try {
      int rc = result.getInt("rc");
      if (rc == 0) {
        JSONObject data = result.getJSONObject("data");
        JSONArray xLabels = data.getJSONArray("xLabels"); // xLabel
        JSONArray yLabels = data.getJSONArray("yLabels"); // yLabel
        // 必須是float才有辦法使用
        final List<Entry> values = new ArrayList<>();
        // 再來准備點進去顯示的文字
        final ArrayList<String> marker_labels = new ArrayList<>();
        // A y string such as "12.5" is kept as is for the marker and also parsed into Entry(i,
        // 12.5f), so point i always lines up with marker label i.
        for (int i = 0; i < yLabels.length(); i++) {
          marker_labels.add(yLabels.getString(i));
          values.add(new Entry(i, Float.parseFloat(yLabels.getString(i))));
        }
        // 最後是xlabel
        final ArrayList<String> xlabels = new ArrayList<>();
        for (int i = 0; i < xLabels.length(); i++) {
          xlabels.add(xLabels.getString(i));
        }
        // 以上資料都準備完成後，準備設定lineChart
        if (mActivity != null) {
          // 第一步設定大陣列values
          setData(values);
          // 第二步MarkerView
          setMarker(xlabels, marker_labels);
          // 第三步設定左邊Y軸的值
          setYAxis();
          // 第四步設定下面X軸的值
          setXAxis(xlabels);
          // 最後是invalidate
          lineChart.invalidate();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void lineChartConfig() {
    // no legend
    lineChart.getLegend().setEnabled(false);
    // no description text
    lineChart.getDescription().setEnabled(false);
    lineChart.setHighlightPerTapEnabled(true);
    // The 1000 ms reveal along X is set up here, before any data arrives.
    lineChart.animateX(1000, Easing.EaseInQuad);
    // The extra offsets are left 10, top 0, right 30 and bottom 0, which leaves room beside the
    // plot on both sides.
    lineChart.setExtraOffsets(10, 0f, 30f, 0f);
    lineChart.setNoDataTextTypeface(Typeface.DEFAULT);
    lineChart.setNoDataTextColor(Color.BLACK);
    lineChart.setNoDataText("loading...");
  }

  private void setMarker(List<String> xLabels, List<String> yLabels) {
    MyMarkerView mv = new MyMarkerView(mActivity, R.layout.marker_line_chart, xLabels, yLabels);
    mv.setChartView(lineChart); // For bounds control
    lineChart.setMarker(mv); // Set the marker to the chart
  }

  private void setYAxis() {
    YAxis axis_left = lineChart.getAxisLeft(); // Get y axis left
    axis_left.setDrawZeroLine(true); // Draw zero line
    axis_left.setDrawAxisLine(true); // Draw axis line
    axis_left.setDrawGridLines(true); // Show grid line
    axis_left.setTextColor(labelColor); // Set axis left text color
    axis_left.setGridColor(gridColor); // Set axis grid grid color
    axis_left.setDrawLabels(true); // true mean draw label text
    axis_left.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART); // Set axis text to outside chart
    // Pinning the minimum at 0 also fixes the bottom of the fill, since the fill formatter reads
    // this minimum.
    axis_left.setAxisMinimum(0f); // Set min Y
    axis_left.setAxisLineColor(axisColor);
    axis_left.setAxisLineWidth(1f);
    YAxis axis_right = lineChart.getAxisRight();
    // Only the left axis is shown; the right one is switched off.
    axis_right.setEnabled(false);
  }

  private void setXAxis(final List<String> xLabels) {
    // 底下X軸軸線配置
    XAxis x = lineChart.getXAxis();
    x.setPosition(XAxis.XAxisPosition.BOTTOM);
    x.setDrawAxisLine(true); // true means draw axis line
    x.setDrawGridLines(false); // false mean not draw grid lines
    x.setDrawLabels(true); // true means draw the axis label text
    // Granularity 1 keeps labels on whole indexes, so the formatter's (int) cast maps each label
    // to one xLabels entry.
    x.setGranularity(1f);
    x.setAxisLineColor(axisColor);
    x.setAxisLineWidth(1f);
    x.setTextColor(labelColor);
    // Half a unit of padding on each side keeps the first and last points off the chart edges.
    x.setSpaceMin(0.5f);
    x.setSpaceMax(0.5f);
    x.setLabelCount(4);
    // map the x index to its label text
    x.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        // The axis value is a point index, e.g. 2.0 becomes xLabels.get(2).
        return xLabels.get((int) value);
      }
    });
    lineChart.notifyDataSetChanged(); // Notifies the chart that its underlying data has changed.
  }

  private void setData(List<Entry> values) {
    // The chart gets its own copy of the entries rather than the caller's list.
    final ArrayList<Entry> myValue = new ArrayList<>(values);
    LineDataSet lineDataSet;
    lineDataSet = new LineDataSet(myValue, "");
    lineDataSet.setColor(dataSetColor);
    lineDataSet.setCircleColor(dataSetColor);
    lineDataSet.setCircleHoleColor(Color.WHITE);
    lineDataSet.setValueTextColor(valueColor);
    lineDataSet.setDrawValues(false); // Hide the value text
    lineDataSet.setDrawHighlightIndicators(false);
    lineDataSet.setMode(LineDataSet.Mode.LINEAR);
    lineDataSet.setDrawFilled(true);
    lineDataSet.setFillFormatter(new IFillFormatter() {
      @Override
      public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
        // Runs at draw time, so it picks up the minimum of 0 that setYAxis sets after setData and
        // fills down to the zero line.
        return lineChart.getAxisLeft().getAxisMinimum();
      }
    });
    lineDataSet.setFillDrawable(ContextCompat.getDrawable(mActivity, fillDrawable));
    // create a data object with the data sets
    LineData data = new LineData(lineDataSet);
    lineChart.setData(data);
    lineChart.invalidate();
  }
}
