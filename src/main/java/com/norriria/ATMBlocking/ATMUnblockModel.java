package com.norriria.ATMBlocking;

/**
 * One blocked card: its account, number and the date it was blocked.
 */
public class ATMUnblockModel {

    private String CustAccNo;
    private String CardNo;
    private String Date;

    public ATMUnblockModel(String custAccNo, String cardNo, String date) {
        CustAccNo = custAccNo;
        CardNo = cardNo;
        Date = date;
    }

    public String getCustAccNo() {
        return CustAccNo;
    }

    public String getCardNo() {
        return CardNo;
    }

    public String getDate() {
        return Date;
    }
}
