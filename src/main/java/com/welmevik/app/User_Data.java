/*
 * Holds one vehicle record as thirteen strings, read and written through plain getters and setters
 * that do no checking or conversion, so numbers and dates such as dpd, total_due and date keep
 * whatever text form they were set with.
 */
package com.welmevik.app;

public class User_Data {
    /**
     * All thirteen fields start as null and every setter accepts any value, null or empty
     * included, so a getter gives null for any field that was never set.
     */
    private String id,Branchcode,Agreementno,CustomerName,Address,date,model,regsitrationno,dpd,total_due,engine,chasis,Product;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBranchcode() { return Branchcode; }
    public void setBranchcode(String branchcode) { Branchcode = branchcode; }
    public String getAgreementno() { return Agreementno; }
    public void setAgreementno(String agreementno) { Agreementno = agreementno; }
    public String getCustomerName() { return CustomerName; }
    public void setCustomerName(String customerName) { CustomerName = customerName; }
    public String getAddress() { return Address; }
    public void setAddress(String address) { Address = address; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getRegsitrationno() { return regsitrationno; }
    public void setRegsitrationno(String regsitrationno) { this.regsitrationno = regsitrationno; }
    public String getDpd() { return dpd; }
    public void setDpd(String dpd) { this.dpd = dpd; }
    public String getTotal_due() { return total_due; }
    public void setTotal_due(String total_due) { this.total_due = total_due; }
    public String getEngine() { return engine; }
    public void setEngine(String engine) { this.engine = engine; }
    public String getChasis() { return chasis; }
    public void setChasis(String chasis) { this.chasis = chasis; }
    public String getProduct() { return Product; }
    public void setProduct(String product) { Product = product; }
}
