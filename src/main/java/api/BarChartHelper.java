package api;

import android.graphics.Color;
import android.graphics.Matrix;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import h.h_2;
import h.i_2;
import j.c_2;

import java.util.ArrayList;
import java.util.List;

public class BarChartHelper {
    private i_2 leftAxis, rightAxis;
    private h_2 xAxis;
    private BarChart chart;


    public BarChartHelper(BarChart chart) {
        this.chart = chart;

        // axis
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis = chart.getXAxis();
    }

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
        chart.g(1000, f.b_2.e0.Linear);
        chart.f(1000, f.b_2.e0.Linear);
        // 底部左下图例属性
        h.e_2 l = chart.getLegend();
        l.H(h.e_2.c_2.LINE);
        l.h(11f);

        l.K(h.e_2.g_2.BOTTOM);
        l.I(h.e_2.d_2.LEFT);
        l.J(h.e_2.e_3.HORIZONTAL);
        // 设置图例绘制在图外侧
        l.F(false);

        xAxis.N(h_2.a_2.BOTTOM);
        xAxis.E(1f);

        // 设置图表左、右最低值，若数值低于或高于它们，则不显示，为零则根据最值来定
        leftAxis.D(0f);
        rightAxis.D(0f);

        leftAxis.g(false);
        rightAxis.g(false);
        // 柱状图标签
        leftAxis.Z(i_2.b_2.OUTSIDE_CHART);
        // 系列得最高值在该范围内自动增加其大小
        leftAxis.a0(15f);

    }

    public void clear() {
        chart.i();
    }

    public void setDescriptionEnabled(boolean enabled) {
        chart.getDescription().g(enabled);
        chart.invalidate();
    }

    // 设置x轴的标签
    public void setXLabels(final List<String> labels) {
        xAxis.J(new c_2() {
            @Override
            public String a(float value, h.a_2 axis) {
                return labels.get((int) value % labels.size());
            }
        });
        chart.invalidate();
    }

    public void setBarData(List<Float> xValues, List<Float> yValues, String label, int mylineColor) {
        configureChart();

        // 控制手指滑动，看到更多数据(设置X轴放大倍数)
        Matrix matrix = new Matrix();
        matrix.postScale(xValues.size() / 6f, 1f);
        chart.getViewPortHandler().J(matrix, chart, false);

        // --------------------------画下面的图（柱状图）-----------------

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        for (int i = 0; i < xValues.size(); i++) {
            barEntries.add(new BarEntry(xValues.get(i), yValues.get(i)));
        }

        i.e_2<BarEntry> barDataSet;

        barDataSet = new i.b_2(barEntries, label);
        barDataSet.S0(mylineColor);

        barDataSet.V0(9f);
        barDataSet.T0(1f);
        barDataSet.U0(15f);

        ArrayList<i.e_2> dataSets = new ArrayList<i.e_2>();
        dataSets.add(barDataSet);

        i.a_2 barData = new i.a_2(dataSets);
        barData.t(0.5f);

        xAxis.G(xValues.size() - 1, false);
        chart.setData(barData);
    }
}
