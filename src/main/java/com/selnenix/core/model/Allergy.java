/*
 * Carries an allergen's per-language text and icon address as plain mutable strings, with identity
 * taken only from the id held by Persistable.
 */
package com.selnenix.core.model;

/**
 * A food allergen of a company, with names and descriptions in up to three languages and an
 * icon.
 */
public class Allergy extends Persistable {

    /**
     * The suffix 1 to 3 pairs each name with the description of the same number; none is required,
     * so any may be null.
     */
    private String name1;
    private String name2;
    private String name3;
    private String description1;
    private String description2;
    private String description3;
    private String foodAllergyIconPhotoUrl;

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

    public String getFoodAllergyIconPhotoUrl() {
        return foodAllergyIconPhotoUrl;
    }

    public void setFoodAllergyIconPhotoUrl(String foodAllergyIconPhotoUrl) {
        this.foodAllergyIconPhotoUrl = foodAllergyIconPhotoUrl;
    }

    @Override
    public boolean equals(Object other) {
        // Equality rests on the id alone: two allergies with different text but the same id are
        // equal, and one whose id is null equals nothing.
        return other instanceof Allergy && getId() != null && getId().equals(((Allergy) other).getId());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the class plus the id; while the id is null it falls back to
        // the inherited hash, so the value changes once an id is set.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
