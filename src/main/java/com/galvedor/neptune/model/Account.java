/*
 * Plain holder that Gson fills from the account answer of RestApiWrapper.getAccount; it offers
 * getters only.
 */
package com.galvedor.neptune.model;

/**
 * The agent's account as the server answers it.
 */
public class Account {

    private String name;
    private String countryName;
    /**
     * Boxed, so a missing balance stays null instead of reading as 0; callers must check for null
     * before unboxing.
     */
    private Double balance;
    private String currencySign;
    private boolean isNotTaggedToCommunity;
    private boolean paymentInfoUpdateRequired;

    public String getName() {
        return name;
    }

    public String getCountryName() {
        return countryName;
    }

    public Double getBalance() {
        return balance;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public boolean getIsNotTaggedToCommunity() {
        return isNotTaggedToCommunity;
    }

    public boolean isPaymentInfoUpdateRequired() {
        return paymentInfoUpdateRequired;
    }
}
