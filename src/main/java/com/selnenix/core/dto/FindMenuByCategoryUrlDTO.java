/*
 * Counterpart of the category-id menu lookup body that carries a category URL string instead of an
 * id; the menu flags are boxed Boolean values, so true, false and null are all possible, and
 * nothing is validated.
 */
package com.selnenix.core.dto;

/**
 * Body of the menu lookup by one of its categories' URL, limited to menus with the given active and
 * archive flags.
 */
public class FindMenuByCategoryUrlDTO {

    private String categoryUrl;
    private Boolean menuActive;
    private Boolean menuArchive;

    public String getCategoryUrl() {
        return categoryUrl;
    }

    public void setCategoryUrl(String categoryUrl) {
        this.categoryUrl = categoryUrl;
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
