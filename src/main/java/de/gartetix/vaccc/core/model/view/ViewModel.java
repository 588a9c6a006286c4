package de.gartetix.vaccc.core.model.view;

/**
 * Package private, so only view models in this package can extend it.
 */
class ViewModel {

    /**
     * Constructor for the viewModel
     */
    public ViewModel() {

    }
}
