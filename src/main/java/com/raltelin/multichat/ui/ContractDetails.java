/*
 * Holds three string values through setters. The class has no getters, so the values can be read
 * only from inside it.
 */
package com.raltelin.multichat.ui;

public class ContractDetails {

	  private String firstValue;
	  private String secondValue;
	  private String thirdValue;


	  public void setFirstValue(final String firstValue) {
	    this.firstValue = firstValue;
	  }

	  public void setSecondValue(final String secondValue) {
	    this.secondValue = secondValue;
	  }

	  public void setThirdValue(final String thirdValue) {
	    this.thirdValue = thirdValue;
	  }
	}
