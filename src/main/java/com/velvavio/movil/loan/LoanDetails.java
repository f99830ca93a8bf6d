/*
 * Serializable container for the figures and client fields of one loan, filled through setters and
 * read back through getters. Amounts and rates are primitive doubles that default to 0.0, while
 * ids, counts and day values are boxed Integers that stay null until set. Nothing in the class
 * computes or checks values: each getter just returns its field.
 */
package com.velvavio.movil.loan;

import java.io.Serializable;

public class LoanDetails implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read back after recompiling, as long
     * as the field layout stays compatible. Changing or removing fields can still break data
     * serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so null means not set; unboxing getLoanId() into an int before setLoanId has run
     * throws NullPointerException.
     */
    private Integer loanId;
    private String code;
    /**
     * Primitive, so an unset amount reads as 0.0 and cannot be told apart from a real zero.
     */
    private double totalAmount;
    private double principal;
    private double rate;
    private Integer duration;
    private Integer installmentCount;
    private double penalty;
    private double discount;
    private double remainingBalance;
    private String frequency;
    private Integer cycle;
    private String clientName;
    private Integer clientId;
    private String currency;
    private Integer paymentDay;
    private String loanStatus;
    private double interestAmount;
    private double commission;
    private Integer termDays;
    private Integer overdueDays;

    public void setFeeAmount(double feeAmount) {
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setDiscountRate(double discountRate) {
    }

    public void setTaxAmount(double taxAmount) {
    }

    public void setPaymentDay(Integer paymentDay) {
        this.paymentDay = paymentDay;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setLoanStatus(String loanStatus) {
        this.loanStatus = loanStatus;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setLateFee(double lateFee) {
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setOtherCharge(double otherCharge) {
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtraAmount(double extraAmount) {
    }

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public void setPenalty(double penalty) {
        this.penalty = penalty;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setBonusAmount(double bonusAmount) {
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setSurcharge(double surcharge) {
    }

    public void setAdvanceAmount(double advanceAmount) {
    }

    public String getClientName() {
        return clientName;
    }

    public void setRefundAmount(double refundAmount) {
    }

    public double getPrincipal() {
        return principal;
    }

    /**
     * The argument is a count of days to expiry, kept in termDays, which is what getTermDays
     * returns.
     */
    public void setTermDays(Integer daysToExpire) {
        this.termDays = daysToExpire;
    }

    /**
     * Returns null when no payment day was set, so check it before unboxing.
     */
    public Integer getPaymentDay() {
        return paymentDay;
    }

    public void setLoanId(Integer loanId) {
        this.loanId = loanId;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setCollectorId(Integer collectorId) {
    }

    public String getLoanStatus() {
        return loanStatus;
    }

    public void setInterestAmount(double interestAmount) {
        this.interestAmount = interestAmount;
    }

    public String getCode() {
        return code;
    }

    public void setRemainingBalance(double remainingBalance) {
        this.remainingBalance = remainingBalance;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setObservation(String observation) {
    }

    public double getRate() {
        return rate;
    }

    public void setInstallmentCount(Integer installmentCount) {
        this.installmentCount = installmentCount;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setOverdueDays(Integer overdueDays) {
        this.overdueDays = overdueDays;
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getCycle() {
        return cycle;
    }

    public double getCommission() {
        return commission;
    }

    public double getPenalty() {
        return penalty;
    }

    public double getDiscount() {
        return discount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public Integer getTermDays() {
        return termDays;
    }

    public Integer getLoanId() {
        return loanId;
    }

    public double getInterestAmount() {
        return interestAmount;
    }

    /**
     * Returns the stored value as given; nothing here recomputes it from totalAmount or the other
     * amounts.
     */
    public double getRemainingBalance() {
        return remainingBalance;
    }

    public Integer getInstallmentCount() {
        return installmentCount;
    }

    public Integer getOverdueDays() {
        return overdueDays;
    }

    public void setGuaranteeAmount(double guaranteeAmount) {
    }

}
