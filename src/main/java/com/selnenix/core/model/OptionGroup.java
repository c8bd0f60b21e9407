/*
 * Describes a group of options with its names, an identifier name, choice limits, flags and the id
 * of its menu. It holds its options directly, plus the link records tying it to a product or to an
 * option, while Option in turn holds groups, so groups and options can nest inside each other.
 * Accessors store values unchanged, and equality follows the persisted id.
 */
package com.selnenix.core.model;

import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.Collection;

public class OptionGroup extends Persistable {

    private String name;
    private String name1;
    private String name2;
    private String name3;
    /**
     * A string kept apart from the display names; nothing here keeps it unique.
     */
    private String identifierName;
    /**
     * A stored flag only; this class does not read it.
     */
    private boolean listQuantity;
    /**
     * Plain ints that default to 0, with no check that min is at most max or that either is
     * non-negative, so any choice limit must be enforced by callers.
     */
    private int minChoice;
    private int maxChoice;
    private boolean active;
    private boolean archive;
    private Integer menuId;

    private Collection<Option> options;

    /**
     * Link records to a product and to an option; either may be null, and both are set
     * independently of options.
     */
    private ProductOptionGroup productOptionGroup;
    private OptionOptionGroup optionOptionGroup;
    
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

    @ApiModelProperty(value = "option group identifier")
    public String getIdentifierName() {
        return identifierName;
    }

    public void setIdentifierName( String identifierName ) {
        this.identifierName = identifierName;
    }

    @ApiModelProperty(value = "list quantity")
    public boolean getListQuantity() {
        return listQuantity;
    }

    public void setListQuantity( boolean listQuantity ) {
        this.listQuantity = listQuantity;
    }

    @ApiModelProperty(value = "minimum choice")
    public int getMinChoice() {
        return minChoice;
    }

    public void setMinChoice( int minChoice ) {
        this.minChoice = minChoice;
    }

    @ApiModelProperty(value = "maximum choice")
    public int getMaxChoice() {
        return maxChoice;
    }

    public void setMaxChoice( int maxChoice ) {
        this.maxChoice = maxChoice;
    }

    @ApiModelProperty(value = "options")
    public Collection<Option> getOptions() {
        return options;
    }

    public void setOptions( Collection<Option> options ) {
        this.options = options;
    }

    @ApiModelProperty(value = "is option group active? provide true or false")
    public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

    @ApiModelProperty(value = "is option group deleted?  provide true or false")
	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

    @ApiModelProperty(value = "menu id to which option group belongs to")
	public Integer getMenuId() {
		return menuId;
	}

	public void setMenuId(Integer menuId) {
		this.menuId = menuId;
	}

    @ApiModelProperty(value = "product option group")
	public ProductOptionGroup getProductOptionGroup() {
		return productOptionGroup;
	}

	public void setProductOptionGroup(ProductOptionGroup productOptionGroup) {
		this.productOptionGroup = productOptionGroup;
	}

    @ApiModelProperty(value = "option option group")
	public OptionOptionGroup getOptionOptionGroup() {
		return optionOptionGroup;
	}

	public void setOptionOptionGroup(OptionOptionGroup optionOptionGroup) {
		this.optionOptionGroup = optionOptionGroup;
	}

    /**
     * Equal only when this group has a non-null id matching the other's; hashCode mixes class and
     * id in the same way.
     */
    @Override
    public boolean equals( Object other ) {
        return other instanceof OptionGroup && getId() != null && getId().equals( ((OptionGroup) other).getId() );
    }

    @Override
    public int hashCode() {
        return ( getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode() );
    }


}
