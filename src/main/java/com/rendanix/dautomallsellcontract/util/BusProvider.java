package com.rendanix.dautomallsellcontract.util;

import com.squareup.otto.Bus;

/**
 * 앱 전체가 함께 쓰는 otto 버스
 */
public class BusProvider
{
    /**
     * The one bus outlives each test, so AppTestBase closes screens to take them off it.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance()
    {
        return BUS;
    }
}
