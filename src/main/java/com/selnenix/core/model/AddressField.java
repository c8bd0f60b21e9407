/*
 * Holds one labelled value of an address as three plain mutable strings, with no checks, so any of
 * them may be null or empty.
 */
package com.selnenix.core.model;

/**
 * One named field of an Address: field name, display label and value.
 */
public class AddressField {

    private String fieldName;
    private String label;
    private String fieldValue;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }
}
