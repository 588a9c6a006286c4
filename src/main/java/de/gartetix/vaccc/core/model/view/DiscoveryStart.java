package de.gartetix.vaccc.core.model.view;

/**
 * Implemented by whoever can start the search for new devices.
 */
public interface DiscoveryStart {

    /**
     * Start the discovery process of new devices
     */
    public void discoveryStart();
}
