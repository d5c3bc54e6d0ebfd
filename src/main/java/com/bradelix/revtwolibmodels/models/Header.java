/*
 * Knowledge-base list row that holds only a fixed section title.
 */
package com.bradelix.revtwolibmodels.models;

public class Header extends BaseModel {
    private final String title;

    public Header(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
