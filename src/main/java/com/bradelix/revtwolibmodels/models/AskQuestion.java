package com.bradelix.revtwolibmodels.models;

/**
 * The row that leads to asking a new question.
 */
public class AskQuestion extends BaseModel {
}
