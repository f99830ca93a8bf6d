/*
 * Holds one credit row as a plain bean: a person's identity and contact data, where the person
 * sits (region, city, route, zone, coordinates), and capital, interest, balance, payment and
 * overdue figures. Each value is set and read through its own setter and getter with no checks or
 * calculations, except four setters that discard their argument. Implementing Serializable lets a
 * whole record go through Java serialization, and every kept field is a String, double, Integer or
 * Boolean, all of which serialize.
 */
package com.velvavio.movil.datos;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * There is only the default constructor, so every field starts as null or 0.0 until its setter
 * runs.
 */
public class CreditRecord implements Serializable
{
    /**
     * Person fields are stored as given, with no trimming or validation, so empty strings and
     * nulls pass through unchanged.
     */
    private String firstName;
    private String lastName;
    private String documentNumber;
    private String address;
    private String phone;
    private String email;
    private String neighborhood;
    private String code;
    private String name;
    private String contactName;
    private String status;
    private String observation;
    /**
     * Amounts are primitive doubles: an unset amount reads as 0.0, which cannot be told apart from
     * a real zero.
     */
    private double capital;
    private double interest;
    /**
     * The Integer counters stay null until set, so unboxing getInstallments() or any similar
     * getter into an int before its setter runs throws NullPointerException.
     */
    private Integer installments;
    private Integer overdueDays;
    private String frequency;
    private Integer sequence;
    private String region;
    private String city;
    private String route;
    private String collector;
    private String zone;
    private String creditType;
    private Integer paymentCount;
    private String paymentDate;
    private Integer dayCount;
    private Integer installmentNumber;
    private String dueDate;
    private double capitalInterest;
    private double capitalPaid;
    private double balance;
    private double totalDue;
    private String customerType;
    private double capitalDue;
    private double interestDue;
    /**
     * Coordinates default to 0.0 like the amounts, so a record whose setters never ran reports
     * latitude 0.0 and longitude 0.0.
     */
    private double longitude;
    private double latitude;
    /**
     * Boolean, not boolean: getActive can return null, and if (record.getActive()) on an unset
     * record throws NullPointerException.
     */
    private Boolean active;
    private double penalty;
    /**
     * penalty and lateFee are separate fields with separate setters; neither is derived from
     * overdueDays or from the other.
     */
    private double lateFee;


    public void setCreditType(String creditType)
    {
        this.creditType = creditType;
    }

    public String getRoute()
    {
        return route;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * With no field behind it and no getRemark, a remark passed here cannot be read back later.
     */
    public void setRemark(String remark)
    {
        // value is not stored
    }

    public String getCollector()
    {
        return collector;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getNeighborhood()
    {
        return neighborhood;
    }

    public String getCreditType()
    {
        return creditType;
    }

    public void setObservation(String observation)
    {
        this.observation = observation;
    }

    public void setPaymentCount(Integer paymentCount)
    {
        this.paymentCount = paymentCount;
    }

    public String getCode()
    {
        return code;
    }

    public void setPaymentDate(String paymentDate)
    {
        this.paymentDate = paymentDate;
    }

    public void setInterest(double interest)
    {
        this.interest = interest;
    }

    public String getName()
    {
        return name;
    }

    public void setCapital(double capital)
    {
        this.capital = capital;
    }

    public String getContactName()
    {
        return contactName;
    }

    public void setInstallments(Integer installments)
    {
        this.installments = installments;
    }

    public String getStatus()
    {
        return status;
    }

    public void setOverdueDays(Integer overdueDays)
    {
        this.overdueDays = overdueDays;
    }

    public String getObservation()
    {
        return observation;
    }

    public void setFrequency(String frequency)
    {
        this.frequency = frequency;
    }

    public Integer getPaymentCount()
    {
        return paymentCount;
    }

    public void setSequence(Integer sequence)
    {
        this.sequence = sequence;
    }

    public String getPaymentDate()
    {
        return paymentDate;
    }

    public double getInterest()
    {
        return interest;
    }

    public double getCapital()
    {
        return capital;
    }

    public Integer getInstallments()
    {
        return installments;
    }

    public Integer getOverdueDays()
    {
        return overdueDays;
    }

    public String getFrequency()
    {
        return frequency;
    }

    public Integer getSequence()
    {
        return sequence;
    }

    public void setCapitalInterest(double capitalInterest)
    {
        this.capitalInterest = capitalInterest;
    }

    public void setCapitalPaid(double capitalPaid)
    {
        this.capitalPaid = capitalPaid;
    }

    public void setBalance(double balance)
    {
        this.balance = balance;
    }

    public void setTotalDue(double totalDue)
    {
        this.totalDue = totalDue;
    }

    public double getCapitalInterest()
    {
        return capitalInterest;
    }

    /**
     * Timestamp is imported only for this signature; the argument is dropped like the other
     * unstored setters.
     */
    public void setLastSync(Timestamp lastSync)
    {
        // value is not stored
    }

    public double getCapitalPaid()
    {
        return capitalPaid;
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
    }

    public double getBalance()
    {
        return balance;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getTotalDue()
    {
        return totalDue;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public String getDueDate()
    {
        return dueDate;
    }

    public void setInstallmentNumber(Integer installmentNumber)
    {
        this.installmentNumber = installmentNumber;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setDayCount(Integer dayCount)
    {
        this.dayCount = dayCount;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setCustomerType(String customerType)
    {
        this.customerType = customerType;
    }

    public Integer getInstallmentNumber()
    {
        return installmentNumber;
    }

    public void setCapitalDue(double capitalDue)
    {
        this.capitalDue = capitalDue;
    }

    public Integer getDayCount()
    {
        return dayCount;
    }

    public void setInterestDue(double interestDue)
    {
        this.interestDue = interestDue;
    }

    public String getCustomerType()
    {
        return customerType;
    }

    public void setComment(String comment)
    {
        // value is not stored
    }

    public double getCapitalDue()
    {
        return capitalDue;
    }

    public void setActive(Boolean active)
    {
        this.active = active;
    }

    public double getInterestDue()
    {
        return interestDue;
    }

    /**
     * A rate passed here has no effect on getInterest or any amount; interest is only what
     * setInterest stored.
     */
    public void setRate(double rate)
    {
        // value is not stored
    }

    public Boolean getActive()
    {
        return active;
    }
    public void setPenalty(double penalty)
    {
        this.penalty = penalty;
    }

    public double getPenalty()
    {
        return penalty;
    }

    public void setLateFee(double lateFee)
    {
        this.lateFee = lateFee;
    }

    public double getLateFee()
    {
        return lateFee;
    }

    public void setFirstName(final String firstName)
    {
        this.firstName = firstName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setLastName(final String lastName)
    {
        this.lastName = lastName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setDocumentNumber(final String documentNumber)
    {
        this.documentNumber = documentNumber;
    }

    public String getDocumentNumber()
    {
        return documentNumber;
    }

    public void setZone(final String zone)
    {
        this.zone = zone;
    }

    public String getZone()
    {
        return zone;
    }

    public void setAddress(final String address)
    {
        this.address = address;
    }

    public String getAddress()
    {
        return address;
    }

    public void setRegion(final String region)
    {
        this.region = region;
    }

    @Override
    public String toString()
    {
        // Joins name, a space-dash-space, then code: name "Centro" and code "17" give "Centro -
        // 17", and with neither set the result is "null - null".
        return name + " - " + code;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public void setRoute(String route)
    {
        this.route = route;
    }

    public String getRegion()
    {
        return region;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getCity()
    {
        return city;
    }

    public void setCollector(String collector)
    {
        this.collector = collector;
    }

    public void setNeighborhood(String neighborhood)
    {
        this.neighborhood = neighborhood;
    }
}
