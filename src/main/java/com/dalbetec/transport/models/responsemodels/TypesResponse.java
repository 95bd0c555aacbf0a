/*
 * Read-only reply listing the CityType entries for a city with its CityDetail, a success flag, an
 * error code and the server time.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.CityDetail;
import com.dalbetec.transport.models.datamodels.CityType;
import java.util.List;

public class TypesResponse {
    private boolean success;
    private int errorCode;
    private List<CityType> cityTypes;
    private CityDetail cityDetail;
    /**
     * serverTime is kept as raw text; nothing here parses it, so its format is up to the reader.
     */
    private String serverTime;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<CityType> getCityTypes() {
        return cityTypes;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public String getServerTime() {
        return serverTime;
    }
}
