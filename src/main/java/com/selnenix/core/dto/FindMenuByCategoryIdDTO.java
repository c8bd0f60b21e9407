/*
 * Holds a category id with the same two menu flags; the flags qualify the menu that is found, not
 * the category, and every field is a boxed type that reads null until its setter runs.
 */
package com.selnenix.core.dto;

/**
 * Body of the menu lookup by one of its categories' id, limited to menus with the given active and
 * archive flags.
 */
public class FindMenuByCategoryIdDTO {

    private Integer categoryId;
    private Boolean menuActive;
    private Boolean menuArchive;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Boolean getMenuActive() {
        return menuActive;
    }

    public void setMenuActive(Boolean menuActive) {
        this.menuActive = menuActive;
    }

    public Boolean getMenuArchive() {
        return menuArchive;
    }

    public void setMenuArchive(Boolean menuArchive) {
        this.menuArchive = menuArchive;
    }
}
