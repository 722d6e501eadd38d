package com.milerio.module.convert;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvert {
    /**
     * l is epoch milliseconds. A new formatter is built per call, using the default time zone and
     * locale.
     */
    public static String DateToString(long l,String str){
        String string="";
        SimpleDateFormat format=new SimpleDateFormat(str);
        string=format.format(new Date(l));
        return string;
    }
    /**
     * Same day gives "yyyy-MM-dd  HH:mm-HH:mm" with two spaces; different days give "yyyy-MM-dd 至
     * MM-dd".
     */
    public static String transFormDate(long s,long e){
        String string="";
        if(DateToString(s,"yyyy-MM-dd").equals(DateToString(e,"yyyy-MM-dd"))){
            string=DateToString(s,"yyyy-MM-dd")+"  "+DateToString(s,"HH:mm")+"-"+DateToString(e,"HH:mm");
        }else{
            string=DateToString(s,"yyyy-MM-dd")+" 至 "+DateToString(e,"MM-dd");
        }
        return string;
    }
}
