/*
 * Holds a menu category's localized text, link and the products it contains, all as mutable fields
 * without checks. Identity comes only from the Persistable id, so two categories with the same id
 * are equal even when their products differ.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * A category of a menu with names and descriptions in up to three languages, holding its
 * products.
 */
public class Category extends Persistable {

    /**
     * Unnumbered name and description sit beside the numbered ones; description has no 1
     * counterpart, only 2 and 3.
     */
    private String name;
    private String name1;
    private String name2;
    private String name3;
    private String description;
    private String description2;
    private String description3;
    private String categoryUrl;
    /**
     * Stored as given, not copied, so changes the caller makes through its own reference are seen
     * here; it may be null.
     */
    private Collection<Product> products;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName1() {
        return name1;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public String getName2() {
        return name2;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public String getName3() {
        return name3;
    }

    public void setName3(String name3) {
        this.name3 = name3;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription2() {
        return description2;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public String getDescription3() {
        return description3;
    }

    public void setDescription3(String description3) {
        this.description3 = description3;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
    }

    public Collection<Product> getProducts() {
        return products;
    }

    public void setProducts(Collection<Product> products) {
        this.products = products;
    }

    @Override
    public boolean equals(Object other) {
        // Only the id decides; products and text are ignored, and a null id gives false.
        return other instanceof Category && getId() != null && getId().equals(((Category) other).getId());
    }

    @Override
    public int hashCode() {
        // Hash from class and id, or the inherited hash while the id is null.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
