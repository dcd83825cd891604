package com.amazonaws.regions;

/**
 * Stand-in for the AWS SDK's region (stubs/aws): the stand-in bucket lives in no region, so this
 * only names one.
 */
public class Region {

    private final Regions name;

    private Region(Regions name) {
        this.name = name;
    }

    public static Region getRegion(Regions name) {
        return new Region(name);
    }
}
