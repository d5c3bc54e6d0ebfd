package com.bradelix.revtwolib.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelix.revtwolib.R;

/**
 * The views every chat row has: the avatar (image or initials) and the timestamp.
 */
public class ChatBaseViewHolder extends RecyclerView.ViewHolder {
    ImageView avatar;
    TextView txtAvatar;
    TextView timestamp;

    public ChatBaseViewHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.avatar);
        txtAvatar = itemView.findViewById(R.id.txtAvatar);
        timestamp = itemView.findViewById(R.id.timestamp);
    }
}
