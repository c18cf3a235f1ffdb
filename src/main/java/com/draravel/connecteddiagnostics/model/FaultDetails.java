/*
 * Holds one fault record as Gson reads it from the service's JSON and as the database code stores
 * it. A record has the fault code with its SPN and FMI, an active flag, a description, when and
 * how often the fault occurred, and up to four numbered root-cause and likelihood pairs. Every
 * field is a String, so Gson copies the JSON text without parsing it, and any key absent from the
 * JSON leaves its field null rather than empty. The class inherits from ProductLifecycle and adds
 * only plain getters and setters, which do no checks.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

/**
 * One fault: code, SPN, FMI, active flag, description, occurrence time and count, with up to four
 * suggested root causes and their likelihoods. All values are kept as strings.
 */
public class FaultDetails extends ProductLifecycle {

    /**
     * Each SerializedName value equals its field name, so a Java field can be renamed without
     * changing the JSON key it reads, as long as its annotation stays.
     */
    @SerializedName("occurrenceDateTime")
    private String occurrenceDateTime;
    @SerializedName("spn")
    private String spn;
    @SerializedName("fmi")
    private String fmi;
    /**
     * The active flag is text too, so callers compare it as a string rather than reading a
     * boolean.
     */
    @SerializedName("active")
    private String active;
    @SerializedName("faultCode")
    private String faultCode;
    @SerializedName("faultCodeDescription")
    private String faultCodeDescription;
    /**
     * Root cause and likelihood are paired by their number: faultLikelihood1 goes with
     * faultRootCause1, and so on up to 4, and any pair may be null.
     */
    @SerializedName("faultRootCause1")
    private String faultRootCause1;
    @SerializedName("faultLikelihood1")
    private String faultLikelihood1;
    @SerializedName("faultRootCause2")
    private String faultRootCause2;
    @SerializedName("faultLikelihood2")
    private String faultLikelihood2;
    @SerializedName("faultRootCause3")
    private String faultRootCause3;
    @SerializedName("faultLikelihood3")
    private String faultLikelihood3;
    @SerializedName("faultRootCause4")
    private String faultRootCause4;
    @SerializedName("faultLikelihood4")
    private String faultLikelihood4;
    /**
     * The count is text as well; nothing checks that it is a number when it is set or read.
     */
    @SerializedName("faultOccurrenceCount")
    private String faultOccurrenceCount;

    public String getOccurrenceDateTime() {
        return occurrenceDateTime;
    }

    public void setOccurrenceDateTime(String occurrenceDateTime) {
        this.occurrenceDateTime = occurrenceDateTime;
    }

    public String getSpn() {
        return spn;
    }

    public void setSpn(String spn) {
        this.spn = spn;
    }

    public String getFmi() {
        return fmi;
    }

    public void setFmi(String fmi) {
        this.fmi = fmi;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public void setFaultCode(String faultCode) {
        this.faultCode = faultCode;
    }

    public String getFaultCodeDescription() {
        return faultCodeDescription;
    }

    public void setFaultCodeDescription(String faultCodeDescription) {
        this.faultCodeDescription = faultCodeDescription;
    }

    public String getFaultRootCause1() {
        return faultRootCause1;
    }

    public void setFaultRootCause1(String faultRootCause1) {
        this.faultRootCause1 = faultRootCause1;
    }

    public String getFaultLikelihood1() {
        return faultLikelihood1;
    }

    public void setFaultLikelihood1(String faultLikelihood1) {
        this.faultLikelihood1 = faultLikelihood1;
    }

    public String getFaultRootCause2() {
        return faultRootCause2;
    }

    public void setFaultRootCause2(String faultRootCause2) {
        this.faultRootCause2 = faultRootCause2;
    }

    public String getFaultLikelihood2() {
        return faultLikelihood2;
    }

    public void setFaultLikelihood2(String faultLikelihood2) {
        this.faultLikelihood2 = faultLikelihood2;
    }

    public String getFaultRootCause3() {
        return faultRootCause3;
    }

    public void setFaultRootCause3(String faultRootCause3) {
        this.faultRootCause3 = faultRootCause3;
    }

    public String getFaultLikelihood3() {
        return faultLikelihood3;
    }

    public void setFaultLikelihood3(String faultLikelihood3) {
        this.faultLikelihood3 = faultLikelihood3;
    }

    public String getFaultRootCause4() {
        return faultRootCause4;
    }

    public void setFaultRootCause4(String faultRootCause4) {
        this.faultRootCause4 = faultRootCause4;
    }

    public String getFaultLikelihood4() {
        return faultLikelihood4;
    }

    public void setFaultLikelihood4(String faultLikelihood4) {
        this.faultLikelihood4 = faultLikelihood4;
    }

    public String getFaultOccurrenceCount() {
        return faultOccurrenceCount;
    }

    public void setFaultOccurrenceCount(String faultOccurrenceCount) {
        this.faultOccurrenceCount = faultOccurrenceCount;
    }
}
