/*
 * Charts a profile's blood pressure log as three line series (systolic, heart rate and diastolic)
 * over a date range given at construction. onCreateView inflates the layout and calls loadData.
 * loadData loads the active profile's blood pressure entries, wraps each reading in an AmountPoint
 * and tracks value and date bounds. Only when at least one entry exists does it build the series,
 * axes, behaviors, palette and legend. The listener set through the constructor or setter learns
 * whether any data was found before the view is returned.
 */
package com.jalneren.diabeteslog.chartfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalneren.diabeteslog.R;
import com.jalneren.diabeteslog.Utilities;
import com.jalneren.diabeteslog.classes.Entries;
import com.jalneren.diabeteslog.classes.Entry;
import com.jalneren.diabeteslog.classes.Profile;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.palettes.ChartPalette;
import com.telerik.widget.primitives.legend.RadLegendView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChartFragment_BloodPressure extends Fragment
{
    /**
     * Replaced by the activity's base context in loadData, so the value passed to the constructor
     * is used only until the view is created.
     */
    Context context;
    LineSeries sysSeries = null;
    LineSeries hrSeries = null;
    LineSeries diaSeries = null;

    Date mStartDate;
    Date mEndDate;

    Integer currSys;
    Integer currHR;
    Integer currDia;
    Entries entries;
    Boolean hasData = false;

    private List<ChartFragment_BloodPressure.AmountPoint> sysPoints;
    private List<ChartFragment_BloodPressure.AmountPoint> hrPoints;
    private List<ChartFragment_BloodPressure.AmountPoint> diaPoints;

    Boolean blnFirst = true;
    /**
     * Running lowest and highest reading over Sys, HR and Dia together, plus the earliest and
     * latest modified dates; all stay null when the range has no entries.
     */
    Integer minValue = null;
    Integer maxValue = null;
    Date maxDate = null;
    Date minDate = null;

    View vwChart;

    ChartFragment_BloodPressure.OnLoadCompleteEventListener eventListener;

    public interface OnLoadCompleteEventListener
    {
        void onFinishedLoading(Boolean success);
    }

    /**
     * Used when the system recreates the fragment; dates and listener are then left unset, so the
     * callback fires only if setLoadCompleteEventListener is called before the view is created.
     */
    public ChartFragment_BloodPressure()
    {

    }

    public ChartFragment_BloodPressure(Context mContext, Date StartDate, Date EndDate, ChartFragment_BloodPressure.OnLoadCompleteEventListener mEventListener)
    {
        context = mContext;
        this.mStartDate = StartDate;
        this.mEndDate = EndDate;
        this.eventListener = mEventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vwChart = inflater.inflate(R.layout.chart_bloodpressure_telerik, container, false);

        // Runs synchronously, so the listener is notified before this method returns the view.
        loadData();

        return vwChart;
    }

    /**
     * Stays false until loadData has run, so calling it before onCreateView reports no data even
     * when entries exist.
     */
    public Boolean hasData()
    {
        return hasData;
    }

    public void setLoadCompleteEventListener(ChartFragment_BloodPressure.OnLoadCompleteEventListener mEventListener)
    {
        this.eventListener = mEventListener;
    }

    private void loadData()
    {
        // Looked up once; every series, axis and behavior below is added to this one chart view.
        RadCartesianChartView radChartView = vwChart.findViewById(R.id.chart);

        // Add data points
        context = getActivity().getBaseContext();

        sysPoints = new ArrayList<>();
        hrPoints = new ArrayList<>();
        diaPoints = new ArrayList<>();

        // The active profile id is read through the context, and the loaded profile's Profile_Id
        // scopes the entry query.
        Profile profile = new Profile(context);
        profile.LoadById(Utilities.getActiveProfileId(context));

        entries = new Entries(context, profile.Profile_Id);
        entries.LoadEntriesByTypeAndDateRange(Entry.ENTRY_TYPE_BLOOD_PRESSURE, mStartDate, mEndDate);

        // Reset before the loop so a load over an empty range reports false; any single entry
        // turns it true.
        hasData = false;

        for (int i = 0; i < entries.entries.length; i++) {
            hasData = true;

            currSys = entries.entries[i].Sys;
            currHR = entries.entries[i].HR;
            currDia = entries.entries[i].Dia;

            // The first entry seeds the bounds and dates, since minValue, maxValue, maxDate and
            // minDate are null until then.
            if (i == 0) {
                // Example: Sys 120, HR 70, Dia 80 gives minValue 70 and maxValue 120; a later
                // entry of Sys 135, HR 65, Dia 85 widens them to 65 and 135 in the else branch.
                minValue = currSys;
                maxValue = currSys;
                if (currHR < minValue) {
                    minValue = currHR;
                }
                if (currDia < minValue) {
                    minValue = currDia;
                }

                if (currHR > maxValue) {
                    maxValue = currHR;
                }
                if (currDia > maxValue) {
                    maxValue = currDia;
                }

                minDate = entries.entries[i].modifiedDate;
                maxDate = entries.entries[i].modifiedDate;
            } else {
                // Date.compareTo is positive when minDate is later than this entry's date, so
                // minDate moves back; the next check moves maxDate forward the same way.
                if (minDate.compareTo(entries.entries[i].modifiedDate) > 0) {
                    minDate = entries.entries[i].modifiedDate;
                }

                if (maxDate.compareTo(entries.entries[i].modifiedDate) < 0) {
                    maxDate = entries.entries[i].modifiedDate;
                }

                if (currSys < minValue) {
                    minValue = currSys;
                }
                if (currSys > maxValue) {
                    maxValue = currSys;
                }

                if (currHR < minValue) {
                    minValue = currHR;
                }
                if (currHR > maxValue) {
                    maxValue = currHR;
                }

                if (currDia < minValue) {
                    minValue = currDia;
                }
                if (currDia > maxValue) {
                    maxValue = currDia;
                }
            }

            // Clamps the floor at 0 after every entry; maxValue is not clamped.
            if (minValue < 0) {
                minValue = 0;
            }

            // Each entry yields one point per series with the same date, so the three lists stay
            // equal in length and aligned by index.
            sysPoints.add(new ChartFragment_BloodPressure.AmountPoint(entries.entries[i].Sys, entries.entries[i].modifiedDate));
            hrPoints.add(new ChartFragment_BloodPressure.AmountPoint(entries.entries[i].HR, entries.entries[i].modifiedDate));
            diaPoints.add(new ChartFragment_BloodPressure.AmountPoint(entries.entries[i].Dia, entries.entries[i].modifiedDate));
        }

        if (hasData) {
            sysSeries = new LineSeries();
            // The binding names Date and Amount resolve to getDate and getAmount on AmountPoint,
            // so renaming those getters breaks the series.
            sysSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            sysSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            sysSeries.setData(sysPoints);
            sysSeries.setLegendTitle(getString(R.string.sys));
            radChartView.getSeries().add(sysSeries);

            hrSeries = new LineSeries();
            hrSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            hrSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            hrSeries.setData(hrPoints);
            hrSeries.setLegendTitle(getString(R.string.editEntry_HR));
            radChartView.getSeries().add(hrSeries);

            diaSeries = new LineSeries();
            diaSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            diaSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            diaSeries.setData(diaPoints);
            diaSeries.setLegendTitle(getString(R.string.dia));
            radChartView.getSeries().add(diaSeries);

            CategoricalAxis categoricalAxis = new CategoricalAxis();
            // Points become categories in list order, evenly spaced rather than by time gap, with
            // a major tick every 20th category.
            categoricalAxis.setMajorTickInterval(20);
            radChartView.setHorizontalAxis(categoricalAxis);

            LinearAxis linearAxis = new LinearAxis();
            linearAxis.setLabelFormat("$%s");
            radChartView.setVerticalAxis(linearAxis);

            // Tooltip, pan and zoom, and trackball behaviors are added only when there is data.
            ChartTooltipBehavior tooltip = new ChartTooltipBehavior(context);
            radChartView.getBehaviors().add(tooltip);

            ChartPanAndZoomBehavior panAndZoom = new ChartPanAndZoomBehavior();
            radChartView.getBehaviors().add(panAndZoom);

            ChartTrackBallBehavior trackBall = new ChartTrackBallBehavior(context);
            radChartView.getBehaviors().add(trackBall);

            // The palette is cloned, edited and set back; entries 0 and 1 of the Line family get
            // custom strokes while entry 2 keeps its default.
            ChartPalette mxpalette = radChartView.getPalette().clone();

            mxpalette.getEntry("Line", 0).setStroke(Color.rgb(255, 187, 51));
            mxpalette.getEntry("Line", 1).setStroke(Color.rgb(153, 204, 0));

            radChartView.setPalette(mxpalette);

            RadLegendView legendView = vwChart.findViewById(R.id.legend);
            legendView.setLegendProvider(radChartView);
        }
        // Called for both outcomes, with hasData telling the listener whether the chart was built.
        if (eventListener != null) eventListener.onFinishedLoading(hasData);
    }

    /**
     * Read-only point for the series bindings; as a non-static inner class each instance keeps a
     * reference to its fragment.
     */
    public class AmountPoint
    {
        private double amount;
        private Date date;

        public AmountPoint(double amount, Date date)
        {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount()
        {
            return this.amount;
        }

        public Date getDate()
        {
            return this.date;
        }
    }
}
