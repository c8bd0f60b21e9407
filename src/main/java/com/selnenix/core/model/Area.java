/*
 * Maps one stored area value to its display names, with identity by id only.
 */
package com.selnenix.core.model;

/**
 * An area of a city, as used by CITYAREA delivery zones; area is the value stored in addresses,
 * name1 to name3 are its display names per language.
 */
public class Area extends Persistable {

    /**
     * The value compared with addresses; name1 to name3 are for display only and may differ from
     * it or be null.
     */
    private String area;
    private String name1;
    private String name2;
    private String name3;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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

    @Override
    public boolean equals(Object other) {
        // Two areas with the same id are equal whatever their text; a null id makes the result
        // false.
        return other instanceof Area && getId() != null && getId().equals(((Area) other).getId());
    }

    @Override
    public int hashCode() {
        // Class hash plus id hash once the id exists; before that the inherited hash is used.
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
