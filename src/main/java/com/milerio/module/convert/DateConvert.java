package com.milerio.module.convert;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateConvert {
    /**
     * millis is epoch milliseconds. A new formatter is built per call, using the default time zone
     * and locale.
     */
    public static String DateToString(long millis,String pattern){
        SimpleDateFormat format=new SimpleDateFormat(pattern);
        return format.format(new Date(millis));
    }
    /**
     * Same day gives "yyyy-MM-dd  HH:mm-HH:mm" with two spaces; different days give "yyyy-MM-dd 至
     * MM-dd".
     */
    public static String transFormDate(long start,long end){
        String string;
        if(DateToString(start,"yyyy-MM-dd").equals(DateToString(end,"yyyy-MM-dd"))){
            string=DateToString(start,"yyyy-MM-dd")+"  "+DateToString(start,"HH:mm")+"-"+DateToString(end,"HH:mm");
        }else{
            string=DateToString(start,"yyyy-MM-dd")+" 至 "+DateToString(end,"MM-dd");
        }
        return string;
    }
}
