/*
 * Drives one MPAndroidChart BarChart that shows a single colored bar series with text labels along
 * the x axis. The constructor caches the three axes. setBarData reapplies a fixed look (no
 * scaling, hidden y axes, a bottom legend, one-second animations), zooms the x axis to the data
 * size and installs the data. setXLabels supplies the axis text; clear and setDescriptionEnabled
 * act on the chart directly.
 */
package api;

import android.graphics.Color;
import android.graphics.Matrix;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarChartHelper {
    private YAxis leftAxis, rightAxis;
    private XAxis xAxis;
    private BarChart chart;


    public BarChartHelper(BarChart chart) {
        this.chart = chart;

        // axis
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis = chart.getXAxis();
    }

    /**
     * Called from setBarData each time data is set, so the styling and both animations are
     * reapplied on every update.
     */
    private void configureChart() {
        // enable touch gestures
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);

        // disable scaling
        chart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false);

        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);

        chart.setDrawGridBackground(false);
        chart.setDrawBarShadow(false);

        chart.setHighlightFullBarEnabled(true);

        chart.setDrawBorders(false);

        // 动画
        chart.animateX(1000, Easing.EasingOption.Linear);
        chart.animateY(1000, Easing.EasingOption.Linear);
        // 底部左下图例属性
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);

        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        // 设置图例绘制在图外侧
        l.setDrawInside(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);

        // 设置图表左、右最低值，若数值低于或高于它们，则不显示，为零则根据最值来定
        leftAxis.setAxisMinimum(0f);
        rightAxis.setAxisMinimum(0f);

        leftAxis.setEnabled(false);
        rightAxis.setEnabled(false);
        // 柱状图标签
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // 系列得最高值在该范围内自动增加其大小
        leftAxis.setSpaceTop(15f);

    }

    public void clear() {
        chart.clear();
    }

    public void setDescriptionEnabled(boolean enabled) {
        chart.getDescription().setEnabled(enabled);
        chart.invalidate();
    }

    // 设置x轴的标签
    public void setXLabels(final List<String> labels) {
        // The formatter keeps the list reference, so later edits to the list show on the next
        // draw. Axis values index it modulo its size: with 7 labels, the value 8 maps to
        // labels.get(1). An empty list makes the modulo throw ArithmeticException while drawing.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return labels.get((int) value % labels.size());
            }
        });
        chart.invalidate();
    }

    public void setBarData(List<Float> xValues, List<Float> yValues, String label, int barColor) {
        configureChart();

        // 控制手指滑动，看到更多数据(设置X轴放大倍数)
        Matrix matrix = new Matrix();
        // The zoom factor is the bar count over six, so about six bars fit on screen: 12 values
        // give a 2x zoom, and dragging reveals the rest.
        matrix.postScale(xValues.size() / 6f, 1f);
        chart.getViewPortHandler().refresh(matrix, chart, false);

        // --------------------------画下面的图（柱状图）-----------------

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        // Entries pair x and y by index, so yValues must be at least as long as xValues or get
        // throws IndexOutOfBoundsException.
        for (int i = 0; i < xValues.size(); i++) {
            barEntries.add(new BarEntry(xValues.get(i), yValues.get(i)));
        }

        DataSet<BarEntry> barDataSet;

        barDataSet = new BarDataSet(barEntries, label);
        barDataSet.setColor(barColor);

        barDataSet.setValueTextSize(9f);
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormSize(15f);

        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        dataSets.add(barDataSet);

        BarData barData = new BarData(dataSets);
        // Bar width is in x-axis units, so when x values are one apart each bar fills half of its
        // slot.
        barData.setBarWidth(0.5f);

        // Asks for one label fewer than the number of bars, without forcing the count, so the
        // library places labels on whole steps under granularity 1.
        xAxis.setLabelCount(xValues.size() - 1, false);
        chart.setData(barData);
    }
}
