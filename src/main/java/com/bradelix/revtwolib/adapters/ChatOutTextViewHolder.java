/*
 * Adds the text and color image of an outgoing row; built on the base holder, it has an avatar and
 * timestamp but no user name view.
 */
package com.bradelix.revtwolib.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelix.revtwolib.R;

public class ChatOutTextViewHolder extends ChatBaseViewHolder {
    TextView outMessageText;
    ImageView outMessageColor;

    public ChatOutTextViewHolder(View itemView) {
        super(itemView);
        outMessageText = itemView.findViewById(R.id.outMessageText);
        outMessageColor = itemView.findViewById(R.id.outMessageColor);
    }
}
