/*
 * Every model subclass gets getId and setId from here. The id is an Integer and stays null until
 * it is set, and Serializable lets subclasses be serialized.
 */
package com.selnenix.core.model;

import java.io.Serializable;

/**
 * Base of the stored model types: holds the id the backend gives an object. It does not override
 * equals or hashCode; the subclasses compare by id.
 */
public abstract class Persistable implements Serializable {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
