/*
 * Plain holder for one vaccine entry: two ids, plus an age label and a vaccine name, each paired
 * with a Bn variant. TikaListCreate reads the ids and names from instances returned by
 * DB_BabyInfo.
 */
package net.drarilin.babytika.models;

public class TikaName {
    String tikaId;
    String tikaNameId;
    String ageName;
    String ageNameBn;
    String tikaName;
    String tikaNameBn;


    /**
     * Arguments are assigned in parameter order. tikaId and tikaNameId are both Strings, so
     * swapping them at a call site still compiles.
     */
    public TikaName(String tikaId, String tikaNameId, String ageName, String ageNameBn, String tikaName, String tikaNameBn) {
        this.tikaId = tikaId;
        this.tikaNameId = tikaNameId;
        this.ageName = ageName;
        this.ageNameBn = ageNameBn;
        this.tikaName = tikaName;
        this.tikaNameBn = tikaNameBn;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public TikaName(){

    }

    public void setTikaId(String tikaId) {
        this.tikaId = tikaId;
    }

    public void setTikaNameId(String tikaNameId) {
        this.tikaNameId = tikaNameId;
    }

    public void setAgeName(String ageName) {
        this.ageName = ageName;
    }

    public void setAgeNameBn(String ageNameBn) {
        this.ageNameBn = ageNameBn;
    }

    public void setTikaName(String tikaName) {
        this.tikaName = tikaName;
    }

    public void setTikaNameBn(String tikaNameBn) {
        this.tikaNameBn = tikaNameBn;
    }

    public String getTikaId() {
        return tikaId;
    }

    public String getTikaNameId() {
        return tikaNameId;
    }

    public String getAgeName() {
        return ageName;
    }

    public String getAgeNameBn() {
        return ageNameBn;
    }

    public String getTikaName() {
        return tikaName;
    }

    public String getTikaNameBn() {
        return tikaNameBn;
    }

}
