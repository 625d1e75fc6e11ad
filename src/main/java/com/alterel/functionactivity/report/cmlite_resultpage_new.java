/*
 * Tracer for the new result page with ten fluent setters that each write one column and return
 * this. reset writes 0 to the nine int columns and false to isslide, so a reused tracer starts
 * from known values.
 */
package com.alterel.functionactivity.report;

public class cmlite_resultpage_new extends BaseTracer {

    public cmlite_resultpage_new() {
        super("cmlite_resultpage_new");
    }

    @Override
    public void reset() {
        // Each default goes through the public setter, so the column names match those set later.
        pageid(0);                  
        isrecommend(0);             
        realstaytime(0);            
        siglestaytime(0);            
        realcardnum(0);            
        totalcardnum(0);              
        // isslide is the only boolean column; isfirst here is an int, so callers pass an int, not
        // true or false.
        isslide(false);               
        isfirst(0);                                        
        singlesize(0);               
        totalaccsize(0); 
    }

    public cmlite_resultpage_new pageid(int pageid){  
        this.set("pageid", pageid);
        return this;
    }
    
    public cmlite_resultpage_new isrecommend(int isrecommend){                     
        this.set("isrecommend", isrecommend);    
        return this;
    }
    
    public cmlite_resultpage_new realstaytime(int realstaytime){              
        this.set("realstaytime", realstaytime);  
        return this;
    }

    /**
     * The method and the column are both spelled siglestaytime, so renaming one alone would send a
     * different column.
     */
    public cmlite_resultpage_new siglestaytime(int siglestaytime){     
        this.set("siglestaytime", siglestaytime); 
        return this;
    }
    
    public cmlite_resultpage_new realcardnum(int realcardnum){            
        this.set("realcardnum", realcardnum);    
        return this;
    }

    public cmlite_resultpage_new totalcardnum(int totalcardnum){
        this.set("totalcardnum", totalcardnum);  
        return this;
    }

    public cmlite_resultpage_new isslide(boolean isslide){ 
        this.set("isslide", isslide);            
        return this;
    }

    public cmlite_resultpage_new isfirst(int isfirst){      
        this.set("isfirst", isfirst);                 
        return this;
    }
    
    public cmlite_resultpage_new singlesize(int singlesize){    
        this.set("singlesize", singlesize);       
        return this;
    }

    /**
     * This is the last column reset writes, so after reset none of the ten is unset.
     */
    public cmlite_resultpage_new totalaccsize(int totalaccsize){
        this.set("totalaccsize", totalaccsize);   
        return this;
    }
}
