/*
 * Same three-field shape as the option lookup body, as a separate type for option groups; the
 * fields are boxed, start as null and are stored without any check.
 */
package com.selnenix.core.dto;

/**
 * Body of the option group lookup by id, limited to the given active and archive flags.
 */
public class FindOptionGroupByIdDTO {

    private Integer id;
    private Boolean active;
    private Boolean archive;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getArchive() {
        return archive;
    }

    public void setArchive(Boolean archive) {
        this.archive = archive;
    }
}
