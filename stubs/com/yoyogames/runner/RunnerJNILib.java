// Stand-in for the game engine's Java bridge: the engine is not rebuilt here. It keeps every
// event the game's code hands to the engine, in order, so that the example and the tests can read them.
package com.yoyogames.runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RunnerJNILib
{
    public static final List<String> events = new ArrayList<String>();
    private static final List<Map<String, String>> dsMaps = new ArrayList<Map<String, String>>();
    private static final String udid = UUID.randomUUID().toString();

    public static void IAPStoreLoadEvent(int result) { events.add("IAPStoreLoadEvent " + result); }

    public static void IAPRestoreEvent(int result) { events.add("IAPRestoreEvent " + result); }

    public static void IAPProductDetailsReceived(String json) { events.add("IAPProductDetailsReceived " + json); }

    public static void IAPProductPurchaseEvent(String json) { events.add("IAPProductPurchaseEvent " + json); }

    public static void IAPConsumeEvent(String json) { events.add("IAPConsumeEvent " + json); }

    public static String GetUDID() { return udid; }

    public static int jCreateDsMap(String[] keys, String[] values, double[] numbers)
    {
        dsMaps.add(new HashMap<String, String>());
        return dsMaps.size() - 1;
    }

    public static void DsMapAddString(int map, String key, String value) { dsMaps.get(map).put(key, value); }

    public static void CreateAsynEventWithDSMap(int map, int eventType)
    {
        events.add("CreateAsynEventWithDSMap " + eventType + " " + dsMaps.get(map));
    }
}
