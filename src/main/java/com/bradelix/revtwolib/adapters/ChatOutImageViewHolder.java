/*
 * Adds the image view of an outgoing row; built on the base holder directly, it has no user name
 * view.
 */
package com.bradelix.revtwolib.adapters;

import android.view.View;
import android.widget.ImageView;

import com.bradelix.revtwolib.R;

public class ChatOutImageViewHolder extends ChatBaseViewHolder {
    ImageView outMessageImage;

    public ChatOutImageViewHolder(View itemView) {
        super(itemView);
        outMessageImage = itemView.findViewById(R.id.outMessageImage);
    }
}
