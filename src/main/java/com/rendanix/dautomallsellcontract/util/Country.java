package com.rendanix.dautomallsellcontract.util;

public class Country
{
    String name;
    String code;

    public String getCapital()
    {
        return code;
    }

    public void setCapital(String capital)
    {
        this.code = capital;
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
