/*
 * Declares the app's Retrofit calls, grouped into account, bus, parcel, taxi-trip and Google
 * web-service regions. Most backend calls POST a JSON body built by ApiClient.makeJSONRequestBody
 * and map the reply to a response model. The bus and parcel lookups use GET query parameters and
 * return plain lists. The Google methods return the raw ResponseBody for the caller to parse, and
 * their relative paths resolve only on a Retrofit built by ApiClient.getGoogleClient with a Google
 * base URL.
 */
package app.api;

import com.dalbetec.transport.models.datamodels.Document;
import com.dalbetec.transport.models.datamodels.Parcel;
import com.dalbetec.transport.models.datamodels.Routes;
import com.dalbetec.transport.models.responsemodels.AllEmergencyContactsResponse;
import com.dalbetec.transport.models.responsemodels.BookingResponse;
import com.dalbetec.transport.models.responsemodels.CancelTripResponse;
import com.dalbetec.transport.models.responsemodels.CreateTripResponse;
import com.dalbetec.transport.models.responsemodels.CountriesResponse;
import com.dalbetec.transport.models.responsemodels.DocumentResponse;
import com.dalbetec.transport.models.responsemodels.IsSuccessResponse;
import com.dalbetec.transport.models.responsemodels.PromoResponse;
import com.dalbetec.transport.models.responsemodels.ProviderDetailResponse;
import com.dalbetec.transport.models.responsemodels.SchedulesTripResponse;
import com.dalbetec.transport.models.responsemodels.SettingsDetailsResponse;
import com.dalbetec.transport.models.responsemodels.TripPathResponse;
import com.dalbetec.transport.models.responsemodels.TripResponse;
import com.dalbetec.transport.models.responsemodels.TypesResponse;
import com.dalbetec.transport.models.responsemodels.UpdateDestinationResponse;
import com.dalbetec.transport.models.responsemodels.UserDataResponse;
import com.dalbetec.transport.models.responsemodels.VerificationResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The company's backend API, and the Google web services reached through ApiClient.getGoogleClient.
 */
public interface ApiService {

    // region account
    @POST("login")
    Call<UserDataResponse> login(@Body RequestBody body);

    @POST("verification")
    Call<VerificationResponse> sendVerification(@Body RequestBody body);

    /**
     * The picture becomes one form part and each map entry another. The values are RequestBody
     * objects, so each is sent exactly as built; ApiClient.makeTextBody builds plain-text ones.
     */
    @Multipart
    @POST("profile")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part picture, @PartMap HashMap<String, RequestBody> params);

    @POST("settings")
    Call<SettingsDetailsResponse> getSettingDetails(@Body RequestBody body);

    /**
     * This is the only account call with no body or parameters.
     */
    @GET("countries")
    Call<CountriesResponse> getCountries();

    @POST("documents")
    Call<DocumentResponse> getDocuments(@Body RequestBody body);

    /**
     * Uses the same multipart form shape as updateProfile, but the reply is mapped directly onto a
     * Document rather than a response wrapper.
     */
    @Multipart
    @POST("documents/upload")
    Call<Document> uploadDocument(@Part MultipartBody.Part picture, @PartMap HashMap<String, RequestBody> params);

    @POST("password/reset")
    Call<IsSuccessResponse> resetPassword(@Body RequestBody body);
    // endregion

    // region buses
    @GET("routes")
    Call<List<Routes>> getBusRoutes(@Query("from") String from, @Query("to") String to, @Query("date") String date);

    /**
     * The route id is sent as a string query value, and the reply is a bare JSON array of seat
     * numbers.
     */
    @GET("routes/bookedseats")
    Call<List<Integer>> getBookedSeats(@Query("route_id") String routeId);

    @POST("bookings")
    Call<BookingResponse> createBooking(@Body RequestBody body);

    @POST("bookings/payment")
    Call<BookingResponse> createPaymentBooking(@Body RequestBody body);
    // endregion

    // region parcels
    @GET("parcels/areas")
    Call<List<Parcel>> getParcelsByCity(@Query("city") String city);

    @POST("parcels")
    Call<IsSuccessResponse> addParcel(@Body RequestBody body);

    @POST("parcels/alert")
    Call<IsSuccessResponse> sendAlert(@Body RequestBody body);

    /**
     * Sent parcels are looked up by phone number rather than by a JSON body with user id and
     * token.
     */
    @GET("parcels/sent")
    Call<List<Parcel>> getSentParcels(@Query("phone") String phone);
    // endregion

    // region taxi trips
    @POST("types")
    Call<TypesResponse> getVehicleTypes(@Body RequestBody body);

    @POST("trips/create")
    Call<CreateTripResponse> createTrip(@Body RequestBody body);

    @POST("address")
    Call<IsSuccessResponse> updateAddress(@Body RequestBody body);

    @POST("trips/scheduled")
    Call<SchedulesTripResponse> getScheduledTrips(@Body RequestBody body);

    @POST("trips/cancel")
    Call<CancelTripResponse> cancelTrip(@Body RequestBody body);

    /**
     * InvoiceFragment posts user_id and token here and reads both the trip and its vehicle type
     * from the reply.
     */
    @POST("trips/status")
    Call<TripResponse> getTripStatus(@Body RequestBody body);

    @POST("trips/provider")
    Call<ProviderDetailResponse> getProviderDetail(@Body RequestBody body);

    @POST("trips/path")
    Call<TripPathResponse> getTripPath(@Body RequestBody body);

    @POST("trips/path/set")
    Call<IsSuccessResponse> setTripPath(@Body RequestBody body);

    @POST("trips/promo/apply")
    Call<PromoResponse> applyPromoCode(@Body RequestBody body);

    @POST("trips/promo/remove")
    Call<IsSuccessResponse> removePromoCode(@Body RequestBody body);

    @POST("trips/payment")
    Call<IsSuccessResponse> changePaymentType(@Body RequestBody body);

    @POST("trips/destination")
    Call<UpdateDestinationResponse> updateDestination(@Body RequestBody body);

    @POST("emergencycontacts")
    Call<AllEmergencyContactsResponse> getEmergencyContacts(@Body RequestBody body);

    @POST("trips/sos")
    Call<IsSuccessResponse> sendSosRequest(@Body RequestBody body);
    // endregion

    // region Google web services (base URL: Constants.GOOGLE_BASE_URL)
    @GET("api/distancematrix/json")
    Call<ResponseBody> getGoogleDistanceMatrix(@QueryMap HashMap<String, String> params);

    /**
     * As with the other Google calls, every query parameter goes in the map. Retrofit URL-encodes
     * each value, and a null value makes the call throw.
     */
    @GET("api/geocode/json")
    Call<ResponseBody> getGoogleGeocode(@QueryMap HashMap<String, String> params);

    /**
     * The directions reply is returned unparsed, so the caller must read the body once and close
     * it.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getGoogleDirections(@QueryMap HashMap<String, String> params);
    // endregion
}
