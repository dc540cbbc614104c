/*
 * Hands out integer IDs from a shared pool. It counts upward from 1, wraps after 2000000000, and
 * skips numbers that are still reserved until release frees them.
 */
package com.pribevan.mars.core.common;

import java.util.HashMap;
import java.util.Map;

public class IdPool {

	/**
	 * Used as a set: any key present means that number is in use.
	 */
	private Map<Integer,Boolean> usingIds = new HashMap<>();
	private int lastNumber = 0;

	public static IdPool instance;

	public static IdPool getInstance() {
		if(instance == null) {
			instance = new IdPool();
		}
		return instance;
	}
	
	public int nextId() {
		this.reserveNext();
		return this.lastNumber;
	}
	
	/**
	 * For example, when lastNumber is 2000000000 the next value wraps to 1, and if 1 is still
	 * reserved it moves on to 2.
	 */
	public void reserveNext() {
		// 產生unique ID時的ID池配置
		this.lastNumber++;
		if(this.lastNumber > 2000000000) {
			this.lastNumber = 1;  // >20億，回歸
		}
		while(this.usingIds.containsKey(this.lastNumber)){
			this.lastNumber++;
			if(this.lastNumber > 2000000000) {
				this.lastNumber = 1;  // >20億，回歸
			}
		}
		this.usingIds.put(this.lastNumber,Boolean.valueOf(true));
	}
	
	/**
	 * A released number can be handed out again only after the counter wraps round to it.
	 */
	public void release(int id) {
		this.usingIds.remove(id);
	}
}
