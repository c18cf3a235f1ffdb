package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one country's support contacts. It holds the country code and name plus two phone
 * channels, toll-free and direct dial. Each channel has display text, a phone word and a phone
 * number, all as strings. Every field has both a getter and a setter, so values parsed by Gson can
 * be overwritten afterwards.
 */
public class SupportCountry extends ProductLifecycle {

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("countryName")
    private String countryName;


    /**
     * The toll-free display text, phone word and number are three independent fields, and any of
     * them can be null on its own.
     */
    @SerializedName("tollFreeDispTxt")
    private String tollFreeDispTxt;

    @SerializedName("tollFreePhoneWord")
    private String tollFreePhoneWord;

    @SerializedName("tollFreePhoneNumber")
    private String tollFreePhoneNumber;


    /**
     * The direct dial channel mirrors the toll-free fields, with its own display text, phone word
     * and number.
     */
    @SerializedName("directDialDispTxt")
    private String directDialDispTxt;

    @SerializedName("directDialPhoneWord")
    private String directDialPhoneWord;

    @SerializedName("directDialPhoneNumber")
    private String directDialPhoneNumber;


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getTollFreeDispTxt() {
        return tollFreeDispTxt;
    }

    public void setTollFreeDispTxt(String tollFreeDispTxt) {
        this.tollFreeDispTxt = tollFreeDispTxt;
    }

    public String getTollFreePhoneWord() {
        return tollFreePhoneWord;
    }

    public void setTollFreePhoneWord(String tollFreePhoneWord) {
        this.tollFreePhoneWord = tollFreePhoneWord;
    }

    public void setTollFreePhoneNumber(String tollFreePhoneNumber) {
        this.tollFreePhoneNumber = tollFreePhoneNumber;
    }

    public void setDirectDialDispTxt(String directDialDispTxt) {
        this.directDialDispTxt = directDialDispTxt;
    }

    public void setDirectDialPhoneWord(String directDialPhoneWord) {
        this.directDialPhoneWord = directDialPhoneWord;
    }

    public void setDirectDialPhoneNumber(String directDialPhoneNumber) {
        this.directDialPhoneNumber = directDialPhoneNumber;
    }

    public String getTollFreePhoneNumber() {
        return tollFreePhoneNumber;
    }

    public String getDirectDialDispTxt() {
        return directDialDispTxt;
    }

    public String getDirectDialPhoneWord() {
        return directDialPhoneWord;
    }

    public String getDirectDialPhoneNumber() {
        return directDialPhoneNumber;
    }
}
