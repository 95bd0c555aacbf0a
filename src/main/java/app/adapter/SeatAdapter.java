/*
 * Draws a bus seat grid in which each position pairs a SeatItem layout cell with a seat id, and
 * lets the user toggle free seats. The taken seats are parsed from the digits of the activity's
 * tvArray text on every bind. Each toggle rewrites tvSeatNoMain and tvTotal from the sorted
 * chosenSeats list. The adapter's only own state is chosenSeats; everything else is read from the
 * activity's views, so those views must be filled before cells are bound or tapped.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.EmptyItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import utils.SeatItem;

/**
 * The seat grid of SeatsActivity. Cell by cell, the seat items say whether it is a seat or the
 * aisle, and the seat ids (the bus's seat map) give the seat number there, 98 for no seat and 99
 * for the driver. The seats the activity lists in tvArray are taken. Tapping a free seat chooses
 * it or gives it back; tvSeatNoMain lists the chosen seats and tvTotal their price (txtTicketPrice
 * each).
 */
public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.SeatViewHolder> {
    private static final int NO_SEAT = 98, DRIVER = 99;
    private final Context context;
    private final List<SeatItem> seatItems;
    private final Activity activity;
    /**
     * Kept in step with seatItems: getItemCount uses this list's size, so seatItems must be at
     * least as long.
     */
    private final ArrayList<Integer> seatIds;
    /**
     * The sorted seat numbers chosen on this screen. They are kept across rebinds, so a recycled
     * cell restores its selected state.
     */
    private final List<Integer> chosenSeats = new ArrayList<>();

    public SeatAdapter(Context context, List<SeatItem> seatItems, Activity activity, ArrayList<Integer> seatIds) {
        this.context = context;
        this.seatItems = seatItems;
        this.activity = activity;
        this.seatIds = seatIds;
    }

    @NonNull
    @Override
    public SeatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_seat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeatViewHolder holder, int position) {
        final int seatId = seatIds.get(position);
        final TextView seatView = holder.tvSeat;
        // The listener and the selection are reset first because the holder may be recycled from a
        // free seat; otherwise a hidden or taken cell could keep an old tap handler.
        seatView.setOnClickListener(null);
        seatView.setSelected(false);
        // An id of 0 is hidden like NO_SEAT. INVISIBLE rather than GONE keeps the cell's space, so
        // the grid columns stay aligned.
        if (seatItems.get(position) instanceof EmptyItem || seatId == 0 || seatId == NO_SEAT) {
            seatView.setVisibility(View.INVISIBLE);
            return;
        }
        seatView.setVisibility(View.VISIBLE);
        if (seatId == DRIVER) {
            seatView.setText(R.string.text_driver_seat);
            seatView.setEnabled(false);
            return;
        }
        seatView.setText(String.valueOf(seatId));
        // A seat counts as taken when its number appears in tvArray, and that text is parsed again
        // for every bound cell.
        seatView.setEnabled(!getBookedSeats().contains(seatId));
        if (!seatView.isEnabled()) {
            return;
        }
        seatView.setSelected(chosenSeats.contains(seatId));
        seatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosenSeats.contains(seatId)) {
                    // Integer.valueOf makes the List.remove(Object) overload run; remove(int)
                    // would drop the element at that index instead.
                    chosenSeats.remove(Integer.valueOf(seatId));
                } else {
                    chosenSeats.add(seatId);
                    // Sorting after each add keeps the shown list ascending, e.g. choosing 12 and
                    // then 3 shows "3,12".
                    Collections.sort(chosenSeats);
                }
                seatView.setSelected(chosenSeats.contains(seatId));
                showChosenSeats();
            }
        });
    }

    @Override
    public int getItemCount() {
        return seatIds.size();
    }

    private List<Integer> getBookedSeats() {
        List<Integer> bookedSeats = new ArrayList<>();
        String text = ((TextView) activity.findViewById(R.id.tvArray)).getText().toString();
        // Splitting on runs of non-digits accepts any separator, e.g. "[4, 17]" yields "", "4" and
        // "17", and the empty leading piece is skipped. A run of digits beyond the int range
        // throws NumberFormatException.
        for (String seat : text.split("\\D+")) {
            if (!seat.isEmpty()) {
                bookedSeats.add(Integer.valueOf(seat));
            }
        }
        return bookedSeats;
    }

    private void showChosenSeats() {
        // The price text must be a plain decimal such as 2500 or 12.50, because the BigDecimal
        // constructor throws NumberFormatException on anything else, such as a currency sign.
        // Example: price 2500 with seats 3 and 12 chosen writes "3,12" and a total of 5000.
        String price = ((TextView) activity.findViewById(R.id.txtTicketPrice)).getText().toString();
        ((TextView) activity.findViewById(R.id.tvSeatNoMain)).setText(TextUtils.join(",", chosenSeats));
        ((TextView) activity.findViewById(R.id.tvTotal)).setText(new BigDecimal(price)
                .multiply(BigDecimal.valueOf(chosenSeats.size())).toPlainString());
    }

    static class SeatViewHolder extends RecyclerView.ViewHolder {
        final TextView tvSeat;

        SeatViewHolder(View itemView) {
            super(itemView);
            tvSeat = itemView.findViewById(R.id.tvSeat);
        }
    }
}
