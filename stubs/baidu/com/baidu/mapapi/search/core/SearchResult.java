package com.baidu.mapapi.search.core;

/** Stands in for Baidu's SearchResult: the outcome of a search. */
public class SearchResult {
	public enum ERRORNO {
		/** The search found its answer. */
		NO_ERROR
	}
}
