/*
 * Lists the Parcel entries of one city as rows with area name and price, and keeps the chosen
 * receiver area in AppPreferences. Tapping a row stores its area and redraws every row, so the
 * stored area is yellow and every other row is white. The list is a raw ArrayList whose items are
 * cast to Parcel on binding.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Parcel;

import java.util.ArrayList;

import utils.AppPreferences;

/**
 * The areas of the receiver city with their parcel price; the tapped one is the receiver area.
 */
public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList areas;

    public AreaAdapter(Context context, Activity activity, ArrayList areas) {
        this.context = context;
        this.activity = activity;
        this.areas = areas;
    }

    @NonNull
    @Override
    public AreaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AreaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_area, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AreaViewHolder holder, int position) {
        // Any list element that is not a Parcel throws ClassCastException here.
        final Parcel parcel = (Parcel) areas.get(position);
        final AppPreferences preferences = AppPreferences.getInstance(context);
        holder.areaText.setText(parcel.getArea());
        holder.priceText.setText(activity.getString(R.string.text_parcel_price, parcel.getPrice()));
        // The highlight is recomputed from the stored preference on every bind rather than from
        // local state, so recycled rows stay correct. getArea must be non-null because equals is
        // called on it.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                parcel.getArea().equals(preferences.getReceiverArea()) ? R.color.color_yellow : R.color.color_white));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.setReceiverArea(parcel.getArea());
                // Rebinding all rows is needed because the row highlighted before must turn white
                // as well as the tapped row turning yellow.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return areas.size();
    }

    static class AreaViewHolder extends RecyclerView.ViewHolder {
        final TextView areaText;
        final TextView priceText;

        AreaViewHolder(View itemView) {
            super(itemView);
            areaText = itemView.findViewById(R.id.tvAreaName);
            priceText = itemView.findViewById(R.id.tvAreaPrice);
        }
    }
}
