/*
 * Holds the details of one bill-payment transaction as a plain mutable object. The constructor
 * fills all fourteen fields at once, and each getter and setter pair reads or replaces one field
 * with no checking or conversion. Every field is text except the payment status, which is a boxed
 * Integer.
 */
package com.norriria.billpayment;

public class Transaction {
	
	//Transaction Time
		private String TransTime;
		
		//Biller ID
		private String BillerId;
		
	    //Amount
		private String Amount;
		
		//Biller Name
		private String BillerName;
		
		//Complaint Initiated
		private String ComplaintInitiated;
		
		//Transaction Date
		private String TransDate;
		
		//Transaction Mode
		private String TxnMode;
		
		//Transaction ID
		private String TxnId;
		
		//Account Holder Name
		private String AccHolderName;
		
		//Complaint ID (Reference Id)
		private String ComplaintRefId;
		
		//Account Number
		private String AccNo;
		
		//Bill Number
		private String BillNo;

		//Context
		private String Context;
		
		//Payment Status
		private Integer PaymentStatus;
		
		/**
		 * Arguments are positional and thirteen of them are Strings, so order matters. Payment
		 * status comes third here although it is declared last, and swapping two String arguments
		 * compiles but stores values in the wrong fields. Nulls are stored as given.
		 */
		public Transaction(String tranTime, String billerId, Integer paymentStatus,
				String amount, String billerName,
				String complaintInitiated, String transDate, String txnMode,
				String txnId, String accHolderName, String complaintRefId,
				String accNo, String billNo, String context) {
			super();
			TransTime = tranTime;
			BillerId = billerId;
			PaymentStatus = paymentStatus;
			Amount = amount;
			BillerName = billerName;
			ComplaintInitiated = complaintInitiated;
			TransDate = transDate;
			TxnMode = txnMode;
			TxnId = txnId;
			AccHolderName = accHolderName;
			ComplaintRefId = complaintRefId;
			AccNo = accNo;
			BillNo = billNo;
			Context = context;
		}

		public String getTransTime() {
			return TransTime;
		}

		public void setTransTime(String tranTime) {
			TransTime = tranTime;
		}

		public String getBillerId() {
			return BillerId;
		}

		public void setBillerId(String billerId) {
			BillerId = billerId;
		}

		/**
		 * The amount is kept as text, so any sum or comparison needs the caller to parse it; for
		 * example "100.50" and "100.5" are different values here.
		 */
		public String getAmount() {
			return Amount;
		}

		public void setAmount(String amount) {
			Amount = amount;
		}

		public String getBillerName() {
			return BillerName;
		}

		public void setBillerName(String billerName) {
			BillerName = billerName;
		}

		public String getComplaintInitiated() {
			return ComplaintInitiated;
		}

		public void setComplaintInitiated(String complaintInitiated) {
			ComplaintInitiated = complaintInitiated;
		}

		public String getTransDate() {
			return TransDate;
		}

		public void setTransDate(String transDate) {
			TransDate = transDate;
		}

		public String getTxnMode() {
			return TxnMode;
		}

		public void setTxnMode(String txnMode) {
			TxnMode = txnMode;
		}

		public String getTxnId() {
			return TxnId;
		}

		public void setTxnId(String txnId) {
			TxnId = txnId;
		}

		public String getAccHolderName() {
			return AccHolderName;
		}

		public void setAccHolderName(String accHolderName) {
			AccHolderName = accHolderName;
		}

		public String getComplaintRefId() {
			return ComplaintRefId;
		}

		public void setComplaintRefId(String complaintRefId) {
			ComplaintRefId = complaintRefId;
		}

		public String getAccNo() {
			return AccNo;
		}

		public void setAccNo(String accNo) {
			AccNo = accNo;
		}

		public String getBillNo() {
			return BillNo;
		}

		public void setBillNo(String billNo) {
			BillNo = billNo;
		}

		public String getContext() {
			return Context;
		}

		public void setContext(String context) {
			Context = context;
		}

		/**
		 * The status is an Integer and is null if it was constructed or set that way; unboxing a
		 * null into an int throws a NullPointerException.
		 */
		public Integer getPaymentStatus() {
			return PaymentStatus;
		}

		public void setPaymentStatus(Integer paymentStatus) {
			PaymentStatus = paymentStatus;
		}
		
}
