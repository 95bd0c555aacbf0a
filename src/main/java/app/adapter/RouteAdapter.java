/*
 * Lists bus routes from a raw list; each row shows the bus name, a departure-arrival time span,
 * the fare with its transit fare, and the seat count through format strings. Tapping a row starts
 * SeatsActivity with the route's fields copied into intent extras. Items are cast to Routes on
 * binding, so the list must hold only Routes.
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

import com.dalbetec.transport.R;
import com.dalbetec.transport.SeatsActivity;
import com.dalbetec.transport.models.datamodels.Routes;

import java.util.ArrayList;

/**
 * The bus routes of the search; tapping one opens its seats.
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
    private final Context context;
    private final Activity activity;
    private final ArrayList routes;

    public RouteAdapter(Context context, Activity activity, ArrayList routes) {
        this.context = context;
        this.activity = activity;
        this.routes = routes;
    }

    @NonNull
    @Override
    public RouteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RouteViewHolder(LayoutInflater.from(context).inflate(R.layout.item_route, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RouteViewHolder holder, int position) {
        final Routes route = (Routes) routes.get(position);
        holder.busNameText.setText(route.getBusName());
        // Times are joined as given with a spaced dash, e.g. 08:00 and 12:30 show as "08:00 -
        // 12:30".
        holder.timeText.setText(route.getDepartureTime() + " - " + route.getArrivalTime());
        holder.priceText.setText(activity.getString(R.string.text_route_price, route.getPrice(), route.getTransitPrice()));
        holder.seatsText.setText(activity.getString(R.string.text_route_seats, route.getBusSeats()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receiving screen must read these exact key names, including the lower-case
                // departuretime, arrivaltime and route_date. It must also read each value with the
                // get…Extra method that matches the getter's type, or it gets the default value.
                Intent intent = new Intent(activity, SeatsActivity.class);
                intent.putExtra("price", route.getPrice());
                intent.putExtra("busName", route.getBusName());
                intent.putExtra("departure", route.getDeparture());
                intent.putExtra("arrival", route.getArrival());
                intent.putExtra("departuretime", route.getDepartureTime());
                intent.putExtra("arrivaltime", route.getArrivalTime());
                intent.putExtra("route_date", route.getRouteDate());
                intent.putExtra("route_id", route.getId());
                intent.putExtra("transitPrice", route.getTransitPrice());
                intent.putExtra("busSeats", route.getBusSeats());
                // The list screen is not finished, so back from the seat screen returns to the
                // same search results.
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    static class RouteViewHolder extends RecyclerView.ViewHolder {
        final TextView busNameText;
        final TextView timeText;
        final TextView priceText;
        final TextView seatsText;

        RouteViewHolder(View itemView) {
            super(itemView);
            busNameText = itemView.findViewById(R.id.tvRouteBusName);
            timeText = itemView.findViewById(R.id.tvRouteTime);
            priceText = itemView.findViewById(R.id.tvRoutePrice);
            seatsText = itemView.findViewById(R.id.tvRouteSeats);
        }
    }
}
