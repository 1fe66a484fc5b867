/*
 * Holds one currency's name, its fixed system rate and three market rates (mid, buy, sell), plus a
 * map of coin objects keyed by coin name. Rates stay unset until their setters are called, except
 * in debug mode.
 */
package com.dalrotec.match.util;

import java.util.HashMap;

public class CurrencyObj {

    private String name;
    private HashMap<String, BaseCoinObj> coins;
    private double systemFixedRate;
    private double exchangeRate;
    private double buyExchangeRate;
    private double sellExchangeRate;
    private Object lock = new Object();

    public CurrencyObj(String name, double systemFixedRate) {
        this.coins = new HashMap<>();
        this.name = name;
        // -1 marks the mid rate as not yet set, while buy and sell start at 0.0.
        this.exchangeRate = -1;
        this.systemFixedRate = systemFixedRate;
        // Only the exact JVM property value "true" applies; a fixed rate of 1.5 then gives 1.5 for
        // mid, buy and sell.
        String d = System.getProperty("debug");
        if (d != null && d.equals("true")) {
            this.exchangeRate = systemFixedRate;
            this.buyExchangeRate = systemFixedRate;
            this.sellExchangeRate = systemFixedRate;
        }
    }

    public String getName() {
        return name;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getSystemFixedRate() {
        return systemFixedRate;
    }

    public BaseCoinObj getCoin(String coin) {
        return coins.get(coin);
    }

    /**
     * Returns the live map, so callers' changes alter this object's coins.
     */
    public HashMap<String, BaseCoinObj> getCoins() {
        return coins;
    }

    public void registerCoin(BaseCoinObj coinObj) {
        synchronized (lock) {
            // A second coin with the same name replaces the first.
            coins.put(coinObj.getName(), coinObj);
        }
    }

    public double getBuyExchangeRate() {
        return buyExchangeRate;
    }

    public void setBuyExchangeRate(double buyExchangeRate) {
        this.buyExchangeRate = buyExchangeRate;
    }

    public double getSellExchangeRate() {
        return sellExchangeRate;
    }

    public void setSellExchangeRate(double sellExchangeRate) {
        this.sellExchangeRate = sellExchangeRate;
    }
}
