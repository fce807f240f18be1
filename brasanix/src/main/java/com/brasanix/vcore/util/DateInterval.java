package com.brasanix.vcore.util;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.text.FastDateFormat;

import java.text.ParseException;
import java.util.Date;

/**
 * This class represents a closed interval of date. It can contain 2 millis times, or
 * can be defined to be open for one or both of it's boundaries. Note on time
 * zone consistency is guaranteed by the user, no test is performed.
 */

public class DateInterval
{
	/** Open date */
	public final static long DATE_OPEN = -1;
	/** Beginning of the interval */
	protected long clFrom;
	/** End of the interval */
	protected long clTo;

/**
 * Constructor for DateInterval.
 * Set an interval open on both sides
 */
	public DateInterval()
	{	this(DATE_OPEN);
	}


/**
 * Constructor for DateInterval.
 * Set interval for one day
 *
 * @param   plDate long
 * @see     #DateInterval(Date)
 * @see     #DateInterval()
 * @see     #DateInterval(long, long)
 * @see     DateInterval#set(long)
 */
	public DateInterval(long plDate)
	{	set(plDate);
	}

/**
 * Constructor for DateInterval.
 * Set interval for one day
 *
 * @param   poDate Date
 * @see     Date
 * @see     #DateInterval(long)
 * @see     #DateInterval()
 * @see     #DateInterval(Date, Date)
 * @see     DateInterval#set(Date)
 */
	public DateInterval(Date poDate)
	{	set(poDate.getTime());
	}


/**
 * Constructor for DateInterval.
 *
 * @param   plFrom long
 * @param   plTo long
 * @see     #DateInterval(long)
 * @see     #DateInterval()
 * @see     DateInterval#set(long, long)
 */
	public DateInterval(long plFrom, long plTo)
	{	set(plFrom, plTo);
	}

/**
 * Constructor
 *
 * @param   poFrom Date
 * @param   poTo Date
 * @see     #DateInterval(long)
 * @see     #DateInterval()
 * @see     DateInterval#set(Date, Date)
 */
	public DateInterval(Date poFrom, Date poTo)
	{	set(poFrom.getTime(), poTo.getTime());
	}

/**
 * Constructor
 * Create a new interval from a string
 * valid date strings are :
 * dd/mm/yyyy
 * dd/mm/yyyy-
 * -dd/mm/yyyy
 * dd/mm/yyyy-dd/mm/yyyy
 * the character '-'is the interval separator
 *
 * @param   pSInterval String
 * @exception java.text.ParseException Format error
 */
	public DateInterval(String pSInterval)
		throws ParseException
	{
		// The format expects a time part, so a date-only part of 10 characters, the dd/mm/yyyy
		// form, gets " 00:00:00" appended before parsing.
		FastDateFormat loFormat = FastDateFormat.getDateTimeInstance();
		// The first '-' is the separator, so the date text itself must not contain '-'.
		int liPos = pSInterval.indexOf('-');
		//----------------------------------------------------------------------
		// Interval of one day
		//----------------------------------------------------------------------
		if(liPos == -1)
		{				      
			if(pSInterval.length() == 10)
			{
				set(loFormat.parse(pSInterval+" 00:00:00")); 
			}
			else
			{
				set(loFormat.parse(pSInterval));
			}
		}
		//----------------------------------------------------------------------
		// Up to XXXX
		//----------------------------------------------------------------------
		else if (liPos == 0)
		{
			// A lone "-" yields an interval open on both sides.
			if (pSInterval.length() == 1)
			{
				set(DATE_OPEN);
			}
			else
			{
				String lSDate = pSInterval.substring(1);
				if (lSDate.length() <= 10)
				{
					// no time specified, midnight is assumed
					set(DATE_OPEN, loFormat.parse(lSDate+" 00:00:00").getTime());
				}
				else
				{
					set(DATE_OPEN, loFormat.parse(lSDate).getTime());
				}
			}
		}
		//----------------------------------------------------------------------
		// From XXXX to infinity
		//----------------------------------------------------------------------
		else if (liPos == pSInterval.length()-1)
		{
			if (liPos == 10)
			{
				// no time specified, midnight is assumed
				set(loFormat.parse(pSInterval.substring(0,liPos)+" 00:00:00").getTime(), DATE_OPEN);
			}
			else
			{
				set(loFormat.parse(pSInterval.substring(0,liPos)).getTime(), DATE_OPEN);
			}
		}
		else
		{
			long llStart, llEnd;
			if (liPos == 10)
			{
				llStart = loFormat.parse(pSInterval.substring(0,liPos)+" 00:00:00").getTime();
			}
			else
			{
				llStart = loFormat.parse(pSInterval.substring(0,liPos)).getTime();
			}
			// A remainder of 11 characters means a 10-character end date follows the '-'. For
			// example, "01/01/2000-31/12/2000" has length 21 and the separator at 10, giving 21 -
			// 10 = 11.
			if (pSInterval.length()-liPos == 11)
			{
				llEnd = loFormat.parse(pSInterval.substring(liPos+1)+" 00:00:00").getTime();
			}
			else
			{
				llEnd = loFormat.parse(pSInterval.substring(liPos+1)).getTime();			
			}
			set(llStart, llEnd);
		}
	}

	/**
	 * Change the date of the interval to one day
     *
	 * @param   plDay long
	 * @see     #DateInterval(long)
	 * @see     #DateInterval()
	 * @see     DateInterval#set(long, long)
	 */
	public void set(long plDay)
	{	clFrom = plDay;
		clTo   = plDay;
	}
    
	/**
	 * Change the date of the interval
     *
	 * @param   plFrom long
	 * @param   plTo long
	 * @see     #DateInterval(long)
	 * @see     #DateInterval()
	 * @see     DateInterval#set(long)
	 */
	public void set(long plFrom, long plTo)
	{	clFrom = plFrom;
		// No check that plFrom <= plTo. Reversed bounds are stored as given.
		clTo   = plTo;
	}
    
    
	/**
	 * Change the date of the interval for one day
     *
	 * @param   poDay Date
	 * @see     #DateInterval(long)
	 * @see     #DateInterval()
	 * @see     #DateInterval(long, long)
	 */	
	public void set(Date poDay)
	{	clFrom = poDay.getTime();
		clTo   = clFrom;
	}
   

	/**
	 * Change the date of the interval
     *
	 * @param   poFrom java.util.Date
	 * @param   poTo java.util.Date
	 * @see     #DateInterval(long)
	 * @see     #DateInterval()
	 * @see     #DateInterval(long, long)
	 */
	public void set(Date poFrom, Date poTo)
	{	clFrom = poFrom.getTime();
		clTo   = poTo.getTime();
	}
    
	/**
	 * Accessor to the interval start date
	 * @return long
	 * @see     #getTo()
	 */
	public long getFrom()
	{	return(clFrom);
	}
    
	/**
	 * Acessor to the interval stop date
     *
	 * @return long
	 * @see     #getFrom()
	 */
	public long getTo()
	{	return(clTo);
	}

	/**
	 * Checks is interval is for same day
     *
	 * @return boolean
	 */
	public boolean isSingleDay()
	{
		// Two open bounds are also equal, but they mean "all dates", not a single day.
		if((clFrom != DATE_OPEN) && (clTo != DATE_OPEN) && (clFrom == clTo))
		{	return(true);
		}
		return(false);
	}

	
	/**
	 * Tells is a date is actually inside the interval
     *
	 * @param   plDate long
	 * @return   boolean
	 */
	public boolean contains(long plDate)
	{
		// A bound equal to DATE_OPEN (-1) means unbounded on that side, so a real timestamp of -1
		// ms cannot serve as a bound. Closed bounds are inclusive.
		if ( clFrom == DATE_OPEN )
		{
			if ( clTo == DATE_OPEN )
			{
				return true;
			}
			if ( plDate <= clTo )
			{
				return true;
			}
		}
		else
		{
			if ( clTo == DATE_OPEN )
			{
				if ( plDate >= clFrom )
				{
					return true;
				}
			}
			else
			{
				if ( (plDate >= clFrom) && (plDate <= clTo) )
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tells is a date is actually inside the interval
     *
	 * @param   poDate Date
	 * @return   boolean
	 */
	public boolean contains(Date poDate)
	{	return(contains(poDate.getTime()));
	}

	/**
	 * Test if intervals intersects each other
     *
	 * @param poInterval the other interval
	 * @return boolean
	 */
	public boolean intersects(DateInterval poInterval)
	{	return(intersects(poInterval.clFrom, poInterval.clTo));
	}



	/**
	 * Test if intervals intersects each other
     *
	 * @param   plDateFrom long
	 * @param   plDateTo long
	 * @return   boolean
	 */
	public boolean intersects(long plDateFrom, long plDateTo)
	{
		// Open bounds never separate two intervals. False is returned only when a closed end lies
		// strictly before the other closed start, so intervals that share just a boundary instant
		// intersect.
		if ( (clFrom != DATE_OPEN) && (plDateFrom != DATE_OPEN) )
		{
			if (clFrom < plDateFrom)
			{
				if ( (clTo < plDateFrom) && (clTo != DATE_OPEN) )
				{
					return false;
				}
			}
			else
			{
				if ( (plDateTo < clFrom) && (plDateTo != DATE_OPEN) )
				{
					return false;
				}
			}
		}
		if ( (clTo != DATE_OPEN) && (plDateTo != DATE_OPEN) )
		{
			if (clTo < plDateTo)
			{
				if ( (clTo < plDateFrom) && (plDateFrom != DATE_OPEN) )
				{
					return false;
				}
			}
			else
			{
				if ( (clFrom > plDateTo) && (clFrom != DATE_OPEN) )
				{
					return false;
				}
			}
		}
		if ( (clTo != DATE_OPEN) && (plDateFrom != DATE_OPEN) && (clTo < plDateFrom) )
		{
			return false;
		}
		if ( (plDateTo != DATE_OPEN) && (clFrom != DATE_OPEN) && (plDateTo < clFrom) )
		{
			return false;
		}
		return true;
	}

	/**
	 * Return the intersection between two date intervals.
	 * if dates on one side are open, the value is set to being the same as
	 * the other interval.
     *
	 * Example :
	 * this interval : 01/01/2000 -
	 * other interval : -31/12/2000
	 * intersection : 01/01/2000 - 31/12/2000
     *
	 * @param   plDateFrom long
	 * @param   plDateTo long
	 * @return  DateInterval
	 */
	public DateInterval getIntersection(long plDateFrom, long plDateTo)
	{
		// An open bound on one side takes the other interval's bound, so the result is open only
		// where both are open. A disjoint pair gives null. For example, 10..20 with 15..30 gives
		// 15..20.
		long	llFrom, llTo;
		if	(clFrom == DATE_OPEN)
		{
			llFrom = plDateFrom;
		}
		else
		{
			if (plDateFrom == DATE_OPEN)
			{
				llFrom = clFrom;
			}
			else if (clFrom < plDateFrom)
			{
				if ( (clTo < plDateFrom) && (clTo != DATE_OPEN) )
				{
					return null;
				}
				llFrom = plDateFrom;
			}
			else
			{
				if ( (plDateTo < clFrom) && (plDateTo != DATE_OPEN) )
				{
					return null;
				}
				llFrom = clFrom;
			}
		}
		if (clTo == DATE_OPEN)
		{
			llTo = plDateTo;
		}
		else
		{
			if (plDateTo == DATE_OPEN)
			{
				llTo = clTo;
			}
			else if (clTo < plDateTo)
			{
				if ( (clTo < plDateFrom) && (plDateFrom != DATE_OPEN) )
				{
					return null;
				}
				llTo = clTo;
			}
			else
			{
				if ( (clFrom > plDateTo) && (clFrom != DATE_OPEN) )
				{
					return null;
				}
				llTo = plDateTo;
			}
		}
		if (!intersects(plDateFrom, plDateTo))
		{
			return null;
		}
		return new DateInterval(llFrom, llTo);
	}

	/**
	* Return the intersection between two date intervals. If an open bound
	* exists, it replaces it with the bound of the destination interval.
	* Example :
	* this interval : 01/01/2000 -
	* destination interval : -31/12/2000
	* generated intersection : 01/01/2000 - 31/12/2000
	*
	* @param poInterval the other interval.
	* @return the intersection DateInterval or null if there is no intersection.
	* @see #getIntersection(long, long)
	*/

	public DateInterval getIntersection(DateInterval poInterval)
	{	return getIntersection(poInterval.getFrom(), poInterval.getTo());
	}

	/**
	 * returns the interval as a string
     *
	 * @return   String
	 */
	public String getInterval()
	{
		FastDateFormat loFormat = FastDateFormat.getDateTimeInstance();
		// Equal open bounds print as "-", which the String constructor reads back as fully open.
		if (clFrom == clTo)
		{
			if (clFrom == DATE_OPEN)
			{
				return "-";
			}
			return loFormat.format(new Date(clFrom));
		}
	    if (clFrom == DATE_OPEN)
		{
			return "-"+loFormat.format(new Date(clTo));
		}
		else if (clTo == DATE_OPEN)
		{
			return loFormat.format(new Date(clFrom))+"-";
		}
		return loFormat.format(new Date(clFrom))+"-"+loFormat.format(new Date(clTo));
	}

	/**
	 * Print the interval (String version)
     *
	 * @return String
	 */
	public String toString()
	{	if(clFrom == clTo)
		{	if(clFrom == DATE_OPEN)
			{	return(Resources.getString(DateInterval.class, "all_dates"));
			}
			// Date.toString renders in the JVM default time zone.
			return(new Date(clFrom).toString());
		}
		else if(clFrom == DATE_OPEN)
		{	return("<=" + new Date(clTo).toString());
		}
		else if(clTo == DATE_OPEN)
		{	return(">=" + new Date(clFrom).toString());
		}
		else
		{	return(new Date(clFrom).toString() + "-" + new Date(clTo).toString());
		}
	}
}
