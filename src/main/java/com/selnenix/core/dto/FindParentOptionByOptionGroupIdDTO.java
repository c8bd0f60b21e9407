/*
 * Holds an option group id and two flags that apply to the parent option that is found, not to the
 * group; all fields are boxed and read null until set.
 */
package com.selnenix.core.dto;

/**
 * Body of the lookup of the parent option of an option group, limited to parent options with the
 * given active and archive flags. The property name optioGroupId is the one the callers set.
 */
public class FindParentOptionByOptionGroupIdDTO {

    /**
     * The accessors are getOptioGroupId and setOptioGroupId, so JavaBeans tools see the property
     * as optioGroupId; renaming only the field keeps that name, while renaming the methods changes
     * it.
     */
    private Integer optioGroupId;
    private Boolean parentOptionActive;
    private Boolean parentOptionArchive;

    public Integer getOptioGroupId() {
        return optioGroupId;
    }

    public void setOptioGroupId(Integer optioGroupId) {
        this.optioGroupId = optioGroupId;
    }

    public Boolean getParentOptionActive() {
        return parentOptionActive;
    }

    public void setParentOptionActive(Boolean parentOptionActive) {
        this.parentOptionActive = parentOptionActive;
    }

    public Boolean getParentOptionArchive() {
        return parentOptionArchive;
    }

    public void setParentOptionArchive(Boolean parentOptionArchive) {
        this.parentOptionArchive = parentOptionArchive;
    }
}
