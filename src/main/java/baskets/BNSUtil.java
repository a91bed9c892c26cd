/*
 * Defines integer codes for algorithm, aggressiveness and peg settings, plus static helpers that
 * pack the current date or time into decimal numbers (YYYYMMDD, HHMMSS), convert between HHMMSS
 * and epoch seconds using today's date in the default time zone, round prices and lot sizes, and
 * bound a price by up to three candidates. No state is kept between calls, so the methods can be
 * used in any order.
 */
package baskets;

import java.util.Calendar;

public class BNSUtil
{
   public static final int BNS_T_VWAP               = 101;
   public static final int BNS_POV                  = 201;
   public static final int BNS_ARRIVAL_PRICE        = 401;  
   public static final int BNS_MANUAL               = 81;   
         
   public static final int BNS_NO_ALGO              = 0;
   
   public static final int BNS_AGGR_NO              = 0;   
   public static final int BNS_AGGR_PASSV_DROP      = 1;
   public static final int BNS_AGGR_PASSV_NODROP    = 2;
   public static final int BNS_AGGR_PENNY_ONCE      = 3;
   public static final int BNS_AGGR_PENNY_ME_ONCE   = 4; 
   public static final int BNS_AGGR_PENNYING        = 5; 
   public static final int BNS_AGGR_MID_ONCE        = 6;
   public static final int BNS_AGGR_LIFT_ONCE       = 7;
   public static final int BNS_AGGR_LIFT_ALL        = 8; 
   
   public static final int BNS_PEG_NO               = 0;
   public static final int BNS_PEG_ABSOLUTE         = 10;
   public static final int BNS_PEG_PERCENTAGE       = 20;
   public static final int BNS_PEG_SPREAD           = 30;
   
   public static long todayYYYYMMDD()
   {
      Calendar cal = Calendar.getInstance();
      
      int year    = cal.get( Calendar.YEAR );
      // Calendar.MONTH is zero-based, so 1 is added to put the real month number in the MM digits.
      int month   = cal.get( Calendar.MONTH ) + 1;
      int date    = cal.get( Calendar.DAY_OF_MONTH );
            
      return year*10000 + month*100 + date;
   }
   
   public static long currentTimeHHMMSS()
   {
      Calendar cal = Calendar.getInstance();
      
      int hour = cal.get( Calendar.HOUR_OF_DAY );
      int min  = cal.get( Calendar.MINUTE );
      int sec  = cal.get( Calendar.SECOND );
            
      return hour*10000 + min*100 + sec;
   }
   
   public static long currentTimeSeconds()
   {
      return System.currentTimeMillis() / 1000;
   }
   
   public static long convertTimeToSeconds( long time )
   {
      Calendar cal = Calendar.getInstance();
            
      // Splits the packed value by decimal digits, so 93015 gives hour 9, minute 30, second 15;
      // the Calendar keeps today's date, so the result is epoch seconds for that clock time today.
      int hour = (int)(time / 10000);
      int min  = (int)((time - hour * 10000) / 100);
      int sec  = (int)(time - (hour * 10000 + min * 100));
      
      cal.set( Calendar.HOUR_OF_DAY, hour );
      cal.set( Calendar.MINUTE, min );
      cal.set( Calendar.SECOND, sec );
      cal.set( Calendar.MILLISECOND, 0 );
      
      return cal.getTimeInMillis() / 1000;
   }
   
   public static long convertTimeToHHMMSS( long seconds )
   {
      Calendar cal = Calendar.getInstance();
      
      // Reads the argument as epoch seconds and takes clock fields in the default time zone,
      // undoing convertTimeToSeconds for a time on the same day.
      cal.setTimeInMillis( seconds * 1000 );
      
      int hour = cal.get( Calendar.HOUR_OF_DAY );
      int min  = cal.get( Calendar.MINUTE );
      int sec  = cal.get( Calendar.SECOND );
      
      return hour * 10000 + min * 100 + sec;
   }
   
   public static double round( double val, long roundingFactor )
   {
      // Scales, adds 0.5 and truncates: round(1.2345, 100) gives 123.95, then 123, then 1.23.
      return (double)((long)(val * roundingFactor + 0.5)) / roundingFactor;
   }
   
   public static double roundDn( double val, long roundingFactor )
   {
      return (double)((long)(val * roundingFactor)) / roundingFactor;
   }
   
   public static double roundUp( double val, long roundingFactor )
   {
      // Adds 0.9 before truncating: roundUp(1.235, 100) gives 124.4, then 124, then 1.24.
      return (double)((long)(val * roundingFactor + 0.9)) / roundingFactor;
   }
   
   public static long roundLot( long qty, long lot )
   {
      // Integer division drops the remainder, so roundLot(1250, 100) is 1200; a lot of zero throws
      // ArithmeticException.
      return qty / lot * lot;
   }
   
   public static double minPx( double weightedPx,
                        double juliaPx,
                        double genkaiPx )
   {
      double minPx = 0.0;
      
      // A candidate counts only when positive, so minPx(10, 9, 0) is 9 and minPx(10, 0, -1) is 10.
      if ( juliaPx > 0 && genkaiPx > 0 )
      {
         minPx = min( weightedPx, juliaPx, genkaiPx );
      }
      else if( juliaPx > 0 )
      {
         minPx = min( weightedPx, juliaPx );
      }
      else if( genkaiPx > 0 )
      {
         minPx = min( weightedPx, genkaiPx );
      }
      else
      {
         minPx = weightedPx;
      }
     
      return minPx;
             
   }
   
   public static double maxPx( double weightedPx,
                        double closePx,
                        double intradayHi )
   {
      // Negative inputs are treated as zero, so they never beat a non-negative weightedPx.
      if ( closePx < 0 )
         closePx = 0;
      if ( intradayHi < 0 )
         intradayHi = 0;
      return max( weightedPx, closePx, intradayHi );
   }
   
   public static double min( double x, double y )
   {
      return x > y ? y : x;
   }
   
   public static double min( double x, double y, double z )
   {
      if ( x > y )
         return y > z ? z : y;
      return x > z ? z : x;
   }
   
   public static double max( double x, double y )
   {
      return x > y ? x : y;
   }
   
   public static double max( double x, double y, double z )
   {
      if ( x > y )
         return x > z ? x : z ;
      return y > z ? y : z ;
   }
}
