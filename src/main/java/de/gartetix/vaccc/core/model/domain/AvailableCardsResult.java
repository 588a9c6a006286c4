/*
 * Immutable holder of three flags, one per card slot A, B and C. They are set once in the
 * constructor and read through getters, and no setters exist.
 */
package de.gartetix.vaccc.core.model.domain;

public class AvailableCardsResult {
	private boolean cardInSlotA;
	private boolean cardInSlotB;
	private boolean cardInSlotC;

	public AvailableCardsResult(boolean cardInSlotA, boolean cardInSlotB, boolean cardInSlotC){
		this.cardInSlotA = cardInSlotA;
		this.cardInSlotB = cardInSlotB;
		this.cardInSlotC = cardInSlotC;
	}

	/**
	 * @return the cardInSlotA
	 */
	public boolean isCardInSlotA() {
		return cardInSlotA;
	}

	/**
	 * @return the cardInSlotB
	 */
	public boolean isCardInSlotB() {
		return cardInSlotB;
	}

	/**
	 * @return the cardInSlotC
	 */
	public boolean isCardInSlotC() {
		return cardInSlotC;
	}
}
