/*
 * Holds one menu as a plain bean whose setters store each value unchanged, with no checks or links
 * between the values. A menu has a first name plus second and third variants, descriptions to
 * match, an active and an archive flag, the id of its branch, and its categories. Identity comes
 * only from the id held in Persistable, so two menus loaded separately with the same id count as
 * one in sets and maps.
 */
package com.selnenix.core.model;

import java.util.Collection;

/**
 * A menu of a branch with names and descriptions in up to three languages, holding its categories.
 */
public class Menu extends Persistable {

    private String name1;
    private String name2;
    private String name3;
    /**
     * Pairs by number with name2 and description2, as language3 does with name3 and description3.
     */
    private String language2;
    private String language3;
    /**
     * The first description has no number suffix, unlike name1.
     */
    private String description;
    private String description2;
    private String description3;
    private boolean active;
    private boolean archive;
    private Integer branchId;
    /**
     * setCategories stores the given reference without copying, so changes made through
     * getCategories reach this menu; the value is null until it is set.
     */
    private Collection<Category> categories;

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

    public String getLanguage2() {
        return language2;
    }

    public void setLanguage2(String language2) {
        this.language2 = language2;
    }

    public String getLanguage3() {
        return language3;
    }

    public void setLanguage3(String language3) {
        this.language3 = language3;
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

    public Integer getBranchId() {
        return branchId;
    }

    public void setBranchId(Integer branchId) {
        this.branchId = branchId;
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public void setCategories(Collection<Category> categories) {
        this.categories = categories;
    }

    @Override
    public boolean equals(Object other) {
        // True only when other is a Menu (or a subclass) and both ids are non-null and equal, so a
        // menu whose id is still null matches no object. Example: two Menu objects that both have
        // id 7 are equal even if their names differ.
        return other instanceof Menu && getId() != null && getId().equals(((Menu) other).getId());
    }

    @Override
    public int hashCode() {
        // Adds the class hash to the id hash, so a Menu and a Product with id 7 usually hash
        // differently. Without an id it falls back to Object's identity hash, so setting the id
        // after adding the menu to a HashSet changes its hash and the set no longer finds it.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
