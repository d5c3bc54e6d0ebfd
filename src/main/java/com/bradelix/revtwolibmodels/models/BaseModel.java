package com.bradelix.revtwolibmodels.models;

/**
 * A row of the knowledge-base list.
 */
public abstract class BaseModel {
}
