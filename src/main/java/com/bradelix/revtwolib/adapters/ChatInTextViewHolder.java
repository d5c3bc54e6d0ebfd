/*
 * Adds the message text and its color image to an incoming row's inherited sender name, avatar and
 * timestamp views.
 */
package com.bradelix.revtwolib.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelix.revtwolib.R;

public class ChatInTextViewHolder extends ChatInBaseViewHolder {
    TextView inMessageText;
    ImageView inMessageColor;

    public ChatInTextViewHolder(View itemView) {
        super(itemView);
        inMessageText = itemView.findViewById(R.id.inMessageText);
        inMessageColor = itemView.findViewById(R.id.inMessageColor);
    }
}
