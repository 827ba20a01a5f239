/*
 * Holds one biller's six values as the server's strings; none are converted to numbers or
 * booleans.
 */
package com.norriria.billpayment;

/**
 * One biller of the biller list.
 */
public class BillersListModel {

    private String BillerId;
    private String BillerName;
    private String AcceptsAdhoc;
    private String BlrSupportBillValidation;
    private String FieldId;
    private String FetchRequirement;

    /**
     * The order of the arguments matches the call in BillersActivity, which reads the six keys in
     * this order.
     */
    public BillersListModel(String billerId, String billerName, String acceptsAdhoc,
            String blrSupportBillValidation, String fieldId, String fetchRequirement) {
        BillerId = billerId;
        BillerName = billerName;
        AcceptsAdhoc = acceptsAdhoc;
        BlrSupportBillValidation = blrSupportBillValidation;
        FieldId = fieldId;
        FetchRequirement = fetchRequirement;
    }

    public String getBillerId() {
        return BillerId;
    }

    public String getBillerName() {
        return BillerName;
    }

    public String getAcceptsAdhoc() {
        return AcceptsAdhoc;
    }

    public String getBlrSupportBillValidation() {
        return BlrSupportBillValidation;
    }

    public String getFieldId() {
        return FieldId;
    }

    public String getFetchRequirement() {
        return FetchRequirement;
    }
}
