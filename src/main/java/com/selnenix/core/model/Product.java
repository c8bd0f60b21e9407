/*
 * Holds one product of a category as a bean whose setters store values as given. Besides an
 * unnumbered name and description it has three numbered name and description variants, a
 * BigDecimal price, a photo URL, active and archive flags, the id of its category, and the option
 * groups and allergies attached to it. Nothing here picks a language variant or checks the price,
 * and equals and hashCode use only the Persistable id.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * A product of a menu category with names and descriptions in up to three languages; it may carry
 * option groups and allergies.
 */
public class Product extends Persistable {

    /**
     * Unlike Menu, which starts at name1, Product keeps both an unnumbered name and name1 through
     * name3; description and description1 through description3 follow the same pattern.
     */
    private String name;
    private String name1;
    private String name2;
    private String name3;
    private String description;
    private String description1;
    private String description2;
    private String description3;
    /**
     * An exact decimal price, null until set because it is an object field.
     */
    private BigDecimal price;
    private String productPhotoUrl;
    private boolean active;
    private boolean archive;
    /**
     * Points to the owning category by id only, not through a Category reference.
     */
    private Integer categoryId;
    /**
     * Both collections are stored by reference, not copied, and stay null until their setters run,
     * so code that iterates them must allow for null.
     */
    private Collection<OptionGroup> optionGroups;
    private Collection<Allergy> allergies;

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

    public String getDescription1() {
        return description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getProductPhotoUrl() {
        return productPhotoUrl;
    }

    public void setProductPhotoUrl(String productPhotoUrl) {
        this.productPhotoUrl = productPhotoUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Collection<OptionGroup> getOptionGroups() {
        return optionGroups;
    }

    public void setOptionGroups(Collection<OptionGroup> optionGroups) {
        this.optionGroups = optionGroups;
    }

    public Collection<Allergy> getAllergies() {
        return allergies;
    }

    public void setAllergies(Collection<Allergy> allergies) {
        this.allergies = allergies;
    }

    @Override
    public boolean equals(Object other) {
        // Follows the same id rule as the other models: a Product with id 12 equals any other
        // Product with id 12, whatever their names or prices.
        return other instanceof Product && getId() != null && getId().equals(((Product) other).getId());
    }

    @Override
    public int hashCode() {
        // Uses the identity hash until the id is set and the class hash plus the id hash
        // afterwards, so the id must not change while the product sits in a hash-based collection.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
