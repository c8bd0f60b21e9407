/*
 * Links one product to one option group by holding both ids, with no object references, so each
 * side needs its own lookup. As a Persistable the link row has its own id, and equals and hashCode
 * use only that id. Two links joining the same product and group but carrying different ids are
 * therefore not equal.
 */
package com.selnenix.core.model;

/**
 * Link between a product and an option group, the product-side twin of OptionOptionGroup.
 */
public class ProductOptionGroup extends Persistable {

    private Integer productId;
    private Integer optionGroupId;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public Integer getOptionGroupId() {
        return optionGroupId;
    }

    public void setOptionGroupId(Integer optionGroupId) {
        this.optionGroupId = optionGroupId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProductOptionGroup && getId() != null && getId().equals(((ProductOptionGroup) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
