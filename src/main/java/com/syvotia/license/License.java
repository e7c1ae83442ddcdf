package com.syvotia.license;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A license: its data pairs kept in the order they were given, which is the order the factory
 * signs and checks them in.
 */
public class License 
{
    private Map data;

    private License(Map data) 
    {
        this.data = new LinkedHashMap(data);
    }

    public static License create(Map data) 
    {
        return new License(data);
    }

    public Map getData() 
    {
        return data;
    }

    /**
     * True when the library is in this license's library list and the license has not expired.
     */
    public boolean containsLibrary(String name) 
    {
        Object list = data.get("libraryList");
        return list instanceof List && ((List) list).contains(name) && !isExpired();
    }

    boolean isExpired() 
    {
        return Boolean.TRUE.equals(data.get("expired"));
    }
}
