/*
 * Pairs a name with an Integer count, which is null until set, and toString shows only the name,
 * so a list that displays entries through toString hides the count.
 */
package com.velvavio.movil.datos;

public class LabelEntry
{
    private String name;
    private Integer count;

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return name;
    }
}
