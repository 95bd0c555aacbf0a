/*
 * Turns server and map-lookup replies into app state and display data. It checks Retrofit
 * responses, pulls distance, duration and address fields out of distance-matrix and geocode JSON,
 * builds the invoice rows for a trip, and copies successful trip, provider, type, settings and
 * user payloads into the CurrentTrip singleton and AppPreferences. One eagerly created instance is
 * shared through getInstance, and init(Context) must run before any method that uses context or
 * prefs, since those fields stay null until then. Several methods build image URLs from
 * Constants.imageBaseUrl, which applySettings sets, so settings should be applied before trip,
 * provider or user data.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import utils.AppHelper;
import utils.AppLogger;
import utils.AppPreferences;
import utils.Constants;
import utils.UiUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbetec.transport.R;
import com.dalbetec.transport.models.datamodels.CityDetail;
import com.dalbetec.transport.models.datamodels.CityType;
import com.dalbetec.transport.models.datamodels.Country;
import com.dalbetec.transport.models.datamodels.Invoice;
import com.dalbetec.transport.models.datamodels.Provider;
import com.dalbetec.transport.models.datamodels.Trip;
import com.dalbetec.transport.models.datamodels.UserData;
import com.dalbetec.transport.models.responsemodels.CreateTripResponse;
import com.dalbetec.transport.models.responsemodels.ProviderDetailResponse;
import com.dalbetec.transport.models.responsemodels.SettingsDetailsResponse;
import com.dalbetec.transport.models.responsemodels.TripResponse;
import com.dalbetec.transport.models.responsemodels.TypesResponse;
import com.dalbetec.transport.models.responsemodels.UserDataResponse;
import com.dalbetec.transport.models.singleton.CurrentTrip;

import retrofit2.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

public class ResponseHandler {
    /**
     * Created when the class loads; the constructor only builds formatters, so init is still
     * needed before the context-based methods work.
     */
    private static ResponseHandler instance = new ResponseHandler();

    /**
     * These are built without a Locale, so their decimal separator follows the device's default
     * locale.
     */
    public DecimalFormat priceFormat, oneDecimalFormat, wholeNumberFormat;
    /**
     * Every date pattern is fixed to Locale.US, so month and weekday names are always English
     * whatever the device language.
     */
    public SimpleDateFormat timeFormat, timeAmPmFormat, dateFormat, dateTimeFormat, monthYearFormat, dayFormat, dayMonthYearFormat, weekDayFormat, isoUtcFormat, isoDefaultFormat;

    /**
     * Set only by init; resource lookups and toasts throw NullPointerException until init has run.
     */
    private Context context;
    private AppPreferences prefs;
    private AppHelper helper;


    private ResponseHandler() {

        // The trailing 'Z' in the pattern is literal text, so the UTC time zone set on the next
        // line is what makes the printed time really UTC.
        isoUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeAmPmFormat = new SimpleDateFormat("h:mm a", Locale.US);

        // Always two decimals, with the default half-even rounding: 3 prints "3.00" and 2.456
        // prints "2.46".
        priceFormat = new DecimalFormat("0.00");
        oneDecimalFormat = new DecimalFormat("0.0");
        // Pattern "#" prints no fraction, so 7.4 prints "7".
        wholeNumberFormat = new DecimalFormat("#");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        dayFormat = new SimpleDateFormat("d", Locale.US);
        dayMonthYearFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        weekDayFormat = new SimpleDateFormat("EE, dd MMM", Locale.US);
        // Same pattern as isoUtcFormat but in the device zone; the literal 'Z' is still printed,
        // so the text ends in Z while the time is local.
        isoDefaultFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDefaultFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Builds the "per amount of unit" suffix for invoice subtitles. Any amount of 1 or less
     * collapses to "/" + unit. A larger amount is concatenated as a Double, so 5.0 with unit "km"
     * gives "/5.0km". A null amount throws on unboxing.
     */
    private String unitSuffix(Double amount, String unit) {
        return (amount <= 1) ? "/" + unit : "/" + amount + unit;
    }

    public static ResponseHandler getInstance() {
        return instance;
    }

    /**
     * Resolves through the context stored by init, not through any context passed to the caller.
     */
    private String getString2(int resId) {
        return context.getResources().getString(resId);
    }


    /**
     * Builds a row with no subtitle; callers use this for flat amounts such as tip or toll.
     */
    private Invoice createInvoice(String title, String price) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setTitle(title);
        return invoice;
    }

    private Invoice createInvoiceWithSubtitle(String title, String price, String subTitle) {
        Invoice invoice = new Invoice();
        invoice.setPrice(price);
        invoice.setSubTitle(subTitle);
        invoice.setTitle(title);
        return invoice;
    }

    /**
     * Keeps the given context and fetches the preference and helper singletons for it. A later
     * call replaces all three.
     */
    public void init(Context context) {
        prefs = AppPreferences.getInstance(context);
        helper = AppHelper.getInstance(context);
        this.context = context;
    }


    /**
     * Reads the bundled country list resource into memory and parses it as a JSON array of Country
     * with Gson. If reading throws, the trace is printed and the bytes read so far are still
     * handed to Gson. The bytes are decoded with the platform default charset.
     */
    public ArrayList<Country> loadCountryList() {
        InputStream inputStream = context.getResources()
                .openRawResource(R.raw.country_list);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            // Copies one byte at a time until read() returns -1 at end of stream.
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<Country> type at runtime, so
        // Gson builds Country objects rather than generic maps.
        Type type = new TypeToken<List<Country>>() {
        }.getType();
        return gson.fromJson(byteArrayOutputStream.toString(), type);
    }

    /**
     * Treats a response as usable only when the HTTP status is 2xx and the body is non-null. In
     * either failing case it shows a toast with the status code and hides the progress dialog, so
     * callers can just return. For example, a 500 reply toasts 500 and returns false, and a 204
     * with no body also returns false. On success the dialog is left open for the caller to close.
     */
    public boolean isResponseValid(Response<?> response) {
        boolean isValid = true;
        if (!response.isSuccessful()) {
            UiUtils.showHttpErrorToast(response.code(), context);
            isValid = false;
        } else if (response.body() == null) {
            UiUtils.showHttpErrorToast(response.code(), context);
            isValid = false;
        }
        if (!isValid)
            UiUtils.hideCustomProgressDialog();
        return isValid;
    }

    /**
     * Extracts route data for the first origin and destination pair. It returns null when the HTTP
     * check fails, when status is not "OK" (after toasting the reply's error_message), or on a
     * JSON or read error. On success the map holds five keys: both addresses, distance and
     * duration values, and the duration text.
     */
    public HashMap<String, String> parseDistanceMatrixResponse(Response<ResponseBody> response) {
        if (!isResponseValid(response))
            return null;

        HashMap<String, String> matrixMap = new HashMap<>();
        try {


            // string() reads the whole body and consumes it, so the body cannot be read a second
            // time.
            String jsonData = response.body().string();
            AppLogger.logD("DISTANCE_MATRIX", jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            // A missing status key throws JSONException, which is caught below and leads to a null
            // return.
            if (jsonObject.getString("status").equals("OK")) {
                JSONArray array = jsonObject.getJSONArray("destination_addresses");
                String destinationAddress = array.getString(0);
                array = jsonObject.getJSONArray("origin_addresses");
                String originAddresses = array.getString(0);
                // Only rows[0].elements[0] is read, so extra origins or destinations in the reply
                // are ignored.
                JSONObject jsonObject1 = jsonObject.getJSONArray("rows").getJSONObject(0);
                JSONObject elementsObject = jsonObject1.getJSONArray("elements").getJSONObject(0);
                // getString on a numeric field gives its text form, so a distance value of 1234 is
                // stored as "1234".
                String distance = elementsObject.getJSONObject("distance").getString("value");
                String duration = elementsObject.getJSONObject("duration").getString("value");
                String text = elementsObject.getJSONObject("duration").getString("text");
                matrixMap.put("destination_addresses", destinationAddress);
                matrixMap.put("distance", distance);
                matrixMap.put("duration", duration);
                matrixMap.put("origin_addresses", originAddresses);
                matrixMap.put("text", text);
                return matrixMap;

            } else {
                UiUtils.showToast(jsonObject.optString("error_message") + "", context);
            }

        } catch (JSONException | IOException e) {
            AppLogger.handleException("ParseContent", e);
        }
        return null;
    }

    /**
     * Same parsing as parseDistanceMatrixResponse but from a raw string and without the HTTP
     * check. It stores only three keys, leaving out the origin address and the duration text. It
     * returns null on a non-OK status (with a toast) or on a JSON error.
     */
    public HashMap<String, String> parseDistanceMatrix(String jsonData) {
        HashMap<String, String> matrixMap = new HashMap<>();
        try {
            AppLogger.logD("DISTANCE_MATRIX", jsonData);
            JSONObject jsonObject = new JSONObject(jsonData);
            if (jsonObject.getString("status").equals("OK")) {
                JSONArray array = jsonObject.getJSONArray("destination_addresses");
                String destinationAddress = array.getString(0);
                JSONObject jsonObject1 = jsonObject.getJSONArray("rows").getJSONObject(0);
                JSONObject elementsObject = jsonObject1.getJSONArray("elements").getJSONObject(0);
                String distance = elementsObject.getJSONObject("distance").getString("value");
                String duration = elementsObject.getJSONObject("duration").getString("value");
                matrixMap.put("destination_addresses", destinationAddress);
                matrixMap.put("distance", distance);
                matrixMap.put("duration", duration);
                return matrixMap;

            } else {
                UiUtils.showToast(jsonObject.optString("error_message") + "", context);
            }

        } catch (JSONException e) {
            AppLogger.handleException("ParseContent", e);
        }
        return null;
    }

    /**
     * Reads only the first geocode result. On an "OK" status the map always has formatted_address,
     * lat and lng. Locality, both administrative levels, country and country_code are added only
     * when a matching component exists. A non-OK status shows the error_message toast and returns
     * null, and a parse error returns null.
     */
    public HashMap<String, String> parseGeocodeResponse(String jsonData) {
        // Parsing Json object response
        AppLogger.logD("ParseContent", jsonData);
        JSONObject jObject, jObj2;
        JSONArray jArray;
        HashMap<String, String> info = new HashMap<>();
        try {
            jObject = new JSONObject(jsonData);
            if (jObject.getString("status").equals("OK")) {
                JSONArray results = jObject.getJSONArray("results");

                JSONObject resObj = results.getJSONObject(0);

                // Get JSON Array called "address_components" from "results" JSON Object
                JSONArray address_componentsJsonArray = resObj.getJSONArray("address_components");

                info.put("formatted_address", resObj.getString("formatted_address"));

                JSONObject jOLatLng = resObj.getJSONObject("geometry");

                // Coordinates are kept as strings, so a lat of 12.5 is stored as "12.5".
                info.put("lat", jOLatLng.getJSONObject("location").getString("lat"));
                info.put("lng", jOLatLng.getJSONObject("location").getString("lng"));


                // Get the length of the JSON Array
                int address_componentsJsonArrayLength = address_componentsJsonArray.length();

                // Components are scanned in order, and a later component with the same first type
                // overwrites the earlier value in the map.
                for (int i = 0; i < address_componentsJsonArrayLength; i++) {

                    // Get JSON Object from address_componentsJsonArray
                    JSONObject add_comp = address_componentsJsonArray.getJSONObject(i);

                    // Get the type of the address component
                    JSONArray typeJSONArray = add_comp.getJSONArray("types");

                    // Get the first type from the JSON Array
                    if (typeJSONArray.length() > 0) {
                        // Only the first entry of each component's types array is compared, so a
                        // component typed ["political", "locality"] is not stored as locality.
                        if ("locality".equals(typeJSONArray.get(0).toString())) {
                            info.put("locality", add_comp.getString("long_name"));
                        } else if ("administrative_area_level_2".equals(typeJSONArray.get(0).toString())) {
                            info.put("administrative_area_level_2", add_comp.getString("long_name"));
                        } else if ("administrative_area_level_1".equals(typeJSONArray.get(0).toString())) {
                            info.put("administrative_area_level_1", add_comp.getString("long_name"));
                        } else if ("country".equals(typeJSONArray.get(0).toString())) {
                            info.put("country", add_comp.getString("long_name"));
                            // A country component stores both its long name and its short name,
                            // the short one as country_code.
                            info.put("country_code", add_comp.getString("short_name"));
                        }
                    }
                }


            } else {
                UiUtils.showToast(jObject.optString("error_message") + "", context);
                return null;
            }

        } catch (JSONException e) {
            AppLogger.handleException("ParseContent", e);
            return null;
        }

        return info;
    }


    /**
     * Returns an empty list when trip or type is null. Otherwise it builds rows in a fixed order:
     * fixed rate, base price, distance, time, waiting time, tax, surge, tip, toll, miscellaneous
     * fee, user tax, referral, promo, wallet, and finally a payment row. Most rows appear only
     * when their amount is positive. Amounts use the caller's format, while rate subtitles use the
     * two-decimal priceFormat. The context parameter is used for unit strings, but getString2
     * resolves titles through the context stored by init.
     */
    public ArrayList<Invoice> buildInvoiceList(Context context, Trip trip, CityType type, NumberFormat format) {
        ArrayList<Invoice> list = new ArrayList<>();
        if (trip != null && type != null) {
            String unit = UiUtils.getUnitString(context, trip.getUnit());
            Invoice invoice;

            // Trip type 0 shows a fixed-rate row only when the trip is fixed-fare with a positive
            // fixed price. Any other trip type shows tripTypeAmount instead when it is positive.
            if (trip.getTripType() == 0) {
                if (trip.isFixedFare() && trip.getFixedPrice() > 0) {
                    invoice = createInvoice(getString2(R.string.text_fixed_rate), format.format(trip.getFixedPrice()));
                    list.add(invoice);
                }

            } else {
                if (trip.getTripTypeAmount() > 0) {
                    invoice = createInvoice(getString2(R.string.text_fixed_rate), format.format(trip.getTripTypeAmount()));
                    list.add(invoice);
                }

            }


            // A rental trip, meaning one with a non-empty rental id, always gets a base price row,
            // even at zero. Its subtitle lists the included time and distance. For example, 60 and
            // 10 give "60.00" plus the minutes text, " & ", "10.00" and the unit text.
            if (!TextUtils.isEmpty(trip.getCarRentalId())) {


                String rentalSubTitle = getInstance().priceFormat.format(type.getBasePriceTime()) + context.getResources().getString(R.string.text_unit_mins) + " & " +
                        getInstance().priceFormat.format(type.getBasePriceDistance()) + UiUtils.getUnitString(context, trip.getUnit());

                invoice = createInvoiceWithSubtitle(getString2(R.string.text_base_price), format.format(type.getBasePrice()), rentalSubTitle);
                list.add(invoice);
            } else {
                // A non-rental base price appears only when it is positive and the fare is not
                // fixed. With base price 5, base distance 3 and unit "km", the subtitle is the
                // formatted 5 followed by "/3.0km". A base distance of 1 or less gives just "/km".
                if (type.getBasePrice() > 0 && !trip.isFixedFare()) {
                    invoice = createInvoiceWithSubtitle(getString2(R.string.text_base_price), format.format(type.getBasePrice()), format.format(type.getBasePrice()) + unitSuffix(type.getBasePriceDistance(), unit));
                    list.add(invoice);
                }


            }
            if (trip.getDistanceCost() > 0) {
                // unitSuffix(0.0, unit) always yields "/" + unit, so the subtitle reads as a
                // per-unit rate, for example the formatted 1.5 followed by "/km".
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_distance_cost), format.format(trip.getDistanceCost()), format.format(type.getPricePerUnitDistance()) + unitSuffix(0.0, unit));
                list.add(invoice);
            }
            if (trip.getTimeCost() > 0) {
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_time_cost), format.format(trip.getTimeCost()), format.format(type.getPriceForTotalTime()) + getString2(R.string.text_unit_per_time));
                list.add(invoice);
            }
            if (trip.getWaitingTimeCost() > 0) {
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_wait_time_cost), format.format(trip.getWaitingTimeCost()), format.format(type.getPriceForWaitingTime()) + getString2(R.string.text_unit_per_time));
                list.add(invoice);
            }

            if (trip.getTaxFee() > 0) {
                // The subtitle shows the tax rate as a percentage through priceFormat, so a rate
                // of 5 reads "5.00%".
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_tax), format.format(trip.getTaxFee()), getInstance().priceFormat.format(type.getTax()) + "%");
                list.add(invoice);
            }
            if (trip.getSurgeFee() > 0) {
                // The subtitle shows the multiplier, so 1.5 reads "x1.50".
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_surge_price), format.format(trip.getSurgeFee()), "x" + getInstance().priceFormat.format(trip.getSurgeMultiplier()));
                list.add(invoice);
            }

            // Tip, toll, miscellaneous fee, referral, promo and wallet rows carry no subtitle and
            // are added only when their amount is above zero.
            if (trip.getTipAmount() > 0) {
                invoice = createInvoice(getString2(R.string.text_tip), format.format(trip.getTipAmount()));
                list.add(invoice);
            }
            if (trip.getTollAmount() > 0) {
                invoice = createInvoice(getString2(R.string.text_toll), format.format(trip.getTollAmount()));
                list.add(invoice);
            }
            if (trip.getUserMiscellaneousFee() > 0) {
                invoice = createInvoice(getString2(R.string.text_user_miscellaneous_fee), format.format(trip.getUserMiscellaneousFee()));
                list.add(invoice);
            }
            if (trip.getUserTaxFee() > 0) {
                invoice = createInvoiceWithSubtitle(getString2(R.string.text_user_city_tax), format.format(trip.getUserTaxFee()), getInstance().priceFormat.format(type.getUserTax()) + "%");
                list.add(invoice);
            }
            if (trip.getReferralPayment() > 0) {
                invoice = createInvoice(getString2(R.string.text_referral_bonus), format.format(trip.getReferralPayment()));
                list.add(invoice);
            }

            if (trip.getPromoPayment() > 0) {
                invoice = createInvoice(getString2(R.string.text_promo_bonus), format.format(trip.getPromoPayment()));
                list.add(invoice);
            }
            if (trip.getWalletPayment() > 0) {
                invoice = createInvoice(getString2(R.string.text_wallet), format.format(trip.getWalletPayment()));
                list.add(invoice);
            }

            String paymentTitle;
            double paymentAmount;
            // Payment mode 0 shows the remaining amount if any is left, otherwise the card
            // payment. Every other mode shows the cash payment. This last row is added even when
            // its amount is zero.
            if (trip.getPaymentMode() == 0) {
                if (trip.getRemainingPayment() > 0) {
                    paymentTitle = getString2(R.string.text_remain);
                    paymentAmount = trip.getRemainingPayment();
                } else {
                    paymentTitle = getString2(R.string.text_card);
                    paymentAmount = trip.getCardPayment();
                }


            } else {
                paymentTitle = getString2(R.string.text_cash);
                paymentAmount = trip.getCashPayment();
            }
            invoice = createInvoice(paymentTitle, format.format(paymentAmount));
            list.add(invoice);


        }
        return list;
    }

    /**
     * On success, copies the provider's name, id, car, phone and country code into CurrentTrip.
     * The picture path is prefixed with Constants.imageBaseUrl, and the rating is formatted to one
     * decimal with half-even rounding, so 4.25 becomes "4.2". On failure it shows the server error
     * code as a toast. The boolean result is the response's own success flag.
     */
    public boolean applyProviderDetails(ProviderDetailResponse response) {
        boolean success = response.isSuccess();

        if (success) {
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            Provider provider = response.getProvider();
            currentTrip.setProviderFirstName(provider.getFirstName());
            currentTrip.setProviderLastName(provider.getLastName());
            currentTrip.setProviderId(provider.getId());
            currentTrip.setProviderCarModal(provider.getCarModel());
            currentTrip.setProviderCarNumber(provider.getCarNumber());
            currentTrip.setProviderProfileImage(Constants.imageBaseUrl + provider.getPicture());
            currentTrip.setProviderPhone(provider.getPhone());
            currentTrip.setRating(getInstance().oneDecimalFormat.format(provider.getRate()));
            currentTrip.setPhoneCountryCode(provider.getCountryPhoneCode());
        } else {
            UiUtils.showErrorToast(response.getErrorCode(), context);
        }
        return success;
    }

    /**
     * Only a successful reply stores the trip id in preferences. Nothing is shown on failure, so
     * the caller must report errors.
     */
    public boolean handleCreateTripResponse(CreateTripResponse response) {
        boolean success = response.isSuccess();

        if (success) {
            prefs.putTripId(response.getTripId());

        }
        return success;
    }

    /**
     * On success, copies the trip's state flags, fare totals, addresses, unit, currency and trip
     * number into CurrentTrip. It also writes the trip id and the city payment and promo flags to
     * preferences and prefixes the map pin path with Constants.imageBaseUrl. Nothing changes on
     * failure.
     */
    public boolean applyTripResponse(TripResponse response) {
        boolean success = response.isSuccess();

        if (success) {
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currentTrip.setPriceForWaitingTime(response.getPriceForWaitingTime());
            currentTrip.setTotalWaitTime(response.getTotalWaitTime());
            Trip trip = response.getTrip();
            currentTrip.setIsTripCanceled(trip.getIsTripCancelled());

            currentTrip.setTotal(trip.getTotal());
            currentTrip.setPromoPayment(trip.getPromoPayment());
            currentTrip.setReferralPayment(trip.getReferralPayment());
            currentTrip.setTotalAfterSurgeFees(trip.getTotalAfterSurgeFees());
            currentTrip.setFixedRate(trip.isFixedFare());
            currentTrip.setIsTripEnd(trip.getIsTripEnd());
            currentTrip.setTip(trip.isIsTip());
            prefs.putTripId(trip.getId());
            currentTrip.setPaymentMode(trip.getPaymentMode());
            currentTrip.setProviderId(trip.getConfirmedProvider());
            currentTrip.setSrcAddress(trip.getSourceAddress());
            currentTrip.setDestAddress(trip.getDestinationAddress());
            currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
            currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
            currentTrip.setIsProviderRated(trip.getIsProviderRated());
            currentTrip.setUnit(trip.getUnit());
            currentTrip.setCurrencyCode(trip.getCurrencycode());
            currentTrip.setTripNumber(String.valueOf(trip.getUniqueId()));
            currentTrip.setTripTypeAmount(trip.getTripTypeAmount());
            currentTrip.setTripType(trip.getTripType());
            currentTrip.setCancellationFee(response.getCancellationFee());

            // The source location list must hold at least two entries: index 0 is read as latitude
            // and index 1 as longitude.
            currentTrip.setSrcLatitude(trip.getSourceLocation().get(0));
            currentTrip.setSrcLongitude(trip.getSourceLocation().get(1));
            // Destination coordinates are written only when the list exists, is non-empty and has
            // a non-null first entry. Otherwise the destination already held in CurrentTrip is
            // left as it was.
            if (trip.getDestinationLocation() != null && !trip.getDestinationLocation().isEmpty() && trip.getDestinationLocation().get(0) != null) {

                currentTrip.setDestLatitude(trip.getDestinationLocation().get(0));
                currentTrip.setDestLongitude(trip.getDestinationLocation().get(1));
            }
            CityDetail detail = response.getCityDetail();
            prefs.putPaymentModeCard(detail.getIsPaymentModeCard());
            prefs.putPaymentModeCash(detail.getIsPaymentModeCash());
            prefs.putPromoApplyForCard(detail.getIsPromoApplyForCard());
            prefs.putPromoApplyForCash(detail.getIsPromoApplyForCash());
            currentTrip.setIsPromoUsed(response.getIsPromoUsed());
            currentTrip.setDriverCarImage(Constants.imageBaseUrl + response.getMapPinImageUrl());
            // The cast narrows total time to int before it is stored.
            currentTrip.setTotalTime((int) trip.getTotalTime());
            currentTrip.setFavouriteProvider(trip.isFavouriteProvider());
        }
        return success;
    }

    /**
     * Succeeds only when the server reports success and the city type list is non-empty. A
     * successful reply with no types therefore returns false without writing anything and without
     * a toast. On success it stores the city payment and promo flags, server time, city time zone
     * and the ask-for-fixed-fare flag.
     */
    public boolean applyTypesResponse(TypesResponse response) {
        boolean success = response.isSuccess();
        boolean isValidTypesResponse = response.getCityTypes() != null && !response.getCityTypes().isEmpty();
        if (success && isValidTypesResponse) {
            CityDetail detail = response.getCityDetail();
            prefs.putPaymentModeCard(detail.getIsPaymentModeCard());
            prefs.putPaymentModeCash(detail.getIsPaymentModeCash());
            prefs.putPromoApplyForCard(detail.getIsPromoApplyForCard());
            prefs.putPromoApplyForCash(detail.getIsPromoApplyForCash());
            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currentTrip.setServerTime(response.getServerTime());
            currentTrip.setCityTimeZone(detail.getTimezone());
            currentTrip.setAskFroFixedRate(detail.isIsAskUserForFixedFare());
        }
        return success && isValidTypesResponse;
    }


    public void applySettings(SettingsDetailsResponse response) {
        // An empty image base URL keeps the current Constants.imageBaseUrl, so URLs built later
        // still have a prefix. The admin contact, payment and SMS settings below are written every
        // time.
        boolean isValid = !TextUtils.isEmpty(response.getAdminSettings().getImageBaseUrl());
        if (isValid) {
            Constants.imageBaseUrl = response.getAdminSettings().getImageBaseUrl();
        }
        prefs.putAdminEmail(response.getAdminSettings().getAdminEmail());
        prefs.putAdminPhone(response.getAdminSettings().getAdminPhone());
        prefs.putPaymentEnabled(response.getAdminSettings().isPaymentEnabled());
        prefs.putSmsVerificationOn(response.getAdminSettings().isSmsVerification());
    }

    /**
     * On success, always saves the profile fields to preferences, with the picture path prefixed
     * by Constants.imageBaseUrl. saveSession additionally stores the session token, referral,
     * approval and document state, the wallet currency and the corporate detail. displayMessage
     * shows the server message. On failure a toast appears only when the error code is non-zero.
     */
    public boolean applyUserDataResponse(UserDataResponse response, boolean saveSession, boolean displayMessage) {
        boolean success = response.isSuccess();
        if (success) {

            UserData userData = response.getUserData();

            prefs.putUserId(userData.getUserId());
            prefs.putContactNumber(userData.getPhone());
            prefs.putFirstName(userData.getFirstName());
            prefs.putLastName(userData.getLastName());
            prefs.putProfilePicture(Constants.imageBaseUrl + userData.getPicture());
            prefs.putCountryPhoneCode(userData.getCountryPhoneCode());
            prefs.putEmail(userData.getEmail());
            prefs.putAddress(userData.getAddress());
            prefs.putCity(userData.getCity());

            if (saveSession) {
                CurrentTrip.getInstance().setCurrencyCode(userData.getWalletCurrencyCode());
                prefs.putSessionToken(userData.getToken());
                // Only the first social id is kept; a null or empty list stores "".
                prefs.putSocialId(userData.getSocialIds() != null && userData.getSocialIds().size() > 0 ? userData.getSocialIds().get(0) : "");
                prefs.putReferralCode(userData.getReferralCode());
                prefs.putAllDocumentsUploaded(userData.getIsDocumentUploaded());
                prefs.putIsApproved(userData.getIsApproved());
                prefs.putIsReferral(userData.getIsReferral());
                // With no country detail, the stored country referral flag keeps its previous
                // value.
                if (userData.getCountryDetail() != null)
                    prefs.putCountryReferral(userData.getCountryDetail().isReferral());
                CurrentTrip.getInstance().setCorporateDetail(userData.getCorporateDetail());
            }

            if (displayMessage)
                UiUtils.showToast(response.getMessage(), context);


        } else {
            if (response.getErrorCode() != 0)
                UiUtils.showErrorToast(response.getErrorCode(), context);
        }
        return success;
    }


}
