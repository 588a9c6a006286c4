package de.gartetix.vaccc.core.model.domain;

/**
 * Card in a Bentobox. Its position is final, while name and software version stay null until they
 * are set.
 */
public class BentoBoxCard {

    private String cardName;
    private String cardSoftwareVersion;
    private final int cardPosition;

    /**
     * The position cannot change later, so a card must be created for the slot it occupies.
     */
    public BentoBoxCard(final int cardPosition) {
        this.cardPosition = cardPosition;
    }

    /**
     * @return the cardPosition
     */
    public int getCardPosition() {
        return cardPosition;
    }

    /**
     * @return the cardName
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * @return the cardSoftwareVersion
     */
    public String getCardSoftwareVersion() {
        return cardSoftwareVersion;
    }

    /**
     * @param value
     *            the cardName to set
     */
    public void setCardName(final String value) {
        cardName = value;
    }

    /**
     * @param value
     *            the cardSoftwareVersion to set
     */
    public void setCardSoftwareVersion(final String value) {
        cardSoftwareVersion = value;
    }
}
