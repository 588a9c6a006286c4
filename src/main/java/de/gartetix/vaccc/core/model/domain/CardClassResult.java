/*
 * Immutable pair of a card class and a card number, set once in the constructor and exposed only
 * through getters.
 */
package de.gartetix.vaccc.core.model.domain;

public class CardClassResult {
	private int cardClass;
	private int cardNr;

	public CardClassResult(int cardClass, int cardNr){
		this.cardClass = cardClass;
		this.cardNr = cardNr;
	}

	/**
	 * @return the cardClass
	 */
	public int getCardClass() {
		return cardClass;
	}

	/**
	 * @return the cardNr
	 */
	public int getCardNr() {
		return cardNr;
	}
}
