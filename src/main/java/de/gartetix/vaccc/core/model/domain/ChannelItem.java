package de.gartetix.vaccc.core.model.domain;

import android.graphics.Color;

import de.greenrobot.event.EventBus;
import de.gartetix.vaccc.common.generic.GenericSorter;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.event.Events;
import de.gartetix.vaccc.core.model.view.ValueTimePoint;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base channel. displayInChart starts true, chartStrokeColor starts black, and the other flags
 * start false.
 */
public class ChannelItem implements GenericSorter.ISortable {
    private int channelIndex;

    private float value;
    private String title;

    private boolean isVisible;
    private boolean displayInChart = true;
    private boolean enableStatus;

    private int cardIndex;

    private int chartStrokeColor = Color.BLACK;

    private String alias;

    private IDevice owner;

    /**
     * Rolling history of at most 60 points, with the oldest point first.
     */
    private Queue<ValueTimePoint> lastMinute = new LinkedList<ValueTimePoint>();

    public ChannelItem(float value, int channelIndex) {
        this(value, channelIndex, null);
    }

    public ChannelItem(float value, int channelIndex, String title) {
        setValue(value);
        setChannelIndex(channelIndex);
        setTitle(title);
        // Starts the alias as "" rather than null, so getAlias returns "" until it is set.
        setAlias("");
    }

    /**
     * @return the value
     */
    public float getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the isVisible
     */
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * @param _isVisible the isVisible to set
     */
    public void setVisible(boolean _isVisible) {
        isVisible = _isVisible;
    }

    public void setEnableStatus(boolean enableStatus) {
        this.enableStatus = enableStatus;
    }

    /**
     * @return index of channel
     */
    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * @param channelIndex
     *            set index of channel
     */
    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    /**
     * @return the owner
     */
    public IDevice getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(IDevice owner) {
        this.owner = owner;
    }

    public boolean isEnableStatus() {
        return enableStatus;
    }

    /**
     *
     * @return index of channel card
     */
    public int getCardIndex() {
        return cardIndex;
    }

    /**
     * @param cardIndex
     *            set index of card this channel belongs to
     */
    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public int compareTo() {
        return channelIndex;
    }

    /**
     * Appends the current value (or NaN when pressure is not requested) to a
     * queue holding at most 60 entries and notifies the chart.
     */
    public void valueTimeQueue()
    {
        // Drops the oldest point before adding a new one, so the size never exceeds 60.
        if(lastMinute.size() >= 60) {
            lastMinute.remove();
        }
        float pressure;
        // A NaN point still takes a slot, so the queue keeps one entry per call even while
        // pressure is not requested.
        if(GartetixApp.getInstance().getTaskManager().isRequestPressure()){
            pressure = getValue();
        } else {
            pressure = Float.NaN;
        }
        lastMinute.add(new ValueTimePoint(pressure));
        // Posts a chart update on every call, including calls that add NaN.
        EventBus.getDefault().post(new Events.UpdateChartEvent());
    }

    /**
     * Returns the live queue, so callers see later additions and removals.
     */
    public Queue<ValueTimePoint> getLastMinutesValues() {
        return lastMinute;
    }

    public boolean isDisplayInChart() {
        return displayInChart;
    }

    public void setDisplayInChart(boolean displayInChart) {
        this.displayInChart = displayInChart;
    }

    public int getChartStrokeColor() {
        return chartStrokeColor;
    }

    public void setChartStrokeColor(int chartStrokeColor) {
        this.chartStrokeColor = chartStrokeColor;
    }
}
