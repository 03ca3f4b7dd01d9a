/*
 * Plain bean for a car order's supplier name and id, driver phone, and departure and arrival
 * addresses. It has only getters and setters and does no conversion or checking.
 */
package com.ctrip.implus.lib.network.model;

public class CarOrderInfo {

    /**
     * 供应商名称
     */
    private String supplierName;


    /**
     * 出发地址
     */
    private String departaddress;

    /**
     * 供应商id
     */
    private String supplierId;

    /**
     * 司机电话
     */
    private String drivermobile;

    /**
     * 到达地址
     */
    private String arriveaddress;

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    /**
     * Lower-case compound names such as departaddress and drivermobile are kept as they stand;
     * renaming a getter or setter changes the bean property name derived from it.
     */
    public String getDepartaddress() {
        return departaddress;
    }

    public void setDepartaddress(String departaddress) {
        this.departaddress = departaddress;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public String getArriveaddress() {
        return arriveaddress;
    }

    public void setArriveaddress(String arriveaddress) {
        this.arriveaddress = arriveaddress;
    }
}
