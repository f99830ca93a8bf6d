/*
 * Mutable bean holding one client's personal, contact and location details together with loan and
 * collection figures. The constructor leaves every field at its Java default: null for the object
 * fields, 0.0 for the two coordinates and false for the two primitive flags. Setters fill the
 * record and getters read it back. Nothing is validated or converted, so amounts, dates and counts
 * stay as the strings that were set, and parsing falls to callers. Five setters take a value
 * without storing it.
 */
package com.velvavio.movil.utilidad.model;

/**
 * Plain mutable holder with no equals, hashCode or toString overrides, so two records with
 * identical values still compare by identity.
 */
public class ClientRecord {

    /**
     * Boxed, so a record whose activity was never set reports null, which is different from an
     * explicit false.
     */
    private Boolean active;
    private String address;
    private String alias;
    private String apartment;
    private String bank;
    private String bankAccount;
    /**
     * Dates and times such as this one, joinDate, endDate, lastVisit, hour and hourTo are kept as
     * raw strings with no format check.
     */
    private String birthDate;
    private String cardNumber;
    private String city;
    private String comment;
    private String country;
    private String deviceId;
    private String description;
    private String document;
    private String email;
    private String endDate;
    private String extra;
    private String fax;
    private String firstName;
    private String folio;
    private String gender;
    private String groupId;
    private String hour;
    private String hourTo;
    private String homePhone;
    private String identifier;
    private String jobTitle;
    private String joinDate;
    private String key;
    private String lastVisit;
    private String lastName;
    /**
     * Primitive coordinates start at 0.0, so through these getters an unset position cannot be
     * told apart from a real point at latitude 0.0, longitude 0.0.
     */
    private double latitude;
    private double longitude;
    private String middleName;
    private String mobile;
    private String name;
    private String notes;
    private String origin;
    private String phone;
    private String photo;
    private String place;
    private String quota;
    private String reference;
    private String region;
    private String state;
    private String surname;
    /**
     * Primitive flag that reads false until setTerms(true) is called; unlike active, it can never
     * be null.
     */
    private boolean terms;
    private String token;
    private String url;
    private String user;
    private String verifyCode;
    private String website;
    private String street;
    private String xpos;
    private String year;
    private String zone;
    private String clientType;
    private String version;
    /**
     * Boxed; null until setEmpCode is called, so assigning getEmpCode() to an int on a fresh
     * record throws NullPointerException.
     */
    private Integer empCode;
    private String status;


    /**
     * The empty body and the absence of field initializers mean a record gets its contents only
     * through the setters.
     */
    public ClientRecord() {
    }

    public String getLastName() {
        return lastName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getClientType() {
        return clientType;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setTerms(boolean terms) {
        this.terms = terms;
    }

    public String getQuota() {
        return quota;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLastVisit() {
        return lastVisit;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getUser() {
        return user;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getToken() {
        return token;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getKey() {
        return key;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    /**
     * No field or getter matches this setter, so a value passed here cannot be read back from the
     * record.
     */
    public void setNeighborhood(String neighborhood) {
        // Value is not stored.
    }

    public String getFolio() {
        return folio;
    }

    public void setJoinDate(String joinDate) {
        this.joinDate = joinDate;
    }

    public String getEmail() {
        return email;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getReference() {
        return reference;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Returns the boxed value, so a caller writing if (record.getActive()) throws
     * NullPointerException on a record where setActive was never called.
     */
    public Boolean getActive() {
        return active;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public String getComment() {
        return comment;
    }

    public void setLastVisit(String lastVisit) {
        this.lastVisit = lastVisit;
    }

    public String getStatus() {
        return status;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getEmpCode() {
        return empCode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFax() {
        return fax;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getHourTo() {
        return hourTo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStreet() {
        return street;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getZone() {
        return zone;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getYear() {
        return year;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getOrigin() {
        return origin;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Like setNeighborhood, the argument is discarded, and the record has no getter for it.
     */
    public void setNationality(String nationality) {
        // Value is not stored.
    }

    public String getEndDate() {
        return endDate;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Accepts null, which puts the record back in the unset state a new instance starts in.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getGender() {
        return gender;
    }

    public String getCity() {
        return city;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPlace() {
        return place;
    }

    public String getSurname() {
        return surname;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Discards its argument; this is separate from jobTitle, which setJobTitle does keep.
     */
    public void setOccupation(String occupation) {
        // Value is not stored.
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Discards its argument; no field in the record holds a company value, so it cannot be read
     * back after being set.
     */
    public void setCompany(String company) {
        // Value is not stored.
    }

    public String getDescription() {
        return description;
    }

    public boolean getTerms() {
        return terms;
    }

    /**
     * Stores the boxed value as given, so null is accepted and is later returned by getEmpCode.
     */
    public void setEmpCode(Integer empCode) {this.empCode = empCode;}

    public String getWebsite() {
        return website;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getXpos() {return xpos;}

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getState() {
        return state;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHourTo(String hourTo) {
        this.hourTo = hourTo;
    }

    public String getPhone() {
        return phone;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getApartment() {
        return apartment;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getExtra() {
        return extra;
    }

    public void setPhoto(String photo) { this.photo = photo;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDocument() {
        return document;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setCountry(String country) { this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setDescription(String description) { this.description = description;
    }

    public void setMobile(String mobile) {this.mobile = mobile;}

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Discards its argument; the phone, mobile and homePhone fields are stored separately and are
     * not touched by this call.
     */
    public void setReferencePhone(String referencePhone) {
        // Value is not stored.
    }

    public void setCity(String city) { this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setXpos(String xpos) {this.xpos = xpos;}

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getNotes() {
        return notes;
    }

    public void setState(String state) { this.state = state;
    }

    public void setUrl(String url) { this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setPhone(String phone) {this.phone = phone;}

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBank() {
        return bank;
    }

    public void setApartment(String apartment) {this.apartment = apartment;}

    public String getCardNumber() {
        return cardNumber;
    }

    public void setExtra(String extra) {this.extra = extra;
    }

    public String getHour() {return hour;}

    public void setDocument(String document) {this.document = document;
    }

    public String getAlias() {
        return alias;
    }

    public void setAddress(String address) { this.address = address;
    }

    public String getJoinDate() {
        return joinDate;
    }

    public void setBirthDate(String birthDate) { this.birthDate = birthDate;
    }

    /**
     * Late-payment amounts are strings too, so nothing here sums or rounds them; any arithmetic
     * must parse them first and handle null or non-numeric text.
     */
    private String lateAmountPaid;
    private String lateGrossAmount;

    public String getLateAmountPaid() {return lateAmountPaid;}

    public void setLateAmountPaid(String lateAmountPaid) {this.lateAmountPaid = lateAmountPaid;}

    public String getLateGrossAmount() {return lateGrossAmount;}

    public void setLateGrossAmount(String lateGrossAmount) {this.lateGrossAmount = lateGrossAmount;}

    /**
     * Loan fields, all strings: amounts, dates and counts are stored exactly as given, and no
     * check ties them together, for example capital plus interest against balance.
     */
    private String capital;
    private String date;
    private String lastInstallmentDate;
    private String overdue;
    private String nextInstallment;
    private String interest;
    private String fine;
    private String loanLabel;
    private String payments;
    private String arrears;
    private String balance;
    private String term;

    public String getCapital() {return capital;}

    public void setCapital(String capital) {this.capital = capital;}

    public String getDate() {return date;}

    public void setDate(String date) {this.date = date;}

    public String getLastInstallmentDate() {return lastInstallmentDate;}

    public void setLastInstallmentDate(String lastInstallmentDate) {this.lastInstallmentDate = lastInstallmentDate;}

    public String getOverdue() {return overdue;}

    public void setOverdue(String overdue) {this.overdue = overdue;}

    public String getNextInstallment() {return nextInstallment;}

    public void setNextInstallment(String nextInstallment) {this.nextInstallment = nextInstallment;}

    public String getInterest() {return interest;}

    public void setInterest(String interest) {this.interest = interest;}

    public String getFine() {return fine;}

    public void setFine(String fine) {this.fine = fine;}

    public String getLoanLabel() {return loanLabel;}

    public void setLoanLabel(String loanLabel) {this.loanLabel = loanLabel;}

    public String getPayments() {return payments;}

    public void setPayments(String payments) {this.payments = payments;}

    public String getArrears() {return arrears;}

    public void setArrears(String arrears) {this.arrears = arrears;}

    public String getBalance() {return balance;}

    public void setBalance(String balance) {this.balance = balance;}

    public String getTerm() {return term;}

    public void setTerm(String term) {this.term = term;}

    /**
     * Separate from comment and notes; each of the three keeps its own value.
     */
    private String observations;

    public String getObservations() {return observations;}

    public void setObservations(String observations) {this.observations = observations;}

    /**
     * total and remainingBalance are independent strings, so setting one never updates the other.
     */
    private String total;
    private String type;
    private String code;
    private String remainingBalance;
    /**
     * Primitive, so it reads false until setInstallment(true) and is never null, unlike the boxed
     * active field.
     */
    private boolean installment;
    private String arrearsInterest;
    /**
     * Kept as text, so it must be parsed before any numeric comparison; as strings, "15" sorts
     * before "9".
     */
    private String daysLate;

    public String getTotal() {return total;}

    public void setTotal(String total) {this.total = total;}

    public String getType() {return type;}

    public void setType(String type) {this.type = type;}

    public String getCode() {return code;}

    public void setCode(String code) {this.code = code;}

    public String getRemainingBalance() {return remainingBalance;}

    public void setRemainingBalance(String remainingBalance) {this.remainingBalance = remainingBalance;}

    public boolean getInstallment() {return installment;}

    public void setInstallment(boolean installment) {this.installment = installment;}

    public String getArrearsInterest() {return arrearsInterest;}

    public void setArrearsInterest(String arrearsInterest) {this.arrearsInterest = arrearsInterest;}

    public String getDaysLate() {return daysLate;}

    public void setDaysLate(String daysLate) {this.daysLate = daysLate;}
}
