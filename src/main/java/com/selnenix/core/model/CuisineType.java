/*
 * Names a cuisine and carries two screen-state values beside it, with identity by id only.
 */
package com.selnenix.core.model;

/**
 * A cuisine a branch offers. number and selected are only used by the cuisine filter screen
 * (count of branches, checked state).
 */
public class CuisineType extends Persistable {

    private String name;
    /**
     * Plain int, so it starts at 0 and is never null; nothing here keeps it in step with any real
     * count.
     */
    private int number;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        // selected and number play no part: a checked and an unchecked copy with the same id are
        // equal.
        return other instanceof CuisineType && getId() != null && getId().equals(((CuisineType) other).getId());
    }

    @Override
    public int hashCode() {
        return (getId() != null ? getClass().hashCode() + getId().hashCode() : super.hashCode());
    }
}
