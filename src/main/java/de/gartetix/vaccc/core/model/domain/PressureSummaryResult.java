/*
 * Bundles the pressures of three channels with four rapport codes, one for the box itself and one
 * per channel. The constructor turns NaN pressures into 0.0f and numbers each channel as
 * summaryType * 3 plus its slot. The getters pick a field by reply number and return zero for any
 * number they do not know.
 */
package de.gartetix.vaccc.core.model.domain;

public class PressureSummaryResult {

	/**
	 * Reply numbers: 0 addresses only the box rapport, and 1 to 3 address channels A to C.
	 */
	private final int RESULT_BENTOBOX = 0;
	private final int RESULT_A = 1;
	private final int RESULT_B = 2;
	private final int RESULT_C = 3;

	private PressureValue a;
	private PressureValue b;
	private PressureValue c;

	private int rapportBentobox;
	private int rapportA;
	private int rapportB;
	private int rapportC;

	public PressureSummaryResult (final int summaryType, final float pChannelA,
			final float pChannelB, final float pChannelC,
			final int rapportChannelA, final int rapportChannelB,
			final int rapportChannelC, final int rapportBentobox) {
		// For example, summaryType 2 gives channel numbers 7, 8 and 9 for A, B and C. A NaN
		// pressure is stored as 0.0f, so it reads the same as a real zero.
		if (!Float.isNaN (pChannelA))
			a = new PressureValue (pChannelA, summaryType * 3 + RESULT_A);
		else
			a = new PressureValue (0.0f, summaryType * 3 + RESULT_A);
		if (!Float.isNaN (pChannelB))
			b = new PressureValue (pChannelB, summaryType * 3 + RESULT_B);
		else
			b = new PressureValue (0.0f, summaryType * 3 + RESULT_B);
		if (!Float.isNaN (pChannelC))
			c = new PressureValue (pChannelC, summaryType * 3 + RESULT_C);
		else
			c = new PressureValue (0.0f, summaryType * 3 + RESULT_C);

		rapportA = rapportChannelA;
		rapportB = rapportChannelB;
		rapportC = rapportChannelC;
		this.rapportBentobox = rapportBentobox;
	}

	public int getNumberOfChannelReplies () {
		// The constructor always creates a, b and c, so any constructed instance returns 3.
		return (c != null) ? 3 : (b != null) ? 2 : (a != null) ? 1 : 0;
	}

	public int getChannel (final int replyNumber) {
		return replyNumber == RESULT_A ? a.getChannel () : replyNumber == RESULT_B ? b
				.getChannel () : replyNumber == RESULT_C ? c.getChannel () : 0;
	}

	public float getPressure (final int replyNumber) {
		return replyNumber == RESULT_A ? a.getPressure () : replyNumber == RESULT_B ? b
				.getPressure () : replyNumber == RESULT_C ? c.getPressure () : 0.0f;
	}

	public int getRapport (final int replyNumber) {
		// Only this getter accepts 0. getChannel and getPressure return zero for 0 and for any
		// value outside 1 to 3.
		return replyNumber == RESULT_BENTOBOX ? rapportBentobox : replyNumber == RESULT_A ? rapportA
				: replyNumber == RESULT_B ? rapportB : replyNumber == RESULT_C ? rapportC
						: 0;
	}
}
