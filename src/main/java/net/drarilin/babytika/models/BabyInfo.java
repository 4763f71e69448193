/*
 * Plain data holder for one child's record, with every value kept as a string. It holds the owning
 * user id, child id, name, age split into months, days, hours and minutes, gender, an image
 * string, date of birth and an alarm value. Values enter through a constructor or the setters and
 * are read back through the getters, with no checks or conversion.
 */
package net.drarilin.babytika.models;

public class BabyInfo {

    String userId;
    String babyId;
    String babyName;
    /**
     * The four age parts match what DateTimeService computes and stores: months includes whole
     * years, followed by the leftover days, hours and minutes.
     */
    String babyMonths;
    String babyDays;
    String babyHours;
    String babyMinutes;
    String gender;
    String imageString;
    /**
     * DateTimeService parses this with the pattern "yyyy-MM-dd HH:mm:ss", so the stored value must
     * follow that form.
     */
    String dob;
    String alerm;

    /**
     * Leaves every field null, for filling through the setters.
     */
    public BabyInfo(){

    }

    /**
     * Sets every field except alerm, which stays null.
     */
    public BabyInfo(String userId, String babyId, String babyName, String babyMonths, String babyDays, String babyHours,
                    String babyMinutes, String gender, String imageString, String dob){
        this.userId = userId;
        this.babyId = babyId;
        this.babyName = babyName;
        this.babyMonths = babyMonths;
        this.babyDays = babyDays;
        this.babyHours = babyHours;
        this.babyMinutes = babyMinutes;
        this.gender = gender;
        this.imageString = imageString;
        this.dob = dob;
    }

    /**
     * Same as the ten-argument form, but also sets alerm.
     */
    public BabyInfo(String userId, String babyId, String babyName, String babyMonths, String babyDays, String babyHours,
                    String babyMinutes, String gender, String imageString, String dob,String alerm){
        this.userId = userId;
        this.babyId = babyId;
        this.babyName = babyName;
        this.babyMonths = babyMonths;
        this.babyDays = babyDays;
        this.babyHours = babyHours;
        this.babyMinutes = babyMinutes;
        this.gender = gender;
        this.imageString = imageString;
        this.dob = dob;
        this.alerm = alerm;
    }


    // Set methods
    public void setUserId(String userId){
        this.userId=userId;
    }

    public void setBabyId(String babyId){
        this.babyId=babyId;
    }

    public void setBabyName(String babyName){
        this.babyName=babyName;
    }

    public void setBabyMonths(String babyMonths){
        this.babyMonths=babyMonths;
    }

    public void setBabyDays(String babyDays){
        this.babyDays=babyDays;
    }

    public void setBabyHours(String babyHours){
        this.babyHours=babyHours;
    }

    public void setBabyMinutes(String babyMinutes){
        this.babyMinutes=babyMinutes;
    }

    public void setGender(String gender){
        this.gender=gender;
    }

    public void setImageString(String imageString){
        this.imageString=imageString;
    }

    /**
     * Writes the dob field; getDOB reads it back.
     */
    public void setDOB(String dob){
        this.dob=dob;
    }

    public void setAlerm(String alerm) {this.alerm = alerm;}

    // Get methods
    public String getUserId(){
        return this.userId;
    }

    public String getBabyId(){
        return this.babyId;
    }

    public String getBabyName(){
        return this.babyName;
    }

    public String getBabyMonths(){
        return this.babyMonths;
    }

    public String getBabyDays(){
        return this.babyDays;
    }

    public String getBabyHours(){
        return this.babyHours;
    }

    public String getBabyMinutes(){
        return this.babyMinutes;
    }

    public String getGender(){
        return this.gender;
    }

    public String getImageString(){
        return this.imageString;
    }

    public String getDOB(){
        return this.dob;
    }

    public String getAlerm(){return this.alerm;}
}
