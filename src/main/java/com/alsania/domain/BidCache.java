package com.alsania.domain;

/**
 * Keeps the text of the last ad bid reply that won (null after one that did not).
 */
public class BidCache {
	private static final BidCache instance = new BidCache();

	private String bidData;

	public static BidCache getInstance() {
		return instance;
	}

	public synchronized void setBidData(String bidData) {
		this.bidData = bidData;
	}
}
