/*
 * Holds vaccine data in one of two shapes. The first is a title, its Bangla form and a date. The
 * second is a per-vaccine record with an id, English and Bangla names, a date, an alarm value and
 * a given value. Each constructor fills only its own group and leaves the other group null, and
 * only the second group has setters.
 */
package net.drarilin.babytika.models;

public class TikaInfo {

    String title;
    String titleBn;
    String date;

    String tikaId;
    String tikaName;
    String tikaNameBn;
    String tikatarikh;
    String alarm;
    String tikaGiven;


    /**
     * Leaves every field null, for filling through the setters.
     */
    public TikaInfo(){

    }


    /**
     * Fills only title, titleBn and date; the vaccine fields stay null.
     */
    public TikaInfo(String title, String titleBn, String date){
        this.title = title;
        this.titleBn= titleBn;
        this.date = date;
    }
    /**
     * Fills only the vaccine fields; title, titleBn and date stay null.
     */
    public TikaInfo(String tikaId, String tikaName, String tikaNameBn, String tikatarikh, String alarm, String tikaGiven){
        this.tikaId = tikaId;
        this.tikaName = tikaName;
        this.tikaNameBn= tikaNameBn;
        this.tikatarikh = tikatarikh;
        this.alarm = alarm;
        this.tikaGiven = tikaGiven;
    }


    // Get method
    public  String getTitle(){
        return this.title;
    }
    public  String getTitleBn(){
        return this.titleBn;
    }

    public  String getDate(){
        return this.date;
    }

    public void setTikaId(String tikaId){
        this.tikaId=tikaId;
    }

    public void setTikaName(String tikaName){
        this.tikaName=tikaName;
    }

    public void setTikaNameBn(String tikaNameBn){
        this.tikaNameBn=tikaNameBn;
    }

    /**
     * Writes the tikatarikh field; getTikaTarikh reads it back.
     */
    public void setTikaTarikh(String tikatarikh){
        this.tikatarikh=tikatarikh;
    }

    /**
     * Writes the alarm field; getTikaAlarm reads it back.
     */
    public void setTikaAlarm(String alarm){
        this.alarm=alarm;
    }

    public void setTikaGiven(String tikaGiven){
        this.tikaGiven=tikaGiven;
    }

    public  String getTikaId(){
        return this.tikaId;
    }

    public  String getTikaName(){
        return this.tikaName;
    }

    public  String getTikaNameBn(){
        return this.tikaNameBn;
    }

    public  String getTikaTarikh(){
        return this.tikatarikh;
    }

    public  String getTikaAlarm(){
        return this.alarm;
    }

    public  String getTikaGiven(){
        return this.tikaGiven;
    }

}
