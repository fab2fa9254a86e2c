/*
 * Pairs a result of any type with the exception raised while producing it.
 */
package com.lorrotec.coach.restapi;

class TaskResult<Result> {
	
	public Result result;
	public Exception exception;
	
}
