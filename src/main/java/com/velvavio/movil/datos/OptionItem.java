package com.velvavio.movil.datos;

/**
 * Four independent strings with no equals or hashCode, so two items holding the same code are
 * still different objects to sets and to List.indexOf.
 */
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
}
