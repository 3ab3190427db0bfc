/*
 * Holds one employee's code, type and name as strings; they are set once in the constructor and
 * only read afterwards, through getters.
 */
package com.dorvonor.mboothmanager;

public class Employee {
    private String empCode;
    private String empType;
    private String empName;

    public Employee(String empCode, String empType, String empName) {
        this.empCode = empCode;
        this.empType = empType;
        this.empName = empName;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpType() {
        return empType;
    }

    public String getEmpName() {
        return empName;
    }
}
