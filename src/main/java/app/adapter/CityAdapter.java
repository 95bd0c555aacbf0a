/*
 * Binds a raw list of city-name strings to item_city rows in a mode fixed by the constructor used:
 * a null regions list means the horizontal Parcel_Activity list, otherwise the vertical list with
 * regions. onCreateViewHolder and onBindViewHolder branch on regions being null, and selectCity
 * branches on parcelActivity, so the two fields must stay paired as the constructors set them. The
 * regions list must match cities index for index, or binding throws or shows the wrong region.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalbetec.transport.Parcel_Activity;
import com.dalbetec.transport.R;
import com.dalbetec.transport.home_booking;

import java.util.ArrayList;

import utils.AppPreferences;

/**
 * The cities to choose from: CityListActivity's list (with regions) stores the city its cityKey
 * asks for (0 from, 1 to, 3 parcel receiver) and returns; Parcel_Activity's horizontal list stores
 * the receiver city and loads its areas.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList cities;
    private final ArrayList regions;
    private final Parcel_Activity parcelActivity;

    public CityAdapter(Context context, Activity activity, ArrayList cities, ArrayList regions) {
        this.context = context;
        this.activity = activity;
        this.cities = cities;
        this.regions = regions;
        this.parcelActivity = null;
    }

    public CityAdapter(Context context, Parcel_Activity parcelActivity, ArrayList cities) {
        this.context = context;
        this.activity = parcelActivity;
        this.cities = cities;
        this.regions = null;
        this.parcelActivity = parcelActivity;
    }

    @NonNull
    @Override
    public CityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false);
        // In the horizontal list each item sizes to its text; the vertical list keeps the layout's
        // own width. getLayoutParams is non-null because inflating with a parent and attachToRoot
        // false fills them from that parent.
        if (regions == null) {
            view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return new CityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CityViewHolder holder, int position) {
        final String city = (String) cities.get(position);
        // Read once per bind so the click handler captures the same city and region pair that the
        // row shows.
        final String region = regions == null ? null : (String) regions.get(position);
        holder.cityText.setText(city);
        if (regions == null) {
            holder.regionText.setVisibility(View.GONE);
        } else {
            holder.regionText.setText(region);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCity(city, region);
            }
        });
    }

    /** The region of a departure city is where the bus picks the traveller up. */
    private void selectCity(String city, String region) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        if (parcelActivity != null) {
            preferences.setReceiverCity(city);
            // The area is cleared so that no area of the previous city stays chosen, and
            // AreaAdapter highlights nothing until the user taps an area of the new city.
            preferences.setReceiverArea("");
            ((TextView) parcelActivity.findViewById(R.id.tvtoCityReceiver)).setText(city);
            parcelActivity.loadParcels();
            return;
        }
        // Any cityKey other than 0 or 3, including a missing one, is treated as the destination
        // city.
        String cityKey = activity.getIntent().getStringExtra("cityKey");
        Intent intent;
        if ("3".equals(cityKey)) {
            preferences.setReceiverCity(city);
            preferences.setReceiverArea("");
            intent = new Intent(activity, Parcel_Activity.class);
        } else {
            if ("0".equals(cityKey)) {
                preferences.setFromCity(city);
                // The region stored as the pickup point comes from the regions list at the tapped
                // position.
                preferences.setPickUp(region);
            } else {
                preferences.setToCity(city);
            }
            intent = new Intent(activity, home_booking.class);
        }
        // The current screen finishes after starting the next one, so pressing back does not
        // return to the city list.
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    static class CityViewHolder extends RecyclerView.ViewHolder {
        final TextView cityText;
        final TextView regionText;

        CityViewHolder(View itemView) {
            super(itemView);
            cityText = itemView.findViewById(R.id.tvCityName);
            regionText = itemView.findViewById(R.id.tvRegionName);
        }
    }
}
