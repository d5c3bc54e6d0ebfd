package com.bradelix.revtwolibmodels.models;

/**
 * A knowledge-base answer: its title and the page that shows it.
 */
public class Answer extends BaseModel {
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
