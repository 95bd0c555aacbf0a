/*
 * Holds one document entry together with the success flag and error code of a reply. The screen
 * can change the picture, expiry date, unique code and isUploaded through setters. The id, name,
 * both boolean flags, success, errorCode and isDocumentUploaded have no setter and are read-only
 * here.
 */
package com.dalbetec.transport.models.datamodels;

/**
 * A document the user must upload, as the backend lists it; also the answer of an upload.
 */
public class Document {
    private String id;
    private String name;
    private boolean isExpiredDate;
    private boolean isUniqueCode;
    private String documentPicture;
    private String expiredDate;
    private String uniqueCode;
    /**
     * isUploaded has a setter but isDocumentUploaded does not, so a caller can mark this entry
     * locally without changing isDocumentUploaded.
     */
    private int isUploaded;
    /**
     * Nothing in the class writes success or errorCode, so they stay false and 0 unless filled by
     * reflection.
     */
    private boolean success;
    private int errorCode;
    private int isDocumentUploaded;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isIsExpiredDate() {
        return isExpiredDate;
    }

    public boolean isIsUniqueCode() {
        return isUniqueCode;
    }

    public String getDocumentPicture() {
        return documentPicture;
    }

    public void setDocumentPicture(String documentPicture) {
        this.documentPicture = documentPicture;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }
}
