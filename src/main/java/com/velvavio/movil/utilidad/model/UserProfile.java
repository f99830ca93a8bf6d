/*
 * Mutable profile bean holding a user's names, contact data, location, amount and rate, plus one
 * CreditRecord. Twenty setters store their argument. Nineteen have empty bodies and drop it, so a
 * value passed to setPhone, setCity or setComment, for example, is not kept anywhere. The loggedIn
 * flag starts false and no method assigns it, so getLoggedIn returns false for every instance.
 */
package com.velvavio.movil.utilidad.model;

import com.velvavio.movil.datos.CreditRecord;

public class UserProfile {

    private String name;
    private String location;
    private String observations;
    private String address;
    /**
     * Primitive doubles, so amount and rate read 0.0 until they are set and can never be null.
     */
    private double amount;
    private String email;
    private String street;
    private String mobile;
    /**
     * Kept apart from email: setMail and setEmail write different fields, and each getter returns
     * only what its own setter stored.
     */
    private String mail;
    private double rate;
    private String tag;
    private String postalCode;
    private String url;
    private String deviceName;
    private String cardId;
    /**
     * Holds the CreditRecord reference passed to setTask, and getTask returns that same reference.
     */
    private CreditRecord task;

    private String lastName;
    private String nickname;
    private String firstName;
    /**
     * Primitive, so a new profile reports false here until setActive(true) is called.
     */
    private boolean active;

    private boolean loggedIn = false;

    /**
     * Empty body: the value is dropped, and the class has no phone field or getter.
     */
    public void setPhone(String d) { }

    public void setName(String name) {
        this.name = name;
    }

    public void setActive(boolean activeStatus) {
        active = activeStatus;
    }

    public void setCity(String d) { }

    public void setState(String d) { }

    public void setCountry(String d) { }

    public void setClientTypeCompanyId(String d) { }

    public void setCompanyId(String d) { }

    public void setArrears(String d) { }

    public void setTypeId(String d) { }

    public void setInstallment(String d) { }

    /**
     * Ignores the int; nothing in the class records an index, and setPriority and setStatusCode
     * likewise keep nothing.
     */
    public void setIndex(int d) { }

    public void setInstallments(String d) { }

    public void setPendingInstallments(String d) { }

    public void setLateFee(String d) { }

    public void setPriority(int d) { }

    public void setReservedE(String d) { }

    public void setReservedF(String d) { }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLocation(String newLocation) {
        location = newLocation;
    }

    public void setStatusCode(int i) { }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRate(double rate) { this.rate = rate;
    }

    /**
     * Drops the value; observations is the text field that does keep its value, through
     * setObservations.
     */
    public void setComment(String e) { }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMail(String newMail) {
        this.mail = newMail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setStreet(String street) { this.street = street;
    }

    public void setTag(String newTag) {
        this.tag = newTag;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTask(CreditRecord task) {
        this.task = task;
    }

    public String getObservations() {
        return observations;
    }

    public String getAddress() {
        return address;
    }

    public String getCardId() {
        return cardId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getName() {
        return this.name;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLocation() {
        return this.location;
    }

    public double getAmount() {
        return this.amount;
    }

    public String getEmail() {
        return this.email;
    }

    public double getRate() {
        return this.rate;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getMail() {
        return this.mail;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getStreet() {
        return this.street;
    }

    public String getTag() {
        return this.tag;
    }

    public String getPostalCode() {
        return this.postalCode;
    }

    public String getUrl() {
        return this.url;
    }

    public CreditRecord getTask() { return this.task;
    }

    public boolean getActive() {
        return this.active;
    }

    public boolean getLoggedIn() { return this.loggedIn;
    }

    public void setObservations(String newObservations) {
        observations = newObservations;
    }

    /**
     * Empty body like setPhone, so a reference value is not kept.
     */
    public void setReference(String g) { }

    public void setAddress(String address) {this.address = address;}

    public void setCardId (String cardId) { this.cardId = cardId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
