/*
 * Per-ticket view state kept in its own SharedPreferences file, separate from the main settings,
 * under the ticket id written as a decimal string.
 */
package com.bradelix.revtwolibdataaccess;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradelix.revtwolibmodels.models.TicketView;

/**
 * Stores the local view of each ticket as "date,following" under its id.
 */
public class TicketViewHelper {

    private final SharedPreferences preferences;

    public TicketViewHelper(Context context) {
        preferences = context.getSharedPreferences("bradelix_ticket_views", Context.MODE_PRIVATE);
    }

    public TicketView findById(long id) {
        // Returns null when the ticket was never saved.
        String stored = preferences.getString(id + "", null);
        if (stored == null) {
            return null;
        }
        // Splits the stored "date,following" pair, e.g. "1700000000000,true" gives date
        // 1700000000000 and following true. Boolean.parseBoolean gives false for anything except
        // "true", in any case.
        String[] parts = stored.split(",");
        return new TicketView(id, Long.parseLong(parts[0]), Boolean.parseBoolean(parts[1]));
    }

    /**
     * Saving and updating write the same way, and putString replaces any earlier value for the id.
     */
    public void save(TicketView ticketView) {
        update(ticketView);
    }

    public void update(TicketView ticketView) {
        preferences.edit().putString(ticketView.getId() + "", ticketView.getDate() + "," + ticketView.isFollowing()).apply();
    }
}
