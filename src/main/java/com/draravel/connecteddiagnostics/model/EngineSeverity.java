/*
 * Gson model for an engine's most severe fault: the fleet manager instruction, priority, shutdown
 * description, shutdown and derate flags, and three derate text slots. All values are strings
 * taken as sent.
 */
package com.draravel.connecteddiagnostics.model;

import com.google.gson.annotations.SerializedName;

public class EngineSeverity extends ProductLifecycle {

    @SerializedName("severeInstrnToFleetManager")
    private String severeInstrnToFleetManager;
    @SerializedName("severePriority")
    private String severePriority;
    @SerializedName("severeShutDownDescription")
    private String severeShutDownDescription;
    /**
     * The JSON key is "shutDownFlag" with a capital D, unlike the "shutdownFlag" key that Engine
     * and Equipment use, so the payload must match this exact case.
     */
    @SerializedName("shutDownFlag")
    private String shutDownFlag;
    @SerializedName("derateFlag")
    private String derateFlag;
    /**
     * The three derate slots are separate fields, not a list, so each one is read on its own and
     * may be null independently.
     */
    @SerializedName("severeDerate1")
    private String severeDerate1;
    @SerializedName("severeDerate2")
    private String severeDerate2;
    @SerializedName("severeDerate3")
    private String severeDerate3;

    public String getSevereInstrnToFleetManager() {
        return severeInstrnToFleetManager;
    }

    public void setSevereInstrnToFleetManager(String severeInstrnToFleetManager) {
        this.severeInstrnToFleetManager = severeInstrnToFleetManager;
    }


    public String getSevereShutDownDescription() {
        return severeShutDownDescription;
    }

    public void setSeverePriority(String severePriority) {
        this.severePriority = severePriority;
    }

    public void setSevereShutDownDescription(String severeShutDownDescription) {
        this.severeShutDownDescription = severeShutDownDescription;
    }

    public String getShutDownFlag() {
        return shutDownFlag;
    }

    public void setShutDownFlag(String shutDownFlag) {
        this.shutDownFlag = shutDownFlag;
    }

    public String getDerateFlag() {
        return derateFlag;
    }

    public void setDerateFlag(String derateFlag) {
        this.derateFlag = derateFlag;
    }

    public void setSevereDerate1(String severeDerate1) {
        this.severeDerate1 = severeDerate1;
    }

    public String getSevereDerate1() {
        return severeDerate1;
    }

    public String getSevereDerate2() {
        return severeDerate2;
    }

    public String getSevereDerate3() {
        return severeDerate3;
    }


}
