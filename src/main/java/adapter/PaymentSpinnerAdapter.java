/*
 * Feeds a Spinner from a list of PaymentGateway objects and shows each gateway's name both in the
 * closed Spinner and in its drop-down. Both views go through one helper that differs only in the
 * platform layout it inflates. Item ids are the gateways' own ids, so the Spinner's selected id is
 * a gateway id.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbetec.transport.models.datamodels.PaymentGateway;

import java.util.ArrayList;

/**
 * The payment gateways of a trip, by name, for a Spinner.
 */
public class PaymentSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PaymentGateway> paymentGateways;

    public PaymentSpinnerAdapter(Context context, ArrayList<PaymentGateway> paymentGateways) {
        this.context = context;
        this.paymentGateways = paymentGateways;
    }

    @Override
    public int getCount() {
        return paymentGateways.size();
    }

    @Override
    public PaymentGateway getItem(int position) {
        return paymentGateways.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the gateway id, not the position, so getSelectedItemId on the Spinner yields
        // that id.
        return paymentGateways.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return nameView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return nameView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View nameView(int position, View convertView, ViewGroup parent, int layout) {
        // A given convertView is reused; otherwise the layout is inflated. The cast holds because
        // both platform layouts are a single TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        view.setText(paymentGateways.get(position).getName());
        return view;
    }
}
