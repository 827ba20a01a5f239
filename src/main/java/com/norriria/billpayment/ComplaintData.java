package com.norriria.billpayment;

/**
 * A complaint type as the server lists it: its display name and its code.
 */
public class ComplaintData {

    private String ComplaintType;
    private String ComplaintTypeCode;

    public ComplaintData(String complaintType, String complaintTypeCode) {
        ComplaintType = complaintType;
        ComplaintTypeCode = complaintTypeCode;
    }

    public String getComplaintType() {
        return ComplaintType;
    }

    public void setComplaintType(String complaintType) {
        ComplaintType = complaintType;
    }

    public String getComplaintTypeCode() {
        return ComplaintTypeCode;
    }

    public void setComplaintTypeCode(String complaintTypeCode) {
        ComplaintTypeCode = complaintTypeCode;
    }
}
