/*
 * Event carrier pairing a fixed map of named lists with an optional, reassignable extra object.
 */
package com.rendanix.dautomallsellcontract.util;

import java.util.ArrayList;
import java.util.HashMap;

public class BusEvent
{
    final public HashMap<String, ArrayList> object;

    public Object object1 = null;

    public BusEvent(HashMap<String, ArrayList> object)
    {
        this.object = object;
    }
}
