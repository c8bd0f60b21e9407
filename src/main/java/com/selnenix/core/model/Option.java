/*
 * Describes one selectable option with a price, several name fields, active and archive flags and
 * its links to option groups. Accessors store and return values unchanged, and equality and
 * hashing follow the persisted id.
 */
package com.selnenix.core.model;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Collection;

public class Option extends Persistable {

    /**
     * name1 to name3 are extra name fields stored beside name; nothing here chooses between them.
     */
    private String name;
    private String name1;
    private String name2;
    private String name3;
    /**
     * Exact BigDecimal price, null until set; no sign or scale is checked.
     */
    private BigDecimal price;
    private boolean active;
    private boolean archive;
    /**
     * A stored flag, not computed from optionGroups, so the two can disagree unless callers set
     * both.
     */
    private boolean hasOptionGroups;
    /**
     * Refers to one group by id, while optionGroups holds loaded group objects; either can be set
     * without the other.
     */
    private Integer optionGroupId;

    private Collection<OptionGroup> optionGroups;


    @ApiModelProperty(value = "name")
    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }
    
    @ApiModelProperty(value = "name 1")
    public String getName1() {
        return name1;
    }

    public void setName1( String name1 ) {
        this.name1 = name1;
    }
    
    @ApiModelProperty(value = "name 2")
    public String getName2() {
        return name2;
    }

    public void setName2( String name2 ) {
        this.name2 = name2;
    }
    
    @ApiModelProperty(value = "name 3")
    public String getName3() {
        return name3;
    }

    public void setName3( String name3 ) {
        this.name3 = name3;
    }

    @ApiModelProperty(value = "price of option")
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice( BigDecimal price ) {
        this.price = price;
    }
    
    /**
     * The boolean flags use get-prefixed accessors, which Jackson still maps to active and
     * archive.
     */
    @ApiModelProperty(value = "is option active? Provide true or false")
    public boolean getActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
    
    @ApiModelProperty(value = "is option deleted? provide true or false")
	public boolean getArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

    public boolean getHasOptionGroups() {
		return hasOptionGroups;
	}

	public void setHasOptionGroups(boolean hasOptionGroups) {
		this.hasOptionGroups = hasOptionGroups;
	}

    @ApiModelProperty(value = "option group id value")
    public Integer getOptionGroupId() {
        return optionGroupId;
    }

    public void setOptionGroupId( Integer optionGroupId ) {
        this.optionGroupId = optionGroupId;
    }

    @ApiModelProperty(value = "option groups")
    public Collection<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups( Collection<OptionGroup> optionGroups ) {
        this.optionGroups = optionGroups;
    }

    /**
     * Equal only to another Option with the same non-null id; names and price play no part.
     */
    @Override
    public boolean equals( Object other ) {
        return other instanceof Option && getId() != null && getId().equals( ((Option) other).getId() );
    }

    @Override
    public int hashCode() {
        return ( getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode() );
    }


}
