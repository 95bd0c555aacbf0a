/*
 * Reads only the reply's success flag; if the flag was never set, isSuccess returns false.
 */
package com.dalbetec.transport.models.responsemodels;

public class AllEmergencyContactsResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
