/*
 * Adds the message image view to an incoming row's inherited sender name, avatar and timestamp
 * views.
 */
package com.bradelix.revtwolib.adapters;

import android.view.View;
import android.widget.ImageView;

import com.bradelix.revtwolib.R;

public class ChatInImageViewHolder extends ChatInBaseViewHolder {
    ImageView inMessageImage;

    public ChatInImageViewHolder(View itemView) {
        super(itemView);
        inMessageImage = itemView.findViewById(R.id.inMessageImage);
    }
}
