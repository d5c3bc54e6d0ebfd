/*
 * Knowledge-base list row for a category, holding an int id and a name.
 */
package com.bradelix.revtwolibmodels.models;

public class Category extends BaseModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
