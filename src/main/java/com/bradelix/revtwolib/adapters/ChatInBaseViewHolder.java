package com.bradelix.revtwolib.adapters;

import android.view.View;
import android.widget.TextView;

import com.bradelix.revtwolib.R;

/**
 * A row of a message from someone else: adds the sender's user name.
 */
public class ChatInBaseViewHolder extends ChatBaseViewHolder {
    TextView username;

    public ChatInBaseViewHolder(View itemView) {
        super(itemView);
        username = itemView.findViewById(R.id.username);
    }
}
