/*
 * Pairs a quote-feed Quote with a Date in a Serializable holder whose fields are public and are
 * also returned by getters.
 */
package baskets;

import com.indigo.sahara.quotefeed.Quote;

import java.io.Serializable;
import java.util.Date;

public class ReuterQuote implements Serializable
{
   public Quote quote;
   public Date  timeStamp;
  
   public ReuterQuote( Quote newQuote, Date newTimeStamp )
   {
      quote     = newQuote;
      timeStamp = newTimeStamp;
   }
   
   public Quote getQuote()
   {
      return quote;
   }
   
   public Date getTimeStamp()
   {
      return timeStamp;
   }
}
