/*
 * Keeps app state as string, int and boolean values in one private SharedPreferences file, behind
 * typed getters and setters that each map to one fixed key. getInstance returns a shared instance
 * bound to the application context and remakes it only when that context changes. Every write is
 * applied on its own, and reads fall back to a default when a key is absent: an empty string for
 * strings, and a default chosen per key for ints and booleans. clearSession removes every key not
 * named in KEPT_AFTER_LOGOUT, so those listed settings and choices outlive a logout while the rest
 * do not.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The one preference store of the app: the session of the logged-in user, the settings the
 * backend gave and the choices the user made on the booking and parcel screens.
 */
public class AppPreferences {
    /**
     * The file name shared by every instance; renaming it would leave everything stored under the
     * old name unread.
     */
    private static final String PREF_NAME = "dalbetec_transport";
    /**
     * Replaced by getInstance whenever the application context differs from the one it holds.
     */
    private static AppPreferences instance;
    /**
     * Always an application context, since the only caller of the constructor passes one, so
     * holding it keeps no activity alive.
     */
    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        // Every context of one app maps to the same application context, so all its screens share
        // one instance; a different application object yields a new instance over the same file.
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AppPreferences(application);
        }
        return instance;
    }

    /**
     * Each put commits alone with apply: the value is visible to later reads at once and is
     * written to disk in the background.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * An absent string reads as an empty string rather than null, so callers need no null check.
     */
    private String get(String key) {
        return preferences.getString(key, "");
    }

    /** What stays when the user logs out: the settings from the backend and the booking and parcel choices. */
    private static final List<String> KEPT_AFTER_LOGOUT = Arrays.asList("admin_email", "admin_phone", "payment_enabled",
            "sms_verification", "city_key", "from_city", "to_city", "pick_up", "receiver_city", "receiver_area");

    /**
     * Forgets the logged-in user.
     */
    public void clearSession() {
        // One editor gathers every removal so they are applied together in a single commit.
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are removed one by one over what is stored, rather than clearing the whole file, so
        // the kept keys and their values survive.
        for (String key : preferences.getAll().keySet()) {
            // For example, after logout getFromCity still returns the chosen city, while getUserId
            // and getTripId return an empty string.
            if (!KEPT_AFTER_LOGOUT.contains(key)) editor.remove(key);
        }
        editor.apply();
    }

    // region user session
    public void putUserId(String userId) {
        put("user_id", userId);
    }

    public String getUserId() {
        return get("user_id");
    }

    public void putSessionToken(String token) {
        put("session_token", token);
    }

    public String getSessionToken() {
        return get("session_token");
    }

    public void putContactNumber(String phone) {
        put("contact_number", phone);
    }

    public String getContactNumber() {
        return get("contact_number");
    }

    public void putFirstName(String firstName) {
        put("first_name", firstName);
    }

    public String getFirstName() {
        return get("first_name");
    }

    public void putLastName(String lastName) {
        put("last_name", lastName);
    }

    public String getLastName() {
        return get("last_name");
    }

    public void putProfilePicture(String picture) {
        put("profile_picture", picture);
    }

    public String getProfilePicture() {
        return get("profile_picture");
    }

    public void putCountryPhoneCode(String code) {
        put("country_phone_code", code);
    }

    public String getCountryPhoneCode() {
        return get("country_phone_code");
    }

    public void putEmail(String email) {
        put("email", email);
    }

    public String getEmail() {
        return get("email");
    }

    public void putAddress(String address) {
        put("address", address);
    }

    public String getAddress() {
        return get("address");
    }

    public void putCity(String city) {
        put("city", city);
    }

    public String getCity() {
        return get("city");
    }

    public void putSocialId(String socialId) {
        put("social_id", socialId);
    }

    public String getSocialId() {
        return get("social_id");
    }

    public void putReferralCode(String referralCode) {
        put("referral_code", referralCode);
    }

    /**
     * Stored as an int, not a boolean, and read back with 0 as the default.
     */
    public void putAllDocumentsUploaded(int uploaded) {
        put("all_documents_uploaded", uploaded);
    }

    public int getAllDocumentsUploaded() {
        return preferences.getInt("all_documents_uploaded", 0);
    }

    public void putIsApproved(int approved) {
        put("is_approved", approved);
    }

    public int getIsApproved() {
        // Reads 0 when never stored, and again after clearSession removes the key.
        return preferences.getInt("is_approved", 0);
    }

    public void putIsReferral(int referral) {
        put("is_referral", referral);
    }

    public void putCountryReferral(boolean referral) {
        put("country_referral", referral);
    }

    public String getDeviceToken() {
        return get("device_token");
    }
    // endregion

    // region settings from the backend
    public void putAdminEmail(String email) {
        put("admin_email", email);
    }

    public String getAdminEmail() {
        return get("admin_email");
    }

    public void putAdminPhone(String phone) {
        put("admin_phone", phone);
    }

    public String getAdminPhone() {
        return get("admin_phone");
    }

    public void putPaymentEnabled(boolean enabled) {
        put("payment_enabled", enabled);
    }

    public boolean isPaymentEnabled() {
        // false until the backend's setting is stored; the key is in the kept list, so it survives
        // logout.
        return preferences.getBoolean("payment_enabled", false);
    }

    public void putSmsVerificationOn(boolean on) {
        put("sms_verification", on);
    }

    public boolean isSmsVerificationOn() {
        return preferences.getBoolean("sms_verification", false);
    }
    // endregion

    // region booking and parcel choices
    public void setCityKey(String cityKey) {
        put("city_key", cityKey);
    }

    public void setFromCity(String city) {
        put("from_city", city);
    }

    public String getFromCity() {
        return get("from_city");
    }

    public void setToCity(String city) {
        put("to_city", city);
    }

    public String getToCity() {
        return get("to_city");
    }

    public void setPickUp(String pickUp) {
        put("pick_up", pickUp);
    }

    public String getPickUp() {
        return get("pick_up");
    }

    public void setReceiverCity(String city) {
        put("receiver_city", city);
    }

    public String getReceiverCity() {
        return get("receiver_city");
    }

    public void setReceiverArea(String area) {
        put("receiver_area", area);
    }

    public String getReceiverArea() {
        return get("receiver_area");
    }
    // endregion

    // region taxi trip
    public void putTripId(String tripId) {
        // Not in the kept list, so clearSession forgets the current trip.
        put("trip_id", tripId);
    }

    public String getTripId() {
        return get("trip_id");
    }

    public void putTripScreenFlag(boolean flag) {
        put("trip_screen", flag);
    }

    public void putPaymentModeCard(int mode) {
        put("payment_mode_card", mode);
    }

    public int getPaymentModeCard() {
        // Reads 0 when unset, whereas the cash mode below reads 1, so a fresh or logged-out store
        // reports cash and not card.
        return preferences.getInt("payment_mode_card", 0);
    }

    public void putPaymentModeCash(int mode) {
        put("payment_mode_cash", mode);
    }

    public int getPaymentModeCash() {
        // For example, right after clearSession this returns 1 while getPaymentModeCard returns 0.
        return preferences.getInt("payment_mode_cash", 1);
    }

    public void putPromoApplyForCard(int apply) {
        put("promo_apply_card", apply);
    }

    public int getPromoApplyForCard() {
        return preferences.getInt("promo_apply_card", 0);
    }

    public void putPromoApplyForCash(int apply) {
        put("promo_apply_cash", apply);
    }

    public int getPromoApplyForCash() {
        return preferences.getInt("promo_apply_cash", 0);
    }

    public String getGoogleServerKey() {
        return get("google_server_key");
    }

    public boolean getIsCallMaskEnable() {
        return preferences.getBoolean("call_mask", false);
    }

    /**
     * These sound and display flags read true when unset; clearSession removes them, so they read
     * true again after logout.
     */
    public boolean getIsDriverArrivedSoundOn() {
        return preferences.getBoolean("driver_arrived_sound", true);
    }

    public boolean getIsTripStatusSoundOn() {
        return preferences.getBoolean("trip_status_sound", true);
    }

    public boolean getIsPathDraw() {
        return preferences.getBoolean("path_draw", true);
    }

    public boolean getIsShowEta() {
        return preferences.getBoolean("show_eta", true);
    }

    /**
     * Coordinates are stored as strings, not numbers, and are not in the kept list.
     */
    public void setHomeLatitude(String latitude) {
        put("home_latitude", latitude);
    }

    public void setHomeLongitude(String longitude) {
        put("home_longitude", longitude);
    }

    public void setWorkLatitude(String latitude) {
        put("work_latitude", latitude);
    }

    public void setWorkLongitude(String longitude) {
        put("work_longitude", longitude);
    }
    // endregion
}
