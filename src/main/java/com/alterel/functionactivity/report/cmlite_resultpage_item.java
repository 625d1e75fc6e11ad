/*
 * Tracer for the result page item flow with twelve fluent setters, each writing one column and
 * returning this so calls chain. reset writes 0 to the ten int columns, an empty string to
 * ipcountry and false to isfirst, so every column has a value before new data is set.
 */
package com.alterel.functionactivity.report;

/**
 * 结果页流程
 */
public class cmlite_resultpage_item extends BaseTracer {

    public cmlite_resultpage_item() {
        super("cmlite_resultpage_item");
    }

    @Override
    public void reset() {
        pageid(0);
        posid(0);
        isclick(0);
        showline(0);
        groupid(0);
        contentid(0);
        // ipcountry is the only string column, and an empty string is its cleared form.
        ipcountry("");
        // isfirst takes a boolean here, unlike the int isfirst of cmlite_resultpage_new.
        isfirst(false);
        policy(0);
        kind(0);
        value(0);
        // buttonclick is separate from isclick, and both default to 0.
        buttonclick(0);
    }

    public cmlite_resultpage_item pageid(int pageid){
        set("pageid", pageid); 
        return this;
    }
    
    public cmlite_resultpage_item posid(int posid){
        set("posid", posid);   
        return this;
    }
    
    public cmlite_resultpage_item isclick(int isclick){
        set("isclick", isclick);
        return this;
    }
    
    public cmlite_resultpage_item showline(int showline){
        set("showline", showline); 
        return this;
    }
    
    public cmlite_resultpage_item groupid(int groupid){
        set("groupid", groupid);  
        return this;
    }
    
    public cmlite_resultpage_item contentid(int contentid){
        set("contentid", contentid);       
        return this;
    }
    
    public cmlite_resultpage_item ipcountry(String ipcountry){
        set("ipcountry", ipcountry);  
        return this;
    }
    
    public cmlite_resultpage_item isfirst(boolean isfirst){
        set("isfirst", isfirst);  
        return this;
    }
    
    /**
     * policy, kind and value are plain ints with no range check.
     */
    public cmlite_resultpage_item policy(int policy){                 
        set("policy", policy);       
        return this;
    }
    
    public cmlite_resultpage_item kind(int kind){
        set("kind", kind); 
        return this;
    }
    
    public cmlite_resultpage_item value(int value){                       
        set("value", value);    
        return this;
    }
    
    public cmlite_resultpage_item buttonclick(int buttonclick){       
        set("buttonclick", buttonclick);
        return this;
    }
}
