/*
 * Immutable record of one contest round: its contest id, end date, description and a flag marking
 * it current, plus a check whether the end date has gone by.
 */
package hu.obteren.facereview.common.data;

import java.sql.Timestamp;
import java.util.Date;

public class ContestRound {

	final int contestId;
	final Date endDate;
	final String description;
	final boolean current;

	public int getContestId() {
		return contestId;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getDescription() {
		return description;
	}

	public boolean isCurrent() {
		return current;
	}

	/**
	 * Reads the clock on each call, so the result can change over the object's life; a round
	 * ending exactly now is not yet passed.
	 */
	public boolean isPassed(){
		return new Date().after(endDate);
	}

	public ContestRound(int contestId, Date endDate, String description, boolean current){
		this.contestId = contestId;
		this.endDate = endDate;
		this.description = description;
		this.current = current;
	}

	/**
	 * Converts the timestamp to a Date by its millisecond value.
	 */
	public ContestRound(int contestId, Timestamp endDate, String description, boolean current){
		this(contestId, new Date(endDate.getTime()), description, current);
	}
}
