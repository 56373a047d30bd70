/*
 * Command-line check that prints the SLA working time, in whole seconds, between two fixed UTC
 * instants for tenant 7, as computed by SLADuration.calculateElapsedTime.
 */
package com.minonix.data;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class Main {

	
	
	public static void main(String[] args)
	{
		DateTimeZone dtz = DateTimeZone.forID("UTC");
		SLADuration	sla = new SLADuration(7L);
		
		
		// The two epoch-millisecond instants are 1,517 seconds apart on the clock, and the printed
		// figure can be compared against that span.
		DateTime fromDate = new DateTime(1392812624000L,dtz);
		DateTime toDate = new DateTime(1392814141000l,dtz);
		Duration duration = sla.calculateElapsedTime(fromDate , toDate, dtz);
		Long lvAmount = duration.getStandardSeconds();
		System.out.println(String.format("SLA working time tenant[7] seconds[%d]", lvAmount));

	}
	
}
