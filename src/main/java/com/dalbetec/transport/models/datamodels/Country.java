/*
 * Carries a country's phone code and the maximum and minimum phone-number lengths, and can pass
 * between Android components as a Parcelable. Only the two lengths can be changed after creation.
 */
package com.dalbetec.transport.models.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class Country implements Parcelable {
    private String countryPhoneCode;
    private int phoneNumberLength;
    private int phoneNumberMinLength;

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public void setPhoneNumberMinLength(int phoneNumberMinLength) {
        this.phoneNumberMinLength = phoneNumberMinLength;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the string first, then the
     * length, then the minimum length. Changing one order without the other puts each value in the
     * wrong field.
     */
    protected Country(Parcel in) {
        countryPhoneCode = in.readString();
        phoneNumberLength = in.readInt();
        phoneNumberMinLength = in.readInt();
    }

    /**
     * Android finds this public static CREATOR field by name when rebuilding Country objects from
     * a Parcel, so the field must keep its name and modifiers.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(countryPhoneCode);
        dest.writeInt(phoneNumberLength);
        dest.writeInt(phoneNumberMinLength);
    }
}
