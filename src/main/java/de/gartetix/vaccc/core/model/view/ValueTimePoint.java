package de.gartetix.vaccc.core.model.view;

import java.util.Calendar;

/**
 * This class is used to store a time value abolute point.
 */
public class ValueTimePoint {

    /*
     * Time value
     */
    private Calendar time;

    /*
     *  Real value
     */
    private float value;

    /**
     * Stamps the value with the current time in the default time zone.
     */
    public ValueTimePoint(float val) {
        this(Calendar.getInstance(), val);
    }

    public ValueTimePoint(Calendar time, float val) {
        setTime(time);
        setValue(val);
    }

    public Calendar getTime() {
        return time;
    }

    /**
     * Keeps the Calendar by reference. Changing it later also moves this point.
     */
    public void setTime(Calendar time) {
        this.time = time;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
