package de.gartetix.vaccc.core.model.domain;

/**
 * Low and high threshold of one setpoint, in mbar.
 */
public class Setpoint {

    private float low;
    private float high;

    public Setpoint(float low, float high) {
        this.low = low;
        this.high = high;
    }
}
