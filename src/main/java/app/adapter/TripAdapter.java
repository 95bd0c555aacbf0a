/*
 * Binds the user's scheduled trips to item_trip rows, one per Trip in list order, each showing a
 * labelled trip number and the source and destination addresses. Both the inflater and the label
 * string take their context from the views themselves, so the constructor needs only the list.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Trip;

import java.util.ArrayList;

/**
 * The user's scheduled taxi trips: number, pickup and destination.
 */
public class TripAdapter extends RecyclerView.Adapter<TripAdapter.TripViewHolder> {
    private final ArrayList<Trip> trips;

    public TripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
    }

    @NonNull
    @Override
    public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
        Trip trip = trips.get(position);
        // The label and the unique id are concatenated with nothing between them, so any spacing
        // must be part of the string resource; e.g. a label "Trip #" and id 42 show "Trip #42".
        holder.tripNumberText.setText(holder.itemView.getContext().getString(R.string.text_trip_number) + trip.getUniqueId());
        holder.pickupText.setText(trip.getSourceAddress());
        holder.destinationText.setText(trip.getDestinationAddress());
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {
        final TextView tripNumberText, pickupText, destinationText;

        TripViewHolder(@NonNull View itemView) {
            super(itemView);
            tripNumberText = itemView.findViewById(R.id.tvTripNumber);
            pickupText = itemView.findViewById(R.id.tvTripPickup);
            destinationText = itemView.findViewById(R.id.tvTripDestination);
        }
    }
}
