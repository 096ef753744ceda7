/*
 * Static schedule helpers read one HashMap of string time bounds keyed bmstart/bmstop,
 * paystart/paystop, zkzstart/zkzstop and bsstart/bsstop. getStatus converts each pair with
 * LmqTools.convertToDate and reports which window contains the current moment, while getTime
 * formats one pair as display text. getNo turns the Calendar day of week into a Monday-first
 * number. getTitles uses that number to find how far today is from Monday and returns day-of-month
 * labels for the whole Monday-to-Sunday week. No state is kept between calls.
 */
package com.zenretec.ksrc;

import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 日程工具类
 */
public class RCTool {
	/**
	 * 根据开始结束时间比对当前时间，看在哪个区间内，返回
	 * @param   data
	 * @return  0 不在任何区间内  1 报名(bm)时间  2 缴费(pay)时间  3 准考证(zkz)时间  4 bs时间
	 * */
	public static int getStatus(HashMap<String, Object> data)
	  {
		// Each of the eight keys must be present with a non-null value, otherwise toString throws
		// before any date is compared.
		String bmstart=data.get("bmstart").toString();
		String bmstop=data.get("bmstop").toString();
		String paystart=data.get("paystart").toString();
		String paystop=data.get("paystop").toString();
        String zkzstart=data.get("zkzstart").toString();
		String zkzstop=data.get("zkzstop").toString();
		String bsstart=data.get("bsstart").toString();
	    String bsstop=data.get("bsstop").toString();
	    
	    // A pair is skipped when either end converts to null, so a bound that does not convert
	    // disables only its own window.
	    Date bmstartdate=LmqTools.convertToDate(bmstart);
	    Date bmstopdate=LmqTools.convertToDate(bmstop);
	    
	    Date paystartdate=LmqTools.convertToDate(paystart);
	    Date paystopdate=LmqTools.convertToDate(paystop);
	    
	    Date zkzstartdate=LmqTools.convertToDate(zkzstart);
	    Date zkzstopdate=LmqTools.convertToDate(zkzstop);
	    
	    Date bsstartdate=LmqTools.convertToDate(bsstart);
	    Date bsstopdate=LmqTools.convertToDate(bsstop);
	    
	    Date now=new Date();
	    
	    
	    // Checks run in the order bm, pay, zkz, bs and the first match wins, so overlapping
	    // windows report the earlier kind. Both bounds are exclusive, so a now equal to a start or
	    // stop does not match that pair.
	    if(bmstartdate!=null&&bmstopdate!=null&&now.after(bmstartdate)&&now.before(bmstopdate))
	    	return 1 ;
	    if(paystartdate!=null&&paystopdate!=null&&now.after(paystartdate)&&now.before(paystopdate))
	    	return 2 ;
	    if(zkzstartdate!=null&&zkzstopdate!=null&&now.after(zkzstartdate)&&now.before(zkzstopdate))
	    	return 3 ;
	    if(bsstartdate!=null&&bsstopdate!=null&&now.after(bsstartdate)&&now.before(bsstopdate))
	    	return 4 ;
	    
	    // Reached when now lies outside all four windows or every usable pair was skipped.
	    return 0; 
	    
	  }
	
	
	/**
	 * type is numbered differently from getStatus: 0 is bm, 1 pay, 2 zkz and 3 bs, and any other
	 * value returns an empty string.
	 */
	public static String getTime(HashMap<String, Object> data,int type)
	  {
		// Only the start values decide between a range and 待定; the matching stop value is read
		// only when a range is built.
		String bmstart=data.get("bmstart").toString();
		String paystart=data.get("paystart").toString();
        String zkzstart=data.get("zkzstart").toString();
		String bsstart=data.get("bsstart").toString();
		
		String tmp="";
		switch(type)
		{
		// For example, bmstart A and bmstop B give A至B, while an empty bmstart gives 待定 whatever
		// bmstop holds.
		case 0 :
			if(bmstart==null||bmstart.length()==0)
				tmp="待定";
			else tmp=data.get("bmstart").toString()+"至"+data.get("bmstop").toString();
			break;
		case 1 :
			if(paystart==null||paystart.length()==0)
				tmp="待定";
			else tmp=data.get("paystart").toString()+"至"+data.get("paystop").toString();
			break;
		case 2 :
			if(zkzstart==null||zkzstart.length()==0)
				tmp="待定";
			else tmp=data.get("zkzstart").toString()+"至"+data.get("zkzstop").toString();
			break;
		case 3 :
			if(bsstart==null||bsstart.length()==0)
				tmp="待定";
			else tmp=data.get("bsstart").toString()+"至"+data.get("bsstop").toString();
			break;
		}
		
			
		return tmp;
	    
	    
	  }
	
	/**
	 * 获取今天是周几
	 * */
	public static int getNo()
	{
		 // Read in GMT+8, the zone getTitles reads its dates in.
		 Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	     // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the switch shifts it so Monday is
	     // 1 and Sunday is 7, e.g. Wednesday 4 becomes 3.
	     int no=cal.get(Calendar.DAY_OF_WEEK);
	     switch(no)
	     {
	       case 1:
	    	   no=7;
	    	   break;
	       case 2:
	    	   no=1;
	    	   break;
	       case 3:
	    	   no=2;
	    	   break;
	       case 4:
	    	   no=3;
	    	   break;
	       case 5:
	    	   no=4;
	    	   break;
	       case 6:
	    	   no=5;
	    	   break;
	       case 7:
	    	   no=6;
	    	   break;
	       default:
	    	   no=0;
	     
	     
	     }
	   
		return no;
	}
	
		
	/**
	 * Each of the seven strings is only a day of the month, Monday first, so a week that crosses a
	 * month end gives labels such as 29, 30, 1.
	 */
	public static  List<String> getTitles()
	 {
		 List<String> titles=new ArrayList<String>();
		 int current_day;
		 int current_month;
		 int current_year;
		 int currentno;
		 
		 // Today's date parts are captured once here because the Calendar is cleared and rebuilt
		 // before each later offset.
		 Calendar c = Calendar.getInstance();  
		 c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));  
		 current_day=c.get(Calendar.DATE);
		 current_month=c.get(Calendar.MONTH);
		 current_year=c.get(Calendar.YEAR);

		 // currentno minus one is today's distance from Monday; each case adds Monday's label
		 // first, then the other six days as offsets from today.
		 currentno=getNo();
		 switch(currentno)
		 {
		 // Monday: today is read before any clear, then offsets +1 to +6 give Tuesday to Sunday.
		 case 1:
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 for(int i=1 ;i<7; i++)
			 {   
				 // Clearing and setting year, month and day puts the calendar back on today at
				 // midnight, and add then rolls across month and year ends.
				 c.clear();  
				 c.set(Calendar.MONTH,current_month);
				 c.set(Calendar.DATE, current_day); 
				 c.set(Calendar.YEAR, current_year); 
				 c.add(Calendar.DATE, i); 
				 titles.add(String.valueOf(c.get(Calendar.DATE))); 
				  
			 }
			 break;
			 
		 case 2:
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year); 
			 c.add(Calendar.DATE, -1 ); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 for(int i=0 ;i<6; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				  titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			
			 break;
		 // Worked case: on Wednesday the 15th, -2 gives 13, then i from -1 to 4 gives 14 through
		 // 19, seven labels in all.
		 case 3:
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year); 
			 c.add(Calendar.DATE, -2); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 for(int i=-1 ;i<5; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				  titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			 
			 break;
		 case 4 :
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year);
			 c.add(Calendar.DATE, -3); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 
			 for(int i=-2 ;i<4; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			 
			 break;
		 case 5 :
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year);
			 c.add(Calendar.DATE, -4); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 
			 for(int i=-3 ;i<3; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			 
			 break;
			 
		 case 6 :
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year);
			 c.add(Calendar.DATE, -5); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 
			 for(int i=-4 ;i<2; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			 
			 break;
		 case 7 :
			 c.clear();  
			 c.set(Calendar.MONTH,current_month);
			 c.set(Calendar.DATE, current_day); 
			 c.set(Calendar.YEAR, current_year);
			 c.add(Calendar.DATE, -6); 
			 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			 for(int i=-5 ;i<1; i++)
			 {  
				  
				  c.clear();  
				  c.set(Calendar.MONTH,current_month);
				  c.set(Calendar.DATE, current_day); 
				  c.set(Calendar.YEAR, current_year); 
				  c.add(Calendar.DATE, i); 
				 titles.add(String.valueOf(c.get(Calendar.DATE))); 
			}
			 
			 break;
			 
		 
		 }
		
		// Stays empty if getNo returns 0, a value no case handles.
		return titles;
		 
	 }
	
	
	
	
}
