/*
 * Holds one user record as a flat, serializable set of fields covering company, cost center,
 * group, person and account data. UserDao builds an instance with the setters in findUser and
 * reads it back through the getters in insertUser, and the labels toString prints for those fields
 * are the same names as the USUARIO table's columns. Every field is a boxed type, String or
 * Timestamp, so a value that was never set is null rather than zero or false. Some fields have
 * only a setter, only a getter or neither, and toString is the one place where every field is
 * read.
 */
package com.velvavio.movil.user;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Serializable lets a User go through Java object serialization as-is; with no explicit
 * serialVersionUID the runtime derives one from the class shape, so adding, removing or retyping a
 * field changes it.
 */
public class User  implements Serializable {
    private String companyName;
    private String companySlug;
    /**
     * Three states: null until setEnabled runs, then true or false; unboxing a null getEnabled
     * result into a boolean throws NullPointerException.
     */
    private Boolean enabled;
    private String costCenterName;
    private String userStatusName;
    private String groupName;
    /**
     * Printed by toString under the label usrioAdsTmpo and, unlike the other Integer fields,
     * wrapped in quotes there.
     */
    private Integer adsTime;
    private String personLastName;
    private String personApartment;
    private String personCity;
    private String personField1;
    /**
     * The six numeric person fields personField11 to personField16 have no accessors in this class
     * and print unquoted in toString.
     */
    private Integer personField11;
    private Integer personField12;
    private Integer personField13;
    private Integer personField14;
    private Integer personField15;
    private Integer personField16;
    private String personField2;
    private String personField3;
    private String personField4;
    private String personField5;
    private String personField6;
    private String personField7;
    private String personField8;
    private String personField9;
    private String personEmail;
    private String personDepartment;
    private String personAddress;
    private String personCompanyAddress;
    private Integer personCompanyId;
    private String personCompanyWork;
    private Integer personStatusId;
    /**
     * The three Timestamp fields appear only in toString, which renders each through
     * Timestamp.toString in the form yyyy-mm-dd hh:mm:ss.fffffffff, or as null.
     */
    private Timestamp personCreatedAt;
    private Timestamp personBirthDate;
    private Timestamp personRevisionDate;
    private String personName;
    private String personIdNumber;
    private String personOffice;
    private String personCountry;
    private String personPhone;
    private String personLandline;
    private Integer personIdTypeId;
    private Integer personCreatedById;
    private String costCenterTypeName;
    private String groupTypeName;
    private Integer userCostCenterId;
    /**
     * Kept as one String, so any list of addresses it holds is not split or parsed by this class.
     */
    private String userAllowedAddresses;
    private Integer userCompanyId;
    private Integer userStatus;
    private Timestamp userCreatedAt;
    private Integer userGroupId;
    /**
     * The key findUser binds against the usrioId column; insertUser writes it to that column.
     */
    private Integer userId;
    private Integer userParentId;
    private String userAccessStart;
    /**
     * Stored as text, not as a boolean, and copied unchanged to and from the usrioRecrdarClve
     * column by UserDao.
     */
    private String userRememberPassword;
    /**
     * Round-trips through the usrioRolEmprsaRolId column in UserDao.
     */
    private Integer userRoleId;
    private String userUsername;

    public void setCompanySlug(String companySlug) {
        this.companySlug = companySlug;
    }

    public void setUserStatusName(String userStatusName) {
        this.userStatusName = userStatusName;
    }

    public void setPersonLastName(String personLastName) {
        this.personLastName = personLastName;
    }

    public void setPersonApartment(String personApartment) {
        this.personApartment = personApartment;
    }

    public void setPersonField1(String personField1) {
        this.personField1 = personField1;
    }

    public void setPersonField3(String personField3) {
        this.personField3 = personField3;
    }

    public void setPersonEmail(String personEmail) {
        this.personEmail = personEmail;
    }

    public void setPersonDepartment(String personDepartment) {
        this.personDepartment = personDepartment;
    }

    public void setPersonAddress(String personAddress) {
        this.personAddress = personAddress;
    }

    /**
     * UserDao neither writes nor reads this value, so it only persists in memory or through
     * serialization.
     */
    public void setPersonCompanyId(Integer personCompanyId) {
        this.personCompanyId = personCompanyId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonIdNumber(String personIdNumber) {
        this.personIdNumber = personIdNumber;
    }

    public void setPersonOffice(String personOffice) {
        this.personOffice = personOffice;
    }

    public void setPersonPhone(String personPhone) {
        this.personPhone = personPhone;
    }

    public void setPersonLandline(String personLandline) {
        this.personLandline = personLandline;
    }

    public void setPersonIdTypeId(Integer personIdTypeId) {
        this.personIdTypeId = personIdTypeId;
    }

    public void setAdsTime(Integer adsTime) {
        this.adsTime = adsTime;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserAccessStart(String userAccessStart) {
        this.userAccessStart = userAccessStart;
    }

    public void setUserRememberPassword(String userRememberPassword) {
        this.userRememberPassword = userRememberPassword;
    }

    public void setUserRoleId(Integer userRoleId) {
        this.userRoleId = userRoleId;
    }

    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    /**
     * Returns the raw Boolean, so callers must handle null before unboxing.
     */
    public Boolean getEnabled() {
        return enabled;
    }

    public String getCompanySlug() {
        return companySlug;
    }

    public String getUserStatusName() {
        return userStatusName;
    }

    public String getPersonLastName() {
        return personLastName;
    }

    public String getPersonCity() {
        return personCity;
    }

    /**
     * UserDao stores this value under prsnaCmpo3 and restores it from there.
     */
    public String getPersonField3() {
        return personField3;
    }

    public String getPersonEmail() {
        return personEmail;
    }

    public String getPersonDepartment() {
        return personDepartment;
    }

    public String getPersonAddress() {
        return personAddress;
    }

    public Integer getPersonCompanyId() {
        return personCompanyId;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPersonIdNumber() {
        return personIdNumber;
    }

    public String getPersonPhone() {
        return personPhone;
    }

    /**
     * Returns null when setAdsTime was never called.
     */
    public Integer getAdsTime() {
        return adsTime;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    /**
     * Returns null for a new User, and UserDao passes that through unchanged when inserting.
     */
    public Integer getUserId() {
        return userId;
    }

    public String getUserAccessStart() {
        return userAccessStart;
    }

    public String getUserRememberPassword() {
        return userRememberPassword;
    }

    public Integer getUserRoleId() {
        return userRoleId;
    }

    public String getUserUsername() {
        return userUsername;
    }

    /**
     * Builds one line prefixed with VUsuario and braces. String fields and adsTime are wrapped in
     * single quotes, while the other numeric and Timestamp fields are not. For example, userId 7
     * with userUsername demo yields usrioId=7 and usrioUsrio='demo'. A null String prints as
     * 'null', which looks the same as the text null, and a null number prints as a bare null.
     * Fields with no accessors still appear, so the output shows the whole object state.
     */
    @Override
    public String toString() {
        return "VUsuario{" +
                "cntroCstoNmbre='" + costCenterName + '\'' +
                ", emprsaNmbre='" + companyName + '\'' +
                ", emprsaSlug='" + companySlug + '\'' +
                ", estdoUsrioNombre='" + userStatusName + '\'' +
                ", grpoNbre='" + groupName + '\'' +
                ", usrioAdsTmpo='" + adsTime + '\'' +
                ", prsnaAplldo='" + personLastName + '\'' +
                ", prsnaAprtmnto='" + personApartment + '\'' +
                ", prsnaCdad='" + personCity + '\'' +
                ", prsnaCmpo1='" + personField1 + '\'' +
                ", prsnaCmpo11=" + personField11 +
                ", prsnaCmpo12=" + personField12 +
                ", prsnaCmpo13=" + personField13 +
                ", prsnaCmpo14=" + personField14 +
                ", prsnaCmpo15=" + personField15 +
                ", prsnaCmpo16=" + personField16 +
                ", prsnaCmpo2='" + personField2 + '\'' +
                ", prsnaCmpo3='" + personField3 + '\'' +
                ", prsnaCmpo4='" + personField4 + '\'' +
                ", prsnaCmpo5='" + personField5 + '\'' +
                ", prsnaCmpo6='" + personField6 + '\'' +
                ", prsnaCmpo7='" + personField7 + '\'' +
                ", prsnaCmpo8='" + personField8 + '\'' +
                ", prsnaCmpo9='" + personField9 + '\'' +
                ", prsnaCrreoElctrnco='" + personEmail + '\'' +
                ", prsnaDprtmnto='" + personDepartment + '\'' +
                ", prsnaDrccion='" + personAddress + '\'' +
                ", prsnaEmprsaDirccion='" + personCompanyAddress + '\'' +
                ", prsnaEmprsaId=" + personCompanyId +
                ", prsnaEmprsaTrbja='" + personCompanyWork + '\'' +
                ", prsnaEstdoPrsonaId=" + personStatusId +
                ", prsnaFchaCrdo=" + personCreatedAt +
                ", prsnaFchaNcmnto=" + personBirthDate +
                ", prsnaFchaRvsion=" + personRevisionDate +
                ", prsnaNmbre='" + personName + '\'' +
                ", prsnaNmroIdntfccion='" + personIdNumber + '\'' +
                ", prsnaOfcna='" + personOffice + '\'' +
                ", prsnaPais='" + personCountry + '\'' +
                ", prsnaTlfnoCllar='" + personPhone + '\'' +
                ", prsnaTlfnoFjo='" + personLandline + '\'' +
                ", prsnaTpoIdntfccionId=" + personIdTypeId +
                ", prsnaUsrioIdCrea=" + personCreatedById +
                ", tpoCntroCstoNmbre='" + costCenterTypeName + '\'' +
                ", tpoGrpoNmbre='" + groupTypeName + '\'' +
                ", usrioCntroCstoId=" + userCostCenterId +
                ", usrioDrccnesPrmtdas='" + userAllowedAddresses + '\'' +
                ", usrioEmprsaId=" + userCompanyId +
                ", usrioEstdoUsrio=" + userStatus +
                ", usrioFchaCrdo=" + userCreatedAt +
                ", usrioGrpoId=" + userGroupId +
                ", usrioId=" + userId +
                ", usrioIdPrptrioId=" + userParentId +
                ", usrioIncioAtmtco='" + userAccessStart + '\'' +
                ", usrioRecrdarClve='" + userRememberPassword + '\'' +
                ", usrioRolEmprsaRolId=" + userRoleId +
                ", usrioUsrio='" + userUsername + '\'' +
                '}';
    }

    /**
     * companyName has no getter, so once set it is visible only through toString or serialization.
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Accepts null, which returns the field to its unset state.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

}
