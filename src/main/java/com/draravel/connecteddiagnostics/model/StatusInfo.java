package com.draravel.connecteddiagnostics.model;

/**
 * Holds a text, code, label and enabled value for one status, all set through setters. enabled is
 * a boxed Boolean, so null can stand for "not set", which is different from false.
 */
public class StatusInfo extends ProductLifecycle {

    private String text;
    private String code;
    private String label;
    private Boolean enabled;

    public String getText() {
        return text;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
