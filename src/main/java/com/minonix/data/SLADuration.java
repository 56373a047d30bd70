/*
 * Measures how much of the time between two instants falls inside a tenant's working hours,
 * skipping holidays. Holidays and per-weekday hours are either passed in or read from the tenant's
 * tables, and loadDefaultHours then fills the gaps so both collections are non-null.
 * calculateElapsedTime walks one calendar day at a time in the given zone, takes that day's window
 * from getWorkingIntervalForDate, trims the first and last day to the two instants, and adds up
 * the lengths.
 */
package com.minonix.data;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class SLADuration {
	
	/**
	 * Holiday dates held as UTC midnights, matched against each day's local date fields moved to
	 * UTC.
	 */
	private Set<DateTime>         mTenantHolidays = new HashSet<DateTime>();
	/**
	 * Keyed by Joda day of week, where 1 is Monday and 7 is Sunday, as returned by getDayOfWeek.
	 */
	private Map<Integer,WorkingDay> mTenantWorkingHours = new HashMap<Integer,WorkingDay>();
	
	public SLADuration(Set<DateTime> holiday,Map<Integer,WorkingDay> workingHours)
	{
		this.mTenantHolidays = holiday;
		this.mTenantWorkingHours = workingHours;
		this.loadDefaultHours();
	}
	
	public SLADuration(Long tenantId)
	{
		this.mTenantHolidays = loadTenantHolidaysFromDatabase(tenantId);
		this.mTenantWorkingHours = loadTenantWorkingHours(tenantId);
		this.loadDefaultHours();

	}
	public void loadDefaultHours()
	{
		// The loaders return null on failure; replacing null here keeps later lookups from
		// throwing.
		if ( mTenantHolidays == null )
			this.mTenantHolidays = new HashSet<DateTime>();
		if ( mTenantWorkingHours == null )
			this.mTenantWorkingHours = new HashMap<Integer,WorkingDay>();
		
		// With no configured hours, every day runs from 00:00 to 23:59, so a full day adds 23 h 59
		// min, not 24 h.
		if ( this.mTenantWorkingHours.isEmpty() )
		{
			for ( int i=1;i<=7; i++)
			{
				WorkingDay workDay = new WorkingDay(i,0,0,23,59);
				mTenantWorkingHours.put(workDay.getDay(), workDay);
			}
		}
	}	
	
	
	
	/**
	 * Returns null, not an empty map, when the driver, the connection or the query fails; an empty
	 * map means the tenant has no rows. A repeated day replaces the earlier row.
	 */
	public static Map<Integer,WorkingDay> loadTenantWorkingHours(Long tenantId)
	{
		LoggerI log = Log5jImp.getInstance();
		
		ODBCAccess	odbcAccess = null;
		try {

			Class.forName("com.mysql.jdbc.Driver");
			odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		}
		catch (ClassNotFoundException e) {
			log.exception(e,  "tenantId[%s]:  SLADuration::loadTenantWorkingHours EXCEPTION ",tenantId.toString());
			return null;
		}
		
		if ( odbcAccess == null )
			return null;
		
		Map<Integer,WorkingDay> lvTenantWorkingHours = new HashMap<Integer,WorkingDay>();
		
		try{

			String lvQuery = "	SELECT day,startHour,startMin,endHour,endMin FROM tenantworkinghours WHERE tenantId = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,tenantId);
			ResultSet r = odbcAccess.Select();
			while ( r.next() )
			{
				
				WorkingDay workDay = new WorkingDay(r.getInt("day"),r.getInt("startHour"),r.getInt("startMin"),r.getInt("endHour"),r.getInt("endMin") );
				lvTenantWorkingHours.put(workDay.getDay(), workDay);
				log.debug("WORKINGHOURS:: day[%d]  Hour[%d] Min[%d] End Hour[%d] End Min[%d]",
						workDay.getDay(),workDay.getStartHour(),workDay.getStartMin(),workDay.getEndHour(),workDay.getEndMin() );
			}
			return lvTenantWorkingHours;

		}
		catch(Exception e)
		{
			log.exception(e, "tenantId[%s]: SLADuration::loadTenantWorkingHours EXCEPTION select ",tenantId.toString());
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}
		

	}
	
	
	

	public static Set<DateTime> loadTenantHolidaysFromDatabase(Long tenantId)
	{
		LoggerI log = Log5jImp.getInstance();
		
		ODBCAccess	odbcAccess = null;
		try {

			Class.forName("com.mysql.jdbc.Driver");
			odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,TenantAccessManager.READ_CONNECTION);
		}
		catch (ClassNotFoundException e) {
			log.exception(e,  "tenantId[%s]:  SLADuration::loadTenantHolidaysFromDatabase EXCEPTION ",tenantId.toString());
			return null;
		}
		
		if ( odbcAccess == null )
			return null;
		
		Set<DateTime>	lvTenantHolidays = new HashSet<DateTime>();
		try{

			String lvQuery = "	SELECT holidayTime FROM tenantholidays WHERE tenantId = ?";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1,tenantId);
			ResultSet r = odbcAccess.Select();
			DateTimeZone dtz = DateTimeZone.forID("UTC");
			while ( r.next() )
			{
				// holidayTime is in epoch seconds; it is scaled to milliseconds and cut to the UTC
				// midnight of its date, so any time within that day maps to the same entry.
				lvTenantHolidays.add(
						new DateTime( r.getLong("holidayTime")*1000l,dtz).withTimeAtStartOfDay()
						);
			}
			return lvTenantHolidays;

		}
		catch(Exception e)
		{
			log.exception(e, "tenantId[%s]: SLADuration::loadTenantHolidaysFromDatabase EXCEPTION select ",tenantId.toString());
			return null;

		}
		finally
		{
			odbcAccess.Disconnect();
		}
		
	}
	
	/**
	 * Both timestamps are moved into dtz so that day boundaries fall at that zone's midnights.
	 */
	public Duration calculateElapsedTime(Timestamp lastCalculated, Timestamp now, DateTimeZone dtz)
	{
		
		DateTime	lastCalculatedDT = new DateTime( lastCalculated,dtz);
		DateTime	nowDT = new DateTime( now,dtz);
		
		return calculateElapsedTime(lastCalculatedDT,nowDT,dtz);
	}
	
	// Sums, day by day, the working time that falls between lastCalculated and now
	public Duration calculateElapsedTime(DateTime lastCalculated, DateTime now, DateTimeZone dtz)
	{
		DateTime dateBeingProcessed			= ( new DateTime(lastCalculated,dtz) ).withTimeAtStartOfDay();
		Interval processingInterval 	= getEntireDayIntervalForDate(dateBeingProcessed);
		Duration duration = new Duration(null);
		
		
		
		// Runs for each day whose interval holds now or ends at or before it, so the last pass is
		// now's own day; if now falls before lastCalculated's day, the result is zero.
		while ( processingInterval.contains(now) || processingInterval.isBefore(now)  )
		{
			Interval workingHours = getWorkingIntervalForDate(dateBeingProcessed, dtz);
			
			// First day only: the window is trimmed to start at lastCalculated when lastCalculated
			// falls inside it, or emptied when working hours have already ended; if lastCalculated
			// is before opening, the whole window counts.
			if ( processingInterval.contains(lastCalculated) && ( workingHours.getStart().isAfter(lastCalculated) == false) )
			{
				if (workingHours.contains(lastCalculated))
				{
					workingHours = workingHours.withStart(lastCalculated);
				}
				else if ( workingHours.getEnd().isBefore(lastCalculated) 	|| 	workingHours.getEnd().isEqual(lastCalculated) )
				{
					workingHours = new Interval(lastCalculated,lastCalculated);
				}
			}
			
			// Last day: a window that opens after now counts nothing, one that holds now is cut at
			// now, and one already closed counts in full. With 09:00-17:00 hours, lastCalculated
			// Monday 15:00 and now Tuesday 10:00, Monday adds 2 h and Tuesday 1 h, for 3 h in
			// total.
			if ( processingInterval.contains(now) )
			{
				if ( workingHours.getStart().isAfter(now) )
				{
					workingHours = new Interval(now,now);
				}
				else if ( workingHours.contains(now) )
				{
					workingHours = workingHours.withEnd(now);
				}
				else if ( workingHours.getEnd().isBefore(now) )
				{
				}
			}
			
			duration = duration.plus(workingHours.toDuration());
			dateBeingProcessed = dateBeingProcessed.plusDays(1);
			processingInterval = getEntireDayIntervalForDate(dateBeingProcessed);
		}
		
		return duration;
	}
	
	
	private Interval	getEntireDayIntervalForDate(DateTime start)
	{
		DateTime	end = start.plusDays(1);
		Interval interval = new Interval(start,end);
		return interval;
	}
	
	private Interval getWorkingIntervalForDate(DateTime start,DateTimeZone dtz)
	{
		
		// Fallback for an empty map; loadDefaultHours already fills an empty map during
		// construction.
		if ( this.mTenantWorkingHours.isEmpty() )
		{
			Interval lvWorkingInterval = getEntireDayIntervalForDate(start);
			return lvWorkingInterval;
		}
		
		int dayOfWeek = start.getDayOfWeek();
		WorkingDay workingDay =	this.mTenantWorkingHours.get(dayOfWeek);
		// Days with no configured entry, and holidays, give a zero-length window at midnight, so
		// they add nothing.
		if ( workingDay == null || mTenantHolidays.contains(start.withZoneRetainFields(DateTimeZone.UTC)) )
		{
			Interval lvWorkingInterval = new Interval(start,start);
			return lvWorkingInterval;
		}
		
		// The window combines the day's date with the configured hour and minute in dtz; an end
		// earlier than the start would make the Interval constructor throw.
		DateTime startOfficeHours = new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth() ,
				   workingDay.getStartHour(), workingDay.getStartMin(), 0, 0,dtz);
		DateTime endOfficeHours   = new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth() ,
				   workingDay.getEndHour(), workingDay.getEndMin(), 0, 0,dtz);
		Interval lvWorkingInterval = new Interval(startOfficeHours,endOfficeHours);
		return lvWorkingInterval;
	}
	
	
	
	
	
}
