/*
 * Binds the user's sent parcels, as a list of Parcel objects, to item_parcel rows that show the
 * receiver name, a combined place line and the status, one row per entry in list order. The list
 * is used as passed in, so changes to it need a notify call before they show.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Parcel;

import java.util.ArrayList;

/**
 * The parcels the user sent: receiver, city and area, status.
 */
public class ParcelAdapter extends RecyclerView.Adapter<ParcelAdapter.ParcelViewHolder> {
    private final Context context;
    private final ArrayList<Parcel> parcels;

    public ParcelAdapter(Context context, ArrayList<Parcel> parcels) {
        this.context = context;
        this.parcels = parcels;
    }

    @NonNull
    @Override
    public ParcelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ParcelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_parcel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ParcelViewHolder holder, int position) {
        Parcel parcel = parcels.get(position);
        holder.receiverText.setText(parcel.getReceiverName());
        // City and area are joined with a comma and a space. String concatenation turns a null
        // value into the text null, so a parcel without an area shows as "<city>, null".
        holder.placeText.setText(parcel.getReceiverCity() + ", " + parcel.getReceiverArea());
        // Every view is set on each bind, so a recycled row never keeps another parcel's text.
        holder.statusText.setText(parcel.getStatus());
    }

    @Override
    public int getItemCount() {
        return parcels.size();
    }

    static class ParcelViewHolder extends RecyclerView.ViewHolder {
        final TextView receiverText;
        final TextView placeText;
        final TextView statusText;

        ParcelViewHolder(View itemView) {
            super(itemView);
            receiverText = itemView.findViewById(R.id.tvParcelReceiver);
            placeText = itemView.findViewById(R.id.tvParcelPlace);
            statusText = itemView.findViewById(R.id.tvParcelStatus);
        }
    }
}
