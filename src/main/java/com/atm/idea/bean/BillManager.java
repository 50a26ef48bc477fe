/*
 * Holds the idea coin and cash totals together with their input and output amounts as plain
 * values. totalIdeaCoin is an int, while the other five amounts are doubles.
 */
package com.atm.idea.bean;

public class BillManager {
	/**
	 * The only integer amount; the setter takes an int, while the other setters take Double.
	 */
	private int totalIdeaCoin;
	private double ideaCoinOfInput;
	private double ideaCoinOfOutput;
	private double totalCash;
	private double cashOfInput;
	private double cashOfOutput;

	public int getTotalIdeaCoin() {
		return totalIdeaCoin;
	}

	public void setTotalIdeaCoin(int totalIdeaCoin) {
		this.totalIdeaCoin = totalIdeaCoin;
	}

	public double getIdeaCoinOfInput() {
		return ideaCoinOfInput;
	}

	/**
	 * The setter takes a boxed Double and unboxes it into the primitive field, so passing null
	 * throws NullPointerException; the same holds for the other Double setters.
	 */
	public void setIdeaCoinOfInput(Double ideaCoinOfInput) {
		this.ideaCoinOfInput = ideaCoinOfInput;
	}

	public double getTotalCash() {
		return totalCash;
	}

	public void setTotalCash(Double totalCash) {
		this.totalCash = totalCash;
	}

	public double getCashOfInput() {
		return cashOfInput;
	}

	public void setCashOfInput(Double cashOfInput) {
		this.cashOfInput = cashOfInput;
	}

	public double getCashOfOutput() {
		return cashOfOutput;
	}

	public void setCashOfOutput(Double cashOfOutput) {
		this.cashOfOutput = cashOfOutput;
	}

	public double getIdeaCoinOfOutput() {
		return ideaCoinOfOutput;
	}

	public void setIdeaCoinOfOutput(Double ideaCoinOfOutput) {
		this.ideaCoinOfOutput = ideaCoinOfOutput;
	}

	@Override
	public String toString() {
		return "AccountManager [totalIdeaCoin=" + totalIdeaCoin
				+ ", ideaCoinOfInput=" + ideaCoinOfInput + ", ideaCoinOutInput="
				+ ideaCoinOfOutput + ",totalCash=" + totalCash
				+ ", cashOfInput=" + cashOfInput + ",cashOfOutput=" + cashOfOutput + "]";
	}

}
