/*
 * Shows live pressure readings from every connected device as a chart, with one line per channel
 * the user chose to display. The menu shows the selected unit, a screenshot action and a checkable
 * item per channel. createChart is the single build path: it discards the previous chart view and
 * builds a new one from each channel's recent values, scaled by measurementFactor. It runs on view
 * creation, on resume, on every UpdateChartEvent and whenever a channel is toggled. While
 * building, it writes each channel's stroke colour back into the channel, and onPrepareOptionsMenu
 * reads that colour to tint the channel titles. EventBus delivery happens only between onResume
 * and onPause.
 */
package de.gartetix.vaccc.view.fragment;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telerik.android.common.Function;
import com.telerik.android.common.ObservableCollection;
import com.telerik.android.primitives.widget.tooltip.contracts.TooltipContentAdapter;
import com.telerik.widget.chart.engine.axes.MajorTickModel;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.CartesianChartGrid;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LogarithmicAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.R;
import de.gartetix.vaccc.common.generic.GenericSorter;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.ChannelItem;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.ValueTimePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

/**
 * This fragment builds or updates the chart after new value sets
 */
public class LiveChartFragment extends Fragment {

    /**
     * Holds the chart; createChart replaces its child on every build, and takeScreenshot captures
     * its pixels.
     */
    private ViewGroup chartContainer;
    /**
     * Shown in place of chartContainer whenever the device manager reports no devices.
     */
    private View emptyView;
    /**
     * Multiplier applied to every plotted value; onResume sets it from the unit preference, and it
     * keeps its previous value when the preference is unset or has an unknown code.
     */
    private float measurementFactor = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu runs and the unit, screenshot and channel items
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_chart, container, false);
        emptyView = view.findViewById(R.id.live_chart_empty_view_with_image);
        chartContainer = (ViewGroup) view.findViewById(R.id.chartContainer);
        // emptyView and chartContainer must be assigned before this call, because createChart
        // switches the visibility of both.
        createChart();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_live_chart);
        }

        // get selected unit
        String unit = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", null);
        // Unit codes match the labels in onPrepareOptionsMenu: 1 is mbar with factor 1, 2 is
        // pascal with factor 100, and 3 is torr with factor 0.75006. For example, a stored value
        // of 2.5 under code 2 is plotted as 250.
        if (unit != null) {
            switch (Integer.valueOf(unit)) {
                case 1:
                    measurementFactor = 1f;
                    break;
                case 2:
                    measurementFactor = 100f;
                    break;
                case 3:
                    measurementFactor = 0.75006f;
                    break;
                default:
                    break;
            }
        }
        // Rebuilt after the factor is set, so a unit changed while the fragment was paused takes
        // effect at once.
        createChart();

        // Paired with unregister in onPause, so the event handlers below run only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        GartetixApp.getInstance().getTaskManager().setRequestPressure(true,null,0);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clear existing menu items
        menu.clear();

        // Copied into a list so that devices can be reached by position; the channel menu groups
        // and onOptionsItemSelected both depend on this order.
        List<IDevice> devices = new ArrayList<>(GartetixApp.getInstance().getDeviceManager().getDevices());
        if (devices.size() > 0) {
            // Add unit item if a device is connected
            String unit = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", "1");
            String unitString = null;
            // An unset preference falls back to "1", which is shown as mbar and matches the
            // initial factor of 1.
            switch (Integer.valueOf(unit)) {
                case 1:
                    unitString = GartetixApp.getInstance().getResources().getString(R.string.mbar);
                    break;
                case 2:
                    unitString = GartetixApp.getInstance().getResources().getString(R.string.pascal);
                    break;
                case 3:
                    unitString = GartetixApp.getInstance().getResources().getString(R.string.torr);
                    break;
                default:
                    unitString = GartetixApp.getInstance().getResources().getString(R.string.mbar);
            }
            MenuItem unitItem = menu.add(0, 0, 0, unitString);
            // Disabled, so it acts only as a label; it sits in group 0 and must never reach the
            // channel branch of onOptionsItemSelected.
            unitItem.setEnabled(false);
            unitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if (devices.size() > 0) {
            // Add the screenshot item
            MenuItem item = menu.add(0, R.id.menu_screenshot, 0, R.string.menu_screenshot);
            item.setIcon(R.drawable.vd_photo_camera);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Add channel items for all devices
        final String channel = getActivity().getResources().getString(R.string.menu_opt_channel);
        // The group id is the device position plus one, which keeps group 0 for the unit and
        // screenshot items; the item id is the channel index. For example, channel 3 of the second
        // device gets group 2 and id 3.
        for (int i = 1; i < devices.size() + 1; i++) {

            // Get device channels sorted
            List<ChannelItem> tmpList = new ArrayList<>(devices.get(i - 1).getChannels().values());
            Collections.sort(tmpList, new GenericSorter());

            // Add channels
            for (ChannelItem channelItem : tmpList) {
                MenuItem mi = menu.add(i, channelItem.getChannelIndex(), 0, channel + " " + channelItem.getChannelIndex());

                // Color the menu item title with the chart color of that channel
                int color = channelItem.getChartStrokeColor();
                // A non-empty alias is used as the title; otherwise the title is the channel word
                // followed by the index. The colour comes from the last chart build, and hidden
                // channels are black.
                SpannableString s = new SpannableString(channelItem.getAlias().isEmpty() ? channel + " " + channelItem.getChannelIndex() : channelItem.getAlias());
                s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);

                mi.setCheckable(true);
                mi.setTitle(s);
                // The check mark mirrors the channel flag, so after a toggle the next menu rebuild
                // shows the new state.
                mi.setChecked(channelItem.isDisplayInChart());
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_screenshot) {

            // Without the permission, the refusal is only logged; no permission request is made
            // here.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
               takeScreenshot();
            }
            else {
                Log.e(LiveChartFragment.class.toString(), "No permission to access external storage.");
            }
        } else {
            // Reverses the menu encoding: the group id minus one picks the device from the same
            // list order, and the item id looks up the channel. isChecked still holds the old
            // state at this point, so negating it toggles the channel.
            List<IDevice> dlist = new ArrayList<IDevice>(GartetixApp.getInstance().getDeviceManager().getDevices());
            ChannelItem channelItem = dlist.get(item.getGroupId() - 1).getChannels().get(item.getItemId());
            channelItem.setDisplayInChart(!item.isChecked());
            // Rebuilt so that the plotted lines and the stroke colours reflect the toggle.
            createChart();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the chart, if there are new data
     *
     * @param newValueEvent new data event
     */
    public void onEventMainThread(Events.UpdateChartEvent newValueEvent) {
        // Rebuilds the whole chart rather than appending new points to it.
        createChart();
    }

    public void onEventMainThread(Events.DeviceConnectionEvent event) {
        // Called for any connection event, but it acts only when no devices remain.
        deviceDisconnected();
    }

    /**
     * Checks if all devices are disconnected and shows empty view
     */
    public void deviceDisconnected() {
        // While at least one device remains, nothing changes here; the chart keeps its series
        // until the next rebuild.
        if (GartetixApp.getInstance().getDeviceManager().getDevices().size() == 0) {
            chartContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Rebuilds the menu so that the unit, screenshot and channel items disappear.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Creates all config for the chart, check if there are connected devices and set the chart container
     */
    private void createChart() {
        if (GartetixApp.getInstance().getDeviceManager().getDevices().size() > 0) {
            chartContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new chart view on every call, so no series, axis or behavior carries over from the
            // previous build.
            RadCartesianChartView chartView = new RadCartesianChartView(getActivity());
            // Series are built first; this step also writes the stroke colours back into the
            // channels.
            createLineSeries(chartView);
            createAxis(chartView);
            createGrid(chartView);
            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(getActivity());
            TooltipContentAdapter contentAdapter = tooltipBehavior.getPopupPresenter().getContentAdapter();
            contentAdapter.setCategoryToStringConverter(new Function<Object, String>() {
                public String apply(Object argument) {
                    // Tooltip categories arrive as GregorianCalendar and are shown as hours,
                    // minutes and seconds.
                    GregorianCalendar calendar = (GregorianCalendar) argument;
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    return format.format(calendar.getTime());
                }
            });
            contentAdapter.setValueToStringConverter(new Function<Object, String>() {
                public String apply(Object argument) {
                    Double value = (Double) argument;
                    // Scientific notation with two decimals; for example, 1234.5 becomes 1.23E3
                    // and 0.00042 becomes 4.20E-4.
                    return new DecimalFormat("0.00E0").format(value);
                }
            });
            chartView.getBehaviors().add(tooltipBehavior);

            // Removing the previous chart first means the container holds only the newest chart.
            chartContainer.removeAllViews();
            chartContainer.addView(chartView);

        } else {
            chartContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loop all channels of the connected device and builds their chart line series
     */
    private void createLineSeries(RadCartesianChartView chartView) {
        for (IDevice device : GartetixApp.getInstance().getDeviceManager().getDevices()) {
            for (ChannelItem channelItem : device.getChannels().values()) {

                // Hidden channels are set to black so that their menu title still has a defined
                // colour, although no line is drawn for them.
                if (channelItem.isDisplayInChart()) {
                    LineSeries series = new LineSeries();
                    // The chart reads the Time and Value properties of each ValueTimePoint.
                    series.setCategoryBinding(new PropertyNameDataPointBinding("Time"));
                    series.setValueBinding(new PropertyNameDataPointBinding("Value"));
                    series.setData(valueByMeasurementUnit(channelItem.getLastMinutesValues()));
                    chartView.getSeries().add(series);
                    // The colour is read back after the series is created, so the channel's menu
                    // title matches its line.
                    channelItem.setChartStrokeColor(series.getStrokeColor());
                } else {
                    channelItem.setChartStrokeColor(Color.BLACK);
                }
            }
        }
    }

    /**
     * Converts list of values depending on measurement unit
     */
    private Queue<ValueTimePoint> valueByMeasurementUnit(Queue<ValueTimePoint> values) {
        // With a factor of 1, the original queue is returned as is; otherwise a new LinkedList of
        // scaled points is built, and the channel's own queue is left untouched.
        if (measurementFactor != 1f) {
            Queue<ValueTimePoint> calculatedValues = new LinkedList<>();
            for (ValueTimePoint vtp : values) {
                calculatedValues.add(new ValueTimePoint(vtp.getTime(), vtp.getValue() * measurementFactor));
            }
            values = calculatedValues;
        }
        return values;
    }

    /**
     * Creates the chart axis
     */
    private void createAxis(RadCartesianChartView chartView) {
        // create x axis (bottom)
        DateTimeContinuousAxis xaxis = new DateTimeContinuousAxis();
        xaxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
        // Portrait allows at most 8 ticks and landscape at most 15, because the horizontal axis is
        // narrower in portrait.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            xaxis.setMaximumTicks(8);
        } else {
            xaxis.setMaximumTicks(15);
        }
        xaxis.setMajorStepUnit(TimeInterval.SECOND);
        xaxis.setLabelValueToStringConverter(new Function<Object, String>() {
            // Created once per axis and reused for every label.
            SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

            public String apply(Object argument) {
                MajorTickModel model = (MajorTickModel) argument;
                return simpleFormat.format(model.value());
            }
        });

        // create y axis (left)
        LogarithmicAxis yaxis = new LogarithmicAxis();
        // Sets the exponent step between major ticks to 3.
        yaxis.setExponentStep(3);
        yaxis.setLabelValueToStringConverter(new Function<Object, String>() {
            public String apply(Object argument) {
                MajorTickModel model = (MajorTickModel) argument;
                Double labelValue = (Double) model.value();
                // The pattern keeps a trailing space, so 0.001 is labelled "1.0E-3 ".
                DecimalFormat format = new DecimalFormat("0.0E0 ");
                return format.format(labelValue);
            }
        });

        // add axis to chart
        chartView.setHorizontalAxis(xaxis);
        chartView.setVerticalAxis(yaxis);
    }

    /**
     * Applies grid to the chart
     */
    private void createGrid(RadCartesianChartView chartView) {
        CartesianChartGrid grid = new CartesianChartGrid();
        grid.setMajorYLinesRenderMode(6);
        grid.setLineThickness(1f);
        grid.setLineColor(Color.WHITE);
        grid.setMajorLinesVisibility(2);
        grid.setStripLinesVisibility(2);

        ObservableCollection<Paint> yBrushes = grid.getYStripeBrushes();
        // Empties the y stripe brush list, so no brush remains to paint the y stripes.
        yBrushes.clear();

        chartView.setGrid(grid);
    }

    /**
     * Creates a screenshot of the chart and store it as a .jpg image in android storage,
     * then creates a system notification with link to the image.
     */
    private void takeScreenshot() {

        // When external storage is not mounted, nothing is saved and nothing is shown.
        if (chartContainer != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                // image naming and path  to include sd card  appending name you choose for file
                Date now = new Date();
                // No colons: storage such as FAT takes none in a file name.
                CharSequence date = DateFormat.format("yy-MM-dd_hh-mm-ss", now);
                // hh is the 12-hour field and the pattern has no AM/PM marker, so a capture at
                // 14:05:09 puts 02-05-09 in the name. The folder path is fixed under the external
                // storage root.
                String mPath = Environment.getExternalStorageDirectory().toString() + "/Gartetix Control Center/Screenshots/Screenshot vom "+date+".jpg";
                Log.d(LiveChartFragment.class.toString(),"Path: "+mPath);

                // create bitmap screen capture
                chartContainer.setDrawingCacheEnabled(true);
                // The cache is copied into a new bitmap before it is disabled, because disabling
                // the cache releases the cached image.
                Bitmap bitmap = Bitmap.createBitmap(chartContainer.getDrawingCache());
                chartContainer.setDrawingCacheEnabled(false);

                File imageFile = new File(mPath);
                // Creates the screenshot folders the first time they are needed.
                imageFile.getParentFile().mkdirs();

                FileOutputStream outputStream = new FileOutputStream(imageFile);
                // 100 is the highest JPEG quality setting.
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                Log.d(LiveChartFragment.class.toString(),"Screenshot taken.");

                Intent galleryIntent = new Intent();
                galleryIntent.setAction(Intent.ACTION_VIEW);
                // The file URI directs the viewing activity to the saved image.
                Uri uri = Uri.fromFile(imageFile);
                galleryIntent.setDataAndType(uri, "image/*");
                PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, galleryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification.Builder mBuilder =
                        new Notification.Builder(getActivity())
                                .setContentTitle("Screenshot")
                                .setContentText("Screenshot saved in "+mPath)
                                .setSmallIcon(android.R.drawable.ic_dialog_info)
                                .setAutoCancel(true)
                                .setContentIntent(pendingIntent);
                NotificationManager mNotificationManager =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 1 makes each new screenshot notification replace the previous one.
                mNotificationManager.notify(1, mBuilder.build());

            } catch (Exception e) {
                // Any failure, for example while writing the file, is only printed, and no
                // notification is shown.
                e.printStackTrace();
            }
        }
    }
}
