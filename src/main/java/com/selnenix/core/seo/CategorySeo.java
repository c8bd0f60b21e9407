/*
 * Persistable entity tying search settings to one category through categoryId; equality uses only
 * the entity's own id.
 */
package com.selnenix.core.seo;

import com.selnenix.core.model.Persistable;

/**
 * Search engine settings of a category, looked up by the category id.
 */
public class CategorySeo extends Persistable {

    /**
     * An Integer, so a record without a category holds null, not 0.
     */
    private Integer categoryId;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public boolean equals(Object other) {
        // True only when other is a CategorySeo with the same non-null id; categoryId plays no
        // part.
        return other instanceof CategorySeo && getId() != null && getId().equals(((CategorySeo) other).getId());
    }

    @Override
    public int hashCode() {
        // With an id, the class hash plus the id hash; without one, the inherited hash.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
