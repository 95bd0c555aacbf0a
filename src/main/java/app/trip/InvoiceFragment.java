/*
 * Fetches the current trip status when the view is created and fills the invoice screen from it.
 * loadInvoice shows a progress dialog and posts the user id and session token to getTripStatus.
 * The main-thread callback hands a valid, successful reply to showInvoice, which inflates one row
 * per invoice line and writes the formatted total. The view fields are assigned before loadInvoice
 * runs, and the callback returns early once the fragment is detached. The done button goes back to
 * the map through the host activity.
 */
package app.trip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.Invoice;
import com.dalbetec.transport.models.datamodels.Trip;
import com.dalbetec.transport.models.responsemodels.TripResponse;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppLogger;
import utils.UiUtils;

/**
 * The invoice of the finished trip: its lines (ResponseHandler.buildInvoiceList) from the trip
 * and its vehicle type as the backend gives them; from here the user goes back to the map.
 */
public class InvoiceFragment extends BaseFragment {
    private TextView tripNumberText, totalText;
    private LinearLayout invoiceLines;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        tripNumberText = view.findViewById(R.id.tvInvoiceTripNumber);
        totalText = view.findViewById(R.id.tvInvoiceTotal);
        invoiceLines = view.findViewById(R.id.llInvoiceLines);
        view.findViewById(R.id.btnInvoiceDone).setOnClickListener(this);
        // The title is set before the request, so it shows while the invoice loads.
        activity.setToolbarTitle(getString(R.string.text_trip_completed));
        loadInvoice();
        return view;
    }

    private void loadInvoice() {
        UiUtils.showCustomProgressDialog(activity, getString(R.string.msg_loading), false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with whatever
            // fields were added.
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
        } catch (JSONException e) {
            AppLogger.handleException(InvoiceFragment.class.getSimpleName(), e);
        }
        ApiClient.getClient().create(ApiService.class).getTripStatus(ApiClient.makeJSONRequestBody(jsonObject))
                .enqueue(new Callback<TripResponse>() {
                    @Override
                    public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                        // The isAdded check keeps the callback from using resources or views of a
                        // detached fragment; nothing here cancels the call when the user leaves.
                        if (!isAdded() || !activity.responseHandler.isResponseValid(response)) {
                            return;
                        }
                        UiUtils.hideCustomProgressDialog();
                        if (response.body().isSuccess()) {
                            showInvoice(response.body());
                        } else {
                            // A reply with isSuccess false carries an error code, which is shown
                            // as a toast instead of the invoice.
                            UiUtils.showErrorToast(response.body().getErrorCode(), activity);
                        }
                    }

                    @Override
                    public void onFailure(Call<TripResponse> call, Throwable t) {
                        // Network or parse failures are logged and the dialog is closed; the
                        // invoice stays empty and nothing retries.
                        AppLogger.handleThrowable(InvoiceFragment.class.getSimpleName(), t);
                        UiUtils.hideCustomProgressDialog();
                    }
                });
    }

    private void showInvoice(TripResponse tripResponse) {
        Trip trip = tripResponse.getTrip();
        // One format, chosen by the trip's currency code, is used for every line and for the
        // total, so all amounts share a symbol and precision.
        NumberFormat format = activity.currencyHelper.getCurrencyFormat(trip.getCurrencycode());
        tripNumberText.setText(getString(R.string.text_trip_number) + trip.getUniqueId());
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Rows are appended to the container, so a second call to showInvoice would add a second
        // copy of every line.
        for (Invoice invoice : activity.responseHandler.buildInvoiceList(activity, trip, tripResponse.getTripService(), format)) {
            View line = inflater.inflate(R.layout.item_invoice, invoiceLines, false);
            ((TextView) line.findViewById(R.id.tvInvoiceTitle)).setText(invoice.getTitle());
            ((TextView) line.findViewById(R.id.tvInvoiceSubTitle)).setText(invoice.getSubTitle());
            ((TextView) line.findViewById(R.id.tvInvoicePrice)).setText(invoice.getPrice());
            invoiceLines.addView(line);
        }
        // The total comes from the trip itself, not from a sum of the lines shown above.
        totalText.setText(format.format(trip.getTotal()));
    }

    @Override
    public void onClick(View view) {
        // Every click on a view registered with this listener goes to the map; in this fragment
        // only the done button is registered.
        activity.goToMapFragment();
    }
}
