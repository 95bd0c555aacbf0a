/*
 * Read-only reply carrying a list of Country records with success and error code; getCountry
 * returns null, not an empty list, when nothing filled it.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.Country;

import java.util.List;

public class CountriesResponse {
    private boolean success;
    private int errorCode;
    private List<Country> country;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Country> getCountry() {
        return country;
    }
}
