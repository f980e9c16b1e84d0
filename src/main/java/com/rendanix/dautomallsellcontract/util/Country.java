/*
 * Mutable name and code pair with plain accessors; both fields stay null until set.
 */
package com.rendanix.dautomallsellcontract.util;

public class Country
{
    String name;
    String code;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
