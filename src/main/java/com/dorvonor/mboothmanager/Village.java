/*
 * Holds one village's code, name and booth number as strings set in the constructor; the booth
 * number is kept as text, for example "101".
 */
package com.dorvonor.mboothmanager;

public class Village {
    private String villageCode;
    private String villageName;
    private String boothNo;

    public Village(String villageCode, String villageName, String boothNo) {
        this.villageCode = villageCode;
        this.villageName = villageName;
        this.boothNo = boothNo;
    }

    public String getVillageCode() {
        return villageCode;
    }

    public String getVillageName() {
        return villageName;
    }

    public String getBoothNo() {
        return boothNo;
    }
}
