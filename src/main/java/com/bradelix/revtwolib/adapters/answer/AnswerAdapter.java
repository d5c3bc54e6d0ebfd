/*
 * Shows a list of knowledge-base models, choosing the row kind from each model's class. Answer,
 * Category and Header rows show their title or name, and any other model becomes the fixed "Ask a
 * question" row. Headers use their own layout and get no click handler. A click on any other row
 * calls the matching Listener method with the answer's id and URL, the category's id, or nothing.
 */
package com.bradelix.revtwolib.adapters.answer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelix.revtwolib.R;
import com.bradelix.revtwolibmodels.models.Answer;
import com.bradelix.revtwolibmodels.models.BaseModel;
import com.bradelix.revtwolibmodels.models.Category;
import com.bradelix.revtwolibmodels.models.Header;

import java.util.ArrayList;

/**
 * Knowledge-base rows: answers, categories, section headers and the ask-a-question row.
 */
public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ANSWER_TYPE = 0;
    private static final int CATEGORY_TYPE = 1;
    private static final int HEADER_TYPE = 2;
    private static final int ASK_QUESTION_TYPE = 3;
    private ArrayList<BaseModel> items = new ArrayList<>();
    private Listener listener;

    /**
     * The given list itself is kept and the whole list is redrawn, so later changes to that list
     * need another call.
     */
    public void setItems(ArrayList<BaseModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in this order; a model of none of the three classes falls to the ask-question
        // type.
        BaseModel item = items.get(position);
        if (item instanceof Answer) {
            return ANSWER_TYPE;
        } else if (item instanceof Category) {
            return CATEGORY_TYPE;
        } else if (item instanceof Header) {
            return HEADER_TYPE;
        }
        return ASK_QUESTION_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are cast to TextView when bound, so their root views must be TextViews.
        int layout = viewType == HEADER_TYPE ? R.layout.answer_header_item : R.layout.answer_list_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseModel item = items.get(position);
        TextView text = (TextView) holder.itemView;
        if (item instanceof Answer) {
            text.setText(((Answer) item).getTitle());
        } else if (item instanceof Category) {
            text.setText(((Category) item).getName());
        } else if (item instanceof Header) {
            text.setText(((Header) item).getTitle());
            // Returning here leaves headers without a click listener; because headers have their
            // own view type, their holders never inherit one from another row.
            return;
        } else {
            text.setText("Ask a question");
        }
        // listener must be set before any row is clicked.
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof Answer) {
                    listener.onAnswerClicked(((Answer) item).getId(), ((Answer) item).getUrl());
                } else if (item instanceof Category) {
                    listener.onCategoryClicked(((Category) item).getId());
                } else {
                    listener.onAskQuestionClicked();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface Listener {
        void onAnswerClicked(String id, String url);

        void onCategoryClicked(int id);

        void onAskQuestionClicked();
    }
}
