/*
 * Holds one voter's code and first name, set in the constructor and read through the two getters.
 */
package com.dorvonor.mboothmanager;

public class Voter {
    String voterCode;
    String firstName;

    public Voter(String voterCode, String firstName) {
        this.voterCode = voterCode;
        this.firstName = firstName;
    }

    public String getVoterCode() {
        return voterCode;
    }

    public String getFirstName() {
        return firstName;
    }
}
