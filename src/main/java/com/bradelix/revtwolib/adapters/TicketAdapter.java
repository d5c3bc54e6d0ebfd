/*
 * Keeps one mixed list in which Strings become label rows and Tickets become ticket rows. The row
 * layout is picked from the item's class, and binding casts the item accordingly. Callers append
 * items in display order, or clear them, and each change is announced to the RecyclerView.
 */
package com.bradelix.revtwolib.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradelix.revtwolib.R;
import com.bradelix.revtwolibmodels.enumerations.TicketStatusEnum;
import com.bradelix.revtwolibmodels.models.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of group labels (String) and tickets; a ticket row shows its description, its status label
 * and a mark when it has new messages.
 */
public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int LABEL_TYPE = 0;
    private static final int TICKET_TYPE = 1;
    private List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Public so the host can replace the status labels; a changed text shows only on rows bound
     * afterwards.
     */
    public String submittedText = "SUBMITTED";
    public String resolvedText = "RESOLVED";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TICKET_TYPE ? R.layout.ticket_list_item : R.layout.ticket_list_label_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // A bare holder is enough, since binding looks the views up on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        // Any non-Ticket item is treated as a label, so the label layout's root must be a TextView
        // for the cast.
        if (!(item instanceof Ticket)) {
            ((TextView) holder.itemView).setText((String) item);
            return;
        }
        Ticket ticket = (Ticket) item;
        // Only TicketStatusEnum.OPEN shows submittedText; any other status value shows
        // resolvedText.
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.ticket_description)).setText(ticket.getDescription());
        ((TextView) view.findViewById(R.id.ticket_status)).setText(
                ticket.getStatus() == TicketStatusEnum.OPEN.getValue() ? submittedText : resolvedText);
        view.findViewById(R.id.ticket_new_messages)
                .setVisibility(ticket.isHasNewMessages() ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind so a recycled row reports its current ticket.
        // onItemClickListener must be set before a row is clicked, and getAdapterPosition reads
        // the position at click time.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick((Ticket) item, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof Ticket ? TICKET_TYPE : LABEL_TYPE;
    }

    public void addItem(String label) {
        items.add(label);
        notifyItemInserted(items.size() - 1);
    }

    public void addItems(ArrayList<Ticket> tickets) {
        int start = items.size();
        items.addAll(tickets);
        // For example, with 3 rows present and 2 tickets added, positions 3 and 4 are announced as
        // inserted.
        notifyItemRangeInserted(start, tickets.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(Ticket ticket, View view, int position);
    }
}
