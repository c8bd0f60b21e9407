/*
 * Links an option to an option group by their ids, with a group key and active and archive flags
 * of its own, kept apart from the flags on Option and OptionGroup. Equality follows the persisted
 * id.
 */
package com.selnenix.core.model;

import com.wordnik.swagger.annotations.ApiModelProperty;

public class OptionOptionGroup extends Persistable {

    /**
     * Stored as given; nothing here derives it from the two ids.
     */
    private String groupKey;
    private Integer optionId;
    private Integer optionGroupId;
    private boolean active;
    private boolean archive;

    @ApiModelProperty(value = "group key value")
    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey( String groupKey ) {
        this.groupKey = groupKey;
    }

    @ApiModelProperty(value = "option id")
    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId( Integer optionId ) {
        this.optionId = optionId;
    }

    @ApiModelProperty(value = "option group id")
    public Integer getOptionGroupId() {
        return optionGroupId;
    }

    public void setOptionGroupId(Integer optionGroupId) {
        this.optionGroupId = optionGroupId;
    }
    
    @ApiModelProperty(value = "is option group is active? provide true or false")
    public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

    @ApiModelProperty(value = "is option group deleted? provide true or false")
	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

    /**
     * Two links are equal only by a matching non-null id, not by the pair of ids they connect.
     */
    @Override
    public boolean equals( Object other ) {
        return other instanceof OptionOptionGroup && getId() != null && getId().equals( ((OptionOptionGroup) other).getId() );
    }

    @Override
    public int hashCode() {
        return ( getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode() );
    }


}
