/*
 * Five plain enum constants with no data of their own; code reads a task's progress by comparing
 * it with them.
 */
package com.prilezo.gujarati;

/**
 * State of a PlaylistStore or PlaylistExpander. The managers set CANCELLED from the main thread
 * while the worker thread runs the task.
 */
public enum TaskState
{
	/** Not started yet. */
	PENDING,
	RUNNING,
	/** Done without fault. */
	FINISHED,
	/** Ended by a fault; the result is not to be used. */
	FAILED,
	CANCELLED
}
