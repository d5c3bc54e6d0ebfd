/*
 * Knowledge-base reply with answers and categories in separate lists. The getters return the lists
 * themselves, not copies.
 */
package com.bradelix.revtwolibmodels.responses;

import com.bradelix.revtwolibmodels.models.Answer;
import com.bradelix.revtwolibmodels.models.Category;

import java.util.List;

public class KBResponse {
    private List<Answer> answers;
    private List<Category> categories;

    public List<Answer> getAnswers() {
        return answers;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
