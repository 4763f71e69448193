/*
 * Holds one vaccine record for a child, identified by user, child and vaccine ids. It carries the
 * child's name, a date-of-birth id, the vaccine date and paid date, a status value and an isDel
 * value. Fields are set only by the constructor and read through getters, with no setters.
 */
package net.drarilin.babytika.models;

public class SyncInfo {
    String userId;
    String babyId;
    String babyName;
    String dobID;
    String tikaId;
    String tikaDate;
    String paidDate;
    String status;
    String isDel;


    /**
     * Stores the nine arguments as given, in the same order as the fields, with no checks.
     */
    public SyncInfo(String userId, String babyId, String babyName, String dobID, String tikaId, String tikaDate, String paidDate, String status, String isDel){
        this.userId = userId;
        this.babyId = babyId;
        this.babyName = babyName;
        this.dobID = dobID;
        this.tikaId = tikaId;
        this.tikaDate = tikaDate;
        this.paidDate = paidDate;
        this.status = status;
        this.isDel = isDel;
    }

    public String getUserId(){ return this.userId;}
    public String getBabyId(){return this.babyId;}
    public String getBabyName(){return this.babyName;}
    public String getDobId(){return this.dobID;}
    public String getTikaID(){return this.tikaId;}
    public String getTikaDate(){return this.tikaDate;}
    public String getPaidDate(){return this.paidDate;}
    public String getStatus(){return this.status;}
    public String getIsDel(){return this.isDel;}

}
