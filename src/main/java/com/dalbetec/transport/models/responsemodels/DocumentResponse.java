/*
 * Read-only reply listing Document records with success and error code; getDocuments returns the
 * stored list itself, or null when none was set.
 */
package com.dalbetec.transport.models.responsemodels;

import com.dalbetec.transport.models.datamodels.Document;

import java.util.List;

public class DocumentResponse {
    private boolean success;
    private int errorCode;
    private List<Document> documents;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public List<Document> getDocuments() {
        return documents;
    }
}
