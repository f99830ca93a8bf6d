/*
 * Plain holder of eight independent strings, each kept and returned exactly as given with no
 * checks and a default of null. toString is not overridden, so printing an instance shows the
 * default Object text rather than any field.
 */
package com.velvavio.movil.datos;

public class OptionItem
{
    private String value;
    private String code;
    private String description;
    private String category;

    public String getValue()
    {
        return value;
    }

    public String getCode()
    {
        return code;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCategory()
    {
        return category;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }

    public void setCode(final String code)
    {
        this.code = code;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public void setCategory(final String category)
    {
        this.category = category;
    }

    /**
     * This second group of fields behaves like the first, and nothing links photo or the contact
     * fields to value or code.
     */
    private String name;
    private String phone;
    private String address;
    private String photo;

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(final String phone)
    {
        this.phone = phone;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(final String address)
    {
        this.address = address;
    }

    public String getPhoto()
    {
        return photo;
    }

    public void setPhoto(final String photo)
    {
        this.photo = photo;
    }
}
